package app.course.upload;

import android.util.Log;

import androidx.annotation.NonNull;

import com.jaldevik.shrikrupascienceacademy.Channel.Service.uploadCourseToServer;

import app.core.PreferencesManager;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for the course upload call. On success the server
 * returns a course_id which is stored under the given key, and
 * {@link uploadCourseToServer.UploadTask} is started with that key.
 * On failure the "uploading" preference is reset.
 */
public class CourseUploadCallback implements Callback<ResponseBody> {

    public final uploadCourseToServer service;
    public final PreferencesManager prefs;
    public final String key;

    public CourseUploadCallback(uploadCourseToServer service, PreferencesManager prefs, String key) {
        this.service = service;
        this.prefs = prefs;
        this.key = key;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        // Any failure here, such as a null body, invalid JSON or no course_id, is only logged, and
        // "uploading" is left as it is, unlike in onFailure.
        try {
            String responseString = response.body().string();
            String courseId = new JSONObject(responseString).getString("course_id");

            // The id is committed before VideoUploadTask starts, so the task is started with the key
            // already holding it.
            prefs.editor.putString(key, courseId);
            prefs.editor.commit();

            service.new VideoUploadTask().execute(key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("response", e.toString());
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        // Stores the literal string "Null", not a null value.
        prefs.editor.putString("uploading", "Null");
        prefs.editor.commit();
        Log.e("uploadurse", "Error 1014 - " + t.toString());
    }
}
