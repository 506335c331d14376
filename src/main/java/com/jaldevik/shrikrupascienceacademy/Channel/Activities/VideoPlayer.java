/*
 * Plays a single video in a player fragment and, for non-course videos, shows its title,
 * description, like and dislike counts, report state and a live comment thread. onCreate first
 * finds the stream URL and video id, either from a tapped link (rewritten onto the stream host
 * with the session token appended) or from intent extras. It then adds the player fragment and
 * wires the dashboard. Counts and comments come from Realtime Database listeners registered
 * through listen(), which records each one so that onDestroy can detach them all. Cached like
 * state comes from the local AppDatabase, and the title and description come from a Volley POST.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaldevik.shrikrupascienceacademy.Auth.LoginActivity;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CommentModel;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.LocalLikeModel;
import com.jaldevik.shrikrupascienceacademy.Channel.views.VideoMiniDashboardView;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.session.SessionHelper;
import app.channel.adapter.CommentAdapter;
import app.channel.ui.VideoPlayerFragment;
import app.core.AppDatabase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends AppCompatActivity {

    public TextView likeCountView;
    public TextView dislikeCountView;
    public LinearLayout reportLayout;
    public RecyclerView commentsRecycler;
    public AppDatabase dbHelper;

    public String videoId;
    /**
     * Index into playlist that is handed to the player fragment; it stays 0 when the screen is
     * opened from a link or when the intent has no "position" extra.
     */
    public int playlistPosition;
    /**
     * When true the screen only plays the video: the mini dashboard, description and comment
     * panels are hidden, and no listeners or detail request are started.
     */
    public boolean isCourseVideo;
    /**
     * Stays null when opened from a link, so the fragment then receives a null "playlist"
     * argument.
     */
    public String[] playlist = null;
    public String videoUrl;
    public View commentBlock, scrollView;
    /**
     * The same list object is given to commentAdapter, so rows appended by onChildAdded appear
     * once the adapter is notified.
     */
    public ArrayList<CommentModel> comments;
    public CommentAdapter commentAdapter;
    /** The Realtime Database listeners of this screen (likes, dislikes, comments) with their queries; onDestroy removes them. */
    public final Map<ValueEventListener, Query> valueListeners = new HashMap<>();
    /**
     * Kept apart from valueListeners because Query.removeEventListener is overloaded by listener
     * type, and each map keeps the static type needed for the right overload in onDestroy.
     */
    public final Map<ChildEventListener, Query> childListeners = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Block screenshots and screen recording of the video
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        View rootView = findViewById(R.id.videoPlayerView);
        dbHelper = new AppDatabase(getApplicationContext());

        // Data is non-null only when the activity was started from a link; otherwise the launching
        // screen supplies the URL, id and playlist as extras.
        Uri data = getIntent().getData();
        if (data != null) {
            // Opened from a link: build the stream URL with the signed-in user's token
            try {
                // Any exception thrown from here to the end of the try, including one from reading
                // the token, falls into the catch below and is handled like a signed-out user.
                SessionHelper.authState = dbHelper.getUser();
                Log.e("tokenvideoplayer", "tokken" + (SessionHelper.authState.token != null));
                if (SessionHelper.authState.token != null) {
                    Log.e("VideoPlayerActivity", "In if 00779" + data);
                    videoId = data.getQueryParameter("video_id");
                    String streamUrl = data.toString().replace("https://tenant.streamhost.example/", "https://streamhost.example/channel/stream/");
                    if (!streamUrl.startsWith("https://streamhost.example/")) {
                        Log.e("VideoPlayerActivity", "Unsupported video link host: " + data.getHost());
                        finish();
                        return;
                    }
                     // The token is added with "&", so the link's existing query string is
                     // extended, e.g. "...?video_id=7&token=abc".
                     videoUrl = streamUrl + "&token=" + SessionHelper.authState.token;
                    isCourseVideo = false;

                    Log.e("VideoPlayerActivity", "In If if 00799, video_id=" + videoId);
                } else {
                    FancyToast.makeText(getApplicationContext(), "Please login to watch these video", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    // The player closes before the login screen opens, so going back from login
                    // does not return to an unplayable video.
                    finish();
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    return;
                }
            } catch (Exception e) {
                FancyToast.makeText(getApplicationContext(), "Please login to watch these video", FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                finish();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                return;
            }
        } else {
            // Intent extras give a ready URL; "is_course_video" defaults to false, so such
            // launches get the full dashboard unless the caller says otherwise.
            videoUrl = getIntent().getStringExtra("file_path");
            videoId = getIntent().getStringExtra("videoId");
            isCourseVideo = getIntent().getBooleanExtra("is_course_video", false);
            playlist = getIntent().getStringArrayExtra("playlist");
            playlistPosition = getIntent().getIntExtra("position", 0);
        }

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
        preferences.edit();
        // Quality defaults to "HD" when the user never picked one, which leaves the URL unchanged.
        String streamQuality = preferences.getString("stream_quality","HD");
        // Switch streamed videos to the lower quality when the user chose SD
        if (streamQuality.contains("SD") && videoUrl.contains("https://")){
            videoUrl = videoUrl.replace("HD", "SD");
        }
        // On recreation the fragment manager restores the existing player fragment, so adding one
        // again here would stack a second player.
        if (savedInstanceState == null) {
            Log.e("frag crated", "fragment c");
            // The player is only added when the shared session holds a token; without one the
            // video area stays empty.
            if (SessionHelper.authState.token != null) {
                Fragment videoPlayerFragment = new VideoPlayerFragment();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("video_uri", videoUrl);
                bundle.putStringArray("playlist", playlist);
                bundle.putInt("position", playlistPosition);
                // Only course videos ask the fragment for landscape; other videos leave the key
                // absent.
                if (isCourseVideo)
                    bundle.putBoolean("landscape", true);
                videoPlayerFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.video_player, videoPlayerFragment).commit();
            }
        }


        LinearLayout likeLayout = findViewById(R.id.ll_video_like);
        LinearLayout dislikeLayout = findViewById(R.id.ll_video_dislike);
        LinearLayout shareLayout = findViewById(R.id.ll_video_share);
        reportLayout = findViewById(R.id.ll_video_report);
        commentBlock = findViewById(R.id.layout_user_comment_block);
        scrollView = findViewById(R.id.scroll_view);
        likeCountView = findViewById(R.id.text_view_count_like);
        dislikeCountView = findViewById(R.id.text_view_count_dislike);

        comments = new ArrayList<>();
        commentsRecycler = findViewById(R.id.recyclerview_comments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        commentsRecycler.setHasFixedSize(true);
        commentAdapter = new CommentAdapter(getApplicationContext(), comments);
        // Course videos skip every network and database call below and only hide the dashboard,
        // description and comment panels.
        if (!isCourseVideo) {
            try {
                setupComments(rootView, videoId);
                loadVideoDetails(rootView, videoId);
                loadLikeStatus(rootView, videoId);
                likeLayout.setOnClickListener(new VideoMiniDashboardView(this, rootView, videoId));
                dislikeLayout.setOnClickListener(new VideoMiniDashboardView(this, rootView, videoId));
                shareLayout.setOnClickListener(new VideoMiniDashboardView(this, rootView, videoId));
            } catch (Exception error) {
                Log.e("VideoPlayerActivity", "Error 124126: " + error.getLocalizedMessage());
                finish();
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://streamhost.example/"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        } else {
            findViewById(R.id.layout_video_details_mini_dashboard).setVisibility(View.GONE);
            findViewById(R.id.layout_description).setVisibility(View.GONE);
            findViewById(R.id.layout_comment).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    /**
     * addValueEventListener returns the listener it was given, so the map key is that listener and
     * the value is the query it must later be removed from.
     */
    public final void listen(Query query, ValueEventListener listener) {
        valueListeners.put(query.addValueEventListener(listener), query);
    }

    public final void listen(Query query, ChildEventListener listener) {
        childListeners.put(query.addChildEventListener(listener), query);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A closed screen no longer counts likes or lists comments.
        for (Map.Entry<ValueEventListener, Query> entry : valueListeners.entrySet()) entry.getValue().removeEventListener(entry.getKey());
        for (Map.Entry<ChildEventListener, Query> entry : childListeners.entrySet()) entry.getValue().removeEventListener(entry.getKey());
    }

    /**
     * Shows the cached like state first, then attaches two live listeners that overwrite the
     * counts and write them back to the local record. The cached counts therefore appear at once,
     * even before the database answers.
     */
    public final void loadLikeStatus(View rootView, String videoId) {
        LocalLikeModel	localLikeModel = dbHelper.getOrCreateLocalLike(videoId);
        ImageView like = rootView.findViewById(R.id.image_view_like);
        ImageView dislike = rootView.findViewById(R.id.image_view_dislike);
        // countLike and countDislike are stored as strings, so they are set as text directly
        // instead of being read as resource ids.
        likeCountView.setText(localLikeModel.countLike);
        dislikeCountView.setText(localLikeModel.countDislike);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Looks up this video in the local report table; the id is bound as a parameter, not
        // joined into the SQL.
        Cursor cursorReportedVideo = db.rawQuery("SELECT * FROM table_report_video WHERE video_id = ?;", new String[]{String.valueOf(videoId)});
        Map<String,String> map = new HashMap<>();
        String isVideoReported = "false";
        String category = "null";

        // Only the first matching row is read, and its category is what the toast later reports.
        if (cursorReportedVideo.getCount()>0){
            cursorReportedVideo.moveToNext();
            int columnCategory = cursorReportedVideo.getColumnIndex("category");
            category = cursorReportedVideo.getString(columnCategory);
            isVideoReported = "true";
        }
        map.put("isReported",isVideoReported);
        map.put("category",category);
        Log.d(AppDatabase.TAG,"Getting reported video record video_id:"+videoId+"; isVideoReported: "+isVideoReported+"; category: "+category);

        cursorReportedVideo.close();
        db.close();
        // A reported video gets the blue icon and a toast on tap instead of the report handler; an
        // unreported one gets VideoMiniDashboardView on the whole report layout.
        if (Objects.requireNonNull(map.get("isReported")).equals("true")){
            ImageView reportedVideo = rootView.findViewById(R.id.image_view_report);
            reportedVideo.setImageResource(R.drawable.ic_reported_blue);
            reportedVideo.setOnClickListener(view -> {
                Toast.makeText(getApplicationContext(),"Video already reported for "+map.get("category"),Toast.LENGTH_LONG).show();
            });
        }else {
            reportLayout.setOnClickListener(new VideoMiniDashboardView(this, rootView, videoId));
        }
        Log.d("VideoPlayerActivity", "IsLiked " + localLikeModel.isLike + "; IsDisliked: " + localLikeModel.isDislike);
        // The flags are strings checked with contains("true"). If both were true, the dislike
        // block runs second and wins: the like icon ends gray and the dislike icon blue.
        if (localLikeModel.isLike.contains("true")) {
            like.setImageResource(R.drawable.ic_thumb_up_blue);
            dislike.setImageResource(R.drawable.ic_thumb_down_gray);
        } else
            like.setImageResource(R.drawable.ic_thumb_up_gray);

        if (localLikeModel.isDislike.contains("true")) {
            dislike.setImageResource(R.drawable.ic_thumb_down_blue);
            like.setImageResource(R.drawable.ic_thumb_up_gray);
        } else
            dislike.setImageResource(R.drawable.ic_thumb_down_gray);

        // Counts the children under video/<id>/like whose isLike is true; each change re-reads the
        // local record, so a like toggled meanwhile is not overwritten.
        listen(FirebaseDatabase.getInstance().getReference().child("video").child(videoId).child("like").orderByChild("isLike").equalTo(true), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                LocalLikeModel	localLikeModel = dbHelper.getOrCreateLocalLike(videoId);
                Log.d("VideoPlayerActivity", "dataSnapshot.getChildrenCount() 1010 - " + dataSnapshot.getChildrenCount());
                // getChildrenCount returns a long, and MessageFormat renders it with grouping,
                // e.g. 1234 shows as "1,234", while the cached copy stores plain "1234".
                likeCountView.setText(MessageFormat.format("{0}", dataSnapshot.getChildrenCount()));
                localLikeModel.countLike = dataSnapshot.getChildrenCount() + "";
                Log.d("VideoPlayerActivity", "001 IsLiked " + localLikeModel.isLike + "; IsDisliked: " + localLikeModel.isDislike);
                dbHelper.updateLocalLike(localLikeModel);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });

        // Same pattern as the like listener, counting entries whose isDislike is true into the
        // dislike view and the local record.
        listen(FirebaseDatabase.getInstance().getReference().child("video").child(videoId).child("like").orderByChild("isDislike").equalTo(true), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                LocalLikeModel	localLikeModel = dbHelper.getOrCreateLocalLike(videoId);
                Log.d("VideoPlayerActivity", "dataSnapshot.getChildrenCount() 1010 - " + dataSnapshot.getChildrenCount());
                dislikeCountView.setText(MessageFormat.format("{0}", dataSnapshot.getChildrenCount()));
                localLikeModel.countDislike = dataSnapshot.getChildrenCount() + "";
                Log.d("VideoPlayerActivity", "002 IsLiked " + localLikeModel.isLike + "; IsDisliked: " + localLikeModel.isDislike);
                dbHelper.updateLocalLike(localLikeModel);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            commentBlock.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            commentBlock.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the post button and attaches two listeners: one keeps the "Comments (n)" title
     * current, and one appends comments to the shared list. The adapter is attached last, after
     * both listeners are registered.
     */
    public final void setupComments(View rootView, String videoId) {

        EditText text = rootView.findViewById(R.id.edit_text_user_comment_block);
        Button postComment = rootView.findViewById(R.id.button_user_comment_post);
        postComment.setOnClickListener(v -> {
            String msg = text.getText().toString();
            // Text made only of whitespace is refused; otherwise the untrimmed text is posted as
            // typed.
            if (msg.trim().equals(""))
                Toast.makeText(getApplicationContext(), "Comment can't be empty", Toast.LENGTH_LONG).show();
            else postComment(videoId, msg, text);
        });

        TextView commentCount = rootView.findViewById(R.id.text_view_comment_title);
        // Counts direct children of comments, which are the push keys written by postComment, so
        // each posted comment adds one.
        listen(FirebaseDatabase.getInstance().getReference().child("video").child(videoId).child("comments"), new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String comment_count = String.valueOf(dataSnapshot.getChildrenCount());
                commentCount.setText(MessageFormat.format("Comments ({0})", comment_count));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        // onChildAdded fires once for each comment already stored when attached and then once for
        // each new one. The other callbacks are empty, so edited or deleted comments stay in the
        // list until the screen is rebuilt.
        listen(FirebaseDatabase.getInstance().getReference().child("video").child(videoId).child("comments").orderByChild("timestamp"), new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                if (dataSnapshot.getValue() != null) {

                    Log.d("VideoPlayerActivity", "commentModelArrayList 002 " + dataSnapshot.getValue());
                    // postComment stores each comment one level deeper, under its author's id, so
                    // the fields are read from these nested nodes rather than from dataSnapshot
                    // itself.
                    for (DataSnapshot data : dataSnapshot.getChildren()) {

                        CommentModel commentModel = new CommentModel();
                        commentModel.avatar = (String) data.child("avatar").getValue();
                        commentModel.text = (String) data.child("text").getValue();
                        commentModel.timestamp = String.valueOf(data.child("timestamp").getValue());
                        commentModel.username = (String) data.child("username").getValue();
                        // String.valueOf turns a missing timestamp or userId into the text "null",
                        // while missing avatar, text or username stay null.
                        commentModel.userId = String.valueOf(data.child("userId").getValue());
                        comments.add(commentModel);
                        Log.d("VideoPlayerActivity", "commentModelArrayList 001 " + commentModel.text);

                    }

                    // The whole list is refreshed after each added comment, not only the inserted
                    // rows.
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });


        commentsRecycler.setAdapter(commentAdapter);
    }

    /**
     * Posts the video id to the details endpoint and fills in the title and description from the
     * reply; the headers carry the session token and a JWT built by SessionHelper.
     */
    public final void loadVideoDetails(View rootView, String videoId) {
        ExpandableTextView video_description = rootView.findViewById(R.id.expand_text_view);
        TextView video_title = rootView.findViewById(R.id.text_view_playing_video_title);

        StringRequest request = new StringRequest(Request.Method.POST, "https://streamhost.example/channel/get_single_video_data/",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        String error = jsonObject.getString("error");

                        // The server signals failure with an "error" value that reads as "true",
                        // and its "message" is shown to the user.
                        if (error.equals("true")) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            Log.e("VideoPlayerActivity", "Error 141242: " + message);
                        } else {

                            JSONObject details = jsonObject.getJSONObject("details");
                            String title = details.getString("title");
                            String description = details.getString("description");
                            // These values are not used, but getString throws JSONException when a
                            // key is absent, so a reply without them shows the generic error and
                            // leaves the title empty.
                            details.getString("uploaded_on");
                            details.getString("is_downloadable");
                            details.getString("is_sharable");
                            video_title.setText(title);
                            video_description.setText(description);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "an error occurred", Toast.LENGTH_LONG).show();
                        Log.e("VideoPlayerActivity", "" + e.getLocalizedMessage());
                    }
                },
                error -> {
                    Toast.makeText(getApplicationContext(), "an error occurred", Toast.LENGTH_LONG).show();
                    Log.e("VideoPlayerActivity", "" + error.getLocalizedMessage());
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read each time Volley builds the request, so it reflects the
                // session at send time.
                headers.put("Authorization", "Token " + SessionHelper.authState.token);
                headers.put("User-agent", SessionHelper.createJwt(getApplicationContext()));
                Log.d("VideoPlayerActivity", "Headers " + headers.keySet());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Sent as form parameters of the POST body, for example video_id=7.
                Map<String, String> params = new HashMap<>();
                params.put("video_id", videoId);
                Log.d("VideoPlayerActivity", "fetchVideosDetails params -" + params.toString());
                return params;
            }
        };
        // A new request queue is created for each call, using the application context.
        Volley.newRequestQueue(Objects.requireNonNull(getApplicationContext())).add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the content keeps laying out behind the status bar after
        // the screen returns from the background.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Writes one comment under a fresh push key. The comment listener in setupComments then
     * delivers it back into the list, so nothing is added locally here.
     */
    public final void postComment(String videoId, String msg, EditText text) {
        CommentModel commentModel = new CommentModel(SessionHelper.authState.id, SessionHelper.authState.username, msg, SessionHelper.authState.avatar, "" + System.currentTimeMillis());
        // The path is comments/<push key>/<user id>, so the same user can post many times, each
        // under a new key; the input is cleared only after the write succeeds.
        FirebaseDatabase.getInstance().getReference().child("video").child(videoId).child("comments").push().child(SessionHelper.authState.id).setValue(commentModel).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Toast.makeText(getApplicationContext(), "Comment posted!", Toast.LENGTH_LONG).show();
                text.setText("");
            } else {
                Toast.makeText(getApplicationContext(), "an error occurred", Toast.LENGTH_LONG).show();
                Log.e("VideoPlayerActivity", "Comment cannot be post error message: ");
            }
        });
    }

}
