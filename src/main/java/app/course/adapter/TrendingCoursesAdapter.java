/*
 * Shows trending courses as clickable cards in a RecyclerView, in one of two card layouts chosen
 * at construction. Each bind fills title, cover image, description and price from a CourseData
 * entry. The image is loaded through Picasso with an error icon. A tap opens the course detail
 * screen with subscriber access flags.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;

import java.util.List;

import com.jaldevik.shrikrupascienceacademy.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class TrendingCoursesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 selects trending_card and 1 selects trending_list_card. Every holder from this adapter
     * uses the same one.
     */
    public final int layoutMode;

    /**
     * Held as given, not copied, so the caller must notify the adapter after changing it.
     */
    public final List<CourseData> courses;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (layoutMode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(com.jaldevik.shrikrupascienceacademy.R.layout.trending_card, parent, false);
        }
        // Any other mode leaves view null, and RecyclerView.ViewHolder rejects a null
        // itemView with IllegalArgumentException.
        if (layoutMode == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(com.jaldevik.shrikrupascienceacademy.R.layout.trending_list_card, parent, false);
        }

        // The holder looks up only title, image, description, price and card ids, so it does not
        // need a rating bar in either layout.
        return new TrendingCourseHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TrendingCourseHolder itemHolder = (TrendingCourseHolder) holder;

        final CourseData course = courses.get(position);

        itemHolder.titleText.setText(course.KEY_COURSE_TITLE);
        // The cover image value is appended to a fixed base address, so it must be a relative name
        // or path. A failed load shows the clear icon, and fit() scales the image to the measured
        // view.
        RequestCreator imageRequest = Picasso.get().load("https://media.example/" + course.KEY_COURSE_COVER_IMAGE);
        imageRequest.error(R.drawable.ic_clear_black_24dp);
        imageRequest.fit();
        imageRequest.into(itemHolder.thumbnail, null);
        // The course description goes into the view that the rating adapter uses for the channel
        // name.
        itemHolder.channelText.setText(course.KEY_COURSE_DES);

        itemHolder.priceText.setText("₹ " + course.KEY_COURSE_PRICE);
        itemHolder.cardView.setOnClickListener(view -> {

            Intent trendingDetail;
            trendingDetail = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the root view's context
            // is not an Activity.
            trendingDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            trendingDetail.putExtra("course_id", course.KEY_COURSE_ID);
            trendingDetail.putExtra("is_author", false);
            // Unlike CourseRatingAdapter, this opens the detail screen with subscriber set and
            // viewer cleared.
            trendingDetail.putExtra("is_subscriber", true);
            trendingDetail.putExtra("is_viewer", false);
            view.getRootView().getContext().startActivity(trendingDetail);
        });

    }

    // How many course cards are there to display?
    @Override
    public int getItemCount() {
        return courses.size();
    }

    public static class TrendingCourseHolder extends RecyclerView.ViewHolder {

        public final TextView titleText;
        public final ImageView thumbnail;
        public final TextView channelText;
        public final TextView priceText;
        public final CardView cardView;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public TrendingCourseHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.txt_trending_courses);
            thumbnail = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.img_trending_courses);

            channelText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.txt_trending_course_channel);
            priceText = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.price_trending_course_channel);
            cardView = itemView.findViewById(com.jaldevik.shrikrupascienceacademy.R.id.card_trending);

        }

    }

    public TrendingCoursesAdapter(final List<CourseData> coursesData, int mode) {
        courses = coursesData;
        layoutMode = mode;
    }
}
