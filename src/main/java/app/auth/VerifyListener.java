/*
 * Connects an OTP receiver to VerifyActivity: each received code is shown in the OTP input and
 * then passed to verifyOtp.
 */
package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;

public class VerifyListener implements OtpReceiver.OtpListener {

    public final VerifyActivity activity;

    public VerifyListener(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOtpReceived(String otp) {
        // Filling the input first makes the screen show the same code that is being verified.
        activity.otpInput.setText(otp);
        activity.verifyOtp(otp);
    }

    @Override
    public void onOtpFailed() {
    }
}
