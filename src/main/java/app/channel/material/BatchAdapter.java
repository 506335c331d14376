/*
 * Shows a course's batches as rows with title, description and a reformatted creation time, and
 * lets each row delete its batch on the server. The delete button sends a POST with the batch id.
 * The JSON reply is parsed into new subscriber and batch lists, which are written into the shared
 * CourseDetail. That object is then stored as SessionHelper.currentCourse and passed to
 * updateData, which repoints the adapter and redraws it. Rows are read from batches, so that field
 * and data.batches must be repointed together after any change.
 */
package app.channel.material;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.R;

import com.android.volley.toolbox.Volley;


import app.course.model.CourseDetail;
import app.course.model.MediaLink;
import app.course.model.Subscriber;
import app.course.ui.BatchDetailsView;
import app.session.SessionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter for the list of batches inside a course detail
 * screen. Handles per-row deletion and hands the clicked row to
 * BatchDetailsView.
 */
public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.BatchViewHolder> {

    /**
     * deleteBatch writes the parsed subscribers and batches into this object before repointing the
     * adapter, and row clicks read it at click time.
     */
    public CourseDetail data;
    /**
     * getItemCount and onBindViewHolder both index into this list, so it must be the list the
     * adapter was last notified about.
     */
    public ArrayList<MediaLink> batches;
    /**
     * Used for the error toast, the request queue, the JWT header and BatchDetailsView.
     */
    public final Context context;

    /**
     * batches is the same list object as dataReceived.batches; updateData later repoints both
     * fields together.
     */
    public BatchAdapter(CourseDetail dataReceived, Context activity) {
        this.data = dataReceived;
        this.batches = dataReceived.batches;
        context = activity;
    }

    @NonNull
    @Override
    public BatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params of fragment_batch apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_batch, parent, false);
        return new BatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BatchViewHolder holder, int position) {
        // The row shows title as title, description as description and createdOn as date, and deleteBatch
        // sends id as batch_id. parseBatches passes title, description, created_on and id to
        // MediaLink in that order, so the two must stay in step.
        MediaLink mediaLink = batches.get(position);
        holder.titleView.setText(mediaLink.title);
        holder.descriptionView.setText(mediaLink.description);

        String convOutput = "";
        // The stored time is parsed as month/day/year on a 24-hour clock and printed as
        // year-month-day on a 12-hour clock with a default-locale AM/PM marker, so 14:05 prints as
        // 02:05 PM. If parsing fails, convOutput keeps its initial value and the date view shows
        // no text.
        SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        try {
            Date date = input.parse(mediaLink.createdOn);
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
            convOutput = output.format(Objects.requireNonNull(date));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        holder.dateView.setText(convOutput);

        // The lambda captures this row's MediaLink. A recycled holder is rebound here and gets a
        // new listener, so the button deletes the batch currently shown.
        holder.deleteButton.setOnClickListener(v -> deleteBatch(mediaLink));

        // data is read when the row is clicked, so it is whatever updateData last set, not the
        // object from construction.
        holder.itemView.setOnClickListener(v -> BatchDetailsView.newInstance(data, mediaLink, this, context));
    }

    @Override
    public int getItemCount() {
        return batches.size();
    }

    public void updateData(CourseDetail data) {
        this.data = data;
        this.batches = data.batches;
        // Every row is redrawn, since the new list is not compared with the old one.
        notifyDataSetChanged();
    }

    /**
     * Only the success path changes state. Network errors go to IgnoreErrorListener, whose handler
     * does nothing, so on a failed request the list stays as it was.
     */
    public final void deleteBatch(MediaLink mediaLink) {
        StringRequest stringRequestCourseData = new StringRequest(
                Request.Method.POST, "https://platform.example/channel/delete_batch/",
                (String response) -> {
                    try {
                        Log.d("FirebaseMessaging", "Response stringRequestCourseData -> " + response);
                        // A reply that is not a JSON object, or one without course_subscriber,
                        // throws JSONException before anything changes, and the user sees the
                        // error toast.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArraySubscribers = jsonObject.getJSONArray("course_subscriber");
                        // Subscribers are replaced before course_batches is read. If that key is
                        // missing, subscribers are already new while batches stay old.
                        data.subscribers = parseSubscribers(jsonArraySubscribers);
                        JSONArray jsonArrayBatches = jsonObject.getJSONArray("course_batches");
                        // Until updateData runs, the adapter's batches field still points to the
                        // old list even though data.batches is already the new one.
                        data.batches = parseBatches(jsonArrayBatches);
                        // The updated CourseDetail becomes the shared currentCourse before the list
                        // is redrawn.
                        SessionHelper.currentCourse = data;
                        updateData(data);

                    } catch (JSONException e) {
                        e.printStackTrace(); Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
                        Toast.makeText(context, "an error occurred", Toast.LENGTH_SHORT).show();
                    }
                },
                IgnoreErrorListener.INSTANCE) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("batch_id", mediaLink.id);
                Log.d("FirebaseMessaging", "fetchNewVideos params -" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for the headers when it sends the request, so the token read here is
                // the one current at send time, not at bind time.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Token " + SessionHelper.authState.token);
                headers.put("User-agent", SessionHelper.createJwt(context));
                Log.d("FirebaseMessaging", "Headers " + headers.keySet());
                return headers;
            }
        };
        // Each delete creates a new request queue from the context. requireNonNull throws
        // NullPointerException at once if context is null.
        Volley.newRequestQueue(Objects.requireNonNull(context)).add(stringRequestCourseData);
    }

    /**
     * The try wraps the whole loop, so a JSONException on any element ends parsing and returns the
     * entries read so far. For three batches where the second lacks id, the result holds only the
     * first. An empty array gives an empty list.
     */
    public final ArrayList<MediaLink> parseBatches(JSONArray jsonArrayBatches) {
        ArrayList<MediaLink> mediaLinks = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArrayBatches.length(); i++) {
                JSONObject jsonObject = jsonArrayBatches.getJSONObject(i);
                mediaLinks.add(new MediaLink(
                        jsonObject.getString("title"),
                        jsonObject.getString("description"),
                        jsonObject.getString("created_on"),
                        jsonObject.getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaLinks;
    }

    /**
     * The same partial-result rule as parseBatches holds: a missing key in any subscriber stops
     * the loop and keeps the earlier entries. Values go to Subscriber in this argument order,
     * which must match its constructor.
     */
    public final ArrayList<Subscriber> parseSubscribers(JSONArray jsonArraySubscribers) {
        ArrayList<Subscriber> summaries = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArraySubscribers.length(); i++) {
                JSONObject jsonObject = jsonArraySubscribers.getJSONObject(i);
                summaries.add(new Subscriber(
                        jsonObject.getString("id"),
                        jsonObject.getString("subscribed_on"),
                        jsonObject.getString("price_paid"),
                        jsonObject.getString("batch_title"),
                        jsonObject.getString("user_name"),
                        jsonObject.getString("user_avatar"),
                        jsonObject.getString("batch_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return summaries;
    }

    /**
     * The row views are looked up once per holder, so binding only sets text and listeners.
     */
    public static class BatchViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final TextView dateView;
        public final Button deleteButton;

        public BatchViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.textview_batch_title);
            descriptionView = view.findViewById(R.id.textview_description);
            dateView = view.findViewById(R.id.textview_subscribed_on);
            deleteButton = view.findViewById(R.id.deleteBtn);
        }
    }
}
