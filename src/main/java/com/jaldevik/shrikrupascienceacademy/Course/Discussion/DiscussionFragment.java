/*
 * Shows a course's discussion thread and lets the signed-in user post text, images and documents
 * to it. onCreateView wires the views and calls fetch, which listens on the discussion/<courseId>
 * node of the Realtime Database and appends each added record to the shared Conversation that the
 * ChatAdapter draws. Sending text pushes a Message straight to that node. Picking an attachment
 * goes through onActivityResult, which copies the file to local storage, uploads it to Cloud
 * Storage, asks for its download URL and then calls attachStoreInDatabase to push a Message with
 * that URL. Posted messages reach the screen only through the same listener, and onDestroyView
 * detaches it.
 */
package com.jaldevik.shrikrupascienceacademy.Course.Discussion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Course.Discussion.Adapter.ChatAdapter;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.models.Conversation;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.models.Message;
import com.jaldevik.shrikrupascienceacademy.Course.Discussion.views.AttachmentView;
import com.jaldevik.shrikrupascienceacademy.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.session.SessionHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.InputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Objects;

/**
 * Keeps the views, database reference, notification and picked URI as fields so that the listeners
 * and upload callbacks registered in onCreateView and onActivityResult can still reach them after
 * those methods return.
 */
@SuppressLint({"StaticFieldLeak", "RestrictedApi"})
public class DiscussionFragment extends Fragment {
    // The receiver is a string literal, so the tag is the class name of String, not the name of
    // this fragment.
    public static final String TAG = "activity".getClass().getName();
    public com.google.firebase.database.DatabaseReference mDatabase;
    public LinearLayoutManager linearLayoutManager;
    public ChatAdapter adapter;
    public RecyclerView recyclerViewChat;
    public EditText editTextMessage;
    public Conversation conversation;
    public AttachmentView attachmentView;
    // Read from the process environment and used only as the base of the image copy folder; the
    // document branch builds its folders from Environment instead.
    public final String root = System.getenv("EXTERNAL_STORAGE");
    public NotificationManagerCompat notificationManager;
    // Created by createNotification on the image path before the upload starts, then updated by
    // onUploadProgress and onImageUploadSuccess, which read it without checking.
    public NotificationCompat.Builder notification;
    // Holds the most recent pick; attachStoreInDatabase reads the display name from it when the
    // download URL arrives, not from a value captured at pick time.
    public Uri attachUri;
    public String courseId;
    // Kept so that onDestroyView can detach exactly this listener instance.
    public com.google.firebase.database.ChildEventListener messagesListener;

    public DiscussionFragment() {

    }

    // Used by newInstance; the course id is kept only in the field and is not put into the
    // arguments.
    public DiscussionFragment(String courseId) {
            this.courseId = courseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion, container, false);
        // Re-created by the system (process restore), the fragment has its course in its arguments only.
        if (courseId == null && getArguments() != null) courseId = getArguments().getString("course_id");
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        // A fresh Conversation is made each time the view is created; the adapter and the listener
        // in fetch share this one instance.
        conversation = new Conversation();
        notificationManager = NotificationManagerCompat.from(requireContext());
        mDatabase = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        recyclerViewChat = view.findViewById(R.id.recycler_view_chat);
        editTextMessage = view.findViewById(R.id.edit_text_message);
        attachmentView = view.findViewById(R.id.attachment_view);
        ImageView imageViewSend = view.findViewById(R.id.image_view_send);
        ImageView attachment = view.findViewById(R.id.image_view_attach);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewChat.setLayoutManager(linearLayoutManager);
        recyclerViewChat.setHasFixedSize(true);

        // Must exist before fetch runs, since fetch sets it on the list and the listener notifies
        // it.
        adapter = new ChatAdapter(requireContext(), conversation, courseId);

        fetch();

        attachment.setOnClickListener(v -> {
            attachmentView.reveal(v);
        });
        imageViewSend.setOnClickListener(v -> {

            // The field is cleared before the push. The message uses type 1, the type used here
            // for plain text, and is stamped with the device clock.
            String messageText = editTextMessage.getText().toString();
            editTextMessage.setText("");
            Message msg = new Message(SessionHelper.authState.id, courseId, messageText, 1, System.currentTimeMillis(), SessionHelper.authState.username);
            // push() gives each message a new child key under discussion/<courseId>. The fetch
            // listener then receives it and adds it to the list, so nothing is added locally here.
            mDatabase.child("discussion").child(courseId).push().setValue(msg);
            Log.e(TAG, "New Message 2 send to discussion" + courseId);
        });

        attachmentView.setOnAttachmentClick(new AttachmentView.AttachmentClickListener() {
            @Override
            public void onAttachmentItemClick(int id) {
                // Ids other than gallery and document do nothing.
                switch (id) {
                    case R.id.attachment_gallery:
                        pickImages();
                        break;
                    case R.id.attachment_document:
                        pickFile();
                        break;
                }
            }
        });

        return view;
    }

    private void pickFile() {
                String[] mimeTypes =
                        {
                                "application/msword",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                                "application/vnd.ms-powerpoint",
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                                "application/vnd.ms-excel",
                                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                                "text/plain",
                                "application/pdf",
                                "application/zip"
                        };


        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Request code 86 selects the document branch in onActivityResult.
        startActivityForResult(intent, 86);
    }

    private void pickImages() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 87 selects the image branch in onActivityResult.
        startActivityForResult(intent, 87);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code shows the No File Selected toast, as does a cancelled or empty
        // pick.
        switch (requestCode) {
            case 86:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    attachUri = data.getData();
                    String file_name = getFileName(attachUri);
                    Log.e("filename", file_name);
                    // mkdir creates only the last folder, so it succeeds only when the parent
                    // folders already exist. copyFile later makes the Sent folder with mkdirs if
                    // it is still missing.
                    File directory = new File(Environment.getExternalStorageDirectory() + "/Nutshell/File/Received/");
                    if (!directory.exists()) {
                        boolean wasSuccessful = directory.mkdir();
                        Log.d(TAG, "Directory: " + directory.getPath() + "; Exists: " + wasSuccessful);
                    }
                    String sentDirect = Environment.getExternalStorageDirectory() + "/Nutshell/File/Sent/";
                    File senddirectory = new File(sentDirect);
                    if (!senddirectory.exists()) {
                        boolean wasSuccessful = senddirectory.mkdir();
                        Log.d(TAG, "sentDirect Dir: " + senddirectory.getPath() + "; Exists: " + wasSuccessful);
                    }

                        // The copy runs only on API 23 and above. On older devices f normally
                        // doesn't exist, so the upload falls back to attachUri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                            copyFile(attachUri.toString(), file_name, sentDirect);
                    File f = new File(sentDirect + file_name);
                    // The new name is the current time in milliseconds plus the extension
                    // MimeTypeMap finds in the URI path, so a path ending in report.pdf gives
                    // Sent/<millis>.pdf.
                    File renamed = new File(sentDirect + System.currentTimeMillis() + "." + MimeTypeMap.getFileExtensionFromUrl(getRealPathFromURI(attachUri)));

                    // If the rename fails, f still names the copy under its display name.
                    if (f.renameTo(renamed)) {
                        // The copy is measured and uploaded under its new name.
                        f = renamed;
                        Log.d(TAG, "Rename File before upload: true");
                    } else {
                        Log.d(TAG, "Rename File before upload: false");
                    }
                    // Integer division rounds down at each step, so a 20.9 MB file (21,900,000
                    // bytes, then 21386 KB, then 20 MB) still passes. A file that doesn't exist
                    // has length 0 and passes too.
                    if ((f.length() / 1024) / 1024 <= 20) {
                            Toast.makeText(getContext(), "Please wait! uploading...", Toast.LENGTH_LONG).show();

                        Uri file = attachUri;
                        // Uploads the local copy when it exists, otherwise the picked URI itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f.exists())
                            file = Uri.fromFile(f);
                        try {
                            // The object is stored as inChatAttachment/doc/<courseId>/<display
                            // name>, using the name from getFileName rather than the renamed
                            // copy's name.
                            StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("inChatAttachment").child("doc").child(courseId).child(file_name);
                            // Document uploads post no progress notification; onDocumentUploaded
                            // carries the chain on.
                            storageRef.putFile(file).addOnCompleteListener(this::onDocumentUploaded);
                        } catch (Exception e) {
                            Log.e("upload error", e.toString());
                        }
                    } else {
                        Toast.makeText(getContext(), "File size more than 20MB not allowed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "No File Selected", Toast.LENGTH_SHORT).show();
                }
                break;
            case 87:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    attachUri = data.getData();
                    String file_name = getFileName(attachUri);
                    // Images are copied without renaming, so f below is the copy under its display
                    // name.
                    String destination = root + "/Nutshell/Media/Images/sent/";
                    File senderscopyDir = new File(destination);
                    if (!senderscopyDir.exists()) {
                        boolean wasSuccessful = senderscopyDir.mkdir();
                        Log.w(TAG, "104 WasSuccessful: " + wasSuccessful);
                    }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                            copyFile(attachUri.toString(), file_name, destination);
                    File f = new File(destination + file_name);
                    // Same size rule as for documents: whole megabytes, rounded down.
                    if ((f.length() / 1024) / 1024 <= 20) {
                            Toast.makeText(getContext(), "Please wait! uploading...", Toast.LENGTH_LONG).show();
                        StorageReference storageRef = FirebaseStorage.getInstance().getReference().child("inChatAttachment").child("img").child(courseId).child(file_name);

                        Uri file = attachUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f.exists())
                            file = Uri.fromFile(f);
                        // The notification must exist before the progress listener fires, because
                        // onUploadProgress updates it.
                        createNotification();

                        UploadTask uploadTask = storageRef.putFile(file);
                        // Each progress event redraws notification 2 on a 0 to 100 scale.
                        com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot> progressListener = taskSnapshot -> {
                                    DiscussionFragment.this.onUploadProgress(100, taskSnapshot);
                                };
                        uploadTask.addOnProgressListener(progressListener);
                        uploadTask.addOnCompleteListener(this::onImageUploaded);
                    } else {
                        Toast.makeText(getContext(), "File size more than 20MB not allowed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), "No File Selected", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(getContext(), "No File Selected", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // Posts notification id 2 as an ongoing, low-priority, indeterminate bar. Later updates reuse
    // the same id, so each one replaces it instead of adding a new notification.
    private void createNotification() {
        notification = new NotificationCompat.Builder(requireContext(), "my_channel_01");
        notification.setSmallIcon(R.drawable.logo);
        notification.setContentTitle("Upload");
        notification.setContentText("Uploading in progress");
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setOngoing(true);
        notification.setOnlyAlertOnce(true);
        notification.setProgress(100, 0, true);
        notificationManager.notify(2, notification.build());
    }

    // On success, chains to getDownloadUrl and delivers the URL to onImageUploadSuccess on the
    // main thread. On failure only a toast is shown, and the ongoing notification stays as it was.
    public void onImageUploaded(Task<UploadTask.TaskSnapshot> task) {
        if (task.isSuccessful()) {
            // Request the download URL of the uploaded file
            Task<Uri> urlTask = Objects.requireNonNull(task.getResult()).getStorage().getDownloadUrl();
            com.google.android.gms.tasks.OnSuccessListener<Uri> urlListener = this::onImageUploadSuccess;
            urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, urlListener);
            Log.d("URLSuccess", urlTask.toString());
        }else{
            Toast.makeText(getContext(), "Uploading failed! please try again", Toast.LENGTH_LONG).show();
        }
    }

    public void onUploadProgress(int max, UploadTask.TaskSnapshot task) {
        // Percentage of bytes sent, computed in double and then truncated; for example, 512,000 of
        // 2,048,000 bytes gives 25.
        int updatedProgress = (int) ((task.getBytesTransferred() * 100.0) / task.getTotalByteCount());
        notification.setProgress(max, updatedProgress, false);
        notificationManager.notify(2, notification.build());
    }

    // Follows the same chain as onImageUploaded, but has no notification to finish and records the
    // message as type 3.
    public void onDocumentUploaded(Task<UploadTask.TaskSnapshot> task) {
        if (task.isSuccessful()) {
            // Request the download URL of the uploaded file
            Task<Uri> urlTask = Objects.requireNonNull(task.getResult()).getStorage().getDownloadUrl();
            com.google.android.gms.tasks.OnSuccessListener<Uri> urlListener = uri -> {
                String url = uri.toString();

                Log.e("URLSuccess", url);
                attachStoreInDatabase(url, 3);
            };
            urlTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, urlListener);
            Log.d("URLSuccess", urlTask.toString());
        }else{
            Toast.makeText(getContext(), "Uploading failed! please try again", Toast.LENGTH_LONG).show();
        }
    }

    // Turns notification 2 into a finished, dismissible one with no bar, then records the image as
    // a type 2 message.
    public void onImageUploadSuccess(Uri downloadUri) {
        String url = downloadUri.toString();
        Log.d("URLSuccess", url);
        notification.setContentText("Uploading finished");
        notification.setProgress(0, 0, false);
        notification.setOngoing(false);
        notificationManager.notify(2, notification.build());
        attachStoreInDatabase(url, 2);
    }

    // Builds the Message field by field and pushes it under discussion/<courseId>, the node fetch
    // listens on, so the new attachment reaches the list through onChildAdded.
    private void attachStoreInDatabase(String downloadUrl, int msgType) {
        try {
                editTextMessage.setText("");
                Message msg = new Message();
                msg.text = getFileName(attachUri);
                msg.downloadUrl = downloadUrl;
                msg.idSender = SessionHelper.authState.id;
                msg.idReceiver = courseId;
                msg.downloadUrl = downloadUrl;
                msg.msgType = msgType;
                msg.username = SessionHelper.authState.username;
                // Types other than 2 and 3 leave filename unset. The stored name is a fresh
                // timestamp with an extension fixed by type: .jpg for 2, .pdf for 3.
                if (msgType == 2) {
                    msg.filename = System.currentTimeMillis() + ".jpg";
                } else if (msgType == 3) {
                    msg.filename = System.currentTimeMillis() + ".pdf";
                }
                msg.timestamp = System.currentTimeMillis();
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("discussion" + "/" + courseId).push().setValue(msg);
                Log.e(TAG, "New Message sent to discussion" + "/" + courseId);
        } catch (Exception e) {
            // Any failure is only logged; nothing is shown to the user.
            Log.e("ChatActivity", e.toString());
        }
    }

    // Streams the content of a URI into destination + fileName in 1 KB chunks. Failures are logged
    // and swallowed, so callers learn of them only by finding no file at the target path.
    private void copyFile(String source, String fileName, String destination) {
        try {
            File senderscopyDir = new File(destination);
            if (!senderscopyDir.exists()) {
                boolean wasSuccessful = senderscopyDir.mkdirs();
                Log.d(TAG, "New dir created: " + senderscopyDir.getPath() + "; Success: " + wasSuccessful);
            }
            // The source is the picked URI (content or file), read through the content resolver.
            InputStream in = requireContext().getContentResolver().openInputStream(Uri.parse(source));
            FileOutputStream out = new FileOutputStream(destination + fileName);
            byte[] buff = new byte[1024];
            int read;

            // read returns -1 at end of stream. Only the bytes read in each pass are written, so
            // the last partial chunk is not padded.
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);

            }
            in.close();

            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            String msg = e1.getMessage() + " path:" + source;
            Log.e("tag1", msg);
        } catch (Exception e) {
            String msg = e.toString();
            Log.e("tag2", msg);
        }
    }

    // Registers the child listener and then attaches the adapter. Callbacks arrive later on the
    // main thread, so the adapter is in place before the first record is added. onChildAdded fires
    // once for each existing message and then once for each new one.
    private void fetch() {
        messagesListener = mDatabase.child("discussion").child(courseId).addChildEventListener(new com.google.firebase.database.ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.getValue() != null) {
                    // Fields are read one by one from the raw map, so a missing key leaves that
                    // field null.
                    HashMap listdata = (HashMap) dataSnapshot.getValue();
                    Message message = new Message();
                    message.idSender = (String) listdata.get("idSender");
                    message.idReceiver = (String) listdata.get("idReceiver");
                    message.downloadUrl = (String) listdata.get("downloadUrl");
                    message.text = (String) listdata.get("text");
                    message.username = (String) listdata.get("username");
                    message.filename = (String) listdata.get("filename");
                    Log.d(TAG, "Response message " + message.text);
                    try {
                        // Set to 1 first, so a timestamp that can't be read leaves 1. If reading
                        // the timestamp throws, the msgType line is skipped too. msgType goes
                        // through String.valueOf, so a stored 2 becomes "2" and then 2, while a
                        // missing key gives "null" and a NumberFormatException that is only
                        // logged.
                        message.timestamp = 1L;
                        message.timestamp = (Long) listdata.get("timestamp");
                        message.msgType = Integer.parseInt(String.valueOf(listdata.get("msgType")));
                    } catch (Exception e) {
                        Log.e(TAG, "Exception fetch 10102 " + e.getLocalizedMessage() + "\n msgType => " + listdata.get("msgType"));
                    }

                    // Every added record is appended and the whole list is redrawn, then scrolled
                    // to the newest item at index size - 1.
                    conversation.getListMessageData().add(message);
                    adapter.notifyDataSetChanged();
                    linearLayoutManager.scrollToPosition(conversation.getListMessageData().size() - 1);

                }
            }
            // Edits, deletions and moves on the server are not reflected in the list.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

            // A cancelled listener is ignored without any message.
            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {}

        });

        recyclerViewChat.setAdapter(adapter);
    }

    // Removing the stored listener instance stops further callbacks into this view's adapter and
    // list once the view is gone.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView listens again, with a new conversation.
        mDatabase.child("discussion").child(courseId).removeEventListener(messagesListener);
    }

    // For content URIs, returns the DISPLAY_NAME column of the first row. Otherwise, or if that is
    // null, it returns the part of the path after the last slash, so /storage/Download/notes.pdf
    // gives notes.pdf. Any exception is logged and null is returned.
    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        String result = null;
        try {
            if (Objects.equals(uri.getScheme(), "content")) {
                Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    Objects.requireNonNull(cursor).close();
                }
            }
            if (result == null) {
                result = uri.getPath();
                int cut = Objects.requireNonNull(result).lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }
        }catch (Exception e){
            Log.d(TAG, "Error 10339 " + e.getLocalizedMessage());
        }
        return result;
    }

    // Returns the URI's path as text, or the string null when the path is null; it is used only to
    // find the extension for the renamed copy.
    private String getRealPathFromURI(Uri contentUri) {
        return String.valueOf(contentUri.getPath());
    }

    // Creates the fragment through the course-id constructor.
    public static DiscussionFragment newInstance(String courseId) {
            return new DiscussionFragment(courseId);
    }
}
