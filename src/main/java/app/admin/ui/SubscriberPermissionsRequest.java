/*
 * A POST StringRequest that sends five admin setting flags, each as the text "true" or "false",
 * with values fixed at construction. getHeaders hands the AdminSettingsFragment's activity to
 * SessionHelper to build the session headers.
 */
package app.admin.ui;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SubscriberPermissionsRequest extends StringRequest {
    public final boolean acceptSubscriberRequests;
    public final boolean announcementAuthorChecked;
    public final boolean meetingAuthorChecked;
    public final boolean notificationsChecked;
    public final boolean emailsChecked;

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(fragment.getActivity());
    }

    public final AdminSettingsFragment fragment;

    public SubscriberPermissionsRequest(final AdminSettingsFragment fragment, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, boolean acceptSubscriberRequests, boolean announcementAuthorChecked, boolean meetingAuthorChecked, boolean notificationsChecked, boolean emailsChecked) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.acceptSubscriberRequests = acceptSubscriberRequests;
        this.announcementAuthorChecked = announcementAuthorChecked;
        this.meetingAuthorChecked = meetingAuthorChecked;
        this.notificationsChecked = notificationsChecked;
        this.emailsChecked = emailsChecked;
    }

    @Override
    public Map<String, String> getParams() {
        // Field names and keys differ in one place: acceptSubscriberRequests is sent under
        // subscriberRequestAcceptAuthor. The keys are what the endpoint receives, so renaming a
        // field must leave them as they are.
        Map<String, String> params = new HashMap<>();
        params.put("subscriberRequestAcceptAuthor", String.valueOf(this.acceptSubscriberRequests));
        params.put("announcementAuthorChecked", String.valueOf(this.announcementAuthorChecked));
        params.put("meetingAuthorChecked", String.valueOf(this.meetingAuthorChecked));
        params.put("notifictionsChecked", String.valueOf(this.notificationsChecked));
        params.put("emailsChecked", String.valueOf(this.emailsChecked));

        // Every flag is logged under InANutshell's tag each time Volley asks for the body.
        Log.d(InANutshell.TAG, "fetchVideosDetails params -" + params);
        return params;
    }
}
