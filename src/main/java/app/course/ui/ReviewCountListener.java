package app.course.ui;

import android.widget.TextView;

import f.k.c.m.c;
import f.k.c.m.d_2;
import f.k.c.m.t;

import java.text.MessageFormat;

public class ReviewCountListener implements t {
    public final TextView reviewCountText;

    public ReviewCountListener(CourseOverviewFragment fragment, TextView reviewCountText) {
        this.reviewCountText = reviewCountText;
    }

    @Override
    public void a(c dataSnapshot) {
        // Converted to a String first so MessageFormat applies no locale number grouping: 1234
        // shows as "Reviews (1234)", not "Reviews (1,234)".
        String count = String.valueOf(dataSnapshot.b());
        reviewCountText.setText(MessageFormat.format("Reviews ({0})", count));
    }

    @Override
    public void onCancelled(d_2 databaseError) {

    }
}
