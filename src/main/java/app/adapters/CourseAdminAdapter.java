/*
 * Binds each Course in a caller-supplied list to an admin card showing its thumbnail, title,
 * channel, price and rating, with an activate/deactivate button and a tap that opens the course
 * detail screen. The button calls toggleCourseStatus, which posts a CourseDetailRequest. Only
 * after a successful reply does it rewrite the course's isActive text and the button label. The
 * Course object is the shared state: onBindViewHolder reads isActive to label the button and the
 * response listener writes it back, so a later rebind shows the new state.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import app.course.model.Course;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.RequestCreator;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseAdminAdapter extends RecyclerView.Adapter<CourseAdminAdapter.CourseViewHolder> {
    public final List<Course> courses;
    /**
     * Calling getClass on a String literal gives java.lang.String, so every log line from this
     * adapter carries that tag.
     */
    public final String TAG = "activity".getClass().getName();
    public final Context context;

    /**
     * Each card view is looked up once when the row is created, so binding reuses the references
     * instead of searching the layout per position.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final TextView name;
        public final TextView timeAgo;
        public final TextView sectionCount;
        public final TextView totalTime;
        public final TextView rating;
        public final CardView card;
        public final Button activateButton;

        public CourseViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_course_thumbnail);
            name = itemView.findViewById(R.id.txt_course_uplaoded_name);
            timeAgo = itemView.findViewById(R.id.txt_course_uploaded_timeago);
            sectionCount = itemView.findViewById(R.id.txt_uploaded_section_count);
            totalTime = itemView.findViewById(R.id.txt_course_uploaded_totaltime);
            rating = itemView.findViewById(R.id.txt_uploaded_course_rating);
            card = itemView.findViewById(R.id.card_course_uploaded_cahnnel);
            activateButton = itemView.findViewById(R.id.option_button_uplaoded_course);
        }
    }

    /**
     * The command follows the current state. An isActive containing "true" in any case, such as
     * "True", sends "deactivate", and anything else, such as "false", sends "activate". Only the
     * request is queued here; the course and the button change later, in the response listener.
     */
    public void toggleCourseStatus(final Course course, final CourseViewHolder holder, View view) {
        final Button activateButton = holder.activateButton;
        final String command = (course.isActive.toLowerCase().contains("true")) ? "deactivate" : "activate";
        // The body fields come from the course and the command.
        final CourseDetailRequest request = new CourseDetailRequest(this,
                Request.Method.POST,
                "https://portal.example/requests/activate_deactivate_course_request/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString also turns a JSON boolean false into the text "false", so
                        // either form passes. Any other value leaves the course and the button
                        // untouched and shows no toast. A body that is not JSON, or that has no
                        // error field, lands in the catch.
                        if(jsonObject.getString("error").equals("false")){
                            // Stores "true" after activating and "false" after deactivating, which
                            // is the text the contains("true") checks read on the next bind or
                            // press.
                            course.isActive = String.valueOf(command.equals("activate"));
                            if(command.equals("activate")) {
                                activateButton.setText("Deactivate");
                                com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Course activated Successfully",
                                        Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
                            } else {
                                activateButton.setText("Activate");
                                com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Course Deactivated Successfully",
                                        Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "" + e.getLocalizedMessage());
                    }
                },
                new Response.ErrorListener() {
                    // A network or HTTP failure leaves the course and the label as they were, so
                    // pressing again resends the same command.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                        Log.e(TAG, "" + error.getLocalizedMessage());
                    }
                },
                course,
                command);

        // The request goes onto InANutshell's queue, and this method returns before any reply
        // arrives.
        InANutshell.getInstance().addToRequestQueue(request);
    }

    /**
     * Every view and both listeners are set again here, because a recycled holder still carries
     * the previous course's text and click handlers.
     */
    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, final int position) {
        final Course course = courses.get(position);

        // fit() scales the image to the view's bounds, and default_background is shown if loading
        // fails. The null callback means nothing runs on completion.
        RequestCreator imageRequest = com.squareup.picasso.Picasso.get().load(course.thumbnailUrl);
        imageRequest.fit();
        imageRequest.error(R.drawable.default_background);
        imageRequest.into(holder.thumbnail, null);
        holder.name.setText(course.title);
        holder.timeAgo.setText(course.channelName);
        // MessageFormat formats a numeric pricing with locale grouping, so 1500 gives "INR 1,500"
        // in an English locale; text is inserted as it is.
        holder.sectionCount.setText(MessageFormat.format("INR {0}", course.pricing));
        // The total-time view shows the rating with a fixed "(5.0)" suffix, and the separate rating
        // view is hidden.
        holder.totalTime.setText(course.ratings + "(5.0)");
        holder.rating.setVisibility(View.GONE);

        // This is the same test as in toggleCourseStatus, so the label names the action that a
        // press will send.
        if (course.isActive.toLowerCase().contains("true")) {
            holder.activateButton.setText("Deactivate");
        } else {
            holder.activateButton.setText("Activate");
        }

        // The lambda captures the course bound at this position, so a press toggles whichever
        // course was last bound to this holder.
        holder.activateButton.setOnClickListener(v -> {
            toggleCourseStatus(course, holder, v);
        });

        holder.card.setOnClickListener(v -> {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the context reached
            // through the root view is not an Activity.
            Intent i = new Intent(v.getRootView().getContext(), CourseDetailActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("course_id", course.id);
            i.putExtra("is_author", false);
            i.putExtra("is_subscriber", false);
            i.putExtra("is_viewer", true);

            v.getRootView().getContext().startActivity(i);
        });
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new CourseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.course_admin_card, parent, false));
    }

    public CourseAdminAdapter(Context context, List<Course> courses) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
