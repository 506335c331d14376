/*
 * Shows and handles the like, dislike, share and report controls for one video inside a host
 * layout passed in as view. onClick sends each tap to its control. Like and dislike read the
 * video's local row from AppDatabase, flip the flags, save the row and swap the thumb icons at
 * once, then write the change to Firebase under video/<videoId>/like/<userId>. Share opens a text
 * chooser with a link built from videoId. Report opens a radio dialog; the chosen category is
 * posted with Volley and, once a parseable reply arrives, stored locally. sqLiteHandler is
 * assigned only in onClick, so the report path needs onClick to have run first.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.Like;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.LocalLikeModel;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.ReportModel;
import com.jaldevik.shrikrupascienceacademy.R;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import com.android.volley.toolbox.StringRequest;
import app.core.AppDatabase;
import app.session.SessionHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMiniDashboardView extends LinearLayout implements View.OnClickListener {

    /**
     * "activity".getClass() is the String class, so TAG evaluates to "java.lang.String".
     */
    public static final String TAG = "activity".getClass().getName();
    public String videoId;
    /**
     * This is the host layout holding the like, dislike and report icons. Every findViewById in
     * this class searches it, not this LinearLayout.
     */
    public View view;
    public Context context;
    public AppDatabase sqLiteHandler;

    /**
     * This constructor leaves view, context and videoId null, so onClick would fail on an instance
     * built this way. Use the three-argument constructor to handle clicks.
     */
    public VideoMiniDashboardView(Context context){
        super(context);
    }

    public VideoMiniDashboardView(Context context,View view,String videoId){
        super(context);
        this.view=view;
        this.context = context;
        this.videoId = videoId;
    }

    @Override
    public void onClick(View v) {
        // A new database handle is created on every click. It is stored in the field because
        // reportVideoLocal later uses it from a network callback.
        sqLiteHandler = new AppDatabase(context);

        final ImageView iv_like = view.findViewById(R.id.image_view_like);
        final ImageView iv_dislike = view.findViewById(R.id.image_view_dislike);
        switch (v.getId()){

            case R.id.ll_video_like:
                // The icon lookup acts only as a guard: if the drawable resolves to null, no state
                // changes and a toast is shown instead.
                if (context.getDrawable(R.drawable.ic_thumb_up_white)!=null){
                    LocalLikeModel localLikeModel = sqLiteHandler.getOrCreateLocalLike(videoId);
                    Log.e(TAG, "getLikedVideoByVideoId localLikeModel => isLike: "+localLikeModel.isLike+" isDislike: "+localLikeModel.isDislike);
                    //double check whether the user has liked this video or not by searching in sqLite
                    if (localLikeModel.isLike.equals("false")){
                        // A like clears any dislike, so the two flags are never both "true" after
                        // this branch. The thumb-down icon is reset to white to match.
                        localLikeModel.isLike="true";
                        localLikeModel.isDislike="false";
                        sqLiteHandler.updateLocalLike(localLikeModel);//change to true for isLike
                        iv_like.setImageResource(R.drawable.ic_thumb_up_blue);//change without wait to the server response
                        iv_dislike.setImageResource(R.drawable.ic_thumb_down_white);

                        requestLikeChangedToFirebase(true,videoId);
                        Log.d(TAG, "005 isLike: "+localLikeModel.isLike+"; isDislike: "+localLikeModel.isDislike);
                    }else {
                        // Unliking clears only isLike. isDislike is already false whenever isLike
                        // was true, so it needs no change.
                        localLikeModel.isLike="false";
                        sqLiteHandler.updateLocalLike(localLikeModel);//if change to false for isLike
                        iv_like.setImageResource(R.drawable.ic_thumb_up_white);
                        requestLikeChangedToFirebase(false,videoId);
                        Log.d(TAG, "006 isLike: "+localLikeModel.isLike+"; isDislike: "+localLikeModel.isDislike);
                    }
                }else {
                    Toast.makeText(context, "an error occurred!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_video_share:
                // Example: videoId "42" gives ...?video_id=42&quality=HD. videoId is inserted as
                // is, without URL encoding.
                String link = "https://school.videos.example/?video_id=" + videoId + "&quality=HD";
                startShareVideo(link);
                break;

            case R.id.ll_video_dislike: {
                Drawable thumbDownWhite = context.getDrawable(R.drawable.ic_thumb_down_white);
                LocalLikeModel localLikeModel = sqLiteHandler.getOrCreateLocalLike(videoId);
                if (thumbDownWhite!=null){
                    // This mirrors the like branch: setting a dislike forces isLike to "false",
                    // while removing a dislike touches only isDislike.
                    if (localLikeModel.isDislike.equals("false")) {//double check whether the user has disliked this video or not by searching in sqLite
                        localLikeModel.isLike="false";
                        localLikeModel.isDislike="true";
                        sqLiteHandler.updateLocalLike(localLikeModel);//change to true for isDislike
                        iv_dislike.setImageResource(R.drawable.ic_thumb_down_blue);//change without wait to the server response
                        iv_like.setImageResource(R.drawable.ic_thumb_up_white);
                        requestDislikeChangedToFirebase(true,videoId);
                        Log.d(TAG, "003 isLike: "+localLikeModel.isLike+"; isDislike: "+localLikeModel.isDislike);
                    }else {
                        localLikeModel.isDislike="false";
                        sqLiteHandler.updateLocalLike(localLikeModel);//if change to false for isDislike
                        iv_dislike.setImageResource(R.drawable.ic_thumb_down_white);
                        requestDislikeChangedToFirebase(false,videoId);
                        Log.d(TAG, "004 isLike: "+localLikeModel.isLike+"; isDislike: "+localLikeModel.isDislike);
                    }
                }else {
                    Toast.makeText(context, "an error occurred!", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.ll_video_report:
                showRadioButtonDialog();
                break;
            default:
                Toast.makeText(context, "Unknown button pressed!", Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * A like writes a whole Like object, which replaces the user's node and so stores isDislike
     * false as well. An unlike updates only the isLike child, leaving the other stored fields in
     * place. A failed write shows a toast but does not roll back the local row or the icon, so the
     * two can differ after an error.
     */
    private void requestLikeChangedToFirebase(boolean isLike,String videoId){
        try {
            if (isLike){
                Like like = new Like("AppConfig.staticUser.avatar",System.currentTimeMillis()+"",SessionHelper.authState.id,SessionHelper.authState.username,true);
                FirebaseDatabase.getInstance().getReference()
                        .child("video")
                        .child(videoId)
                        .child("like")
                        .child(SessionHelper.authState.id)
                        .setValue(like)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()){
                            }else {
                                Toast.makeText(context, "an error occurred", Toast.LENGTH_LONG).show();
                            }
                        });
            }else {
                FirebaseDatabase.getInstance().getReference()
                        .child("video")
                        .child(videoId)
                        .child("like")
                        .child(SessionHelper.authState.id)
                        .child("isLike")
                        .setValue(false)
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()){
                            }else {
                                Toast.makeText(context, "an error occurred", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }catch (Exception e){
            // This catch handles only exceptions thrown while the write is being built, such as
            // from missing session values. Asynchronous failures arrive in the completion listener
            // instead.
            e.printStackTrace();
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds a plain-text send intent and wraps it in a chooser so the user picks the app. Any
     * exception here is dropped without feedback.
     */
    private void startShareVideo(String link){
            try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "StudyStream");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "\nHey! check out this awesome video I found on StudyStream" + "\n\n" + link + "\n\n");
                    sendIntent.setType("text/plain");
                    context.startActivity(Intent.createChooser(sendIntent, "choose one"));
            }catch (Exception ignore){ }
    }

    /**
     * The dialog is not dismissed by choosing nothing. Checking any button submits the report at
     * once; there is no separate confirm step.
     */
    private void showRadioButtonDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.radiobutton_dialog);

        // Gets one radio option per entry of the report_video_category array. The entry text
        // itself is sent as report_category.
        ArrayList<String> stringList =  new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.report_video_category)));
        RadioGroup rg = dialog.findViewById(R.id.radio_group);

        for(int i=0;i<stringList.size();i++){
            // The buttons are created without ids. RadioGroup assigns generated ids as it adds
            // children, which is what lets the listener match checkedId below.
            RadioButton rb=new RadioButton(context); // dynamically creating RadioButton and adding to RadioGroup.
            rb.setText(stringList.get(i));
            rb.setTextSize(18);
            rg.addView(rb);
        }

        rg.setOnCheckedChangeListener((group, checkedId) -> {

            // Scans the children to find the one whose id equals checkedId and reads its label.
            // The loop stops at the first match.
            for (int i = 0, max = group.getChildCount(); i < max; i++) {
                RadioButton rb = (RadioButton) group.getChildAt(i);
                if(rb.getId() == checkedId)
                {
                    String selectedtext = rb.getText().toString();
                    Log.d(TAG,"Report selected RadioButton-> "+selectedtext);
                    // The report icon and label switch to their reported state before the server
                    // replies, and they are not reverted if the request fails.
                    ImageView iv = view.findViewById(R.id.image_view_report);
                    iv.setImageResource(R.drawable.ic_reported_blue);
                    TextView tv = view.findViewById(R.id.text_view_report);
                    tv.setText(R.string.reported);
                    reportVideoToServer(videoId,selectedtext);
                    dialog.dismiss();
                    break;
                }
            }

        });

        dialog.show();

    }

    /**
     * Posts user_id, video_id and report_category with the session token in the headers. A new
     * Volley request queue is created for each report.
     */
    private void reportVideoToServer(String videoId,String reportCategory) {
        String tag_string_req = "stringRequestReportVideo";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://videos.example/channel/report_video/", response -> {
            try {
                // Any reply that parses as JSON with "message" and "error" shows the message and
                // records the report locally, whatever the value of error. A reply missing either
                // key throws JSONException, and then nothing is stored locally.
                JSONObject jObj = new JSONObject(response);
                String message = jObj.getString("message");
                boolean error = jObj.getBoolean("error");
                Toast.makeText(getContext(), ""+message, Toast.LENGTH_LONG).show();
                reportVideoLocal(videoId,reportCategory);
                Log.d(TAG,  tag_string_req +": "+"error->"+error+"; message->"+message);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Error for "+tag_string_req + " " + e.getLocalizedMessage());
            }
        }, error -> Toast.makeText(getContext(), "an error occurred", Toast.LENGTH_LONG).show()) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The server expects the form "Token <token>" in the Authorization header.
                headers.put("Authorization", "Token " + SessionHelper.authState.token);
                // The User-agent header carries the value from SessionHelper.createJwt instead of
                // a browser-style agent string.
                headers.put("User-agent", SessionHelper.createJwt(context));

                // only header names are logged, the token stays out of the log
                Log.d(TAG, "Headers "+ headers.keySet());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Posting parameters to the report url
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionHelper.authState.id);
                params.put("video_id", videoId);
                params.put("report_category", reportCategory);
                return params;
            }
        };

        Volley.newRequestQueue(context).add(stringRequest);
    }

    /**
     * Stores the report with the current time in milliseconds as text. It uses the sqLiteHandler
     * set by the onClick that opened the dialog.
     */
    private void reportVideoLocal(String videoId, String reportCategory) {
        ReportModel reportModel = new ReportModel();
        reportModel.videoId=videoId;
        reportModel.category=reportCategory;
        reportModel.timestamp= ""+System.currentTimeMillis();
        sqLiteHandler.insertVideoReport(reportModel);
    }

    /**
     * Writes to the same node as the like path. Selecting a dislike replaces the node with a Like
     * whose isLike is false, while removing a dislike sets only the isDislike child to false. One
     * completion listener serves both branches, and the success toast text depends on
     * isDislikeSelected.
     */
    private void requestDislikeChangedToFirebase(boolean isDislikeSelected, String videoId) {
        Task<Void> task;
        if (isDislikeSelected){
            Like like = new Like(true,"AppConfig.staticUser.avatar",System.currentTimeMillis()+"",SessionHelper.authState.id,SessionHelper.authState.username);
            task = FirebaseDatabase.getInstance().getReference()
                    .child("video")
                    .child(videoId)
                    .child("like")
                    .child(SessionHelper.authState.id)
                    .setValue(like);
        }else {
            task = FirebaseDatabase.getInstance().getReference()
                    .child("video")
                    .child(videoId)
                    .child("like")
                    .child(SessionHelper.authState.id)
                    .child("isDislike")
                    .setValue(false);
        }
        task.addOnCompleteListener(completedTask -> {
            if (completedTask.isSuccessful()){
                Toast.makeText(getContext(), isDislikeSelected ? "Done to blue" : "Done to white", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(context, "an error occurred", Toast.LENGTH_LONG).show();
            }
        });
    }
}
