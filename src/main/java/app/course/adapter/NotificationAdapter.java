/*
 * Renders NamedEntry items as notification or announcement cards, choosing the layout once through
 * layoutType. Each entry's value is read as a Unix timestamp in seconds and formatted into a local
 * date and time string, and its name is shown as the message. The holder and onBindViewHolder
 * branch on the same layoutType, so the fields resolved in one must be the ones filled in the
 * other.
 */
package app.course.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.R;

import app.course.model.NamedEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * In each entry, name is the message text and value is the timestamp in seconds, stored as a
     * string.
     */
    public final ArrayList<NamedEntry> items;
    public final int layoutType;

    public NotificationAdapter(ArrayList<NamedEntry> items, int layoutType) {
        this.items = items;
        this.layoutType = layoutType;
    }

    /**
     * Layout 1 has separate header and card date/time views, while layout 2 has only the card
     * ones. Fields not resolved for the active layout stay null.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView timeText;
        public TextView cardDateText;
        public TextView cardTimeText;
        public TextView messageText;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public NotificationViewHolder(View itemView) {
            super(itemView);

            if (layoutType == 1) {
                dateText = itemView.findViewById(R.id.textview_date);
                timeText = itemView.findViewById(R.id.textview_time);
                cardDateText = itemView.findViewById(R.id.txt_date);
                cardTimeText = itemView.findViewById(R.id.txt_time);
                messageText = itemView.findViewById(R.id.txt_notification);
            }
            if (layoutType == 2) {
                cardDateText = itemView.findViewById(R.id.txt_date);
                cardTimeText = itemView.findViewById(R.id.txt_time);
                messageText = itemView.findViewById(R.id.txt_notification);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        if (layoutType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card, parent, false);
        }
        if (layoutType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcements_card, parent, false);
        }
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        final NamedEntry notification = items.get(position);

        // Both strings start empty so that an unparsable timestamp leaves the date and time views
        // blank instead of failing the bind.
        String date = "";
        String time = "";

        try {
            // Pattern for day/month/four-digit year, and a 12-hour time with an AM/PM marker. Both
            // use the device's default time zone, and new formatters are created on each bind.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            dateFormat.setTimeZone(TimeZone.getDefault());
            timeFormat.setTimeZone(TimeZone.getDefault());

            // The value is multiplied by 1000 to convert seconds to milliseconds, so "3600" means
            // one hour past the epoch. A non-numeric value throws here, so the time is never tried
            // and both strings stay empty.
            date = dateFormat.format(new Date(Long.parseLong(notification.value) * 1000));

            try {
                // Reached only after the date has parsed, so the same value is parsed again; the
                // time can only be filled when the date was.
                time = timeFormat.format(new Date(Long.parseLong(notification.value) * 1000));
            } catch (Exception ignored) {

            }
        } catch (Exception ignored) {

        }

        if (layoutType == 1) {
            // Layout 1 shows the same date and time twice, in the header views and in the card
            // views.
            viewHolder.dateText.setText(date);
            viewHolder.timeText.setText(time);
            viewHolder.cardDateText.setText(date);
            viewHolder.cardTimeText.setText(time);
            viewHolder.messageText.setText(notification.name);
        }
        if(layoutType == 2){
            // Layout 2 fills only the card views, matching what its holder resolved.
            viewHolder.cardDateText.setText(date);
            viewHolder.cardTimeText.setText(time);
            viewHolder.messageText.setText(notification.name);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
