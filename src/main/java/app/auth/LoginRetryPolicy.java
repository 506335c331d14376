package app.auth;

import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;

import f.c.b.r_2;
import f.c.b.u;

public class LoginRetryPolicy implements r_2 {

    public final LoginActivity activity;

    public LoginRetryPolicy(LoginActivity activity) {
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
