/*
 * Binds a list of Course objects to channel course cards in a RecyclerView and opens the course
 * detail screen when a card is tapped. onCreateViewHolder inflates a card and caches its views in
 * CourseViewHolder. onBindViewHolder fills those views from the course at that position.
 * getItemCount reads the same list, so the list must be non-null.
 */
package app.channel.cards;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import app.course.model.Course;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CoursesAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the caller, not copied; changes to it show only after the adapter is notified.
     */
    public final ArrayList<Course> courses;

    public CoursesAdapter(ArrayList<Course>courses) {

        this.courses = courses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_channel_uploaded_card, parent, false);
        return new CourseViewHolder(v);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;
        Course course = courses.get(position);

        String thumbUrl = "https://media.example/";
        thumbUrl = new StringBuilder(thumbUrl).append(course.thumbnailUrl).toString();
        Picasso.get().load(thumbUrl).into(holder.thumbnail, null);
        // The option button is hidden on every course card.
        holder.optionButton.setVisibility(View.GONE);
        holder.name.setText(course.title);
        // timeAgo shows the channel name, and sectionCount shows the ratings, the same value that
        // ratingText gets.
        holder.timeAgo.setText(course.channelName);
        holder.sectionCount.setText(course.ratings);
        // The price gets the "Rs." prefix, so a pricing of "499" displays as Rs.499.
        holder.totalTime.setText(new StringBuilder("Rs.").append(course.pricing).toString());
        holder.ratingText.setText(course.ratings);

        // The listener captures this position's course, so a tap opens the course that was bound,
        // even after the holder is reused.
        holder.card.setOnClickListener(view -> {
            Intent intent = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the root view's context is
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("course_id",course.id );
            // These role flags are the strings "true" and "false", not booleans, so the reader
            // must compare them as strings.
            intent.putExtra("is_author","false");
            intent.putExtra("is_viewer","true");
            intent.putExtra("is_subscriber","false");
            view.getRootView().getContext().startActivity(intent);
        });


    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Looks up each card view once per inflated card, so binding does no findViewById calls.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder{
        public final TextView name;
        public final TextView timeAgo;
        public final TextView sectionCount;
        public final TextView totalTime;
        public final TextView ratingText;
        public final ImageView thumbnail;
        public final CardView card;
        public final Button optionButton;

        public CourseViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.img_course_thumbnail);
            this.name = itemView.findViewById(R.id.txt_course_uplaoded_name);
            this.timeAgo = itemView.findViewById(R.id.txt_course_uploaded_timeago);
            this.sectionCount = itemView.findViewById(R.id.txt_uploaded_section_count);
            this.totalTime = itemView.findViewById(R.id.txt_course_uploaded_totaltime);
            this.ratingText = itemView.findViewById(R.id.txt_uploaded_course_rating);
            this.card = itemView.findViewById(R.id.card_course_uploaded_cahnnel);
            this.optionButton = itemView.findViewById(R.id.option_button_uplaoded_course);
        }
    }
}
