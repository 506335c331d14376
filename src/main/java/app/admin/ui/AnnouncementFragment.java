package app.admin.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.android.volley.Request;

import app.course.adapter.NotificationAdapter;
import app.course.model.NamedEntry;
import app.model.ModuleData;
import app.session.SessionHelper;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin screen that lists the announcements held in model.announcements and lets the admin post a
 * new one.
 */
public class AnnouncementFragment extends Fragment {

    /**
     * "activity".getClass() is the String class, so this tag is the String class name and is the
     * same for every instance. The same value also tags the queued request below.
     */
    public final String logTag = "activity".getClass().getName();

    public NotificationAdapter adapter;
    public final ModuleData model;

    public AnnouncementFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public AnnouncementFragment() {
        this(new ModuleData());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);
        Button newAnnouncementButton = view.findViewById(R.id.button_new_announcement);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_announcements);

        // sendAnnouncement inserts into model.announcements and then notifies this adapter, so the
        // adapter must be built from that same list field.
        adapter = new NotificationAdapter(model.announcements, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);

        newAnnouncementButton.setVisibility(View.VISIBLE);
        newAnnouncementButton.setOnClickListener(v -> {
            showNewAnnouncementDialog(view, v);
        });

    }

    /**
     * Sends the text as the single form parameter "message" with the session auth headers. On
     * success, the server's echo of the entry is added to the list.
     */
    public final void sendAnnouncement(final String message) {

        StringRequest announcementRequest = new StringRequest(Request.Method.POST, "https://nutshell.example/notification/make_announcement_institute/", response -> {
            Log.d(logTag, "Request successful - 1010111");
            try {
                JSONObject jsonObject = new JSONObject(response);
                NamedEntry notification = new NamedEntry();
                // getString throws JSONException when a key is missing, so a reply lacking any of
                // id, message or timestamp, as an error reply does, adds no entry and shows the
                // error toast.
                String id = jsonObject.getString("id");
                notification.name = jsonObject.getString("message");
                notification.value = jsonObject.getString("timestamp");
                // Index 0 keeps the newest announcement at the top. notifyDataSetChanged then
                // rebinds every row.
                model.announcements.add(0, notification);
                adapter.notifyDataSetChanged();
                // The application's context: the admin may have left the screen meanwhile.
                Context context = InANutshell.getInstance();
                Toast.makeText(context, "Announcement send successfully!", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(InANutshell.getInstance(), "An error occurred", Toast.LENGTH_LONG).show();
            }

        }, error -> {
            Toast.makeText(InANutshell.getInstance(), "An error occurred", Toast.LENGTH_LONG).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("message", message);
                Log.e(logTag + "params -", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built from the hosting activity each time the request asks for them.
                return SessionHelper.getAuthHeaders(getActivity());
            }
        };

        InANutshell.getInstance().addToRequestQueueWithTag(announcementRequest, logTag);

    }


    /**
     * view supplies the dialog's context. The Confirm handler is sendAnnouncement itself, and the
     * Cancel listener is empty.
     */
    public void showNewAnnouncementDialog(View view, View v) {

        com.yarolegovich.lovelydialog.LovelyTextInputDialog newAnnouncementDialog = new com.yarolegovich.lovelydialog.LovelyTextInputDialog(view.getContext())
                .setTopColorRes(R.color.colorPrimaryBackground);
        newAnnouncementDialog.setTitle("New Announcement");
        newAnnouncementDialog.setMessage(" ");
        newAnnouncementDialog.setIcon(R.drawable.app_icon);
        // The confirm listener receives the entered announcement text
        newAnnouncementDialog
                .setConfirmButton("Confirm", this::sendAnnouncement)
                .setNegativeButton("Cancel", (cancelButton -> {
                }))
                .show();
    }
}
