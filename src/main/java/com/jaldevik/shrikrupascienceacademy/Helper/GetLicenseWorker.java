/*
 * Requests a license from the backend and stores it locally together with a hash derived from an
 * image's metadata. doWork queues a Volley request and returns success at once. When the reply's
 * error field equals "false", a LicenseCheckTask downloads the image, joins the text of all its
 * metadata tags, appends a fixed string and hashes the result with SHA-1. The task then replaces
 * the stored image rows with the license and that hash. If the request fails instead,
 * onLicenseError clears the stored rows when getExpiredImageData returns any.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.AppDatabase;
import app.core.LicenseRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import com.drew.imaging.ImageMetadataReader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import org.json.JSONObject;

public class GetLicenseWorker extends Worker {

    public final Context context;

    public GetLicenseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @SuppressLint("StaticFieldLeak")
    public class LicenseCheckTask extends AsyncTask {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] licenses = (String[]) params;
            try {
                String lic_data = licenses[0];
                URL url = new URL("https://storage.example/lock.png");
                InputStream imageStream = url.openStream();
                // Reads all metadata directories from the streamed image; tag text is appended in
                // directory and tag order, so the hash depends on that order.
                Metadata extractor = ImageMetadataReader.readMetadata(new BufferedInputStream(imageStream));
                StringBuilder exif = new StringBuilder();
                for (com.drew.metadata.Directory dir: extractor.getDirectories()) {
                    for(Tag tag : dir.getTags()) {
                        exif.append(tag.toString());
                    }
                }
                String tmp = exif + "YOUR_LICENSE_SECRET";
                String str = sha1Hex(tmp);

                AppDatabase data = new AppDatabase(getApplicationContext());
                Log.e("ExcptionLicenedata", "license data received");
                // Clearing first leaves this insert as the stored license.
                data.deleteAllImages();
                data.insertImage(lic_data, str, "status");


            } catch (Exception e) {
                // A failure before the delete, whether network or parsing, leaves earlier rows in
                // place.
                Log.e("ExcptionLicense", e.toString());
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            String myBackgroundColor = (String) result;

        }

    }

    // Lower-case hex of the SHA-1 digest of the input
    private String sha1Hex(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        byte[] result = mDigest.digest(input.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder sb = new StringBuilder();
        // Each digest byte gives two characters, high nibble then low: 0x3F gives "3f", so the
        // 20-byte SHA-1 digest gives 40 characters.
        for (byte b : result) {
            int val = (b >>> 4) & 0x0f;
            int dupes = 0;
            while (true) {
                if ( val > 9 ) sb.append((char)('a' + val - 10));
                else sb.append((char)('0' + val));
                val = b & 0x0f;
                // dupes is 0 on the first pass and 1 on the second, so the loop stops after two
                // digits.
                if (!(dupes++ < 1)) break;
            }
        }
        return sb.toString();
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppDatabase data = new AppDatabase(getApplicationContext());


        // Method 0 is Volley's GET; the reply is parsed as JSON, and any parse error or missing
        // field is ignored by the empty catch.
        LicenseRequest orderHistoryRequest = new LicenseRequest(this, 0, "https://backend.example/channel/get_license/", (Response.Listener<String>) response -> {
            Log.e("response_license_data", "data:" + response);
            try{
                JSONObject jsonObject = new JSONObject(response);
                Object error = jsonObject.get("error");
                // Only a string value "false" passes; a JSON boolean false is a Boolean object and
                // does not equal the string.
                if(error.equals("false")){
                    LicenseCheckTask licenseCheckTask = new LicenseCheckTask();
                    licenseCheckTask.execute(new String[]{jsonObject.get("license").toString()});
                }
            }catch (Exception e){
            }

        }, this::onLicenseError);
        InANutshell.getInstance().addToRequestQueueWithTag(orderHistoryRequest, "");


        // Success is returned before the request finishes; the outcome is handled only in the
        // callbacks.
        return new ListenableWorker.Result.Success();
    }
    /**
     * Volley calls this when the request fails; stored rows are deleted only when
     * getExpiredImageData returns a non-empty result.
     */
    public void onLicenseError(VolleyError error) {
        AppDatabase data = new AppDatabase(getApplicationContext());
        if(!data.getExpiredImageData().isEmpty()){
            data.deleteAllImages();
        }
        Log.e("VolleyErrorCourseData", "corseData:" + error.toString());

    }
}
