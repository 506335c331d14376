/*
 * Shows a course's sections and lectures in an expandable list and lets instructors add a local
 * section filled from a folder of videos. The groups come from CourseSectionMapper.buildSections
 * over the given SectionList and are rendered by CourseContentAdapter. An instructor picks a
 * folder, which pickVideoFolder keeps in selectedFolder, and then names the section in a bottom
 * sheet. createSection writes a row to table_section and starts CopyVideosTask, which copies the
 * folder's .mp4 and .srt files into app storage with copyFiles, records the copied videos in
 * AppDatabase with registerVideos, and refreshes the adapter.
 */
package app.course.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;

import app.channel.material.CourseContentAdapter;
import app.core.AppDatabase;
import app.course.model.CourseSectionMapper;
import app.course.model.CourseVideoModel;
import app.course.model.Section;
import app.course.model.SectionList;
import app.course.model.SectionWithLectures;
import app.dialog.bottom.BottomDialog;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Random;


public class CourseSectionsFragment extends Fragment {

    /**
     * getClass is called on a String literal, so the tag is always java.lang.String.
     */
    public static final String TAG = "activity".getClass().getName();
    public final SectionList sectionList;
    public final String courseId;
    public final boolean isInstructor;
    public final boolean allowView;
    public final boolean canEdit;
    public ExpandableListView listView;
    public CourseContentAdapter adapter;
    public String selectedFolder;
    public AppDatabase dbHelper;

    /**
     * The Boolean arguments are unboxed, so null for any of them throws.
     */
    public CourseSectionsFragment(SectionList sectionList, Boolean isInstructor, Boolean allowView, Boolean canEdit, String courseId) {
        this.sectionList = sectionList;
        this.isInstructor = isInstructor;
        this.allowView = allowView;
        this.canEdit = canEdit;
        this.courseId = courseId;
    }

    /**
     * Used when the system re-creates the fragment (process restore): an empty online section
     * list, nothing editable.
     */
    public CourseSectionsFragment() {
        this(new SectionList(), false, true, false, null);
    }

    /**
     * Records videos in AppDatabase for one section. For a directory, only its direct children
     * whose names contain ".mp4" are considered, and only those under five minutes are stored. A
     * single file is stored with no length limit. MediaPlayer.create returns null when it cannot
     * open a file; the resulting exception is caught and that file is skipped.
     */
    public static void registerVideos(File source, String courseId, String sectionId, Context context) {
        AppDatabase dbHelper = new AppDatabase(context);
        int parsedId = 1;
        if (source.isDirectory()) {
            String[] children = source.list();

            File childFile = null;
            File currentFile = null;
            // The loop is bounded by listFiles but indexes into list. A directory that cannot be
            // read makes requireNonNull throw here, outside the per-file try, so the whole call
            // fails.
            for (int i = 0; i < Objects.requireNonNull(source.listFiles()).length; ++i) {
                childFile = new File(source, Objects.requireNonNull(children)[i]);
                currentFile = childFile;

                if (childFile.getName().contains(".mp4")) {
                    try {
                        String filename = childFile.getName().replace(".mp4", "");
                        MediaPlayer player = MediaPlayer.create(context, Uri.parse(childFile.getAbsolutePath()));
                        String duration = String.valueOf(player.getDuration());
                        player.release();
                        String size = String.valueOf(childFile.length());
                        // Queried again for every file, so each insert is seen by the next one and
                        // the numbers keep rising.
                        List<CourseVideoModel> videos = dbHelper.getVideosBySection(courseId, sectionId);

                        // Numbering continues from the last stored videoNo. With no rows, id_no is
                        // 1 and the stored number is "2"; after "4" the next is "5". A non-numeric
                        // videoNo throws, and that file is skipped.
                        int id_no = videos.isEmpty() ? parsedId
                                : Integer.parseInt(videos.get(videos.size() - 1).videoNo);
                        // Only videos shorter than five minutes are registered
                        if (Integer.parseInt(duration) < 5 * 60 * 1000) {
                            CourseVideoModel videoModel = new CourseVideoModel(null,
                                    currentFile.getAbsolutePath(),
                                    null,
                                    filename,
                                    duration,
                                    size,
                                    null,
                                    String.valueOf(id_no + 1),
                                    sectionId,
                                    courseId,
                                    "False");
                            dbHelper.insertCourseVideo(videoModel, "false");
                            Log.e("VideoAdded:", videoModel.videoTitle);
                        }

                    } catch (Exception ex) {
                        Log.e("VideoNotAdded:", ex.toString());
                    }
                }

            }

        } else {
            // A single file gets the same numbering but no duration check.
            if (source.getName().contains(".mp4")) {
                try {
                    String filename = source.getName().replace(".mp4", "");
                    MediaPlayer player = MediaPlayer.create(context, Uri.parse(source.getAbsolutePath()));
                    String duration = String.valueOf(player.getDuration());
                    player.release();
                    String size = String.valueOf(source.length());


                    List<CourseVideoModel> videos = dbHelper.getVideosBySection(courseId, sectionId);

                    int id_no = videos.isEmpty() ? parsedId
                            : Integer.parseInt(videos.get(videos.size() - 1).videoNo);
                    {
                        CourseVideoModel videoModel = new CourseVideoModel(null,
                                source.getAbsolutePath(),
                                null,
                                filename,
                                duration,
                                size,
                                null,
                                String.valueOf(id_no + 1),
                                sectionId,
                                courseId,
                                "False");
                        dbHelper.insertCourseVideo(videoModel, "false");

                        Log.e("VideoAdded:", videoModel.videoTitle);
                    }
                } catch (Exception ex) {
                    Log.e("VideoNotAdded:", ex.toString());
                }
            }
        }


    }

    /**
     * Mirrors the source tree under destination, copying only files whose names contain ".mp4" or
     * ".srt"; other files are skipped, but their folders are still created. mkdir makes a single
     * level, so the destination's parent must already exist, which the mkdirs in createSection
     * provides for the top folder.
     */
    public static void copyFiles(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists())
                destination.mkdir();

            String[] children = source.list();

            for (int i = 0; i < Objects.requireNonNull(source.listFiles()).length; ++i)
                copyFiles(new File(source, Objects.requireNonNull(children)[i]), new File(destination, children[i]));
        } else {
            if (source.getName().contains(".mp4") || source.getName().contains(".srt")) {
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(destination);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and each write covers only the part of the
                // 1024-byte buffer that was filled.
                while ((len = in.read(buf)) > 0)
                    out.write(buf, 0, len);
                in.close();
                out.close();
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is set in onViewCreated, which runs before onResume, so it is not null here.
        adapter.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NestedScrollView scrollView = view.findViewById(R.id.scrollView);

        final Button fabVideoUpload = view.findViewById(R.id.fab_upload_videos_to_section);
        // The button stays hidden until the instructor check below shows it.
        fabVideoUpload.setVisibility(View.GONE);
        dbHelper = new AppDatabase(getActivity());

        listView = view.findViewById(R.id.expandableListView);
        SparseArray<SectionWithLectures> groups = CourseSectionMapper.buildSections(courseId, getActivity(), sectionList, allowView);

        adapter = new CourseContentAdapter(requireActivity(), groups, isInstructor, allowView, canEdit, courseId);
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(groupPosition -> Log.d(TAG, "Group Expanded"));
        listView.setOnGroupCollapseListener(groupPosition -> Log.d(TAG, "Group Collapsed"));

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and given to every create dialog, so the typed name survives between
        // openings.
        View mView = layoutInflaterAndroid.inflate(R.layout.add_section_view, null);
        LinearLayout btnPlayer = mView.findViewById(R.id.textInputLayoutUploadVideo);
        btnPlayer.setOnClickListener(this::pickVideoFolder);
        EditText etxtVideoPath = mView.findViewById(R.id.edt_sections_video_name);


        if (isInstructor) {
            fabVideoUpload.setVisibility(View.VISIBLE);
            fabVideoUpload.setOnClickListener(v -> showCreateSectionDialog(mView, etxtVideoPath, v));
        } else {
            fabVideoUpload.setOnClickListener(v -> Toast.makeText(getContext(), "You discovered Instructor only feature!", FancyToast.WARNING).show());
        }
    }


    public void pickVideoFolder(View v) {
        ChooserDialog dialog = new ChooserDialog(getActivity());


        // Limits the chooser to folders and leaves hidden entries out; the chosen path is what
        // createSection later copies from.
        dialog.withFilter(true, false);


        // Browsing starts in the shared Movies directory.
        dialog.withStartFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
        dialog.withChosenListener((dir, files) -> {
            // Only the path is kept, so the chooser can be opened again to change it before CREATE
            // is pressed.
            selectedFolder = dir;
            FancyToast.makeText(getActivity(), "Folder:" + dir, Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
        });
        dialog.withOnCancelListener((dialogInterface) -> {
            Log.d("CANCEL", "CANCEL");
            dialogInterface.cancel();
        });
        dialog.build();
        dialog.show();
    }

    public void showCreateSectionDialog(View mView, EditText etxtVideoPath, View v) {
        BottomDialog.Builder builder = new BottomDialog.Builder(getActivity());
        builder.setTitle("Create New Section");
        // There is no validation step before createSection, so an empty name or a missing folder
        // still reaches it.
        builder.setAutoDismiss(true);
        builder.setCustomView(mView);
        builder.setPaddings(0, 0, 0, 0);
        builder.setOkText("CREATE")
                .setOkListener(okDialog -> createSection(etxtVideoPath, okDialog))
                .setCancelText("Exit")
                .setCancelListener(cancelDialog -> {
                })
                .create();
    }

    /**
     * The section number follows the last section returned for the course: "3" gives "4", and with
     * none the base "1" gives "2". The new section also gets a random id, and its videos are
     * copied in the background.
     */
    public void createSection(EditText etxtVideoPath, BottomDialog dialog) {
        String textInputVideoName = etxtVideoPath.getText().toString();
        String srcDir = selectedFolder;

        List<Section> sections = dbHelper.getSectionsByCourse(courseId);
        String sectionNo;
        if (!sections.isEmpty()) {

            sectionNo = sections.get(sections.size() - 1).sectionNo;
        } else {
            sectionNo = "1";
        }
        StringBuilder stringBuilder = null;
        // Builds an 18-character id from 26 letters and 10 digits. nextFloat stays below 1, so the
        // index runs from 0 to 35 and stays in range. The body runs once, because the builder is
        // assigned before the test.
        do {
            stringBuilder = new StringBuilder();
            Random random = new Random();
            while (stringBuilder.length() < 18) { // length of the random string.
                int index = (int) (random.nextFloat() * "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".length());
                stringBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(index));
            }
        } while (stringBuilder == null);

        String section_id = stringBuilder.toString();
        String section_name = textInputVideoName;
        String section_no = String.valueOf(Integer.parseInt(sectionNo) + 1);

        String section_course = courseId;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("section_id", section_id);
        values.put("section_name", section_name);
        values.put("section_no", section_no);
        values.put("course_id", section_course);
        values.put("section_is_changes", "true");

        // Insert the new row, returning the primary key value of the new row
        try {
            db.insert("table_section", null, values);
        } catch (Exception e) {

        }

        db.close();
        // Refreshes before the copy so the new section shows at once; the task refreshes again
        // when its videos are in.
        adapter.refresh();

        // Files go under the app's external Media folder at Uploads/Courses/<course>/<section id>.
        // mkdirs creates every level, so the single-level mkdir in copyFiles never has to create
        // parents.
        String destDir = requireActivity().getExternalFilesDir("Media") + "/Uploads/Courses/" + courseId + "/" + section_id;

        if (!new File(destDir).exists()) {
            new File(destDir).mkdirs();
        }
        try {
            // The parameters are, in order, the source folder, target folder, section id and
            // course id. With no folder picked, srcDir is null, new File throws inside
            // doInBackground, and the error is shown once the task ends.
            new CopyVideosTask().execute(new String[]{srcDir, destDir, section_id, section_course});
        } catch (Exception ex) {
            Log.e("Error Copy", ex.toString());
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class CopyVideosTask extends AsyncTask<String, String, String> {
        public ProgressDialog progressDialog;
        public String errorMessage;
        @Override
        public String doInBackground(String... params) {
            publishProgress("Sleeping...");
            try {
                String srcDir = params[0];
                String destDir = params[1];

                CourseSectionsFragment.copyFiles(new File(srcDir), new File(destDir));
                // Runs on the background thread with the activity as context. Only files copied
                // directly into destDir are registered, since registerVideos does not descend into
                // subfolders.
                registerVideos(new File(destDir), courseId, params[2], getActivity());

            } catch (Exception e) {
                e.printStackTrace();
                // Keeps the exception text, which becomes the task's result.
                errorMessage = e.toString();
            }
            // The result is null on success, otherwise the exception; onPostExecute shows it.
            return errorMessage;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread, so the dialog and adapter can be touched here.
            progressDialog.dismiss();
            adapter.refresh();
            if (result != null) {
                FancyToast.makeText(getActivity(), "Videos not added: " + result, Toast.LENGTH_LONG, FancyToast.ERROR, false).show();
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "Creating Section", "Please Wait");
            progressDialog.setCancelable(false);
        }

        @Override
        public void onProgressUpdate(String... text) {
        }
    }
}
