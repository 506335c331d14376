/*
 * Declares multipart POST endpoints that Retrofit turns into calls against the base URL set in
 * ApiClient. Each text field goes as a named RequestBody part, and each file as a
 * MultipartBody.Part that carries its own name and filename. Five methods return an RxJava Single
 * that emits the raw ResponseBody once. createCourse and the course-video upload return a Call
 * instead.
 */
package app.core;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ChannelService {
    /**
     * Retrofit writes parts in parameter order and leaves out any part passed as null, so a file
     * part may be null when there is nothing to attach.
     */
    @Multipart
    @POST("channel/course_material_upload/")
    Single<ResponseBody> uploadCourseMaterial(
            @Part("material_title") RequestBody m_title,
            @Part("section_id") RequestBody section_id,
            @Part("course_id") RequestBody course_id,
            @Part("material_size") RequestBody material_size,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("requests/create_banner/")
    Single<ResponseBody> createBanner(
            @Part("banner_title") RequestBody title,
            @Part MultipartBody.Part image
    );

    /**
     * This shares its name with the course-video upload below. Java picks between them by argument
     * list (twelve parts here, thirteen there), so the arguments must match one of them exactly.
     */
    @Multipart
    @POST("channel/upload/")
    Single<ResponseBody> uploadVideo(
            @Part("video_length") RequestBody video_length,
            @Part("description") RequestBody description,
            @Part("tags") RequestBody tags,
            @Part("is_downloadable") RequestBody is_downloadable,
            @Part("is_sharable") RequestBody is_sharable,
            @Part("video_size") RequestBody video_size,
            @Part("title") RequestBody title,
            @Part("video_size_sd") RequestBody video_size_sd,
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part thumbnail,
            @Part MultipartBody.Part thumbnail_sd,
            @Part MultipartBody.Part attachment_file
    );

    @Multipart
    @POST("channel/update/")
    Single<ResponseBody> updateVideo(
            @Part("video_id") RequestBody video_id,
            @Part("description") RequestBody description,
            @Part("tags") RequestBody tags,
            @Part("is_downloadable") RequestBody is_downloadable,
            @Part("is_sharable") RequestBody is_sharable,
            @Part("title") RequestBody title,
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part thumbnail
    );

    @Multipart
    @POST("channel/update_course/")
    Single<ResponseBody> updateCourse(
            @Part("course_id") RequestBody course_id,
            @Part("data") RequestBody data,
            @Part MultipartBody.Part file
    );

    /**
     * A Call sends nothing until the caller runs execute or enqueue, and a Call can be run only
     * once.
     */
    @Multipart
    @POST("channel/create_course/")
    Call<ResponseBody> createCourse(
            @Part("data") RequestBody data,
            @Part MultipartBody.Part file
    );

    /**
     * Beyond the channel upload's fields, this sends video_no, section_id, course_id,
     * video_enc_key and is_free as text parts.
     */
    @Multipart
    @POST("channel/course_video_upload/")
    Call<ResponseBody> uploadVideo(
            @Part("video_no") RequestBody video_no,
            @Part("title") RequestBody title,
            @Part("section_id") RequestBody section_id,
            @Part("course_id") RequestBody course_id,
            @Part("video_length") RequestBody video_length,
            @Part("video_size") RequestBody video_size,
            @Part("video_enc_key") RequestBody video_enc_key,
            @Part("video_size_sd") RequestBody video_size_sd,
            @Part("is_free") RequestBody is_free,
            @Part MultipartBody.Part video,
            @Part MultipartBody.Part thumbnail,
            @Part MultipartBody.Part thumbnail_sd,
            @Part MultipartBody.Part attachment_file
    );
}
