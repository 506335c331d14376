/*
 * Lists courses still waiting in the local queue and lets the author open, upload, edit or delete
 * each one through a popup menu. Cover images load from local files. Upload and delete are gated
 * by a check on whether the upload service is already running. Deleting removes the course, its
 * sections and its videos from the local database, then reloads the list and redraws every row.
 * Opening a course is blocked while preferences mark its id as uploading.
 */
package app.channel.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Activities.AddCourse;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.appcompat.widget.PopupMenu;

import app.core.AppDatabase;
import app.core.PreferencesManager;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class InQueueCourseAdapter extends RecyclerView.Adapter<InQueueCourseAdapter.InQueueViewHolder> {
    public final Context context;
    /**
     * Not final because a delete replaces it with a fresh query result.
     */
    public List<CourseData> courses;
    public final String TAG = "activity".getClass().getName();


    public static class InQueueViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final TextView name;
        public final TextView category;
        public final Button uploadButton;

        public InQueueViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_course_inqueue_thumbnail);
            name = itemView.findViewById(R.id.txt_inqueue_course_name);
            category = itemView.findViewById(R.id.txt_inqueue_course_category);
            uploadButton = itemView.findViewById(R.id.btn_upload_inqueue);
        }

    }

    public InQueueCourseAdapter(Context mContext, List<CourseData> courses) {
        this.courses = courses;
        this.context = mContext;

    }



    @Override
    public InQueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_channel_inqueue_card, parent, false);

        return new InQueueViewHolder(view);
    }
    // Returns true when the upload service is not running.
    public final boolean isUploadServiceIdle(Context mContext)
    {
        // Scans this app's running services by class name; a match with the upload service means
        // it is busy.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service:  manager.getRunningServices(Integer.MAX_VALUE)) {
            if (uploadCourseToServer.class.getName().equals(service.service.getClassName())) {
                Log.i ("Service already", "running");
                return false;
            }
        }
        Log.i ("Service not", "running");
        return true;
    }
    @Override
    public void onBindViewHolder(InQueueViewHolder holder, int position) {
        // The cover field holds a local file path here, not a URL.
        final CourseData inqueue_course=courses.get(position);
        Log.e(TAG, "Picasso inqueue_course.KEY_COURSE_COVER_IMAGE 19412: " + inqueue_course.KEY_COURSE_COVER_IMAGE);
        try {
            // A null path makes File throw, and the empty catch then leaves the thumbnail as the
            // recycled holder had it.
            File file = new File(inqueue_course.KEY_COURSE_COVER_IMAGE);
            Picasso picasso = Picasso.get();
            Uri uri = Uri.fromFile(file);
            picasso.load(uri).into(holder.thumbnail, null);
        }catch (Exception e)
        {

        }
        holder.name.setText(inqueue_course.KEY_COURSE_TITLE);
        holder.category.setText(inqueue_course.KEY_COURSE_LEVEL);
        // A new PreferencesManager is built per bind; the listener reads the uploading status on
        // each click, not at bind time.
        PreferencesManager preferencesManager=new PreferencesManager(context);

        // implement setOnClickListener event on item view.
        holder.itemView.setOnClickListener(view -> {

            // The status value is matched by substring, so any course id it contains is treated as
            // uploading.
            if(preferencesManager.getUploadingStatus().contains(inqueue_course.KEY_COURSE_ID))
            {
                FancyToast.makeText(context, "Course is uploading please wait", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();

            }
            else
            {
                Intent intent = new Intent(view.getRootView().getContext(), CourseDetailActivity.class);
                // NEW_TASK lets startActivity work even when the root view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("course_id", inqueue_course.KEY_COURSE_ID);
                intent.putExtra("is_author", true);
                intent.putExtra("is_subscriber", true);
                intent.putExtra("is_viewer", false);
                view.getRootView().getContext().startActivity(intent);
            }



        });

//        upload button
        holder.uploadButton.setOnClickListener(v -> showPopupMenu(holder, inqueue_course, v));
    }

    /**
     * Handles the three popup actions for one queued course and returns true for each handled item
     * id, false otherwise.
     */
    public boolean onMenuItemClick(CourseData inqueue_course, View v, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.update) {//uploading courses asynchronously using service
            // Only one upload at a time: a new upload is queued only when no instance of the
            // upload service is running.
            if (isUploadServiceIdle(context))
            {

                // Hands the course id to the upload service, which does the work off this adapter.
                uploadCourseToServer.enqueueCourseUpload(context, inqueue_course.KEY_COURSE_ID);
                FancyToast.makeText(context, "Course uploading started.", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
            }
            else
            {
                FancyToast.makeText(context, "Already Uploading Course Please Wait", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
            }

            return true;
        } else if (itemId == R.id.deactivate) {//delete course from queue
            if (isUploadServiceIdle(context))
            {
                // Deletion is also blocked during any upload. The course, its sections and its
                // videos are removed in that order, all keyed by the course id.
                AppDatabase db = new AppDatabase(context);

                db.deleteCourse(inqueue_course.KEY_COURSE_ID);
                db.deleteSectionsByCourse(inqueue_course.KEY_COURSE_ID);
                db.deleteVideosByCourse(inqueue_course.KEY_COURSE_ID);
                FancyToast.makeText(v.getContext(), "Deleted Course", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                // updating courses array

                courses=new AppDatabase(context).getCoursesInQueue("true");

                // A full refresh is used because the list object is replaced, so no item position
                // can be reused.
                notifyDataSetChanged();
            }
            else
            {
                FancyToast.makeText(context, "Uploading Course Please Wait", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
            }

            return true;
        }
        else if (itemId == R.id.edt_course) {//Editing course
            // Opens the course editor with the id, using the adapter's context.
            Intent intent = new Intent(context, AddCourse.class);
            intent.putExtra("course_id", inqueue_course.KEY_COURSE_ID);//Opening AddCourse Activity for Intent
            context.startActivity(intent);
            return true;
        }

        return false;
    }
    public void showPopupMenu(InQueueViewHolder holder, CourseData inqueue_course, View v) {
        Context wrapper = v.getContext();
        // The menu is anchored to the row's upload button, while its click handler receives the
        // button view that was tapped.
        PopupMenu popup = new PopupMenu(wrapper, holder.uploadButton, Gravity.NO_GRAVITY);
        popup.inflate(R.menu.video_edit_option);
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(inqueue_course, v, item));
        popup.show();
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
