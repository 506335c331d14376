/*
 * Shows five toggle switches for the admin's settings, pre-checked from the flags of the shared
 * ModuleData, and posts their current states when the update button is pressed. onCreateView binds
 * the toggle fields and installs the click listener. The listener reads the toggles at click time,
 * builds a SubscriberPermissionsRequest and adds it to the InANutshell request queue. Volley then
 * calls onSettingsUpdated with the reply body, or onSettingsError on failure. Both report through
 * toasts on the InANutshell context, so they do not depend on the screen still being shown.
 */
package app.admin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.nightonke.jellytogglebutton.JellyToggleButton;

import com.android.volley.Response;
import com.android.volley.Request;
import app.model.ModuleData;
import app.ui.listener.DebouncedClickListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminSettingsFragment extends Fragment {

    /**
     * Assigned in onCreateView and read by the update listener, so they are null until the view
     * has been created.
     */
    public JellyToggleButton subscriberRequestsToggle;
    public JellyToggleButton announcementToggle;
    public JellyToggleButton meetingToggle;
    public JellyToggleButton notificationsToggle;
    public JellyToggleButton emailsToggle;

    public final ModuleData model;

    /**
     * The model is read only in onCreateView, to set the initial toggle states.
     */
    public AdminSettingsFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public AdminSettingsFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint({"HardwareIds", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_admin_settings, container, false);

        subscriberRequestsToggle = view.findViewById(R.id.subscriber_requests_accept_author);
        announcementToggle = view.findViewById(R.id.announcement_author);
        meetingToggle = view.findViewById(R.id.meeting_author);
        notificationsToggle = view.findViewById(R.id.notifictions);
        emailsToggle = view.findViewById(R.id.emails);

        // Flag mapping: subscriberRequestsAcceptAuthor→subscriber requests, announcementAuthor→announcement,
        // meetingAuthor→meeting, notificationsEnabled→notifications, emailEnabled→emails. A false flag leaves
        // the layout's default state.
        if (model.subscriberRequestsAcceptAuthor) {
            subscriberRequestsToggle.setChecked(true);
        }
        if (model.announcementAuthor) {
            announcementToggle.setChecked(true);
        }
        if (model.meetingAuthor) {
            meetingToggle.setChecked(true);
        }
        if (model.notificationsEnabled) {
            notificationsToggle.setChecked(true);
        }
        if (model.emailEnabled) {
            emailsToggle.setChecked(true);
        }

        Button updateSettings = view.findViewById(R.id.update_changes);
        updateSettings.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // States are read when the button is pressed, so the request carries what the
                // admin toggled after opening the screen, not the model's flags.
                final boolean acceptSubscriberRequests = subscriberRequestsToggle.isChecked();
                final boolean announcementAuthor = announcementToggle.isChecked();
                final boolean meetingAuthor = meetingToggle.isChecked();
                final boolean notifications = notificationsToggle.isChecked();
                final boolean emails = emailsToggle.isChecked();

                // The five booleans are passed by position in the order subscriber requests,
                // announcement, meeting, notifications, emails; swapping two arguments would send
                // one setting under another's name with no compile error.
                SubscriberPermissionsRequest resultRequest = new SubscriberPermissionsRequest(AdminSettingsFragment.this, Request.Method.POST,
                        "https://nutshell.example/requests/update_settings/",
                        (Response.Listener<String>) response -> onSettingsUpdated(response), error -> onSettingsError(error),
                        acceptSubscriberRequests, announcementAuthor, meetingAuthor, notifications, emails);
                InANutshell.getInstance().addToRequestQueue(resultRequest);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Success is judged only from the reply's error key. A body such as {"error":"false"} shows
     * the success toast, and since org.json returns a boolean as its text, {"error":false} does
     * too. Any other value, such as "true", shows nothing. An unparsable body or a missing key
     * throws JSONException and takes the error path below.
     */
    public void onSettingsUpdated(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);

            String error = jsonObject.getString("error");
            if (error.equals("false")) {
                // The application's context: the admin may have left the screen meanwhile.
                Context context = InANutshell.getInstance();
                com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Changes updated in settings!", Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(InANutshell.getInstance(), "An error occurred", Toast.LENGTH_LONG).show();
            // Concatenating with an empty string turns a null message into the text null before
            // logging.
            Log.e(InANutshell.TAG, "" + e.getLocalizedMessage());
        }
    }

    /**
     * Volley's error listener, called instead of onSettingsUpdated when the request fails, for
     * example on a network error or an error HTTP status.
     */
    public void onSettingsError(com.android.volley.VolleyError error) {
        Toast.makeText(InANutshell.getInstance(), "An error occurred", Toast.LENGTH_LONG).show();
        Log.e(InANutshell.TAG, "" + error.getLocalizedMessage());
    }
}
