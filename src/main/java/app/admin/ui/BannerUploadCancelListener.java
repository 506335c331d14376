/*
 * Closes the banner upload dialog on cancel, a step the builder's autoDismiss setting of false
 * leaves to this listener.
 */
package app.admin.ui;

import app.dialog.bottom.BottomDialog;

public class BannerUploadCancelListener implements BottomDialog.ButtonListener {

    public BannerUploadCancelListener(BannerUploadFragment bannerUploadFragment) {
    }

    @Override
    public void onClick(BottomDialog dialog) {
        dialog.dismiss();
    }
}
