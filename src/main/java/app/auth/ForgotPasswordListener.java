package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.forgotPassword;

public class ForgotPasswordListener implements OtpReceiver.OtpListener {

    public final forgotPassword forgotPassword;

    public ForgotPasswordListener(forgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    @Override
    public void onOtpReceived(String messageText) {
        forgotPassword.otpEditText.setText(messageText);
        forgotPassword.verifyOtp(messageText);
    }

    @Override
    public void onOtpFailed() {
    }
}
