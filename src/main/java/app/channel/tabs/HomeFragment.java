/*
 * Fills the channel's home tab from one ChannelData: course and video counts, a contact block, the
 * rating, the avatar, the instructor name and student counts. Every view is looked up and filled
 * once, in onCreateView, from the fields as they are at that moment. A null course or video list
 * makes its count fall back to "0".
 */
package app.channel.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.channel.ChannelData;

public class HomeFragment extends Fragment {
    public final ChannelData channel;
    /**
     * These names come from a course layout. lectureCountText shows the course count, and
     * levelText shows the video count.
     */
    public TextView lectureCountText, levelText, learnText, courseRatingText, instructorRatingText, instructorNameText, instructorCoursesCountText, instructorStudentsCountText, enrolledStudentsCountText;
    public ImageView instructorAvatar;

    /**
     * The channel is not saved in arguments, so after recreation the no-argument constructor gives
     * an empty tab.
     */
    public HomeFragment(ChannelData channel) {
        this.channel = channel;
    }

    /** The constructor Android restores the fragment by: an empty channel, so that its views still build. */
    public HomeFragment() {
        this(new ChannelData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_channel, container, false);
        NestedScrollView nestedScrollView =view.findViewById(R.id.scrollView);
        lectureCountText = view.findViewById(R.id.textview_lecture_count);
        levelText = view.findViewById(R.id.textview_course_level);
        learnText = view.findViewById(R.id.textview_course_learn);
        courseRatingText = view.findViewById(R.id.textview_course_rating);
        instructorRatingText = view.findViewById(R.id.textview_instructor_rating);
        instructorAvatar = view.findViewById(R.id.imageview_instructor_avatar);
        instructorNameText = view.findViewById(R.id.textview_instructor_username);
        instructorCoursesCountText = view.findViewById(R.id.textview_instructor_courses_count);
        instructorStudentsCountText = view.findViewById(R.id.textview_instructor_students_count);
        enrolledStudentsCountText = view.findViewById(R.id.textview_course_enrolled_students_count);

        // The counts start at "0". A null list throws inside size(), the exception is caught
        // below, and "0" is kept.
        String courses="0", videos="0", contact;

        try {
            courses = String.valueOf(channel.courses.size());
        } catch (Exception e) {
        }
        lectureCountText.setText(courses);
        try {
            videos = String.valueOf(channel.videos.size());
        } catch (Exception e) {
        }
        levelText.setText(videos);

        // Null email or bio prints as "null"; phone defaults to "". E.g. phone "98" with no
        // email or bio gives "Contact Number: 98\nEmail Id: null\nnull".
        contact = "Contact Number: " + channel.phone + "\n"
                + "Email Id: " + channel.email + "\n"
                + channel.bio;
        learnText.setText(contact);

        // The same rating appears twice. The instructor line appends "(5.0)", so a rating of "4.2"
        // shows 4.2(5.0).
        courseRatingText.setText(channel.rating);
        instructorRatingText.setText(channel.rating + "(5.0)");

        String avatarUrl = "https://media.example/";
        // Avatar URL is the media host plus instructorAvatar; a null avatar appends "null", which
        // fails to load and shows the error drawable.
        avatarUrl = new StringBuilder(avatarUrl).append(channel.instructorAvatar).toString();

        RequestCreator requestCreator = Picasso.get().load(avatarUrl);
        // fit() scales the image to the ImageView's measured size, and error() shows the white
        // avatar when loading fails.
        requestCreator.fit();
        requestCreator.error(R.drawable.ic_avatar_white);
        requestCreator.into(instructorAvatar, null);

        instructorNameText.setText(channel.instructorName);
        // This reuses the count string from above. Three courses read "3 Courses", and a null list
        // reads "0 Courses".
        instructorCoursesCountText.setText(courses + " Courses");
        // studentsCount "40" gives Students(40). A null studentsCount gives Students(null).
        instructorStudentsCountText.setText(new StringBuilder("Students(").append(channel.studentsCount).append(")").toString());
        enrolledStudentsCountText.setText(channel.studentsCount);

        return view;
    }


}
