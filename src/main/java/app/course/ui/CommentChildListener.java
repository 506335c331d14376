/*
 * Fills a CourseOverviewFragment's review list from the Realtime Database. The fragment registers
 * this listener on its course review node. Each added child is read as a group of comment records,
 * which are appended to the fragment's shared comments list before the adapter is told to redraw.
 * Only the add callback does any work.
 */
package app.course.ui;

import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CommentModel;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.Iterator;

public class CommentChildListener implements ChildEventListener {
    public final CourseOverviewFragment fragment;

    public CommentChildListener(CourseOverviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        // Snapshots whose value is null are skipped without touching the list.
        if(dataSnapshot.getValue() != null) {
            Log.d(CourseOverviewFragment.TAG, "commentModelArrayList 002 " + dataSnapshot.getValue());

            // walk the snapshot's children
            Iterator<DataSnapshot> childIterator = dataSnapshot.getChildren().iterator();
            while (childIterator.hasNext()) {
                DataSnapshot data = childIterator.next();
                CommentModel commentModel = new CommentModel();
                commentModel.avatar = (String) (data.child("avatar").getValue());
                commentModel.text = (String) data.child("text").getValue();
                // Timestamp and userId go through String.valueOf, so a number becomes its digits
                // and a missing field becomes the text "null". Avatar, text and username are cast
                // and stay null when missing.
                commentModel.timestamp = String.valueOf((data.child("timestamp").getValue()));
                commentModel.username = (String) (data.child("username").getValue());
                commentModel.userId = String.valueOf((data.child("userId").getValue()));

                // Appends in arrival order. The database delivers one onChildAdded for each
                // existing child when the listener is attached, then one for each new review.
                fragment.comments.add(commentModel);
                Log.d(CourseOverviewFragment.TAG, "commentModelArrayList 001 " + commentModel.text);
            }

            // One full refresh per added child, made after all of its comments are in the list.
            fragment.commentsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
