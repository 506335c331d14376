/*
 * Binds a course's sections and their material items to an expandable list, with one group per
 * section and one child row per item. In editable mode each section header opens a bottom sheet
 * whose upload field leads to a file picker. The picked file is copied into app storage and sent
 * as a multipart upload on an I/O thread, with progress shown in a dialog, and the reply's
 * material id is used to append a new row. Child rows can delete an item through a backend call,
 * and in clickable mode tapping a row asks the backend where the material is and opens it in
 * another app.
 */
package app.channel.material;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Helper.FileUploadService;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.textfield.TextInputLayout;

import com.android.volley.toolbox.Volley;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import app.session.SessionHelper;
import app.session.BaseActivity;
import app.dialog.bottom.BottomDialog;
import app.core.ApiClient;
import app.core.AppDatabase;
import app.core.ChannelService;
import app.core.ProgressRequestBody;
import app.course.model.CourseVideoModel;
import app.course.model.Section;
import app.course.model.SectionWithLectures;
import com.obsez.android.lib.filechooser.ChooserDialog;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialAdapter extends BaseExpandableListAdapter {
    public final Context context;
    /**
     * Looked up with get(groupPosition), so the keys must run 0 to n-1 without gaps; a missing key
     * returns null and the count and bind methods would then fail.
     */
    public final SparseArray<SectionWithLectures> sections;
    public final boolean editable;
    public final boolean clickable;
    /**
     * Inflated once and reused by every section dialog, so each call to showSectionEditDialog
     * resets its text and listeners for the section being edited.
     */
    public final View sectionView;
    /**
     * Calls getClass on a String literal, so the value is always "java.lang.String".
     */
    public final String tag = "activity".getClass().getName();
    public final AppDatabase repository;
    /**
     * Set by uploadFile on the I/O thread and read in the completion callback of
     * uploadAndAddMaterial; every upload writes this one field.
     */
    public ResponseBody uploadCall;
    public LinearLayout contentLayout;
    /**
     * These views are reassigned on every getChildView call, so after binding they point at the
     * row bound last, not at any fixed row.
     */
    public Button optionButton, downloadButton;

    public MaterialAdapter(Context context, SparseArray<SectionWithLectures> sections, boolean editable, boolean clickable) {
        this.context = context;
        this.sections = sections;
        this.editable = editable;
        this.clickable = clickable;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View videoView = inflater.inflate(R.layout.edit_video_view,null);
        sectionView = inflater.inflate(R.layout.edt_section_view,null);
        repository = new AppDatabase(context);
    }

    @Override
    public boolean hasStableIds() {
        // Ids below are plain positions, which shift when a row is removed, so they cannot be
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).lessons.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).lessons.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CourseVideoModel video = sections.get(groupPosition).lessons.get(childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.content_detail_card_2, parent, false);
        }
        TextView titleTxt = convertView.findViewById(R.id.txt_video_name);
        TextView timeTxt = convertView.findViewById(R.id.txt_time);
        contentLayout = convertView.findViewById(R.id.content_detail_ll);
        downloadButton = convertView.findViewById(R.id.download_button);
        optionButton = convertView.findViewById(R.id.option_button);

        titleTxt.setText(video.title);
        try {
            // Shows the first ten characters of the duration; if it is null or shorter than ten
            // characters, the exception is swallowed and the time text is left unchanged.
            timeTxt.setText(video.duration.substring(0, 10));
        } catch (Exception e) {
            //do nothing
        }


        boolean queued = false;
        if (editable) {
            Log.e(tag, "Course ID 000222 -> " + video.courseId);
            optionButton.setVisibility(View.GONE);
            // Requires at least one stored row for the course, because get(0) is read without a
            // size check.
            ArrayList<CourseData> items = (ArrayList<CourseData>) repository.getCourseById(video.courseId);
            String flag = items.get(0).KEY_COURSE_IS_IN_QUE;
            // A flag containing "true" marks the course as queued, which hides the delete control
            // for every row of that course.
            if (flag.contains("true")) {
                downloadButton.setVisibility(View.GONE);
                queued = true;
            }
        } else {
            optionButton.setVisibility(View.GONE);
        }
        // The download button is used as a delete button in this list, so it always gets the
        // delete icon.
        downloadButton.setBackgroundResource(R.drawable.icon_delete);
        if (editable && !queued) {
            downloadButton.setVisibility(View.VISIBLE);
            // The row is removed from the list as soon as the request is queued, without waiting
            // for the server reply; childPosition is the position captured when this row was
            // bound.
            downloadButton.setOnClickListener(v -> {
                deleteMaterial(video.id);
                sections.get(groupPosition).lessons.remove(childPosition);
                notifyDataSetChanged();
            });
        } else {
            downloadButton.setVisibility(View.GONE);
        }

        // Rows open their material only when the adapter was built as clickable.
        if (clickable)
            contentLayout.setOnClickListener(v -> {
                openMaterial(video);
            });
        return convertView;

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final SectionWithLectures sectionWithLectures = (SectionWithLectures) getGroup(groupPosition);
        final Section header = sectionWithLectures.header;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group2, parent, false);
        }
        TextView headingTxt = convertView.findViewById(R.id.listTitle);
        Button typeButtons = convertView
                .findViewById(R.id.option_button_sec);
        // Only editable lists show the per-section option button that leads to the upload flow.
        if (editable) {
            typeButtons.setVisibility(View.VISIBLE);
            typeButtons.setOnClickListener(view -> {

                showSectionEditDialog(header, sectionWithLectures, view);
            });
        } else {
            typeButtons.setVisibility(View.GONE);
        }
        headingTxt.setTypeface(null, Typeface.BOLD);
        headingTxt.setText(header.name);
        return convertView;
    }

    /**
     * Configures the shared sectionView for one section. The move, delete and save controls are
     * hidden, so the only action left is choosing a file to upload. The section name is filled
     * into the edit field.
     */
    public void showSectionEditDialog(Section section, SectionWithLectures sectionWithLectures, View parent) {
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.title = "Edit Section Details";
        builder.autoDismiss = true;
        builder.setCustomView(sectionView);
        BottomDialog bottomSheetDialog = builder.create();


        TextInputLayout textInputLayoutUploadVideo = sectionView.findViewById(R.id.textInputLayoutUploadVideo);
        TextView chosenMaterialFile = sectionView.findViewById(R.id.txt_choosen_video_name);
        chosenMaterialFile.setText("Choose Material File");
        textInputLayoutUploadVideo.setOnClickListener(v -> {
            openFilePicker(section, sectionWithLectures, bottomSheetDialog, v);
        });

        TextInputLayout moveUp = sectionView.findViewById(R.id.move_up);
        moveUp.setVisibility(View.GONE);
        TextInputLayout moveDown = sectionView.findViewById(R.id.move_down);
        moveDown.setVisibility(View.GONE);
        TextInputLayout delete = sectionView.findViewById(R.id.delete);
        delete.setVisibility(View.GONE);
        Log.e(tag, "Course ID 000222 -> " + section.courseId);
        // Needs a stored course row, as in getChildView, since get(0) is read directly.
        ArrayList<CourseData> items = (ArrayList<CourseData>) repository.getCourseById(section.courseId);
        String flag = items.get(0).KEY_COURSE_IS_IN_QUE;
        if (!flag.contains("true"))
            delete.setVisibility(View.GONE);

        EditText editSectionName = sectionView.findViewById(R.id.edt_video_name);
        editSectionName.setText(section.name);

        Button saveButton = sectionView.findViewById(R.id.save_button);
        saveButton.setVisibility(View.GONE);
    }

    /**
     * The picker lists only the extensions below and starts at the external storage root. The
     * bottom sheet is dismissed as soon as the picker is shown.
     */
    public void openFilePicker(Section section, SectionWithLectures sectionWithLectures, BottomDialog bottomSheetDialog, View v) {
        ChooserDialog dialog;
        dialog = new ChooserDialog(context);
        dialog.withFilter(false, false, "pdf", "jpg", "jpeg", "png", "docx", "zip", "rar", "apk", "txt", "ppt", "xls", "doc", "pptx", "htm", "html");

        dialog.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath());

        dialog.withChosenListener((dir, file) ->
        {
            try {
                // The chosen file is copied into app-specific external storage under the course
                // and section ids before upload, and missing folders are created first; any
                // exception here is logged and no upload starts.
                String path = context.getExternalFilesDir("Media") + section.courseId + "/" + section.id + "//Nutshell/Material/";
                File outputFile = new File(path + "/" + file.getName());
                if (!new File(path).exists()) {
                    new File(path).mkdirs();
                }
                BaseActivity.copyFile(file, outputFile);

                Log.e(tag, "Section data" + " KEY_SECTION_ID " + section.id);
                // The upload reads the copy, not the file the user picked.
                uploadAndAddMaterial(outputFile, section.courseId, section.id, sectionWithLectures);
            } catch (Exception e) {
                Log.e("addNewVerror", e.toString());
            }
        });

        dialog.withOnCancelListener(dialog1 ->
        {
            Log.d("CANCEL", "CANCEL");
            dialog1.cancel();
        });
        dialog.build();
        dialog.show();
        bottomSheetDialog.dismiss();
    }

    /**
     * Shows a progress dialog, runs uploadFile on an I/O thread and handles its events on the main
     * thread. LATEST keeps only the newest progress value when the UI falls behind; a fraction of
     * 0.425 shows as "Uploading 42%". Any throwable in uploadFile, including a failed blockingGet,
     * reaches the error handler, which only hides the dialog.
     */
    public final void uploadAndAddMaterial(File file, String courseId, String sectionId, SectionWithLectures sectionWithLectures) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.show();

        String name = file.getName();
        String size = String.valueOf(file.length());
        ChannelService service = ApiClient.createService(context);

        Flowable.<Double>create(emitter -> {
            uploadFile(service, name, sectionId, courseId, size, file, emitter);
        }, io.reactivex.BackpressureStrategy.LATEST)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        progress -> pd.setMessage("Uploading " + ((int) (progress * 100)) + "%"),
                        error -> pd.hide(),
                        () -> {
                            // A local row is added only in the completion callback, so after an
                            // error the list is unchanged. The row is built from the local name
                            // and size, and the id the upload reply gives the material.
                            pd.hide();
                            String materialId = null;
                            try {
                                // Reading the reply body consumes it. If it is missing or has no
                                // material_id, the exception is printed and the row is still added
                                // with a null id.
                                materialId = new JSONObject(uploadCall.string()).getString("material_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sectionWithLectures.lessons.add(new CourseVideoModel(materialId, null, null, name, null, size, null, null, sectionId, courseId, "false", "False"));
                            notifyDataSetChanged();
                        }
                );

    }

    /**
     * Wraps each field as a text/plain part. The file part is built only when the file exists, and
     * it is wrapped so that byte counts reach the emitter through UploadProgressListener. The call
     * blocks until the server replies.
     */
    public void uploadFile(ChannelService service, String name, String sectionId, String courseId, String size, File file, FlowableEmitter emitter) {
        RequestBody nameBody = toTextBody(name);
        RequestBody sectionIDBody = toTextBody(sectionId);
        RequestBody courseIDBody = toTextBody(courseId);
        RequestBody sizeBody = toTextBody(size);

        MultipartBody.Part videoMultipartBody = null;

        String path = file.getAbsolutePath();
        if (path != null && new File(path).exists()) {
            File articleFile = new File(path);
            String fileName = articleFile.getName();
            RequestBody body = RequestBody.create(MediaType.parse(FileUploadService.MediaType.FILE.mimeType),
                    articleFile);
            // upload progress is reported to the emitter
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(body, new UploadProgressListener(this, emitter));
            videoMultipartBody = MultipartBody.Part.createFormData("material_file", fileName, progressRequestBody);
        }
        // uploadCall must be stored before onComplete, because the completion callback reads it to
        // get the new material id.
        uploadCall = service.uploadCourseMaterial(nameBody, sectionIDBody, courseIDBody, sizeBody, videoMultipartBody).blockingGet();
        emitter.onComplete();
    }

    public final RequestBody toTextBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public final void deleteMaterial(String material_Id) {
        // Sends material_id as a form POST through Volley. A success toast appears only when the
        // reply's error field equals "false"; other values give no message, and bad JSON or a
        // network error shows a generic toast.
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/channel/delete_material/", response -> {
            try {
                JSONObject jsonobject = new JSONObject(response);
                String error = jsonobject.getString("error");

                if ((error.equals("false"))) {

                    FancyToast.makeText(context, "Material Deleted Successfully", FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                Log.e(tag, "" + e.getLocalizedMessage());
            }
        }, error -> {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            Log.e(tag, "" + error.getLocalizedMessage());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                // Sends the session token as Authorization and a JWT built from the context in the
                // User-agent header; only the header names are logged.
                headers.put("Authorization", "Token " + SessionHelper.authState.token);
                headers.put("User-agent", SessionHelper.createJwt(context));
                Log.d(tag, "Headers " + headers.keySet());
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                ///it is sending all params and also listing them.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("material_id", material_Id);

                Log.d(tag, "fetchVideosDetails params -" + params.toString());
                return params;
            }
        };
        // Creates a new request queue for each delete, while openMaterial uses the shared queue
        // from InANutshell.
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * Posts the material id and session token, and when the reply's error field contains "false"
     * it opens the returned address with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is needed when the
     * context is not an Activity. If no app can handle the type, a toast is shown instead of a
     * crash.
     */
    public final void openMaterial(CourseVideoModel video) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://backend.example/channel/load_material/", response -> {
            try {
                Log.e("response", response);
                JSONObject jsonobject = new JSONObject(response);
                String error = jsonobject.getString("error");

                if ((error.contains("false"))) {
                    String videoUrl_new = jsonobject.getString("path ");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(videoUrl_new));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                Log.e(tag, "" + e.getLocalizedMessage());
            }
        }, error -> {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            Log.e(tag, "" + error.getLocalizedMessage());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionHelper.getAuthHeaders(context);
            }

            @Override
            public Map<String, String> getParams() {
                ///it is sending all params and also listing them.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("material_id", video.id);
                params.put("token", SessionHelper.authState.token);
                Log.d(tag, "fetchVideosDetails params -" + params.keySet());
                return params;
            }
        };
        InANutshell.getInstance().addToRequestQueue(request);
    }
}
