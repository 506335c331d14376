/*
 * Reports the bandwidth byte count kept in preferences to the backend and zeroes it once the
 * server replies. doWork skips the request when the count is 0. Otherwise it posts the count in
 * the URL, with the session's auth headers and a Hash parameter. The Hash is a SHA-1 over the
 * count, the session id and a fixed string. The success callback calls resetBandwidthBytes.
 */
package com.jaldevik.shrikrupascienceacademy.Helper;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.PreferencesManager;
import app.session.SessionHelper;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UpdateDataUsageToServer extends Worker {

    public UpdateDataUsageToServer( Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {


        PreferencesManager preferences = new PreferencesManager( getApplicationContext() );
        long bytestoUpadate = preferences.getBandwidthBytes();
        Log.e("worktoupdateusage","update"+bytestoUpadate);
         // A zero count sends nothing; any other value, negative included, is reported.
         if(bytestoUpadate!=0){
             Log.e("worktoupdateusage2","update"+bytestoUpadate);
            // Only the success callback resets the count; on an error the count stays stored.
            StringRequest dataUsageRequest = new StringRequest(Request.Method.POST, "https://backend.example/institute/update_data_usage/?bytes="+bytestoUpadate, response -> resetBandwidthBytes(preferences,response), error -> {
                Log.e("VolleyErrorCourseData", "corseData:" + error.toString());
            }

            ) {
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    return SessionHelper.getAuthHeaders(UpdateDataUsageToServer.this.getApplicationContext());
                }

                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    try {
                        // SessionHelper.authState must be set when Volley builds the body, since
                        // its id is part of the hashed text.
                        params.put("Hash", sha1Hex( bytestoUpadate + SessionHelper.authState.id
                                + "YOUR_HASH_SALT"));

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    Log.d("TAG", "Headers " + params.toString());
                    return params;

                }
            };
            // Queued with an empty tag; doWork returns success without waiting for the reply.
            InANutshell.getInstance().addToRequestQueueWithTag(dataUsageRequest, "");
        }

        // Indicate whether the work finished successfully with the Result
        return new Result.Success();
    }
    /**
     * Each digest byte yields two lower-case hex digits, high nibble first, so 0xA5 gives "a5" and
     * the full digest gives 40 characters.
     */
    public String sha1Hex(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
        byte[] result = mDigest.digest(input.getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            int val = (b >>> 4) & 0x0f;
            int dupes = 0;
            while (true) {


                if (val > 9) {
                    sb.append((char) ('a' + val - 10));
                } else {
                    sb.append((char) ('0' + val));
                }
                val = b & 0x0f;
                if (!(dupes++ < 1)) {
                    break;
                }
            }
        }
        return sb.toString();
    }
    /**
     * Writes 0 under "BandwidthBytes" with a synchronous commit, so the next doWork sends nothing
     * until more usage is recorded.
     */
    public static void resetBandwidthBytes(PreferencesManager preferences,String response){
        Log.e("worktoupdateusage2", "data:" + response);
        try{
            preferences.editor.putLong("BandwidthBytes",0);
            preferences.editor.commit();
            Log.e("badwidthusage",""+preferences.getBandwidthBytes());
        }catch (Exception e) {
        }
    }

}
