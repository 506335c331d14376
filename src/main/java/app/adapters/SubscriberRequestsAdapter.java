/*
 * RecyclerView adapter that lists authors, each with an activate or deactivate toggle, a delete
 * button and a tap that opens AuthorsDetail for that author. onBindViewHolder hides the reject
 * button and sets the toggle's text from the author's isActive text. It attaches an
 * AuthorRequestClickListener and a DeleteAuthorRequestAction, each given this adapter and the
 * row's data. The public reply handlers update the author's flag and the button text, or remove
 * the author from the caller's list and refresh it. They show toasts for the outcome.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.jaldevik.shrikrupascienceacademy.Author.AuthorsDetail;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import app.model.AuthorData;
import app.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberRequestsAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself. onDeleteResponse removes from it directly.
     */
    public final ArrayList<AuthorData> subscriberRequests;
    public final Context context;

    public SubscriberRequestsAdapter(Context context, ArrayList<AuthorData> subscriberRequests) {
        this.subscriberRequests = subscriberRequests;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate(parent, R.layout.subscriber_requests_item, parent, false);
        return new SubscriberRequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        SubscriberRequestViewHolder holder = (SubscriberRequestViewHolder) viewHolder;

        // This screen has no reject action, so the button is hidden on every bind.
        holder.rejectButton.setVisibility(View.GONE);

        AuthorData data = subscriberRequests.get(i);

        // Case-insensitive substring test. "true" or "TRUE" shows Deactivate, while "false" or
        // anything else shows Activate. This matches the "true"/"false" text that
        // handleActivationResponse writes back.
        if (data.isActive.toLowerCase().contains("true")) {
            holder.activateButton.setText("Deactivate");
        } else {
            holder.activateButton.setText("Activate");
        }

        // Forced visible on every bind. The action gets both the author and this bind's index.
        holder.deleteButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setOnClickListener(new DeleteAuthorRequestAction(this, data, i));

        holder.nameText.setText(data.username);
        holder.subscribedOnText.setText(data.subscribedOn);
        holder.emailText.setText(data.email);

        Picasso.get().load(data.avatarUrl).into(holder.avatarImage, null);

        // The listener gets the holder itself, not only the index.
        holder.activateButton.setOnClickListener(new AuthorRequestClickListener(this, data, holder));

        // Tapping the row opens AuthorsDetail with the author's id under "author_id".
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(v.getRootView().getContext(), AuthorsDetail.class);
            // NEW_TASK is required when the starting context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("author_id", data.id);
            v.getRootView().getContext().startActivity(intent);
        });
    }

    /**
     * Handles the server reply to an activate or deactivate call. The button text and the author's
     * flag flip and a toast shows only when "error" is the exact string "false". Any other value
     * changes nothing.
     * The command "accept" means activated, and any other command is treated as deactivated.
     */
    public void handleActivationResponse(String command, Button activateButton, String response, AuthorData author) {

        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("error").equals("false")) {

                Toast t;
                // For example, command "accept" stores "true" and a later bind shows Deactivate.
                // Any other command stores "false".
                author.isActive = String.valueOf(command.equals("accept"));
                if (command.equals("accept")) {
                    // The button is updated directly because this method calls no notify. The
                    // stored flag keeps later binds consistent.
                    activateButton.setText("Deactivate");
                    t = FancyToast.makeText(context, "Author activated Successfully",
                            Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
                } else {
                    activateButton.setText("Activate");
                    t = FancyToast.makeText(context, "Author Deactivated Successfully",
                            Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
                }

                t.show();
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed leaves the flag and the button unchanged and shows a
            // generic toast.
            e.printStackTrace();
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            Log.e("videosAdadpter", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Network or HTTP failure: toast and log. The author's flag and the button are unchanged.
     */
    public void onActivationError(VolleyError error) {
        Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
        Log.e("videosAdadpter", "" + error.getLocalizedMessage());
    }

    /**
     * Removes the author's row only on success, wherever it stands when the reply arrives. A
     * missing "error" or "message" key throws and is caught below.
     */
    public void onDeleteResponse(AuthorData author, String response) {
        Toast t;

        try {
            JSONObject object = new JSONObject(response);
            // The "error" value is compared as text, so a boolean false also matches. Any other
            // value keeps the list.
            if (object.getString("error").equals("false")) {
                subscriberRequests.remove(author);
                notifyDataSetChanged();
                t = FancyToast.makeText(context, object.getString("message"),
                        Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
            } else {
                // On a server-side refusal a fixed text is shown instead of the server's message.
                t = FancyToast.makeText(context, "Something went wrong!",
                        Toast.LENGTH_LONG, FancyToast.ERROR, false);
            }

            t.show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast toast = FancyToast.makeText(context, "Something went wrong!",
                    Toast.LENGTH_LONG, FancyToast.ERROR, false);
            toast.show();
            Log.e("videosAdadpter", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Network or HTTP failure: toast and log. The list is unchanged.
     */
    public void onDeleteError(VolleyError error) {
        Toast toast = FancyToast.makeText(context, "Something went wrong!",
                Toast.LENGTH_LONG, FancyToast.ERROR, false);
        toast.show();
        Log.e("videosAdadpter", "" + error.getLocalizedMessage());
    }

    @Override
    public int getItemCount() {
        return subscriberRequests.size();
    }

    /**
     * Looks up each row's views once. The reject button is kept here even though every bind hides
     * it.
     */
    public static class SubscriberRequestViewHolder extends RecyclerView.ViewHolder {
        public final Button activateButton;
        public final TextView nameText;
        public final TextView emailText;
        public final ImageView avatarImage;
        public final TextView subscribedOnText;
        public final Button rejectButton;
        public final Button deleteButton;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public SubscriberRequestViewHolder(View view) {
            super(view);

            activateButton = view.findViewById(R.id.button_accept_requests);

            nameText = view.findViewById(R.id.textview_subscriber_name);
            emailText = view.findViewById(R.id.textview_user_email);
            avatarImage = view.findViewById(R.id.imageview_subscriber_avatar);
            subscribedOnText = view.findViewById(R.id.textview_subscribed_on);
            rejectButton = view.findViewById(R.id.button_reject_requests);
            deleteButton = view.findViewById(R.id.delete_button);
        }
    }
}
