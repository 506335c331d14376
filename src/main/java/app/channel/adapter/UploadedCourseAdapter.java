/*
 * Shows courses already on the server as cards with a remote cover, title, level and price, and
 * offers update, deactivate and edit actions through a popup menu. Tapping a card opens the course
 * detail screen as its author. Update starts the upload service only when the "uploading"
 * preference holds no active value. Deactivate posts the course id to the server through
 * CourseFormRequest, which takes this adapter for its context and log tag.
 */
package app.channel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.AddCourse;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadedCourseAdapter extends RecyclerView.Adapter<UploadedCourseAdapter.UploadedViewHolder> {
    public final Context context;
    /**
     * Final and not reloaded here, so deactivating a course does not remove its row.
     */
    public final List<CourseData> courses;
    public final String TAG = "activity".getClass().getName();


    public static class UploadedViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;
        public final TextView timeAgo;
        public final TextView sectionCount;
        public final TextView totalTime;
        public final TextView rating;
        public final CardView card;
        public final Button optionButton;

        public UploadedViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_course_thumbnail);
            name = itemView.findViewById(R.id.txt_course_uplaoded_name);
            timeAgo = itemView.findViewById(R.id.txt_course_uploaded_timeago);
            sectionCount = itemView.findViewById(R.id.txt_uploaded_section_count);
            totalTime = itemView.findViewById(R.id.txt_course_uploaded_totaltime);
            rating = itemView.findViewById(R.id.txt_uploaded_course_rating);
            card = itemView.findViewById(R.id.card_course_uploaded_cahnnel);
            optionButton = itemView.findViewById(R.id.option_button_uplaoded_course);


        }

    }

    public UploadedCourseAdapter(Context mContext, List<CourseData> courses) {
        this.courses = courses;
        this.context = mContext;

    }



    @Override
    public UploadedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_channel_uploaded_card, parent, false);

        return new UploadedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadedViewHolder holder, int position) {
        final CourseData uploadedCourse=courses.get(position);
        Log.e(TAG, "Picasso inqueue_course.KEY_COURSE_COVER_IMAGE 19413: " + "https://media.example/" + uploadedCourse.KEY_COURSE_COVER_IMAGE);
        // The cover field is a path relative to the media host, unlike the local file path used
        // for queued courses.
        RequestCreator coverRequest = Picasso.get().load("https://media.example/" + uploadedCourse.KEY_COURSE_COVER_IMAGE);
        coverRequest.fit();
        coverRequest.error(R.drawable.default_background);
        coverRequest.into(holder.thumbnail, null);
        holder.name.setText(uploadedCourse.KEY_COURSE_TITLE);
        // The timeAgo view shows the course level.
        holder.timeAgo.setText(uploadedCourse.KEY_COURSE_LEVEL);
        // The sectionCount view shows the price, e.g. 499 becomes "INR 499".
        holder.sectionCount.setText(MessageFormat.format("INR {0}", uploadedCourse.KEY_COURSE_PRICE));
        holder.totalTime.setText("");
        // The rating view is hidden for every uploaded card.
        holder.rating.setVisibility(View.GONE);
        // implement setOnClickListener event on item view.
        holder.optionButton.setOnClickListener(v -> showPopupMenu(holder, uploadedCourse, v));
        holder.card.setOnClickListener(view -> {// opening course details whenever the card is clicked on.
            Intent intent = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
            // NEW_TASK lets the root view's context start the activity even when it is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("course_id", uploadedCourse.KEY_COURSE_ID);
            intent.putExtra("is_author", true);
            intent.putExtra("is_subscriber", true);
            intent.putExtra("is_viewer", false);
            view.getRootView().getContext().startActivity(intent);

        });
   }

    /**
     * Handles the three popup actions for one uploaded course and returns false for any other item
     * id.
     */
    public boolean onCourseMenuClick(CourseData course, View v, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.update) {//updating course using service
            SharedPreferences prefs = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit= prefs.edit();
            // The preference is treated as idle when it contains "null" in any case. A missing key
            // reads as the "NULL" default, so with nothing recorded the update starts.
            if(prefs.getString("uploading", "NULL").contains("Null") || prefs.getString("uploading", "NULL").toLowerCase().contains("null"))
            {
                uploadCourseToServer.startCourseUpdate(context, course.KEY_COURSE_ID);
                FancyToast.makeText(v.getContext(), "Updating Course", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            }
            else
            {
                FancyToast.makeText(v.getContext(), "Course uploading is in progress. Please try after some time.", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
            }


            return true;
        } else if (itemId == R.id.deactivate) {//deactivating course on server

            String course_id =course.KEY_COURSE_ID;
            // The server reply is handled on Volley's callbacks, after this method has already
            // returned true.
            CourseFormRequest myFormRequest = new CourseFormRequest(this, Request.Method.POST,
                    "https://api.example/channel/deactivate_course/",
                    response -> {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // Success is shown only when the "error" field reads "false"; any
                            // other value shows nothing.
                            if (jsonObject.getString("error").equals("false")) {

                                FancyToast.makeText(context, "Course Deactivated Successfully", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or has no "error" key.
                            e.printStackTrace();
                            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                            Log.e(TAG, "" + e.getLocalizedMessage());

                        }
                    },
                    error -> {
                        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "" + error.getLocalizedMessage());

                    }, course_id);
            // A new request queue is created for each deactivation.
            Volley.newRequestQueue(context).add(myFormRequest);

            return true;
        }
        else if (itemId == R.id.edt_course) {//Editing course
            Intent intent = new Intent(context, AddCourse.class);
            intent.putExtra("course_id", course.KEY_COURSE_ID);
            context.startActivity(intent);
            return true;
        }
        return false;
    }


    public void showPopupMenu(UploadedViewHolder holder, CourseData course, View v) {
        Context wrapper = v.getContext();
        // The menu is anchored to the option button and reports choices back with the course
        // captured at bind time.
        PopupMenu popup = new PopupMenu(wrapper, holder.optionButton, Gravity.NO_GRAVITY);
        popup.inflate(R.menu.course_edit_option);
        popup.setOnMenuItemClickListener(item -> onCourseMenuClick(course, v, item));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }



}
