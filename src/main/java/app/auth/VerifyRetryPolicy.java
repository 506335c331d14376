/*
 * Volley retry policy for verify requests: every attempt has a 50-second timeout, and retries stop
 * once the count passes Volley's default maximum.
 */
package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class VerifyRetryPolicy implements RetryPolicy {

    public final VerifyActivity activity;

    /** Retries made so far; past Volley's default number the error goes to the request's listener. */
    public int retryCount;

    public VerifyRetryPolicy(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCurrentTimeout() {
        // Milliseconds; it stays the same on every attempt, with no backoff between tries.
        return 50000;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // With a default maximum of 1, the first call raises the count to 1 and allows one more
        // try; the second raises it to 2 and rethrows.
        retryCount++;
        if (retryCount > DefaultRetryPolicy.DEFAULT_MAX_RETRIES) {
            throw error;
        }
    }
}
