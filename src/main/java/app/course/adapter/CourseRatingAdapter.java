/*
 * Shows a list of rated courses as clickable cards in a RecyclerView, using one of two card
 * layouts picked when the adapter is built. onCreateViewHolder inflates the chosen layout and the
 * holder looks up its views once. onBindViewHolder then fills them from the Course at that
 * position: title, thumbnail loaded through Picasso, channel name, a five-star rating and a rupee
 * price. A tap on the card opens the course detail screen as a viewer.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import app.course.model.Course;

import java.util.ArrayList;

import com.jaldevik.shrikrupascienceacademy.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CourseRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 selects the trending_card layout and 1 the trending_list_card layout. It is fixed at
     * construction, so every holder this adapter creates uses the same layout.
     */
    public final int layoutMode;

    /**
     * The constructor stores the caller's list itself rather than a copy. Later changes to that
     * list show up only after the caller notifies the adapter.
     */
    public final ArrayList<Course> ratedCourses;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (layoutMode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(com.jaldevik.shrikrupascienceacademy.R.layout.trending_card, parent, false);
        }
        // Modes other than 0 and 1 leave view null, which RecyclerView.ViewHolder rejects.
        if (layoutMode == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(com.jaldevik.shrikrupascienceacademy.R.layout.trending_list_card, parent, false);
        }
        // The holder finds its views by id in whichever layout was inflated, so both layouts need
        // every id it uses. A missing id leaves a null field, and binding then throws on it.
        return new CourseRatingHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseRatingHolder itemHolder = (CourseRatingHolder) holder;

        final Course course = ratedCourses.get(position);

        itemHolder.titleText.setText(course.title);
        // Concatenating with "" turns a null thumbnail URL into the text "null" instead of passing
        // null to Picasso. If the load fails, the clear icon below is shown.
        RequestCreator imageRequest = Picasso.get().load("" + course.thumbnailUrl);
        imageRequest.error(R.drawable.ic_clear_black_24dp);
        // fit() makes Picasso wait until the ImageView has been measured, then scale the image to
        // its bounds.
        imageRequest.fit();
        imageRequest.into(itemHolder.thumbnail, null);
        itemHolder.channelText.setText(course.channelName);

        itemHolder.ratingBar.setNumStars(5);
        // The rating is stored as text and parsed here, so "4.5" fills four and a half of the five
        // stars. Text that is not a number throws NumberFormatException, and null throws
        // NullPointerException, during binding.
        itemHolder.ratingBar.setRating(Float.parseFloat(course.ratings));
        itemHolder.priceText.setText("₹ " + course.pricing);
        itemHolder.cardView.setOnClickListener(view -> {
            String coverImage = course.thumbnailUrl;
            Intent trendingDetail;
            trendingDetail = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the root view's context
            // is not an Activity.
            trendingDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // These extras open the detail screen as a viewer, neither author nor subscriber.
            // TrendingCoursesAdapter sends subscriber instead.
            trendingDetail.putExtra("course_id", course.id);
            trendingDetail.putExtra("is_author", false);
            trendingDetail.putExtra("is_subscriber", false);
            trendingDetail.putExtra("is_viewer", true);
            view.getRootView().getContext().startActivity(trendingDetail);
        });

    }

    // How many course cards are there to display?
    @Override
    public int getItemCount() {
        return ratedCourses.size();
    }

    public static class CourseRatingHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public final ImageView thumbnail;
        public final TextView channelText;
        public final TextView priceText;
        public final CardView cardView;
        public final RatingBar ratingBar;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public CourseRatingHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.txt_trending_courses);
            thumbnail = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.img_trending_courses);
            channelText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.txt_trending_course_channel);
            priceText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.price_trending_course_channel);
            cardView = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.card_trending);
            ratingBar = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.ratingBar);

        }

    }

    public CourseRatingAdapter(final ArrayList<Course> coursesData, int mode) {
        ratedCourses = coursesData;
        layoutMode = mode;

    }
}
