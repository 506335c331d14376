package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class LoginRetryPolicy implements RetryPolicy {

    public final LoginActivity activity;

    public LoginRetryPolicy(LoginActivity activity) {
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
