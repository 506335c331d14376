/*
 * Connects an OTP receiver to the forgotPassword screen: each received code is written into its
 * OTP field and then passed to its verifyOtp.
 */
package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.forgotPassword;

public class ForgotPasswordListener implements OtpReceiver.OtpListener {

    public final forgotPassword forgotPassword;

    public ForgotPasswordListener(forgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onOtpReceived(String otp) {
        // The field must be filled first, because ForgotPasswordRequest reads the OTP from this
        // field when it builds its body, not from this argument.
        forgotPassword.otpEditText.setText(otp);
        forgotPassword.verifyOtp(otp);
    }

    @Override
    public void onOtpFailed() {
    }
}
