/*
 * Shows a course's sections as groups and their lectures as child rows in an expandable list, and
 * handles playing, downloading and, for editors, renaming, reordering, adding and deleting
 * lectures and sections. The constructor loads the course row and device-integrity flags from the
 * local database when working offline, decides whether protected lectures may play, and builds the
 * full stream playlist. Row views route taps to the click handlers. The handlers write to the
 * local database or send delete requests to the server. In offline mode, after a change the
 * handlers rebuild sections from the database with CourseSectionMapper and then call
 * notifyDataSetChanged, while online they only redraw the current data. The edit dialogs reuse two
 * layouts inflated once, so each opening rebinds all their listeners to the chosen item.
 */
package app.channel.material;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.material.textfield.TextInputLayout;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.obsez.android.lib.filechooser.ChooserDialog;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.session.BaseActivity;
import app.session.SessionHelper;
import app.channel.ui.VideoPlayerFragment;
import app.course.model.CourseVideoModel;
import app.course.model.CourseSectionMapper;
import app.course.model.SectionWithLectures;
import app.course.model.Section;
import app.core.PreferencesManager;
import app.core.AppDatabase;
import app.core.CryptoHelper;
import app.core.DownloadController;
import app.channel.model.VideoInfo;
import app.dialog.bottom.BottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseContentAdapter extends BaseExpandableListAdapter {

    public final Context context;
    /**
     * Indexed by group position from 0, as every adapter override reads it. Offline edits replace
     * it with a fresh build from the database; online it is never rebuilt here.
     */
    public SparseArray<SectionWithLectures> sections;
    public final DownloadController downloadTracker;
    public final PreferencesManager sessionStore;
    /**
     * Inflated once in the constructor and reused by every edit dialog, so their child views and
     * listeners carry over between openings until they are set again.
     */
    public final View edtSectionLayout;
    public final View edtVideoLayout;
    /**
     * canEdit shows the option buttons and edit dialogs, canDownload shows the download button and
     * lets any lecture play, and fetchOnline false turns on the database checks and the rebuilds
     * after edits.
     */
    public final boolean canEdit;
    public final boolean canDownload;
    public final boolean fetchOnline;
    public final AppDatabase db;
    public final CryptoHelper cryptoHelper;
    /**
     * These four hold the views of whichever child row was bound most recently, since getChildView
     * overwrites them on every call.
     */
    public TextView videoName;
    public LinearLayout contentLayout;
    public Button download_button;
    public Button option_button;
    /**
     * Stream URLs for every lecture, in section order then lecture order; stays null when playback
     * is not allowed.
     */
    public String[] playlist = null;
    public final String courseId;

    public String licencekey;
    public CourseData corseData;
    public VideoPlayerFragment videoPlayer;

    /**
     * Starts true, so only the offline branch of the constructor can turn it off.
     */
    public Boolean isAllow = true;


    /**
     * Set by onEditVideoClick; the subtitle and move handlers dismiss this one, while section
     * editing uses its own local dialog.
     */
    public BottomDialog dialog;
    public JellyToggleButton isFreeToggleButton;
    public FragmentTransaction ft;

    /**
     * Offline, this needs a course row for courseId and a filled integrity table: get(0) and
     * requireNonNull throw otherwise. Online, those checks are skipped and isAllow stays true.
     */
    public CourseContentAdapter(Context activity, SparseArray<SectionWithLectures> section, boolean canEdit, boolean fetchOnline, boolean canDownload, String courseId) {
        this.context = activity;
        this.sections = section;
        this.canEdit = canEdit;
        this.canDownload = canDownload;
        this.fetchOnline = fetchOnline;
        this.courseId = courseId;
        cryptoHelper = CryptoHelper.getInstance();
        InANutshell channel = InANutshell.getInstance();
        channel.initDownloadManager();
        downloadTracker = channel.downloadTracker;
        sessionStore = new PreferencesManager(this.context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        edtVideoLayout = inflater.inflate(R.layout.edit_video_view, null);
        edtSectionLayout = inflater.inflate(R.layout.edt_section_view, null);
        db = new AppDatabase(context);
        // The license key is decrypted with the stored image key; a failure is only logged and
        // leaves licencekey null.
        HashMap<String, String> getImageDetails = db.getImageData();
        String licnsestr = getImageDetails.get("license");
        String secrt = getImageDetails.get("image_key");
        if (!fetchOnline) {
            try {
                licencekey = cryptoHelper.decrypt(licnsestr, secrt);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("licencdecerror", "License decryption failed");
            }

            // Only the first matching course row is used.
            List<CourseData> corseDatal = db.getCourseById(courseId);
            corseData = corseDatal.get(0);

            SQLiteOpenHelper openHelper = db;
            HashMap<String, String> user = new HashMap<>();
            SQLiteDatabase database = openHelper.getReadableDatabase();
            // Reads the first row only; with an empty table the map stays empty and the
            // requireNonNull calls below throw.
            String selectQuery = "SELECT  * FROM table_integrity";
            Cursor cursor = database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                user.put("basic_integrity", cursor.getString(cursor.getColumnIndex("basic_integrity")));
                user.put("ctc", cursor.getString(cursor.getColumnIndex("ctc")));
                user.put("is_rooted", cursor.getString(cursor.getColumnIndex("is_rooted")));
                user.put("is_emulator", cursor.getString(cursor.getColumnIndex("is_emulator")));
            }
            cursor.close();
            database.close();
            Log.d(AppDatabase.TAG, "Fetching user from Sqlite: " + user.toString());

            String finbasicelse = Objects.requireNonNull(user.get("basic_integrity"));
            String finctc = Objects.requireNonNull(user.get("ctc"));
            String finrooted = Objects.requireNonNull(user.get("is_rooted"));
            String finemulator = Objects.requireNonNull(user.get("is_emulator"));

            // Compare the stored device integrity flags with the course's device restrictions
            if (finrooted.contains(corseData.KEY_COURSE_IS_ROOTED.toLowerCase()) && finemulator.contains(corseData.KEY_COURSE_IS_EMULATOR.toLowerCase()) && !finbasicelse.contains(corseData.KEY_COURSE_IS_ROOTED.toLowerCase())) {
                isAllow = true;
            } else {
                isAllow = false;
            }
        }
        // URLs follow the same nested order as onPlayClick's position count, so a lecture's index
        // in this array is its position there.
        if (isAllow) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < section.size(); i++)
                for (int j = 0; j < section.get(i).lessons.size(); j++) {
                    String url = "https://nutshell.live/channel/course_stream/?token=" + SessionHelper.authState.token + "&video_id=" + section.get(i).lessons.get(j).videoId + "&quality=HD";
                    Log.e("playlist", i + "_" + j);
                    list.add(url);
                }
            playlist = list.toArray(new String[0]);
        }
        Log.e("playlist", "size: " + (playlist == null ? 0 : playlist.length));

    }

    /**
     * Downloads only when the course's download flag contains "true", compared case-insensitively.
     * Otherwise, and online where no course row is loaded, it just shows a toast.
     */
    public void onDownloadClick(CourseVideoModel video, String url, View view) {
        if (corseData != null && corseData.KEY_COURSE_IS_DOWNLOAD.toLowerCase().contains("true")) {
            DefaultRenderersFactory renderersFactory = InANutshell.getInstance().buildRenderersFactory(false);
            downloadTracker.download(((AppCompatActivity) context).getSupportFragmentManager(), video.title, Uri.parse(url), "m3u8", renderersFactory, video.videoId);
            // Added after the download starts so the tracker can report on this row's view and
            // video.
            DownloadListener listener = new DownloadListener(this, view, video);
            downloadTracker.listeners.add(listener);
        } else {
            FancyToast.makeText(view.getContext(), "Author has disabled downloading of these course", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
        }
    }

    /**
     * Lessons are looked up by position in the group's list, the same way getChildView and
     * getChildrenCount do.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return sections.get(listPosition).lessons.get(expandedListPosition);
    }

    /**
     * Ids are only unique within a group; hasStableIds returns false, so the list does not rely on
     * them across data changes.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    /**
     * Binds one lecture row: thumbnail, watch progress, duration, free badge, download and option
     * buttons, and the play listener. Recycled views are reused, so every branch sets visibility
     * and listeners both ways.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public View getChildView(int listPosition, final int expandedListPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CourseVideoModel video = sections.get(listPosition).lessons.get(expandedListPosition);
        View content;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            content = layoutInflater.inflate(R.layout.content_detail_card, parent, false);
        } else {
            content = convertView;
        }
        TextView tvFreeLectCDC = content.findViewById(R.id.textFreeLecture);
        videoName = content.findViewById(R.id.txt_video_name);
        TextView time = content.findViewById(R.id.txt_time);
        contentLayout = content.findViewById(R.id.content_detail_ll);
        download_button = content.findViewById(R.id.download_button);
        option_button = content.findViewById(R.id.option_button);
        ImageView imageView = content.findViewById(R.id.content_thumbnail);
        // Also the key for the download tracker and the argument to onDownloadClick.
        String url = "https://nutshell.live/channel/course_stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId + "&quality=HD";

        // The thumbnail comes from the same URL with quality THUMB in place of HD.
        RequestCreator thumbnailRequest = Picasso.get().load(url.replace("HD", "THUMB"));
        thumbnailRequest.placeholder(R.drawable.place_holder);
        thumbnailRequest.centerCrop();
        thumbnailRequest.fit();
        thumbnailRequest.into(imageView, null);
        ProgressBar progressBar = content.findViewById(R.id.video_progress);
        try {
            // History is looked up with the dashes removed from the video id, under the
            // "course_video" type.
            VideoInfo info = db.getLatestHistory(video.videoId.replace("-", ""), "course_video");
            if (info != null) {
                // Saved position over duration as a percent: 30000 of 120000 gives 25. A zero or
                // non-numeric duration throws and is caught below, which leaves the bar at 0.
                long prog = (Long.parseLong(info.savedPosition) * 100) / Long.parseLong((video.duration));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress((int) prog, true);
                } else {
                    progressBar.setProgress((int) prog);
                }
            } else {
                progressBar.setProgress(0);
            }
        } catch (Exception e) {
            Log.e("TimeException", e.toString());
            progressBar.setProgress(0);
        }

        boolean queued = false;
        // Editors see the option button; if the course row says it is queued, the download button
        // is hidden and marked queued for the check below.
        if (canEdit) {
            option_button.setVisibility(View.VISIBLE);
            List<CourseData> corseData = db.getCourseById(video.courseId);
            CourseData courseData = corseData.get(0);
            if (courseData.KEY_COURSE_IS_IN_QUE.contains("true")) {
                download_button.setVisibility(View.GONE);
                queued = true;
            }
        } else {
            option_button.setVisibility(View.GONE);
        }

        // A queued course is not on the server yet, so its lectures keep the button hidden.
        if (canDownload && !queued) {
            download_button.setVisibility(View.VISIBLE);
        } else if (!queued) {
            download_button.setVisibility(View.INVISIBLE);
        }
        // Downloaded lectures show the trash icon, the others the download icon, whatever the row
        // showed before recycling.
        download_button.setBackgroundResource(downloadTracker.isDownloaded(Uri.parse(url)) ? R.drawable.ic_trash_can : R.drawable.ic_download_bg);
        download_button.setOnClickListener(v -> onDownloadClick(video, url, v));

        if (canEdit) {
            option_button.setOnClickListener(v -> onEditVideoClick(video, v));
        }
        videoName.setText(video.title);
        if (video.isFree.contains("True")) {
            tvFreeLectCDC.setVisibility(View.VISIBLE);
        } else {
            tvFreeLectCDC.setVisibility(View.GONE);
        }
        // Milliseconds become mm:ss: 125000 gives 2 minutes and 125 minus 120 = 5 seconds, so
        // "02:05". A duration that does not parse leaves "0".
        String text = "0";
        try {
            text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.duration)), TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(video.duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(video.duration))));
        } catch (Exception ignore) {

        }
        time.setText(text);
        // Rows get a play listener only when downloading is allowed or the lesson is free; a
        // recycled row loses the listener of the lesson it showed before.
        if (canDownload || video.isFree.contains("True")) {
            contentLayout.setOnClickListener(v -> onPlayClick(video, listPosition, expandedListPosition, v));
        } else {
            contentLayout.setOnClickListener(null);
        }
        return content;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return sections.get(listPosition).lessons.size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return sections.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    /**
     * Binds a section header: its bold title, plus for editors an option button that opens the
     * section dialog for this header and its title view.
     */
    @Override
    public View getGroupView(int listPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Section section = sections.get(listPosition).header;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group2, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.listTitle);
        Button option = convertView.findViewById(R.id.option_button_sec);

        if (canEdit) {
            option.setVisibility(View.VISIBLE);
            option.setOnClickListener(v -> onEditSectionClick(section, textView, v));
        } else {
            option.setVisibility(View.GONE);
        }
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(section.title);
        return convertView;
    }

    /**
     * Opens the player fragment for a lecture, passing its URI, the whole playlist and its index
     * in that playlist.
     */
    public void onPlayClick(CourseVideoModel video, int listPosition, int expandedListPosition, View view) {
        // When the device check failed, only lectures marked free may play.
        if (!isAllow && !video.isFree.contains("True")) {
            FancyToast.makeText(context, "Auther has disabled access to some devices like rooted and emulator devices. Please login from other device.", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
        } else {
            String valueUri = video.localPath;
            // A local file wins; otherwise the stream URL is used if the course allows streaming,
            // else an empty URI with a notice.
            if (valueUri == null) {
                try {
                    if (corseData.KEY_COURSE_IS_STREAM.toLowerCase().contains("true")) {
                        valueUri = "https://nutshell.live/channel/course_stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId + "&quality=HD";
                    } else {
                        valueUri = "";
                        FancyToast.makeText(context, "Author disabled streaming. Playing downloaded videos only!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                    }
                } catch (Exception e) {
                    // Reading the course's stream flag can throw, for example online, where
                    // corseData is never loaded; streaming is then chosen.
                    valueUri = "https://nutshell.live/channel/course_stream/?token=" + SessionHelper.authState.token + "&video_id=" + video.videoId + "&quality=HD";
                }
            }
            // Without a session token, nothing is opened.
            if (SessionHelper.authState.token != null) {
                try {
                    videoPlayer = new VideoPlayerFragment();
                    // The context must be an Activity, as it uses the framework fragment manager;
                    // the player replaces whatever is in the video_player container.
                    ft = ((Activity) context).getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("video_uri", valueUri);
                    bundle.putStringArray("playlist", playlist);
                    // Count the playlist entries that come before the selected video
                    int videoPosition = 0;
                    // With sections of 3 and 4 lectures, lecture 2 of section 1 gives 3 + 2 = 5,
                    // its index in the playlist.
                    for (int i = 0; i <= listPosition; i++) {
                        int seclength;
                        if (i == listPosition)
                            seclength = expandedListPosition;
                        else
                            seclength = sections.get(i).lessons.size();
                        for (int j = 0; j < seclength; j++)
                            videoPosition++;
                    }
                    Log.e("Posiotion", "" + videoPosition);
                    bundle.putInt("position", videoPosition);
                    videoPlayer.setArguments(bundle);
                    // On the back stack, so Back removes the player.
                    ft.addToBackStack("video_player");
                    ft.replace(R.id.video_player, videoPlayer).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the shared video dialog for this lecture and binds save, delete, free toggle, subtitle
     * and move actions to it.
     */
    public void onEditVideoClick(CourseVideoModel video, View view) {
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.title = "Edit Video Details";
        builder.autoDismiss = true;
        builder.setCustomView(edtVideoLayout);
        dialog = builder.create();
        TextInputLayout delete = edtVideoLayout.findViewById(R.id.delete);
        // Loaded now, as the delete action needs the course's queued flag.
        List<CourseData> corseData = db.getCourseById(video.courseId);
        CourseData courseData = corseData.get(0);

        delete.setVisibility(View.VISIBLE);

        EditText edittext = edtVideoLayout.findViewById(R.id.edt_video_name);
        edittext.setText(video.title);

        Button save_button = edtVideoLayout.findViewById(R.id.save_button);
        save_button.setOnClickListener(v -> onSaveVideoName(video, edittext, v));
        delete.setOnClickListener(v -> onDeleteVideoClick(courseData, delete, video, v));
        TextInputLayout textInputLayout = edtVideoLayout.findViewById(R.id.textInputLayoutUploadVideo);
        isFreeToggleButton = edtVideoLayout.findViewById(R.id.isFreeToggleSwitch);
        // The toggle still tells the video it was last opened for; it is set for this one first.
        isFreeToggleButton.setOnStateChangeListener(null);
        Log.e("isFreeCheck", video.isFree);
        if (video.isFree.contains("True")) {
            Log.e("isFreeCheckSet", video.isFree);
             isFreeToggleButton.setChecked(true);
        } else {
            isFreeToggleButton.setChecked(false);
        }
        // RIGHT marks the lecture free and LEFT not free in the database; other states do nothing.
        isFreeToggleButton.setOnStateChangeListener((progress, state, jtb) -> {
            Log.e("state", state.name());
            if (state.name().equals("RIGHT")) {
                db.updateVideoFree(video.videoId, true);
                if (!fetchOnline) {
                    sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
                }
                notifyDataSetChanged();
            } else if (state.name().equals("LEFT")) {
                db.updateVideoFree(video.videoId, false);
                if (!fetchOnline) {
                    sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
                }
                notifyDataSetChanged();
            }
        });
        textInputLayout.setOnClickListener(v -> onAddSubtitleClick(video, v));
        TextInputLayout move_up = edtVideoLayout.findViewById(R.id.move_up);
        move_up.setOnClickListener(v -> onMoveVideoUp(video, v));
        TextInputLayout move_down = edtVideoLayout.findViewById(R.id.move_down);
        move_down.setOnClickListener(v -> onMoveVideoDown(video, v));
    }

    /**
     * Updates the title on the model, in the last bound row's title view and in the database row
     * for this video id.
     */
    public void onSaveVideoName(CourseVideoModel video, EditText et, View view) {
        video.title = et.getText().toString();
        videoName.setText(et.getText().toString());
        SQLiteDatabase database = db.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_title", et.getText().toString());
        // Flags the row as changed locally.
        values.put("video_is_changes", "true");
        database.update("table_course_video", values, "video_id = ?", new String[]{video.videoId});
        notifyDataSetChanged();
        Toast.makeText(context, "Video name updated successfully", Toast.LENGTH_SHORT).show();
        if (dialog != null) dialog.dismiss();

    }

    /**
     * Three paths: a course not queued with no local file deletes on the server first; one with a
     * local file deletes only if that file exists; a queued course deletes the row and file at
     * once. The dialog is dismissed right away, before any server response.
     */
    public void onDeleteVideoClick(CourseData courseData, TextInputLayout deleteCard, CourseVideoModel video, View view) {
        if (!courseData.KEY_COURSE_IS_IN_QUE.contains("true")) {
            // Hidden and made unclickable so no second request is sent while this one is pending.
            deleteCard.setVisibility(View.GONE);
            deleteCard.setClickable(false);
            if (video.localPath == null) {
                // Sent through the queue like the section delete; the request type is built with
                // this adapter.
                CourseContentHeadersRequest stringRequest = new CourseContentHeadersRequest(this, Request.Method.GET, "https://nutshell.live/channel/delete_course_video_data/?video_id=" + video.videoId,
                        response -> {
                            Log.e("response_course_data", "data:" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A server error stops here and re-enables the card, unless the
                                // message says the video is not found, which still removes it
                                // locally.
                                if (jsonObject.getBoolean("error") == true) {
                                    if (!jsonObject.getString("message").contains("Video not found")) {
                                        deleteCard.setClickable(true);
                                        return;
                                    }
                                }
                                try {
                                    FancyToast.makeText(context, "Video Deleted Successfully!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                                    db.deleteVideo(video.videoId);
                                    if (!fetchOnline) {
                                        sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
                                    }
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    Log.e("error in 3", e.toString());
                                    FancyToast.makeText(context, "Video Delete Failed!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

                                }

                            } catch (JSONException e) {
                                Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
                                FancyToast.makeText(context, "Video Delete Failed!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

                            }
                            deleteCard.setClickable(true);
                        },
                        error -> {
                            deleteCard.setClickable(true);
                            Log.e("VolleyErrorCourseData", "corseData:" + error.toString());
                        });
                InANutshell channel = InANutshell.getInstance();
                channel.addToRequestQueueWithTag(stringRequest, "");
            } else {
                try {
                    // If the file is missing, nothing is deleted and the card stays unclickable.
                    File videoFile = new File(video.localPath);
                    if (videoFile.exists()) {
                        FancyToast.makeText(context, "Video Deleted Successfully!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                        db.deleteVideo(video.videoId);
                        if (!fetchOnline) {
                            sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
                        }

                        notifyDataSetChanged();
                        videoFile.delete();
                        deleteCard.setClickable(true);
                    }
                } catch (Exception ignore) {
                }
            }
        } else {
            // Queued lectures are not on the server yet, so only the local row and file are
            // removed.
            db.deleteVideo(video.videoId);
            if (!fetchOnline) {
                sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
            }
            File videoFile = new File(video.localPath);
            videoFile.delete();
            notifyDataSetChanged();
        }
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Fills the shared section dialog: add lecture, move up and down, delete and rename. Each
     * action rebuilds or redraws and then closes the dialog.
     */
    public void onEditSectionClick(Section section, TextView textView, View view) {

        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.title = "Edit Section Details";
        builder.autoDismiss = true;
        builder.setCustomView(edtSectionLayout);
        // A local dialog, distinct from the field, and passed on to onAddVideoClick so it can be
        // closed there.
        BottomDialog dialog = builder.create();
        TextInputLayout textInputLayout = edtSectionLayout.findViewById(R.id.textInputLayoutUploadVideo);
        textInputLayout.setOnClickListener(v -> onAddVideoClick(section, dialog, v));

        TextInputLayout move_up = edtSectionLayout.findViewById(R.id.move_up);
        move_up.setOnClickListener(v -> {
            db.moveSectionUp(section);
            if (!fetchOnline) {
                sections = CourseSectionMapper.buildSections(section.courseId, context, null, false);
            }
            notifyDataSetChanged();
            dialog.dismiss();
        });
        TextInputLayout move_down = edtSectionLayout.findViewById(R.id.move_down);
        move_down.setOnClickListener(v -> {
            db.moveSectionDown(section);
            if (!fetchOnline) {
                sections = CourseSectionMapper.buildSections(section.courseId, context, null, false);
            }
            notifyDataSetChanged();
            dialog.dismiss();
        });

        TextInputLayout delete = edtSectionLayout.findViewById(R.id.delete);

        List<CourseData> cDatall = db.getCourseById(section.courseId);
        CourseData cData = cDatall.get(0);
        // A course not queued asks the server to delete the section; a queued one deletes the
        // section's lecture rows and its local upload folder at once.
        delete.setOnClickListener(v -> {
            if (!cData.KEY_COURSE_IS_IN_QUE.contains("true")) {
                deleteSection(section);
            } else {
                // Uploads live under the app's external Media folder, in
                // Uploads/Courses/<courseId>/<sectionId>.
                String internalVideosPath = context.getExternalFilesDir("Media") + "/Uploads/Courses/" + section.courseId + "/" + section.sectionId;
                db.deleteSectionVideos(section.sectionId);
                if (!fetchOnline) {
                    sections = CourseSectionMapper.buildSections(section.courseId, context, null, false);
                }
                deleteRecursive(new File(internalVideosPath));
                notifyDataSetChanged();
            }
            dialog.dismiss();
        });
        EditText edittext = edtSectionLayout.findViewById(R.id.edt_video_name);
        edittext.setText(section.title);
        Button save_button = edtSectionLayout.findViewById(R.id.save_button);
        // The new title goes to the model, to the header view passed in and to the database.
        save_button.setOnClickListener(v -> {
            section.title = edittext.getText().toString();
            textView.setText(edittext.getText().toString());
            db.updateSectionName(section.sectionId, edittext.getText().toString());
            notifyDataSetChanged();
            Toast.makeText(context, "Section name updated successfully", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
    }

    /**
     * Lets the editor pick an mp4 file starting from the external storage root, then copies it
     * into the section's upload folder and adds a lecture row for it.
     */
    public void onAddVideoClick(Section section, BottomDialog dialog, View view) {

        ChooserDialog pickerDialog = new ChooserDialog(context);
        pickerDialog.withFilter(false, false, "mp4");
        pickerDialog.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Any failure here, including a file the media player cannot open, is caught and only
        // logged.
        pickerDialog.withChosenListener((filepath, file) -> {
            try {
                String internalVideosPath = context.getExternalFilesDir("Media") + "/Uploads/Courses/" + section.courseId + "/" + section.sectionId;
                final String filename = file.getName();
                final File outputFile = new File(internalVideosPath + "/" + filename);
                if (!new File(internalVideosPath).exists())
                    new File(internalVideosPath).mkdirs();

                // The folder is created first, so the copy has somewhere to go.
                BaseActivity.copyFile(file, outputFile);
                String name = outputFile.getName().replace(".mp4", "");
                Uri uri = Uri.parse(outputFile.getAbsolutePath());
                // MediaPlayer.create returns null for a file it cannot open, which ends in the
                // catch below.
                MediaPlayer mp = MediaPlayer.create(context, uri);

                String dura = String.valueOf(mp.getDuration());
                String siz = String.valueOf(outputFile.length());
                // Only videos shorter than five minutes are accepted
                if (Integer.parseInt(dura) < 300000) {
                    List<CourseVideoModel> vList = db.getVideosBySection(section.courseId, section.sectionId);
                    // The new lecture's number is one more than the last listed lecture's: after
                    // number 4 it gets 5.
                    int number = 1;
                    if (!vList.isEmpty())
                        number = Integer.parseInt(vList.get(vList.size() - 1).videoNo);

                    // Stored as not free, pointing at the copied file.
                    CourseVideoModel video = new CourseVideoModel(null, outputFile.getAbsolutePath(), null, name, dura, siz, null, String.valueOf(number + 1), section.sectionId, section.courseId, "False");

                    db.insertCourseVideo(video, "false");

                    Log.e("VideoAdded:", video.title);
                    if (!fetchOnline) {
                        sections = CourseSectionMapper.buildSections(section.courseId, context, null, false);
                    }
                } else {
                    FancyToast.makeText(context, "App can upload only videos less than 5 min long!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                }
                // Runs for a rejected file too, so the list is redrawn either way.
                notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("addNewVerror", e.toString());
            }
        });
        pickerDialog.withOnCancelListener(v -> {
            Log.d("CANCEL", "CANCEL");
            v.cancel();
        });
        pickerDialog.build();
        pickerDialog.show();
        dialog.dismiss();
    }

    /**
     * Copies a chosen srt file next to the lecture's local video, with the same name and .srt in
     * place of .mp4.
     */
    public void onAddSubtitleClick(CourseVideoModel video, View view) {
        ChooserDialog pickerDialog = new ChooserDialog(context);
        pickerDialog.withFilter(false, false, "srt");
        pickerDialog.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath());
        pickerDialog.withChosenListener((filepath, file) -> {
            try {
                // For a lecture at /x/a.mp4 the subtitle goes to /x/a.srt; with no local path this
                // throws and is only logged.
                String subTPath = video.localPath.replace(".mp4", ".srt");
                File outputFile = new File(subTPath);
                BaseActivity.copyFile(file, outputFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        pickerDialog.withOnCancelListener(v -> {
            Log.d("CANCEL", "CANCEL");
            v.cancel();
        });
        pickerDialog.build();
        pickerDialog.show();
        // Dismisses the field dialog, the one last opened by onEditVideoClick.
        dialog.dismiss();
    }

    /**
     * Swaps this lecture's number with the one listed just before it in its section; the first
     * lecture keeps its place.
     */
    public void onMoveVideoUp(CourseVideoModel video, View view) {
        CourseVideoModel previous = null;
        List<CourseVideoModel> vList = db.getVideosBySection(video.courseId, video.sectionId);
        Log.e("VideoList:", vList.isEmpty() ? "EmptyVideoList" : "NotEmptyVideoList");
        // The video must be in the list. previous ends as the entry just before the match. Ids are
        // compared with contains, not equals.
        for (int i = 0; !vList.get(i).videoId.contains(video.videoId); i++) {
            Log.e("VideoNoSQL:", vList.get(i).videoNo);
            previous = vList.get(i);
        }

        SQLiteDatabase database = db.getReadableDatabase();
        if (previous != null) {
            // Swap the video numbers of this video and the one before it
            ContentValues values = new ContentValues();
            // Numbers are exchanged: with this lecture at 3 and the one before at 2, the one
            // before becomes 3 and this one 2. Both are flagged as changed.
            values.put("video_no", video.videoNo);
            values.put("video_is_changes", "true");

            ContentValues values2 = new ContentValues();
            values2.put("video_no", previous.videoNo);
            values2.put("video_is_changes", "true");

            database.update("table_course_video", values, "video_id = ?", new String[]{previous.videoId});
            database.update("table_course_video", values2, "video_id = ?", new String[]{video.videoId});
            db.getVideosBySection(video.courseId, video.sectionId);

        }
        if (!fetchOnline) {
            sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
        }
        notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Swaps this lecture's number with the one listed just after it in its section; the last
     * lecture keeps its place.
     */
    public void onMoveVideoDown(CourseVideoModel video, View view) {
        boolean turn = false;
        CourseVideoModel nxt = null;
        List<CourseVideoModel> vList = db.getVideosBySection(video.courseId, video.sectionId);

        // turn is set at the match, so the next pass takes the entry after it and stops. Here the
        // check is whether this id contains the listed id.
        for (int i = 0; i < vList.size(); i++) {
            if (turn == true) {
                nxt = vList.get(i);
                break;
            }
            if (video.videoId.contains(vList.get(i).videoId))
                turn = true;
        }

        SQLiteDatabase database = db.getReadableDatabase();

        if (nxt != null) {
            // Swap the video numbers of this video and the one after it
            ContentValues values = new ContentValues();
            // Same exchange as moving up: with this lecture at 3 and the next at 4, the next
            // becomes 3 and this one 4.
            values.put("video_no", video.videoNo);
            values.put("video_is_changes", "true");

            ContentValues values2 = new ContentValues();
            values2.put("video_no", nxt.videoNo);
            values2.put("video_is_changes", "true");

            database.update("table_course_video", values, "video_id = ?", new String[]{nxt.videoId});
            database.update("table_course_video", values2, "video_id = ?", new String[]{video.videoId});
            db.getVideosBySection(video.courseId, video.sectionId);

        }
        if (!fetchOnline) {
            sections = CourseSectionMapper.buildSections(video.courseId, context, null, false);
        }
        notifyDataSetChanged();
        dialog.dismiss();
    }

    /**
     * Deletes children before their directory, as File.delete cannot remove a directory that still
     * has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles()))
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Asks the server to delete the section, sending the auth headers. Local rows and files are
     * removed only when the reply's error flag is false.
     */
    public final void deleteSection(Section section) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://nutshell.live/channel/delete_section_data/?section_id=" + section.sectionId,
                response -> {


                    Log.e("response_course_data", "data:" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // An error reply does nothing and shows no message; only a reply that is
                        // not JSON shows the failure toast.
                        if (jsonObject.getBoolean("error") != true) {
                            try {
                                FancyToast.makeText(context, "Section Deleted Successfully!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                                String internalVideosPath = context.getExternalFilesDir("Media") + "/Uploads/Courses/" + section.courseId + "/" + section.sectionId;

                                // Rows are deleted before the rebuild so the rebuilt sections
                                // leave this one out.
                                db.deleteSectionVideos(section.sectionId);
                                if (!fetchOnline) {
                                    sections = CourseSectionMapper.buildSections(section.courseId, context, null, false);
                                }

                                deleteRecursive(new File(internalVideosPath));
                                notifyDataSetChanged();

                            } catch (Exception e) {
                                Log.e("error in 3", e.toString());
                                FancyToast.makeText(context, "Section Delete Failed!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();

                            }
                        }
                    } catch (JSONException e) {
                        FancyToast.makeText(context, "Section Delete Failed!", Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        Log.e("JsonExeptionCourseData", "corseData:" + e.toString());
                    }

                },
                error -> Log.e("VolleyErrorCourseData", "corseData:" + error.toString())) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Uses this adapter's context for the auth headers.
                return SessionHelper.getAuthHeaders(CourseContentAdapter.this.context);
            }
        };
        InANutshell channel = InANutshell.getInstance();
        channel.addToRequestQueueWithTag(stringRequest, "");
    }

    /**
     * False because group and child ids are plain positions, which change when lectures or
     * sections move.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * True so child rows can take clicks; whether a row plays is decided by the listener set in
     * getChildView.
     */
    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Rebuilds from the database when offline, then redraws; online only redraws the current
     * sections.
     */
    public void refresh() {
        if (!fetchOnline) {
            sections = CourseSectionMapper.buildSections(courseId, context, null, false);
        }
        notifyDataSetChanged();
    }

}
