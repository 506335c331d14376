/*
 * Shows Course records in a RecyclerView either as grid cards (layoutType 0) or as list cards
 * (layoutType 1). The layout type chosen in the constructor decides which layout
 * onCreateViewHolder inflates, which view ids the inner holder resolves and which branch
 * onBindViewHolder fills. Binding copies course fields into the views, loads the thumbnail through
 * Picasso and makes the card open the course detail screen as a plain viewer.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.course.model.Course;

import java.util.ArrayList;

public class CourseAdapter extends RecyclerView.Adapter {

    /**
     * Calls getClass() on a String literal, so TAG is "java.lang.String"; it only labels the debug
     * logs in onBindViewHolder.
     */
    public final static String TAG = "activity".getClass().getName();
    /**
     * Held by reference; getItemCount and binding both read this same list.
     */
    public final ArrayList<Course> courses;
    public final int layoutType;

    public CourseAdapter(ArrayList<Course> courses, int layoutType) {
        this.courses = courses;
        this.layoutType = layoutType;
    }

    /**
     * Holds two sets of fields: the first group is filled only for the grid layout, the second
     * only for the list layout, and the fields of the other group stay null. cardView is the
     * single field both layouts set.
     */
    public class CourseViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView gridThumbnail;
        public TextView countText;
        public CardView cardView;
        public TextView ratingText;
        public TextView priceText;
        public RatingBar ratingBar;

        public ImageView listThumbnail;
        public TextView uploadedTitleText;
        public TextView uploadedTimeAgoText;
        public TextView sectionCountText;
        public TextView totalTimeText;
        public TextView courseRatingText;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public CourseViewHolder(View itemView) {
            super(itemView);

            if (layoutType == 0) {
                titleText = itemView.findViewById(R.id.text_view_new_courses_title);
                gridThumbnail = itemView.findViewById(R.id.image_view_course_thumbnail);
                countText = itemView.findViewById(R.id.text_view_new_courses_count);
                // The grid card and the list card both resolve their tap target into cardView,
                // from different ids.
                cardView = itemView.findViewById(R.id.card_new_videos);
                ratingText = itemView.findViewById(R.id.trending_course_rating);
                priceText = itemView.findViewById(R.id.price_trending_course_channel);
                ratingBar = itemView.findViewById(R.id.ratingBar);
            }
            if (layoutType == 1) {
                listThumbnail = itemView.findViewById(R.id.img_course_thumbnail);
                uploadedTitleText = itemView.findViewById(R.id.txt_course_uploaded_name);
                uploadedTimeAgoText = itemView.findViewById(R.id.txt_course_uploaded_timeago);
                sectionCountText = itemView.findViewById(R.id.txt_uploaded_section_count);
                totalTimeText = itemView.findViewById(R.id.txt_course_uploaded_totaltime);
                courseRatingText = itemView.findViewById(R.id.txt_uploaded_course_rating);
                cardView = itemView.findViewById(R.id.card_course_uploaded_channel);

            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        if (layoutType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_arrivals_card, parent, false);
        }
        if (layoutType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newarrivals_list_card, parent, false);
        }
        return new CourseViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CourseViewHolder viewHolder = (CourseViewHolder) holder;
        final Course course = courses.get(position);
        // Grid branch: fills the title, channel name, numeric rating, rating bar and price.
        if (layoutType == 0) {

            viewHolder.titleText.setText(course.title);
            Log.d(TAG, "Requesting 1011 - " + course.thumbnailUrl);

            // A null thumbnailUrl becomes the text "null" through the empty-string concatenation.
            // Any failed load shows default_background.
            RequestCreator imageRequest = Picasso.get().load("" + course.thumbnailUrl);
            imageRequest.fit();
            imageRequest.error(R.drawable.default_background);
            imageRequest.into(viewHolder.gridThumbnail, null);

            // Despite the field name, countText shows the course's channel name.
            viewHolder.countText.setText(course.channelName);
            viewHolder.ratingText.setText(course.ratings);
            // The price is prefixed with the rupee sign and a space, so pricing "499" shows "₹
            // 499".
            viewHolder.priceText.setText("\u20B9 " + course.pricing);

            viewHolder.ratingBar.setNumStars(5);
            // ratings must parse as a float. For example "4.5" fills four and a half of the five
            // stars, while a non-numeric string makes parseFloat throw NumberFormatException,
            // which nothing here catches.
            viewHolder.ratingBar.setRating(Float.parseFloat(course.ratings));

            // Opens the detail screen as a viewer: is_author and is_subscriber false and is_viewer
            // true, with the course id under "course_id". NEW_TASK allows starting it from a root
            // view context that is not an Activity.
            viewHolder.cardView.setOnClickListener(view -> {
                Intent intent = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("course_id", course.id);
                intent.putExtra("is_author", false);
                intent.putExtra("is_subscriber", false);
                intent.putExtra("is_viewer", true);
                view.getRootView().getContext().startActivity(intent);
            });


        }
        // List branch: only the thumbnail, title and rating text come from the course.
        if (layoutType == 1) {

            Log.d(TAG, "Requesting 1012 - " + course.thumbnailUrl);

            RequestCreator imageRequest = Picasso.get().load("" + course.thumbnailUrl);
            imageRequest.fit();
            imageRequest.error(R.drawable.default_background);
            imageRequest.into(viewHolder.listThumbnail, null);

            viewHolder.uploadedTitleText.setText(course.title);
            // These three labels are set to fixed strings, not to values from the course record.
            viewHolder.uploadedTimeAgoText.setText("15 days ago");
            viewHolder.sectionCountText.setText("20 Sections");
            viewHolder.totalTimeText.setText("15 Hours");
            viewHolder.courseRatingText.setText(course.ratings);


            // Same extras as the grid tap, so both layouts open the detail screen in the same
            // viewer mode.
            viewHolder.cardView.setOnClickListener(view -> {
                Intent intent = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("course_id", course.id);
                intent.putExtra("is_author", false);
                intent.putExtra("is_subscriber", false);
                intent.putExtra("is_viewer", true);
                view.getRootView().getContext().startActivity(intent);
            });
         }
    }

    @Override
    public int getItemCount() {
        // Both layouts show every course in the list; nothing is filtered.
        return courses.size();
    }
}
