/*
 * Loads the signed-in user's watch history from a server and shows it as a vertical list of video
 * cards, with a button that clears the history. onCreate wires the views and queues a history GET;
 * onHistoryResponse parses the reply through parseResults, which may replace videoItems with a new
 * list, and then builds a fresh adapter over that list. The delete button sends a separate
 * authenticated request through deleteHistory and empties the on-screen list at once, without
 * waiting for the server's reply. Both requests go through the shared InANutshell request queue,
 * and their responses arrive later on callbacks.
 */
package com.jaldevik.shrikrupascienceacademy.History.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.channel.ui.VideoCardAdapter;
import app.history.net.HistoryRequest;
import app.session.SessionHelper;
import app.videos.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Starts as an empty list, so the screen can render an empty list when loading fails;
     * parseResults may swap in a new list object.
     */
    public List<VideoItem> videoItems;
    /**
     * Null until the first history response or error arrives, which is why the delete handler
     * checks it before notifying.
     */
    public VideoCardAdapter adapter;
    public RecyclerView recyclerView;


    public HistoryActivity(){
    this.videoItems = new ArrayList<>();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        ImageView back_imageView = findViewById(R.id.back_button);
        back_imageView.setOnClickListener(v -> onBackPressed());

        TextView title = findViewById(R.id.title);
        title.setText("History");

        // The control that clears history.
        ImageView deleteHistory = findViewById(R.id.fab_upload_videos_to_section2);

        recyclerView=findViewById(R.id.recycerview_videos_channel);
        recyclerView.setNestedScrollingEnabled(false);
        // The error callback still attaches an adapter over the current, usually empty, list so
        // the RecyclerView has a layout manager and adapter even when the request fails.
        HistoryRequest historyRequest = new HistoryRequest(HistoryActivity.this, Request.Method.GET,
                "https://server.example/history/get_history/", (Response.Listener<String>) this::onHistoryResponse, error -> {
            Log.e("VolleyErrorCourseData", "corseData:" + error.toString());


            adapter = new VideoCardAdapter(videoItems);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        });
        InANutshell.getInstance().addToRequestQueueWithTag(historyRequest,"");

        deleteHistory.setOnClickListener(v -> {
            deleteHistory();
            // The local list is cleared right away rather than after the server confirms, so the
            // screen empties even if the delete request later fails.
            videoItems.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Any reply is rendered: when "error" is true or the JSON is malformed, videoItems stays as it
     * was and an adapter is still built over it.
     */
    public  void onHistoryResponse(String response){
        Log.d("response_course_data", "data:" + response);
        try {
            JSONObject json = new JSONObject(response);
            if(!json.getBoolean("error")) {
                JSONArray videos_data = new JSONArray(json.getString("videos_data"));
                parseResults(videos_data);
            }

        } catch (JSONException e) {
            Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
        }
        // A new adapter is needed because parseResults may have replaced videoItems with a
        // different list object, which an earlier adapter would not see.
        adapter = new VideoCardAdapter(videoItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // the parsed list replaces the current one only when every entry was read
    private void parseResults(JSONArray result) {
        List<VideoItem> parsedResults = new ArrayList<>();
        try {
            for (int i = 0; i < result.length(); i++) {
                // Each element must be an object carrying every listed "str_" field; a missing
                // field or a non-object element throws and abandons the whole parse.
                JSONObject videoObject = (JSONObject)result.get(i);
                VideoItem videoItem = new VideoItem(videoObject.getString("str_video_id"),
                        null,
                        null,
                        videoObject.getString("str_title"),
                        videoObject.getString("str_video_length"),
                        videoObject.getString("str_video_size"),
                        videoObject.getString("str_description"),
                        videoObject.getString("str_is_sharable"),
                        videoObject.getString("str_tags"),
                        videoObject.getString("str_is_downloadable")
                );

                // Entries are de-duplicated by str_video_id, keeping the first occurrence: ids a,
                // b, a give the list a, b.
                boolean isDuplicate =false;
                String videoId = videoObject.getString("str_video_id");

                for (VideoItem item : parsedResults) {
                    if((item != null) && (item.videoId.equals(videoId))){
                        isDuplicate = true;
                        break;
                    }
                }
                if(!isDuplicate)parsedResults.add(videoItem);


            }
            videoItems = parsedResults;
        } catch (Exception e) {
            Log.e("error in 3", e.toString());
        }
    }


    public final void deleteHistory() {
        // Unlike the history fetch, this request adds the session's auth headers by overriding
        // getHeaders.
        StringRequest deleteRequest = new StringRequest(Request.Method.GET,
                "https://server.example/history/delete_history/", response -> {
            Log.d("response_course_data", "data:" + response);
            try {
                JSONObject json = new JSONObject(response);
                if(json.getBoolean("error")) return;
                JSONArray videos_data = new JSONArray(json.getString("videos_data"));
            } catch (JSONException e) {
                Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
            }
        }, error -> {
            Log.e("VolleyErrorCourseData", "corseData:" + error.toString());
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(getApplicationContext());

            }
        };
        InANutshell.getInstance().addToRequestQueueWithTag(deleteRequest,"");

    }


    @Override
    public void onResume() {
        super.onResume();

    }
}
