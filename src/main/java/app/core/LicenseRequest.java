package app.core;

import com.jaldevik.shrikrupascienceacademy.Helper.GetLicenseWorker;

import app.session.SessionHelper;

import f.c.b.p_2;
import f.c.b.w.h_2;

import java.util.Map;

public class LicenseRequest extends h_2 {
    public final GetLicenseWorker worker;

    public LicenseRequest(GetLicenseWorker worker, int method, String url, p_2.b listener, p_2.a errorListener) {
        super(method, url, listener, errorListener);
        this.worker = worker;
    }

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(worker.context);
    }

}
