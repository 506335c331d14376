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

import e.h.e.j_2;
import e.h.e.n_2;
import e.z.t;

import app.session.h_2;
import f.k.a.d.o.g0;
import f.k.a.d.o.i_2;
import f.k.a.d.o.k_2;
import f.k.c.m.c;
import f.k.c.x.a0;
import f.k.c.x.b;
import f.k.c.x.c0;
import f.k.c.x.h0;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Objects;

@SuppressLint({"StaticFieldLeak", "RestrictedApi"})
public class DiscussionFragment extends Fragment {
    public static final String TAG = "activity".getClass().getName();
    public f.k.c.m.g_2 mDatabase;
    public LinearLayoutManager linearLayoutManager;
    public ChatAdapter adapter;
    public RecyclerView recyclerViewChat;
    public EditText editTextMessage;
    public Conversation conversation;
    public AttachmentView attachmentView;
    public final String root = System.getenv("EXTERNAL_STORAGE");
    public n_2 notificationManager;
    public j_2 notification;
    public Uri attachUri;
    public String courseId;

    public DiscussionFragment() {

    }

    public DiscussionFragment(String courseId) {
            this.courseId = courseId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion, container, false);
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        conversation = new Conversation();
        notificationManager = new n_2(requireContext());
        mDatabase = f.k.c.m.j_2.a().b();
        recyclerViewChat = view.findViewById(R.id.recycler_view_chat);
        editTextMessage = view.findViewById(R.id.edit_text_message);
        attachmentView = view.findViewById(R.id.attachment_view);
        ImageView imageViewSend = view.findViewById(R.id.image_view_send);
        ImageView attachment = view.findViewById(R.id.image_view_attach);

        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewChat.setLayoutManager(linearLayoutManager);
        recyclerViewChat.setHasFixedSize(true);

        adapter = new ChatAdapter(requireContext(), conversation, courseId);

        fetch();

        attachment.setOnClickListener(v -> {
            attachmentView.reveal(v);
        });
        imageViewSend.setOnClickListener(v -> {

            String query_str = editTextMessage.getText().toString();
            editTextMessage.setText("");
            Message msg = new Message(h_2.c.a, courseId, query_str, 1, System.currentTimeMillis(), h_2.c.b);
            mDatabase.h("discussion").h(courseId).j().k(msg);
            Log.e(TAG, "New Message 2 send to discussion" + courseId);
        });

        attachmentView.setOnAttachmentClick(new AttachmentView.AttachmentClickListener() {
            @Override
            public void onAttachmentItemClick(int id) {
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
        startActivityForResult(intent, 86);
    }

    private void pickImages() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 87);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 86:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    attachUri = data.getData();
                    String file_name = getFileName(attachUri);
                    Log.e("filename", file_name);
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

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                            copyFile(getRealPathFromURI(attachUri), file_name, sentDirect);
                    File f = new File(sentDirect + file_name);

                    if (f.renameTo(new File(sentDirect + System.currentTimeMillis() + "." + MimeTypeMap.getFileExtensionFromUrl(getRealPathFromURI(attachUri))))) {
                        Log.d(TAG, "Rename File before upload: true");
                    } else {
                        Log.d(TAG, "Rename File before upload: false");
                    }
                    if ((f.length() / 1024) / 1024 <= 20) {
                            Toast.makeText(getContext(), "Please wait! uploading...", Toast.LENGTH_LONG).show();

                        Uri file = attachUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f.exists())
                            file = Uri.fromFile(f);
                        try {
                            f.k.c.x.i_2 storageRef = b.a().c().c("inChatAttachment").c("doc").c(courseId).c(file_name);
                            storageRef.e(file).u(this::onDocumentUploaded);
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
                    String destination = root + "/Nutshell/Media/Images/sent/";
                    File senderscopyDir = new File(destination);
                    if (!senderscopyDir.exists()) {
                        boolean wasSuccessful = senderscopyDir.mkdir();
                        Log.w(TAG, "104 WasSuccessful: " + wasSuccessful);
                    }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

                            copyFile(getRealPathFromURI(attachUri), file_name, destination);
                    File f = new File(destination + file_name);
                    if ((f.length() / 1024) / 1024 <= 20) {
                            Toast.makeText(getContext(), "Please wait! uploading...", Toast.LENGTH_LONG).show();
                        f.k.c.x.i_2 storageRef = b.a().c().c("inChatAttachment").c("img").c(courseId).c(file_name);

                        Uri file = attachUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f.exists())
                            file = Uri.fromFile(f);
                        createNotification();

                        a0 uploadTask = storageRef.e(file);
                        f.k.c.x.f_2<h0.b> progressListener = taskSnapshot -> {
                                    DiscussionFragment.this.onUploadProgress(100, taskSnapshot);
                                };
                        t.v(progressListener);
                        uploadTask.f_4.a(null, null, progressListener);
                        uploadTask.u(this::onImageUploaded);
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

    private void createNotification() {
        notification = new j_2(requireContext(), "my_channel_01");
        notification.z.icon = R.drawable.logo;
        notification.e("Upload");
        notification.d("Uploading in progress");
        notification.j = -1;
        notification.g(2, true);
        notification.g(8, true);
        notification.j(100, 0, true);
        notificationManager.b(2, notification.b());
    }

    public void onImageUploaded(i_2 task) {
        if (task.r()) {
            // Request the download URL of the uploaded file
            f.k.c.x.i_2 storageRef = ((h0) ((h0.b) Objects.requireNonNull(task.n())).this$0).l;
            f.k.a.d.o.j_2 completionSource = new f.k.a.d.o.j_2<>();
            c0 scheduler = c0.a_4;
            f.k.c.x.d_2 downloadUrlRequest = new f.k.c.x.d_2(storageRef, completionSource);
            c0.c.execute(downloadUrlRequest);
            g0 urlTask = completionSource.a;
            f.k.a.d.o.f_2 urlListener = (f.k.a.d.o.f_2<Uri>) this::onImageUploadSuccess;
            urlTask.i(k_2.a, urlListener);
            Log.d("URLSuccess", urlTask.toString());
        }else{
            Toast.makeText(getContext(), "Uploading failed! please try again", Toast.LENGTH_LONG).show();
        }
    }

    public void onUploadProgress(int progress, h0.b task) {
        int updatedProgress = (int) ((task.c * 100.0) / (task.this$0$.n));
        notification.m = progress;
        notification.n = updatedProgress;
        notification.o = false;
        notificationManager.b(2, notification.b());
    }

    public void onDocumentUploaded(i_2 task) {
        if (task.r()) {
            // Request the download URL of the uploaded file
            f.k.c.x.i_2 storageRef = ((h0) ((h0.b) Objects.requireNonNull(task.n())).this$0).l;
            f.k.a.d.o.j_2 completionSource = new f.k.a.d.o.j_2<>();
            c0 scheduler = c0.a_4;
            f.k.c.x.d_2 downloadUrlRequest = new f.k.c.x.d_2(storageRef, completionSource);
            c0.c.execute(downloadUrlRequest);
            g0 urlTask = completionSource.a;
            f.k.a.d.o.f_2 urlListener = (f.k.a.d.o.f_2<Uri>) uri -> {
                String url = uri.toString();

                Log.e("URLSuccess", url);
                attachStoreInDatabase(url, 3);
            };
            urlTask.i(k_2.a, urlListener);
            Log.d("URLSuccess", urlTask.toString());
        }else{
            Toast.makeText(getContext(), "Uploading failed! please try again", Toast.LENGTH_LONG).show();
        }
    }

    public void onImageUploadSuccess(Uri downloadUri) {
        String url = downloadUri.toString();
        Log.d("URLSuccess", url);
        notification.d("Uploading finished");
        notification.j(0, 0, false);
        notification.g(2, false);
        notificationManager.b(2, notification.b());
        attachStoreInDatabase(url, 2);
    }

    private void attachStoreInDatabase(String downloadUrl, int msgType) {
        try {
                editTextMessage.setText("");
                Message msg = new Message();
                msg.text = getFileName(attachUri);
                msg.downloadUrl = downloadUrl;
                msg.idSender = h_2.c.a;
                msg.idReceiver = courseId;
                msg.downloadUrl = downloadUrl;
                msg.msgType = msgType;
                msg.username = h_2.c.b;
                if (msgType == 2) {
                    msg.filename = System.currentTimeMillis() + ".jpg";
                } else if (msgType == 3) {
                    msg.filename = System.currentTimeMillis() + ".pdf";
                }
                msg.timestamp = System.currentTimeMillis();
                f.k.c.m.j_2.a().b().h("discussion" + "/" + courseId).j().k(msg);
                Log.e(TAG, "New Message sent to discussion" + "/" + courseId);
        } catch (Exception e) {
            Log.e("ChatActivity", e.toString());
        }
    }

    private void copyFile(String source, String fileName, String destination) {
        try {
            File senderscopyDir = new File(destination);
            if (!senderscopyDir.exists()) {
                boolean wasSuccessful = senderscopyDir.mkdirs();
                Log.d(TAG, "New dir created: " + senderscopyDir.getPath() + "; Success: " + wasSuccessful);
            }
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(destination + fileName);
            byte[] buff = new byte[1024];
            int read;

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

    private void fetch() {
        mDatabase.h("discussion").h(courseId).a(new f.k.c.m.a() {
            @Override
            public void onChildAdded(c dataSnapshot, String s) {
                if (dataSnapshot.c() != null) {
                    HashMap listdata = (HashMap) dataSnapshot.c();
                    Message message = new Message();
                    message.idSender = (String) listdata.get("idSender");
                    message.idReceiver = (String) listdata.get("idReceiver");
                    message.downloadUrl = (String) listdata.get("downloadUrl");
                    message.text = (String) listdata.get("text");
                    message.username = (String) listdata.get("username");
                    message.filename = (String) listdata.get("filename");
                    Log.d(TAG, "Response message " + message.text);
                    try {
                        message.timestamp = 1L;
                        message.timestamp = (Long) listdata.get("timestamp");
                        message.msgType = Integer.parseInt(String.valueOf(listdata.get("msgType")));
                    } catch (Exception e) {
                        Log.e(TAG, "Exception fetch 10102 " + e.getLocalizedMessage() + "\n msgType => " + listdata.get("msgType"));
                    }

                    conversation.getListMessageData().add(message);
                    adapter.notifyDataSetChanged();
                    linearLayoutManager.scrollToPosition(conversation.getListMessageData().size() - 1);

                }
            }
            @Override
            public void onChildChanged(c dataSnapshot, String s) {}
            @Override
            public void onChildRemoved(c dataSnapshot) {}

            @Override
            public void onChildMoved(c dataSnapshot, String s) {}

            @Override
            public void onCancelled(f.k.c.m.d_2 databaseError) {}

        });

        recyclerViewChat.setAdapter(adapter);
    }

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

    private String getRealPathFromURI(Uri contentUri) {
        return String.valueOf(contentUri.getPath());
    }

    public static DiscussionFragment newInstance(String courseId) {
            DiscussionFragment fragment = new DiscussionFragment(courseId);
            return fragment;
    }
}
