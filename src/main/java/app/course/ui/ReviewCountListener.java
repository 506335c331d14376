/*
 * Keeps the review title in step with the number of reviews. Each time the review node changes,
 * the count of its direct children is written out, for example as "Reviews (3)".
 */
package app.course.ui;

import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.MessageFormat;

public class ReviewCountListener implements ValueEventListener {
    public final TextView reviewCountText;

    public ReviewCountListener(CourseOverviewFragment fragment, TextView reviewCountText) {
        this.reviewCountText = reviewCountText;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Counts the push entries under the node, not their nested fields; an empty node gives 0.
        String count = String.valueOf(dataSnapshot.getChildrenCount());
        reviewCountText.setText(MessageFormat.format("Reviews ({0})", count));
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
