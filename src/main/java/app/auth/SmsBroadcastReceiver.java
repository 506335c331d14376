package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets the SMS Retriever broadcast, takes the numeric code out of the message and hands it to the
 * listener; a timeout or a message without a code calls onOtpFailed.
 */
public class SmsBroadcastReceiver extends OtpReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || listener == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
            Matcher matcher = Pattern.compile("\\d{4,8}").matcher(message);
            if (matcher.find()) {
                listener.onOtpReceived(matcher.group());
                return;
            }
        }
        listener.onOtpFailed();
    }
}
