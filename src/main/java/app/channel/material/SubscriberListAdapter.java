/*
 * Shows a read-only list of subscribers, without delete buttons, using the same row layout as
 * SubscriberAdapter. Rows show the avatar, name and batch title as given, plus two date strings
 * passed through formatDate. The list is held by reference, so whoever changes it must call the
 * adapter's notify methods for rows to update.
 */
package app.channel.material;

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

import app.course.model.Subscriber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class SubscriberListAdapter extends RecyclerView.Adapter<SubscriberListAdapter.SubscriberItemViewHolder> {
    public ArrayList<Subscriber> subscribers;

    public static class SubscriberItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView batchTitle;
        public final TextView price;
        public final ImageView avatar;
        public final TextView subscribedOn;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public SubscriberItemViewHolder(View itemView){
            super(itemView);
            avatar=itemView.findViewById(R.id.imageview_subscriber_avatar);
            name=itemView.findViewById(R.id.textview_subscriber_name);
            batchTitle=itemView.findViewById(R.id.textview_batch_title);
            price=itemView.findViewById(R.id.textview_price_paid);
            subscribedOn=itemView.findViewById(R.id.textview_subscribed_on);
        }
    }
    @NonNull
    @Override
    public SubscriberItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_item, parent, false);
        return new SubscriberItemViewHolder(view);
    }

    /**
     * Takes an untyped list, so the element type is not checked here. Every element must be a
     * Subscriber, or onBindViewHolder throws ClassCastException.
     */
    public SubscriberListAdapter(ArrayList subscribers){
        this.subscribers=subscribers;
    }

    @Override
    public void onBindViewHolder(@NonNull SubscriberItemViewHolder viewHolder, int i) {
        Subscriber subscriber = subscribers.get(i);
        Picasso.get()
                .load(subscriber.avatarUrl)
                .into(viewHolder.avatar,null);
        viewHolder.name.setText(subscriber.name);
        viewHolder.batchTitle.setText(subscriber.batchTitle);
        // The view named price receives the formatted paidOn date, not an amount.
        viewHolder.price.setText(formatDate(subscriber.paidOn));
        viewHolder.subscribedOn.setText(formatDate(subscriber.subscribedOn));
    }

    @Override
    public int getItemCount() {
        return subscribers.size();
    }

    /**
     * Reparses a 24-hour "MM/dd/yyyy HH:mm" text into "yyyy-MM-dd hh:mm aa". A time of 14:30 comes
     * out as 02:30 followed by the PM marker of the device's default locale. Text that fails to
     * parse yields an empty string instead of an exception, so the row shows a blank field.
     */
    public String formatDate(String dateText) {
        // A new formatter is built on each call, so no SimpleDateFormat state is shared between
        // rows.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String formattedDate;
        try {
            // DateFormat.parse(String) parses from the start and ignores anything after the
            // minutes. With default leniency, an out-of-range month such as 13 rolls into the next
            // year instead of failing.
            Date date = inputFormat.parse(dateText);
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
            formattedDate=displayFormat.format(Objects.requireNonNull(date));
        } catch (ParseException e) {
            formattedDate="";
            e.printStackTrace();
        }
        return formattedDate;
    }
}
