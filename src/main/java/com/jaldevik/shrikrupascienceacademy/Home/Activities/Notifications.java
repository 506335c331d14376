package com.jaldevik.shrikrupascienceacademy.Home.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import app.course.adapter.NotificationAdapter;
import app.course.model.NamedEntry;
import app.home.net.NotificationsRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends AppCompatActivity {
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Button newAnnouncementButton = findViewById(R.id.button_new_announcement);
        recyclerView = findViewById(R.id.recycler_announcements);

        // This screen only lists announcements, so the button for creating one is hidden.
        newAnnouncementButton.setVisibility(View.GONE);

        NotificationsRequest req = new NotificationsRequest(this,
                Request.Method.GET,
                "https://server.example/notification/get_announcement_institute/",
                (Response.Listener<String>) response -> {
                    Log.d("Notifications", "Request successful - 1010111");

                    try {
                        Log.e("prntnotiresponse", response);

                        // The reply must be a bare JSON array; an object or malformed body throws
                        // here, is printed, and leaves the list without an adapter.
                        JSONArray arr = new JSONArray(response);
                        ArrayList<NamedEntry> data = parseAnnouncements(arr);

                        NotificationAdapter adapter = new NotificationAdapter(data, 2);
                        recyclerView.setHasFixedSize(true);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
        });

        InANutshell.getInstance().addToRequestQueueWithTag(req, "Notifications");
    }

    /**
     * Maps each array element to a NamedEntry whose name is the "message" and whose value is the
     * "timestamp". A JSONException stops the loop and the entries parsed so far are returned: for
     * three elements where the second lacks "timestamp", only the first comes back. An empty array
     * gives an empty list.
     */
    public final ArrayList<NamedEntry> parseAnnouncements(JSONArray res) {
        ArrayList<NamedEntry> parsed = new ArrayList<>();

        try {
            for (int i = 0; i < res.length(); i++) {
                NamedEntry e = new NamedEntry();

                JSONObject o = res.getJSONObject(i);
                String iid = o.getString("id");
                e.name = o.getString("message");
                e.value = o.getString("timestamp");

                parsed.add(e);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsed;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
