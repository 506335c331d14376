/*
 * Handles the Create button of the banner upload dialog: it checks the title, then the picked
 * file, and starts the upload only when both are present. The upload runs as a Flowable on the io
 * scheduler. Progress values, errors and completion are delivered on the main thread to the
 * fragment's methods.
 */
package app.admin.ui;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Toast;

import app.dialog.bottom.BottomDialog;
import app.core.ApiClient;
import app.core.ChannelService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;

public class BannerUploadConfirmListener implements BottomDialog.ButtonListener {
    public final BannerUploadFragment fragment;
    public final EditText titleInput;

    public BannerUploadConfirmListener(BannerUploadFragment fragment, EditText titleInput) {
        this.fragment = fragment;
        this.titleInput = titleInput;
    }

    @Override public void onClick(BottomDialog dialog) {
        String message;

        // The title is checked first, so with an empty title and no file only the title message
        // appears.
        if (titleInput.getText().toString().isEmpty()) {
            message = "Please give title to banner";
            com.shashank.sony.fancytoastlib.FancyToast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.ERROR, false).show();
        } else if (fragment.selectedFile != null && fragment.selectedFile.exists()) {
            message = "Uploading Banner";
            com.shashank.sony.fancytoastlib.FancyToast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.ERROR, false).show();

            // Captured in locals, so picking another file while the upload runs does not change
            // what is sent.
            File newSelectedFile = fragment.selectedFile;
            String title = titleInput.getText().toString();

            final ProgressDialog progressDialog = new ProgressDialog(fragment.getActivity());
            progressDialog.show();

            ChannelService apiService = ApiClient.createService(fragment.getActivity());

            // LATEST keeps only the newest progress value when the main thread falls behind, which
            // suits a percentage display.
            Flowable<Object> observable = Flowable.create(e -> fragment.uploadBanner(apiService, title, newSelectedFile, e), BackpressureStrategy.LATEST);

            observable
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            progressPercentage -> BannerUploadFragment.updateProgress(progressDialog, (Double) progressPercentage),
                            throwable -> fragment.onUploadError(progressDialog, throwable),
                            () -> fragment.onUploadSuccess(progressDialog)
                    );

        } else {
            message = "Please select banner";
            com.shashank.sony.fancytoastlib.FancyToast.makeText(fragment.getActivity(), message, Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.ERROR, false).show();
        }
    }
}
