/*
 * Lists the banners of the shared ModuleData and lets the admin upload a new banner image with a
 * title. The floating button opens a bottom dialog built on the reused dialogView. Tapping its
 * file field runs pickBannerFile, which copies the chosen image into app storage and records the
 * copy in selectedFile. The dialog's confirm listener validates the title and file, then runs
 * uploadBanner on a background scheduler. uploadBanner streams upload fractions to updateProgress
 * and ends in onUploadSuccess or onUploadError on the main thread.
 */
package app.admin.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Helper.FileUploadService;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapters.BannerAdapter;
import app.core.ChannelService;
import app.core.ProgressRequestBody;
import app.course.model.BannerData;
import app.dialog.bottom.BottomDialog;
import app.model.ModuleData;
import app.session.BaseActivity;

import io.reactivex.FlowableEmitter;

import java.io.File;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Lists model.banners and uploads a new banner image with a title. selectedFile is the local
 * copy chosen for upload, and uploadCall holds the last upload's result.
 */
public class BannerUploadFragment extends Fragment {

    /**
     * Set by pickBannerFile to the copy's path even if the copy then fails, which is why the
     * confirm listener also checks that the file exists.
     */
    public File selectedFile;
    /**
     * Written by uploadBanner on the background thread with the server's reply body.
     */
    public ResponseBody uploadCall;
    /**
     * Inflated once per onCreateView and reused by every dialog the floating button opens, so the
     * title field and file label are the same instances each time.
     */
    public View dialogView;

    public final ModuleData model;

    public BannerUploadFragment(ModuleData model) {
        this.model = model;
    }

    /** The system recreates the fragment by this constructor (after a process restore): an empty dashboard. */
    public BannerUploadFragment() {
        this(new ModuleData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_courses_channel, container, false);

        FloatingActionButton fab_create_course = view.findViewById(R.id.fab_create_course);
        View course_in_Q_text = view.findViewById(R.id.course_in_q_text);
        view.findViewById(R.id.courses_uploaded).setVisibility(View.GONE);
        course_in_Q_text.setVisibility(View.GONE);

        dialogView = inflater.inflate(R.layout.edt_section_view, null);
        fab_create_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextInputLayout textInputLayout = dialogView.findViewById(R.id.textInputLayoutUploadVideo);
                TextView uploadVideoBtnTxt = dialogView.findViewById(R.id.txt_choosen_video_name);
                uploadVideoBtnTxt.setText("Choose Banner File");

                // Tapping the file field, rather than a separate button, opens the image chooser.
                textInputLayout.setOnClickListener(view -> {
                    pickBannerFile(view);
                });
                dialogView.findViewById(R.id.move_up).setVisibility(View.GONE);
                dialogView.findViewById(R.id.move_down).setVisibility(View.GONE);
                dialogView.findViewById(R.id.delete).setVisibility(View.GONE);

                final EditText videoTitle = dialogView.findViewById(R.id.edt_video_name);
                videoTitle.setHint("Banner Title");
                Button save_info = dialogView.findViewById(R.id.save_button);
                save_info.setVisibility(View.GONE);

                BottomDialog.Builder builder = new BottomDialog.Builder(getActivity());
                builder.title = "Upload New Banner";
                builder.cancelText = "Cancel";
                builder.cancelListener = new BannerUploadCancelListener(BannerUploadFragment.this);
                builder.okText = "Create";
                builder.okListener = new BannerUploadConfirmListener(BannerUploadFragment.this, videoTitle);
                // autoDismiss is false, so closing is left to the listeners: the cancel listener
                // dismisses explicitly and the confirm listener does not.
                builder.autoDismiss = false;
                builder.setCustomView(dialogView);
                builder.show();
            }
        });

        // This local named model shadows the ModuleData field, so model below means the banner
        // list passed to the adapter.
        ArrayList<BannerData> model = this.model.banners;

        RecyclerView recyclerView = view.findViewById(R.id.recycerview_course_uploaded);
        recyclerView.setNestedScrollingEnabled(false);
        BannerAdapter adapter = new BannerAdapter(getActivity(), model);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        return view;

    }

    public void pickBannerFile(View view) {
        com.obsez.android.lib.filechooser.ChooserDialog fileDialog = new com.obsez.android.lib.filechooser.ChooserDialog(getActivity());
        // Only files ending in jpg, jpeg or png are offered, starting from the external storage
        // root.
        fileDialog.withFilter(false, false, "jpg", "jpeg", "png");
        fileDialog.withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Copies the chosen image into the app's banner upload folder
        fileDialog.withChosenListener((path, file) -> {
            try {
                // For a chosen file photo.png, the copy goes to Media/Uploads/Banner/photo.png
                // under the app's external files folder; File collapses the doubled slash from the
                // concatenation.
                String filePathForMedia = getActivity().getExternalFilesDir("Media") + "/Uploads/Banner/";
                selectedFile = new File(filePathForMedia + "/" + file.getName());

                File dir = new File(filePathForMedia);
                if (!dir.exists())
                    dir.mkdirs();

                BaseActivity.copyFile(file, selectedFile);

            } catch (Exception e) {
                // The failure is only logged, so the user sees no message and selectedFile may
                // point at a missing file.
                Log.e("addNewVerror", e.toString());
            }
        });
        fileDialog.withOnCancelListener(dialog -> {
            Log.d("CANCEL", "CANCEL");
            dialog.cancel();
        });
        fileDialog.build();

        fileDialog.show();

    }

    /**
     * Runs on the io scheduler inside Flowable.create, so blocking here is expected. RxJava passes
     * any exception thrown here, including one from blockingGet, to the subscriber's error
     * handler, onUploadError.
     */
    public void uploadBanner(ChannelService apiService, final String title, final File media, final FlowableEmitter emitter) {

        RequestBody titleBody = RequestBody.create(okhttp3.MediaType.parse("text/plain"), title);

        String mediaPath = media.getAbsolutePath();
        okhttp3.MultipartBody.Part body = null;
        // When the file is missing, body stays null and createBanner is still called with only the
        // title.
        if (mediaPath != null && new File(mediaPath).exists()) {
            File file = new File(mediaPath);
            String fileName = file.getName();
            RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse(FileUploadService.MediaType.IMAGE.mimeType), file);

            // Wrapping the body sends the byte counts written during the request to the emitter as
            // fractions, through UploadProgressListener.
            ProgressRequestBody fileBody = new ProgressRequestBody(requestBody, new UploadProgressListener(BannerUploadFragment.this, emitter));
            body = okhttp3.MultipartBody.Part.createFormData("banner_file", fileName, fileBody);
        }

        // blockingGet waits for the server's reply before onComplete, so success is reported only
        // after the request has finished.
        uploadCall = apiService.createBanner(titleBody, body).blockingGet();
        emitter.onComplete();
    }

    public static void updateProgress(ProgressDialog progressDialog, Double newProgress) {
        // For example, a fraction of 0.256 gives 25.6, which the int cast truncates to 25, showing
        // Uploading 25%.
        progressDialog.setMessage(new StringBuilder("Uploading ").append((int) (newProgress * 100)).append("%").toString());
    }

    public void onUploadError(ProgressDialog progressDialog, Throwable throwable) {
        progressDialog.hide();
        Log.e("message", throwable.toString());
        com.shashank.sony.fancytoastlib.FancyToast.makeText(getActivity(), "Banner uploading Failed", Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.ERROR, false).show();
    }

    /**
     * Only hides the progress dialog; the banner list is not refreshed here, so the toast says
     * changes appear later.
     */
    public void onUploadSuccess(ProgressDialog progressDialog) {
        //Hide the Dialog
        progressDialog.hide();
        //toast success
        com.shashank.sony.fancytoastlib.FancyToast.makeText(getActivity(), "Banner uploaded successfully, Changes will reflect soon!", Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();
    }
}
