/*
 * Binds a list of comment models into RecyclerView rows, each showing an @-prefixed username, the
 * comment text, an avatar fetched by Picasso from the profile endpoint with the session token, and
 * a relative "time ago" label. Rows are inflated once per view holder and then rebound by
 * position, reading the shared comment list directly.
 */
package app.channel.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CommentModel;
import com.jaldevik.shrikrupascienceacademy.R;

import app.session.SessionHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    public static final String TAG = "activity".getClass().getName();
    public final Context context;
    /**
     * Holds the caller's list itself rather than a copy, so a caller that changes it must notify
     * the adapter for rows to match getItemCount.
     */
    public final ArrayList<CommentModel> comments;

    public CommentAdapter(Context context, ArrayList<CommentModel> commentModelArrayList) {
        this.context = context;
        this.comments = commentModelArrayList;
    }


    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add the view twice.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        try {
            CommentModel commentModel = comments.get(position);
            // MessageFormat puts the username after an at sign, e.g. "riya" becomes "@riya".
            holder.mUsername.setText(MessageFormat.format("@{0}", commentModel.username));
            holder.mText.setText(commentModel.text);
            // The session token goes into the query string; a null token or user id is
            // concatenated as the text "null".
            RequestCreator avatarRequest = Picasso.get().load("https://api.example/profile/get_avatar_url/?user_id="+commentModel.userId+"&token="+ SessionHelper.authState.token);
            avatarRequest.placeholder(R.drawable.default_user);
            avatarRequest.error(R.drawable.default_user);
            // fit() scales the image to the ImageView's measured size, so Picasso waits until the
            // view has been laid out.
            avatarRequest.fit();
            avatarRequest.into(holder.mAvatar, null);
            // Logs the avatar URL without the token part.
            Log.d(TAG, "Picasso Request url: https://api.example/profile/get_avatar_url/?user_id=" + commentModel.userId);
            // The timestamp string must hold epoch milliseconds. With a 30 s minimum resolution, a
            // comment 120000 ms old gives "2 minutes ago", shown as "...2 minutes ago".
            CharSequence relativeTimeSpan = DateUtils.getRelativeTimeSpanString(Long.parseLong(commentModel.timestamp), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS*30);
            Log.d(TAG, "relativeTimeSpanString => " + relativeTimeSpan);
            holder.mTimeAgo.setText(MessageFormat.format("...{0}", String.valueOf(relativeTimeSpan)));
        }catch (NullPointerException | NumberFormatException e) {
            Log.e(TAG, "NullPointerException | NumberFormatException = " + e.getLocalizedMessage());
        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TextView mUsername;
        public final TextView mText;
        public final ImageView mAvatar;
        public final TextView mTimeAgo;

        public CommentViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.comment_text);
            mUsername = itemView.findViewById(R.id.comment_username);
            mAvatar = itemView.findViewById(R.id.image_view_comment_user_avatar);
            mTimeAgo = itemView.findViewById(R.id.comment_time_ago);

        }

    }

}
