/*
 * Shows a channel summary screen. After the layout is inflated, onCreateView looks up each text
 * and image view and then calls bindChannel to write the ChannelData into them. bindChannel relies
 * on those view fields already being set, so it works only after onCreateView has assigned them.
 * Any exception while binding is logged, and the view is returned partly filled. The course and
 * video counts fall back to "0" when their lists can't be sized.
 */
package app.channel.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.channel.ChannelData;

import com.jaldevik.shrikrupascienceacademy.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@SuppressWarnings("unused")
public class ChannelHomeFragment extends Fragment  {

    /**
     * Fixed at construction; the no-argument constructor supplies an empty ChannelData.
     */
    public final ChannelData channel;

    /**
     * These view fields are assigned in onCreateView and are null before it.
     */
    public TextView lectureCountView;
    public TextView levelView;
    public TextView learnView;
    public TextView courseRatingView;
    public TextView instructorRatingView;
    public TextView instructorNameView;
    public TextView instructorCoursesView;
    public TextView instructorStudentsView;
    public TextView enrolledStudentsView;
    public ImageView avatarView;

    public ChannelHomeFragment(ChannelData channel) {
        this.channel = channel;
    }

    /** The constructor Android restores the fragment by: an empty channel, so that its views still build. */
    public ChannelHomeFragment() {
        this(new ChannelData());
    }

    @Override public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

    }

    /**
     * The view names don't match what they show: lectureCountView gets the course count and
     * levelView the video count.
     */
    @SuppressLint("SetTextI18n")
    public final void bindChannel(ChannelData channel) {
        String videos_count;
        String courses_count;

        // If channel.courses.size() throws, for instance on a null list, the exception is caught
        // and the count shows as 0.
        try {
            courses_count = String.valueOf(channel.courses.size());
        } catch (Exception e) {
            courses_count = "0";
        }

        lectureCountView.setText(courses_count);

        try {
            videos_count = String.valueOf(channel.videos.size());
        } catch (Exception e) {
            videos_count = "0";
        }

        levelView.setText(videos_count);

        learnView.setText(channel.bio);
        courseRatingView.setText(channel.rating);

        // The "(5.0)" suffix is a fixed string appended after the rating.
        instructorRatingView.setText(channel.rating + "(5.0)");

        // The avatar URL is the media host plus the stored avatar path; a failed load shows
        // ic_avatar_white.
        String image_url = "https://media-bucket.example/" + channel.instructorAvatar;
        RequestCreator i = Picasso.get().load(image_url);
        i.fit();
        i.error(R.drawable.ic_avatar_white);

        i.into(avatarView, null);


        instructorNameView.setText(channel.instructorName);
        // Reuses courses_count, so this shows the same number as lectureCountView.
        instructorCoursesView.setText(courses_count + " Courses");
        instructorStudentsView.setText("Students(" + channel.studentsCount + ")");
        enrolledStudentsView.setText(channel.studentsCount);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_channel, container, false);

        NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);

        // Every view field must be assigned here before bindChannel runs, since bindChannel writes
        // to each of them.
        lectureCountView = view.findViewById(R.id.textview_lecture_count);
        levelView = view.findViewById(R.id.textview_course_level);
        learnView = view.findViewById(R.id.textview_course_learn);
        courseRatingView = view.findViewById(R.id.textview_course_rating);
        instructorRatingView = view.findViewById(R.id.textview_instructor_rating);
        avatarView = view.findViewById(R.id.imageview_instructor_avatar);
        instructorNameView = view.findViewById(R.id.textview_instructor_username);
        instructorCoursesView = view.findViewById(R.id.textview_instructor_courses_count);
        instructorStudentsView = view.findViewById(R.id.textview_instructor_students_count);
        enrolledStudentsView = view.findViewById(R.id.textview_course_enrolled_students_count);
        // Binding failures, such as a view id missing from the layout, are logged so the fragment
        // still shows its layout.
        try {
            bindChannel(channel);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }

        return view;
    }
}
