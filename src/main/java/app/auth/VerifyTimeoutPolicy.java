package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class VerifyTimeoutPolicy implements RetryPolicy {

    public final VerifyActivity activity;

    public VerifyTimeoutPolicy(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCurrentTimeout() {
        return 50000;
    }

    @Override
    public int getCurrentRetryCount() {
        return 50000;
    }

    @Override
    public void retry(VolleyError error) {
    }
}
