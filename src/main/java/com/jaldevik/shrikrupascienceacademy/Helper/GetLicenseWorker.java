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

import e.z.t;

import f.c.b.p_2;
import f.c.b.u;
import f.e.c.e_2;
import f.e.c.h_2;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import org.json.JSONObject;

public class GetLicenseWorker extends Worker {

    public GetLicenseWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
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
                e_2 extractor = t.X0(new BufferedInputStream(imageStream));
                StringBuilder exif = new StringBuilder();
                for (f.e.c.b dir: extractor.a) {
                    for(h_2 tag : Collections.unmodifiableCollection(dir.b_3)) {
                        exif.append(tag.toString());
                    }
                }
                String tmp = exif + "YOUR_LICENSE_SECRET";
                String str = sha1Hex(tmp);

                AppDatabase data = new AppDatabase(getApplicationContext());
                Log.e("ExcptionLicenedata", "license data received");
                data.clearLicenseData();
                data.insertLicenseData(lic_data, str, "status");


            } catch (Exception e) {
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
        for (byte b : result) {
            int val = (b >>> 4) & 0x0f;
            int dupes = 0;
            while (true) {
                if ( val > 9 ) sb.append((char)('a' + val - 10));
                else sb.append((char)('0' + val));
                val = b & 0x0f;
                if (!(dupes++ < 1)) break;
            }
        }
        return sb.toString();
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppDatabase data = new AppDatabase(getApplicationContext());


        LicenseRequest orderHistoryRequest = new LicenseRequest(this, 0, "https://backend.example/channel/get_license/", (p_2.b<String>) response -> {
            f.c.a.a.a.Z("data:",response,"response_license_data");
            try{
                JSONObject jsonObject = new JSONObject(response);
                Object error = jsonObject.get("error");
                if(error.equals("false")){
                    LicenseCheckTask licenseCheckTask = new LicenseCheckTask();
                    licenseCheckTask.execute(new String[]{jsonObject.get("license").toString()});
                }
            }catch (Exception e){
            }

        }, this::onLicenseError);
        InANutshell.getInstance().addToRequestQueue(orderHistoryRequest, "");


        return new ListenableWorker.Result.Success();
    }
    public void onLicenseError(u error) {
        AppDatabase data = new AppDatabase(getApplicationContext());
        if(!data.getExpiredImageData().isEmpty()){
            data.clearLicenseData();
        }
        Log.e("VolleyErrorCourseData", "corseData:" + error.toString());

    }
}
