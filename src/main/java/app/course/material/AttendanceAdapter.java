/*
 * A RecyclerView adapter that binds each AttendanceRecord to a recycled subscriber row. A position
 * indexes straight into records and getItemCount reports its size, so the list given to the
 * constructor is exactly what is displayed.
 */
package app.course.material;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;
import com.squareup.picasso.Picasso;

import app.course.model.AttendanceRecord;

import java.util.ArrayList;

/**
 * One row per attendee of a meeting, shown in the subscriber row layout: avatar, name, join time,
 * leave time and leave reason. The delete button is not used.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {
    /**
     * The caller's list is held by reference, and changes to it appear only after the adapter is
     * notified.
     */
    public final ArrayList<AttendanceRecord> records;

    public AttendanceAdapter(ArrayList<AttendanceRecord> records) {
        this.records = records;
    }

    public static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView joinTime;
        public final TextView leaveTime;
        public final TextView leaveReason;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageview_subscriber_avatar);
            name = itemView.findViewById(R.id.textview_subscriber_name);
            // The row reuses the ids of the subscriber layout: its batch-title, price-paid and
            // subscribed-on views show the join time, leave time and leave reason.
            joinTime = itemView.findViewById(R.id.textview_batch_title);
            leaveTime = itemView.findViewById(R.id.textview_price_paid);
            leaveReason = itemView.findViewById(R.id.textview_subscribed_on);
        }
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_item, parent, false);
        return new AttendanceViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int position) {
        AttendanceRecord record = records.get(position);
        // The avatar URL loads asynchronously into the recycled view, with no callback.
        Picasso.get().load(record.userAvatar).into(holder.avatar, null);
        holder.name.setText(record.userName);
        // A null time shows as "Joined: null", because string concatenation turns null into
        // "null".
        holder.joinTime.setText("Joined: " + record.joinTime);
        holder.leaveTime.setText("Left: " + record.leaveTime);
        holder.leaveReason.setText(record.leaveReason);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
