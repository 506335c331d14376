package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.VerifyActivity;

import f.c.b.r_2;
import f.c.b.u;

public class VerifyRetryPolicy implements r_2 {

    public final VerifyActivity activity;

    public VerifyRetryPolicy(VerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int b() {
        return 50000;
    }

    @Override
    public int c() {
        return 50000;
    }

    @Override
    public void a(u error) {
    }
}
