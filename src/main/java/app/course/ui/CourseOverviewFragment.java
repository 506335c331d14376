/*
 * Shows a course's details and its reviews, and lets the user rate and review the course.
 * onViewCreated reads the course id from the arguments, binds the views and attaches two listeners
 * to the course's review node in the Realtime Database. ReviewCountListener writes the count into
 * the title, and CommentChildListener fills the comments list that commentsAdapter shows.
 * postComment pushes a new review to that node, and the review comes back through the child
 * listener; submitRating sends the rating to the server with a RatingUpdateRequest. onDestroyView
 * detaches both listeners, so each view lifetime registers them once.
 */
package app.course.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CommentModel;
import com.jaldevik.shrikrupascienceacademy.Home.Activities.MainActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import app.channel.adapter.CommentAdapter;
import app.course.model.CourseSection;
import app.course.model.SectionList;
import app.course.model.CourseOverview;
import app.session.SessionHelper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseOverviewFragment extends Fragment {

    /**
     * Log tag shared with the listener and request classes here. It is the class name of a String
     * literal, java.lang.String.
     */
    public static final String TAG = "activity".getClass().getName();
    public final CourseOverview courseDetails;
    public TextView lectureCountText;
    public TextView courseTitleText;
    public TextView courseLevelText;
    public TextView courseLearnText;
    public RatingBar ratingBar;
    public TextView pricingText;
    public TextView subheadingText;
    public TextView instructorRatingText;
    public ImageView instructorAvatar;
    public TextView instructorUsernameText;
    public TextView requirementsText;
    public TextView instructorCoursesCountText;
    public TextView instructorStudentsCountText;
    public TextView enrolledStudentsCountText;
    public RecyclerView commentsList;
    public CommentAdapter commentsAdapter;
    /**
     * Created anew in each onViewCreated. CommentChildListener appends to it and the adapter shows
     * it, so both must refer to the same instance.
     */
    public ArrayList<CommentModel> comments;
    public final SectionList curriculum;
    public String courseId;
    public final boolean isEnrolled;
    public final Boolean canComment;
    /**
     * Either a number as text, parsed with Float.parseFloat, or text containing "null", which
     * means the user has no rating of their own.
     */
    public final String myRating;
    public ReviewCountListener reviewCountListener;
    public CommentChildListener commentListener;

    public CourseOverviewFragment(CourseOverview courseDetails, SectionList curriculum, Boolean isEnrolled, Boolean canComment, String myRating) {
        this.courseDetails = courseDetails;
        this.curriculum = curriculum;
        this.isEnrolled = isEnrolled;
        this.canComment = canComment;
        this.myRating = myRating;
    }

    /**
     * Used when the system re-creates the fragment (process restore): no course details, and the
     * rating and reviews are display-only.
     */
    public CourseOverviewFragment() {
        // With these values the rating bar is read-only and the review input is hidden. The
        // course-detail block in onViewCreated is skipped because courseDetails is null.
        this(null, new SectionList(), false, false, "null");
    }

    /**
     * Matches RatingBar.OnRatingBarChangeListener and is installed only when the bar is
     * interactive.
     */
    public void submitRating(RatingBar ratingBar, float rating, boolean fromUser) {
        // onViewCreated sets the rating from code after this listener is attached, and those
        // changes arrive with fromUser false, so only a user's touch posts a rating.
        if (fromUser) {
            RatingUpdateRequest request = new RatingUpdateRequest(this, Request.Method.POST, "https://lms.example/channel/update_rating/",
                    response -> {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // getString turns a JSON boolean into its text, so both false and
                            // "false" match below. Any other value shows no message.
                            String error = jsonResponse.getString("error");

                            if (error.equals("false")) {
                                FancyToast.makeText(getActivity(), "Ratings Updated Successfully", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached only when the reply is not a JSON object with an error
                            // field. Network failures go to the error listener below.
                            Toast.makeText(getActivity(), "An error occurred", Toast.LENGTH_LONG).show();
                            Log.e(TAG, "" + e.getLocalizedMessage());
                        }
                    }, error -> {
                Toast.makeText(getActivity(), "an error occurred", Toast.LENGTH_LONG).show();
                Log.e(TAG, "" + error.getLocalizedMessage());
            }, this.courseId, rating);
            InANutshell.getInstance().addToRequestQueue(request);


            // Shown as soon as the request is queued, before the server answers, so it appears
            // even when the update later fails.
            FancyToast.makeText(getContext(), "New Ratings:" + rating, Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NestedScrollView nestedScrollView;

        Bundle bundle = getArguments();
        // Without arguments there is no course to show. The user is sent to MainActivity and
        // nothing else is set up, including the database listeners, which is why onDestroyView
        // checks for them.
        if (bundle != null) {
            courseId = bundle.getString("course_id", null);
        } else {
            Toast.makeText(getContext(), "No course found!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
            return;
        }
        courseId = Objects.requireNonNull(bundle).getString("course_id", null);

        nestedScrollView = view.findViewById(R.id.scrollView);

        lectureCountText = view.findViewById(R.id.textview_lecture_count);
        courseTitleText = view.findViewById(R.id.textview_course_title);
        courseLevelText = view.findViewById(R.id.textview_course_level);
        courseLearnText = view.findViewById(R.id.textview_course_learn);
        ratingBar = view.findViewById(R.id.textview_course_rating);
        pricingText = view.findViewById(R.id.textview_course_pricing);
        subheadingText = view.findViewById(R.id.textview_course_subheading);
        instructorRatingText = view.findViewById(R.id.textview_instructor_rating);
        instructorAvatar = view.findViewById(R.id.imageview_instructor_avatar);
        instructorUsernameText = view.findViewById(R.id.textview_instructor_username);
        requirementsText = view.findViewById(R.id.textview_course_requirements);
        instructorCoursesCountText = view.findViewById(R.id.textview_instructor_courses_count);
        instructorStudentsCountText = view.findViewById(R.id.textview_instructor_students_count);
        enrolledStudentsCountText = view.findViewById(R.id.textview_course_enrolled_students_count);

        ratingBar.setNumStars(5);

        View authorCard = view.findViewById(R.id.author_card);
        authorCard.setOnClickListener(v -> {
            Intent intent = new Intent(v.getRootView().getContext(), AuthorsDetail.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("author_id", courseDetails.authorId);
            v.getRootView().getContext().startActivity(intent);
        });

        // The bar is interactive only when canComment is true and isEnrolled is false. For
        // example, canComment true with isEnrolled true gives a read-only bar, as does any case
        // with canComment false.
        if (!(canComment && !isEnrolled))
            ratingBar.setIsIndicator(true);
        else
            ratingBar.setOnRatingBarChangeListener(this::submitRating);

        comments = new ArrayList<>();
        TextView textView = view.findViewById(R.id.text_view_comment_title);
        // ReviewCountListener later replaces this with a title that includes the count.
        textView.setText("Reviews");

        commentsList = view.findViewById(R.id.recyclerview_comments);
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentsList.setHasFixedSize(true);
        commentsAdapter = new CommentAdapter(getActivity(), comments);

        // Local copy for the click lambda, which needs an effectively final variable.
        String courseId = this.courseId;
        Button userCommentPost;
        EditText commentReviewBlock;

        userCommentPost = view.findViewById(R.id.button_user_comment_post);
        commentReviewBlock = view.findViewById(R.id.edit_text_user_comment_block);

        commentReviewBlock.setHint("Give a review");

        // Without comment rights the review box and its button are hidden, but reviews are still
        // listed.
        if (!canComment) {
            commentReviewBlock.setVisibility(View.GONE);
            userCommentPost.setVisibility(View.GONE);
        }

        userCommentPost.setOnClickListener(v -> {
            String commentText = commentReviewBlock.getText().toString();
            // Text that is empty after trimming, such as "   ", is rejected; otherwise the
            // untrimmed text is posted.
            if (commentText.trim().equals(""))
                Toast.makeText(getActivity(), "Comment can't be empty", Toast.LENGTH_LONG).show();
            else
                postComment(courseId, commentText, commentReviewBlock);
        });


        TextView reviewCount = view.findViewById(R.id.text_view_comment_title);
        // Value listener on the whole review node. It fires on attach and on every change, each
        // time with all reviews, so the count stays current. The listener is kept in a field for
        // removal in onDestroyView.
        FirebaseDatabase.getInstance().getReference().child("course").child(courseId).child("review").addValueEventListener(reviewCountListener = new ReviewCountListener(this, reviewCount));

        // Child listener on the same node, ordered by the timestamp child. Added reviews reach the
        // comments list through it.
        FirebaseDatabase.getInstance().getReference().child("course").child(courseId).child("review").orderByChild("timestamp").addChildEventListener(commentListener = new CommentChildListener(this));

        commentsList.setAdapter(commentsAdapter);

        // Runs only when course data is present. Any exception inside stops the remaining views
        // from being filled and is discarded.
        if (courseDetails != null)
            try {
                int countLectures = 0;
                try {
                    ArrayList<CourseSection> sections = curriculum.sections;
                    // Sums lectures over all sections; sections of 3 and 4 lectures show 7.
                    for (int i = 0; i < sections.size(); i++)
                        countLectures += sections.get(i).lectures.size();
                } catch (Exception ignored) {
                    // keeps whatever was counted before the failure
                }
                lectureCountText.setText(String.valueOf(countLectures));

                courseTitleText.setText(courseDetails.title);
                courseLevelText.setText(courseDetails.level);
                courseLearnText.setText(courseDetails.learn);
                // The user's own rating, such as "4.0", is shown when present.
                if (!myRating.contains("null")) {
                    Log.e("myrating", myRating + " rta");
                    ratingBar.setRating(Float.parseFloat(myRating));
                } else {
                    // With no rating of the user's own, the bar shows 5, or the course's rating
                    // when enrolled. A rating text that does not parse throws and ends the block.
                    ratingBar.setRating(5);
                    if (isEnrolled)
                        ratingBar.setRating(Float.parseFloat(courseDetails.rating));
                    Log.e("myratingzero", myRating + " rta");
                }
                pricingText.setText("₹ " + courseDetails.price);
                subheadingText.setText(courseDetails.description);
                // Author rating followed by the fixed scale; 4.5 gives "4.5(5.0)".
                instructorRatingText.setText(courseDetails.authorRating + "(5.0)");
                // Concatenation turns a null image field into the text "null", so the load call
                // never receives null. A failed load shows the white avatar drawable.
                String avatar_url = ""+courseDetails.authorImage;
                RequestCreator avatarRequest = Picasso.get().load(avatar_url);
                avatarRequest.fit();
                avatarRequest.error(R.drawable.ic_avatar_white);
                // fit() sizes the image to the view, and the null callback means there is no
                // completion hook.
                avatarRequest.into(instructorAvatar, null);
                instructorAvatar.setOnClickListener(v -> {
                    Intent intent = new Intent(v.getRootView().getContext(), AuthorsDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("author_id", courseDetails.authorId);
                    v.getRootView().getContext().startActivity(intent);
                });
                instructorUsernameText.setText(courseDetails.author);
                requirementsText.setText(courseDetails.require);
                instructorCoursesCountText.setText("Courses(" + courseDetails.authorCourses + ")");
                instructorStudentsCountText.setText("Students(" + courseDetails.authorStudents + ")");

                enrolledStudentsCountText.setText(courseDetails.noOfStudents);


            } catch (Exception ignored) {
            }
    }

    /**
     * Takes the signed-in user's id, name and avatar from SessionHelper.authState and stamps the
     * review with the current time in milliseconds, as text.
     */
    public final void postComment(String courseId, String commentReview, EditText commentReviewBlock) {
        CommentModel commentModel = new CommentModel(
                SessionHelper.authState.id,
                SessionHelper.authState.username,
                commentReview,
                SessionHelper.authState.avatar,
                "" + System.currentTimeMillis()
        );
        // The path is course/{courseId}/review/{new push key}/{user id}. The push key orders
        // entries by creation and lets a user post more than one review.
        FirebaseDatabase.getInstance().getReference()
                .child("course")
                .child(courseId).child("review").push()
                .child(SessionHelper.authState.id)
                .setValue(commentModel).addOnCompleteListener(task -> {
            // On success only the input is cleared. The list is not changed here because the new
            // entry arrives through CommentChildListener.
            if (task.isSuccessful()) {
                Toast.makeText(getActivity(), "Review posted!", Toast.LENGTH_LONG).show();
                commentReviewBlock.setText("");
            } else {
                Toast.makeText(getActivity(), "an error occurred", Toast.LENGTH_LONG).show();
                Log.e(TAG, "Comment cannot be post error message: ");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onViewCreated listens again, with a new list.
        if (commentListener != null) {
            // Rebuilds the same path used at registration, and removes the child listener from the
            // same ordered query it was added to.
            DatabaseReference reviews = FirebaseDatabase.getInstance().getReference().child("course").child(courseId).child("review");
            reviews.removeEventListener(reviewCountListener);
            reviews.orderByChild("timestamp").removeEventListener(commentListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_overview, container, false);
    }
}
