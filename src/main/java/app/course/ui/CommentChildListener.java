package app.course.ui;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CommentModel;

import f.k.c.m.a;
import f.k.c.m.b;
import f.k.c.m.c;
import f.k.c.m.d_2;
import f.k.c.m.z.m_2;

import java.util.Iterator;

/**
 * Appends the comments under each added child to the fragment's list. Changes, removals and moves
 * are ignored, so the list only ever grows.
 */
public class CommentChildListener implements a {
    public final CourseOverviewFragment fragment;

    public CommentChildListener(CourseOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildAdded(c dataSnapshot, String s) {

        // Snapshots whose c() is null are skipped without touching the list.
        if(dataSnapshot.c() != null) {
            Log.d(CourseOverviewFragment.TAG, "commentModelArrayList 002 " + dataSnapshot.c());

            // walk the snapshot's children
            Iterator<m_2> nodes = dataSnapshot.a_4.iterator();
            b children = new b(dataSnapshot, nodes);
            b.a childIterator = new b.a(children);
            while (childIterator.hasNext()) {
                c data = (c) childIterator.next();
                CommentModel commentModel = new CommentModel();
                // avatar, text and username are cast, so a non-string value throws
                // ClassCastException; a null value stays null.
                commentModel.avatar = (String) (data.a("avatar").c());
                commentModel.text = (String) data.a("text").c();
                // timestamp and userId go through String.valueOf, so numeric values are accepted
                // and null becomes the text "null".
                commentModel.timestamp = String.valueOf((data.a("timestamp").c()));
                commentModel.username = (String) (data.a("username").c());
                commentModel.userId = String.valueOf((data.a("userId").c()));

                fragment.comments.add(commentModel);
                Log.d(CourseOverviewFragment.TAG, "commentModelArrayList 001 " + commentModel.text);
            }

            // One refresh after the whole batch rather than one per item.
            fragment.commentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildChanged(c dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(c dataSnapshot) {

    }

    @Override
    public void onChildMoved(c dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(d_2 databaseError) {

    }
}
