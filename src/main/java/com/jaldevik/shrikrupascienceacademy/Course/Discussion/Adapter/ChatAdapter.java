/*
 * Binds a conversation's message list to a RecyclerView, using one of six row layouts for each
 * message. getItemViewType compares each message's sender id with the signed-in id from
 * SessionHelper and looks at its msgType to pick a two-digit code. getHolderByType inflates the
 * matching layout into a holder, and onBindViewHolder branches on the holder's class to fill it.
 * Text rows show the message text. Image rows load downloadUrl with Picasso and open it in an
 * external viewer on tap. File rows show the file name and open FileAttachmentActivity with the
 * URL. The Conversation's list is read again on every call rather than kept in a field here.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Discussion.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Course.Discussion.Activities.FileAttachmentActivity;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.models.Conversation;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.models.Message;
import com.jaldevik.shrikrupascienceacademy.R;

import app.session.SessionHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Evaluates to "java.lang.String", because getClass() is taken from a string literal.
     */
    public final String TAG = "activity".getClass().getName();
    /**
     * Used to inflate rows, show toasts and start activities from the click handlers.
     */
    public final Context context;

    /**
     * Every position RecyclerView passes in is used directly as an index into
     * getListMessageData().
     */
    public final Conversation conversation;
    /**
     * Holder for view type 11; its ids are looked up in rc_item_message_user, and the friend row
     * uses different ids.
     */
    public static class ItemMessageUserHolder extends RecyclerView.ViewHolder {
        public final TextView txtContent;
        public final TextView txtName;

        public ItemMessageUserHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.textContentUser);
            txtName = itemView.findViewById(R.id.senderNameUser);
        }
    }


    public static class ItemMessageFriendHolder extends RecyclerView.ViewHolder {
        public final TextView txtContent;
        public final TextView txtName;

        public ItemMessageFriendHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.textContentFriend);
            txtName =  itemView.findViewById(R.id.senderName);
        }
    }

    /**
     * The own-file (13) and others'-file (23) holders look up the same view ids, so row_sent_file
     * and row_received_file must both define them.
     */
    public static class ItemMessageFileUserHolder extends RecyclerView.ViewHolder {

        public final TextView textViewFileName , textViewUserName , textViewFileExtension;
        public final ProgressBar progressBar;
        public final RelativeLayout relativeLayoutFileContainer;

        public ItemMessageFileUserHolder(View itemView) {
            super(itemView);
            textViewFileName = itemView.findViewById(R.id.tv_file_name);
            textViewUserName = itemView.findViewById(R.id.senderNameUser) ;
            textViewFileExtension = itemView.findViewById(R.id.tv_file_extension);
            progressBar = itemView.findViewById(R.id.progress_bar) ;
            relativeLayoutFileContainer = itemView.findViewById(R.id.file_root_container) ;
        }
    }

    public static class ItemMessageFileFriendHolder extends RecyclerView.ViewHolder {

        public final TextView textViewFileName , textViewUserName , textViewFileExtension;
        public final ProgressBar progressBar;
        public final RelativeLayout relativeLayoutFileContainer;

        public ItemMessageFileFriendHolder(View itemView) {
            super(itemView);
            textViewFileName = itemView.findViewById(R.id.tv_file_name);
            textViewUserName = itemView.findViewById(R.id.senderNameUser) ;
            textViewFileExtension = itemView.findViewById(R.id.tv_file_extension);
            progressBar = itemView.findViewById(R.id.progress_bar) ;
            relativeLayoutFileContainer = itemView.findViewById(R.id.file_root_container) ;
        }
    }

    /**
     * Holder for own images (12); its progress bar comes from progress_bar_cancel, not
     * progress_bar.
     */
    public static class ItemMessageImageUserHolder extends RecyclerView.ViewHolder {

        public final ImageView imageViewMessage;
        public final TextView textViewSenderNameUser;
        public final ProgressBar progressBar;

        public ItemMessageImageUserHolder(View itemView) {
            super(itemView);
            imageViewMessage = itemView.findViewById(R.id.img_msg);
            textViewSenderNameUser = itemView.findViewById(R.id.senderNameUser) ;
            progressBar = itemView.findViewById(R.id.progress_bar_cancel) ;
        }
    }

    /**
     * Holder for others' images (22); the bind hides its download-button layout and progress bar
     * before loading.
     */
    public static class ItemMessageImageFriendHolder extends RecyclerView.ViewHolder {

        public final ImageView imageViewMessage;
        public final TextView textViewSenderNameUser;
        public final ProgressBar progressBar;
        public final LinearLayout linearLayoutImageDownload , linearLayoutDownloadButton;

        public ItemMessageImageFriendHolder(View itemView) {
            super(itemView);
            imageViewMessage = itemView.findViewById(R.id.img_msg);
            textViewSenderNameUser = itemView.findViewById(R.id.senderNameUser) ;
            progressBar = itemView.findViewById(R.id.progress_bar) ;
            linearLayoutImageDownload = itemView.findViewById(R.id.linear_layout_img_download);
            linearLayoutDownloadButton = itemView.findViewById(R.id.linear_layout_download_button);
        }
    }

    public ChatAdapter(Context context, Conversation conversation, String receiverId) {

        this.context = context;
        this.conversation = conversation;
        context.getFilesDir();
    }

    // 11-13: own text/image/file messages, 21-23: text/image/file messages from others
    private RecyclerView.ViewHolder getHolderByType(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 11:
                return new ItemMessageUserHolder(LayoutInflater.from(context).inflate(R.layout.rc_item_message_user, parent, false));
            case 12:
                return new ItemMessageImageUserHolder(LayoutInflater.from(context).inflate(R.layout.row_sent_message_img, parent, false));
            case 13:
                return new ItemMessageFileUserHolder(LayoutInflater.from(context).inflate(R.layout.row_sent_file, parent, false));

            case 21:
                return new ItemMessageFriendHolder(LayoutInflater.from(context).inflate(R.layout.rc_item_message_friend, parent, false));
            case 22:
                return new ItemMessageImageFriendHolder(LayoutInflater.from(context).inflate(R.layout.row_received_message_img, parent, false));
            case 23:
                return new ItemMessageFileFriendHolder(LayoutInflater.from(context).inflate(R.layout.row_received_file, parent, false));
            // Any code outside 11-13 and 21-23 falls back to another user's text row;
            // getItemViewType itself only ever returns those six codes.
            default:
                return new ItemMessageFriendHolder(LayoutInflater.from(context).inflate(R.layout.rc_item_message_friend, parent, false));
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when messages are inserted above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        Message message = conversation.getListMessageData().get(position);
        // Messages whose idSender equals SessionHelper.authState.id get the 1x view types and all others get 2x.
        // idSender must be non-null, since this method has no try/catch.
        boolean isSender = message.idSender.equals(SessionHelper.authState.id);

        // message type 2 is an image, 3 a file, anything else text
        if (isSender) {
            switch (message.msgType) {
                case 2 :
                    return 12;

                case 3 :
                    return 13;

                default:
                    return 11;
            }
        } else {
            // Example: a msgType 3 message from someone else returns 23, which getHolderByType
            // turns into an ItemMessageFileFriendHolder on row_received_file.
            switch (message.msgType) {
                case 2 :
                    return 22;

                case 3 :
                    return 23;

                default:
                    return 21;

            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // onBindViewHolder later tests the holder's class rather than the view type, so each code
        // must stay paired with its holder class.
        return getHolderByType(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception during binding is logged and swallowed. Views set before it keep their new
        // values, and the rest keep whatever the recycled holder showed last.
        try {

            if (holder instanceof ItemMessageUserHolder) {

                ((ItemMessageUserHolder) holder).txtContent.setVisibility(View.VISIBLE);
                ((ItemMessageUserHolder) holder).txtContent.setText(conversation.getListMessageData().get(position).text);

                String userName = conversation.getListMessageData().get(position).username;
                String correctName = userName.replace("_" , "@").replace("0" , ".");

                ((ItemMessageUserHolder) holder).txtName.setText(String.format("@ %s", correctName));
                ((ItemMessageUserHolder) holder).txtContent.setVisibility(View.VISIBLE);
                ((ItemMessageUserHolder) holder).txtContent.setText(conversation.getListMessageData().get(position).text);

            } else if (holder instanceof ItemMessageFriendHolder) {

                ((ItemMessageFriendHolder) holder).txtContent.setVisibility(View.VISIBLE);
                ((ItemMessageFriendHolder) holder).txtContent.setText(conversation.getListMessageData().get(position).text);

                String username = conversation.getListMessageData().get(position).username;
                String correctName = username.replace("_" , "@").replace("0" , ".");

                ((ItemMessageFriendHolder) holder).txtName.setText(String.format("@ %s", correctName));
                ((ItemMessageFriendHolder) holder).txtContent.setText(conversation.getListMessageData().get(position).text);

            } else if (holder instanceof ItemMessageImageUserHolder) {

                (((ItemMessageImageUserHolder) holder).progressBar).setVisibility(View.VISIBLE);

                String username = conversation.getListMessageData().get(position).username;
                String correctName = username.replace("_" , "@").replace("0" , ".");

                (((ItemMessageImageUserHolder) holder).textViewSenderNameUser).setText(String.format("@ %s", correctName));
                // Captured by the click listener below; each bind installs a new listener, so a
                // recycled row opens the current message's URL.
                String downloadUrl = conversation.getListMessageData().get(position).downloadUrl;

                (((ItemMessageImageUserHolder) holder).progressBar).setVisibility(View.GONE);

                // fit() scales the image to the ImageView's laid-out size and defers the load
                // until that size is known; with a null callback, load failures are not reported
                // here.
                RequestCreator request = Picasso.get().load(downloadUrl);
                request.fit();
                request.into(((ItemMessageImageUserHolder) holder).imageViewMessage, null);

                ((ItemMessageImageUserHolder) holder).imageViewMessage.setOnClickListener(view -> {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URL goes to whichever installed app handles ACTION_VIEW for it, such as
                    // a browser for an http link.
                    intent.setData(Uri.parse(downloadUrl));
                    context.startActivity(intent);
                });

            } else if (holder instanceof ItemMessageImageFriendHolder) {

                String username = conversation.getListMessageData().get(position).username;
                String correctName = username.replace("_" , "@").replace("0" , ".");
                (((ItemMessageImageFriendHolder) holder).textViewSenderNameUser).setText(String.format("@ %s", correctName));
                String downloadUrl = conversation.getListMessageData().get(position).downloadUrl;

                // Cancels any Picasso load still pending on this recycled ImageView, so an earlier
                // message's image cannot arrive into this row after the new one is requested.
                Picasso.get().cancelRequest(((ItemMessageImageFriendHolder) holder).imageViewMessage);
                (((ItemMessageImageFriendHolder) holder).linearLayoutDownloadButton).setVisibility(View.GONE);
                (((ItemMessageImageFriendHolder) holder).progressBar).setVisibility(View.GONE);
                RequestCreator request = Picasso.get().load(downloadUrl);
                request.fit();
                request.into(((ItemMessageImageFriendHolder) holder).imageViewMessage, null);

                ((ItemMessageImageFriendHolder) holder).imageViewMessage.setOnClickListener(view -> {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadUrl));
                    context.startActivity(intent);
                });


            } else if (holder instanceof ItemMessageFileUserHolder) {

                // The message is written once its upload has finished, so there is nothing to wait for.
                (((ItemMessageFileUserHolder) holder).progressBar).setVisibility(View.GONE);

                String username = conversation.getListMessageData().get(position).username;
                String correctName = username.replace("_" , "@").replace("0" , ".");
                (((ItemMessageFileUserHolder) holder).textViewUserName).setText(String.format("@ %s", correctName));

                // For file messages the text field holds the file name that is shown on the row.
                String fileName = conversation.getListMessageData().get(position).text;
                (((ItemMessageFileUserHolder) holder).textViewFileName).setText(fileName);

                String downloadUrl = conversation.getListMessageData().get(position).downloadUrl;

                ((ItemMessageFileUserHolder) holder).relativeLayoutFileContainer.setOnClickListener(view -> {
                    Intent intent = new Intent(context, FileAttachmentActivity.class);
                    // FileAttachmentActivity reads the URL back from the "document_url" extra, so
                    // both sides must use the same key.
                    intent.putExtra("document_url" , downloadUrl);
                    context.startActivity(intent);
                    Toast.makeText(context, "Opening document! ", Toast.LENGTH_LONG).show();

                });

            } else if (holder instanceof ItemMessageFileFriendHolder) {

                ((ItemMessageFileFriendHolder) holder).progressBar.setVisibility(View.GONE);

                String username = conversation.getListMessageData().get(position).username;
                String correctName = username.replace("_" , "@").replace("0" , ".");
                (((ItemMessageFileFriendHolder) holder).textViewUserName).setText(String.format("@ %s", correctName));

                String fileName = conversation.getListMessageData().get(position).text;
                String downloadUrl = conversation.getListMessageData().get(position).downloadUrl;
                (((ItemMessageFileFriendHolder) holder).textViewFileName).setText(fileName);

                ((ItemMessageFileFriendHolder) holder).relativeLayoutFileContainer.setOnClickListener(view -> {
                    // Here the toast is shown before the activity starts; the own-file branch
                    // shows it afterwards.
                    Toast.makeText(context, "Opening document! ", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(context, FileAttachmentActivity.class);
                    intent.putExtra("document_url" , downloadUrl);
                    context.startActivity(intent);

                });
            }

        } catch (Exception e) {
            Log.e(TAG, "Error 102134 "+e.getLocalizedMessage());
        }

    }

    @Override
    public int getItemCount() {
        // Reads the same list that getItemViewType and onBindViewHolder index, so every position
        // below this count is valid for them.
        return conversation.getListMessageData().size();
    }

}
