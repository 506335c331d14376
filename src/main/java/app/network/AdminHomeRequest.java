package app.network;

import com.jaldevik.shrikrupascienceacademy.AdminHome.Activities.AdminHome;

import app.session.SessionHelper;

import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.Map;

public class AdminHomeRequest extends h_2 {
    public final AdminHome home;

    public AdminHomeRequest(AdminHome home, int method, String url, p_2.b<String> listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.home = home;

    }

    /**
     * Headers are rebuilt from the session each time they are asked for, using the application
     * context of home.
     */
    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(home.getApplicationContext());
    }
}
