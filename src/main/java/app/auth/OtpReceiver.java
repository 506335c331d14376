package app.auth;

import android.content.BroadcastReceiver;

/**
 * Receiver of a one-time password; the listener gets the code or the failure.
 */
public abstract class OtpReceiver extends BroadcastReceiver {

    public interface OtpListener {
        void onOtpReceived(String otp);

        void onOtpFailed();
    }

    public OtpListener listener;
}
