package app.core;

import j.b.o_2;

import m.l0;

import p.d_2;
import p.l0.i_2;
import p.l0.l_2;
import p.l0.n_2;

public interface ChannelService {
    @i_2
    @l_2("channel/course_material_upload/")
    o_2<l0> uploadCourseMaterial(
            @n_2("material_title") m.i0 m_title,
            @n_2("section_id") m.i0 section_id,
            @n_2("course_id") m.i0 course_id,
            @n_2("material_size") m.i0 material_size,
            @n_2 m.b0.b file
    );

    @i_2
    @l_2("requests/create_banner/")
    o_2<l0> createBanner(
            @n_2("banner_title") m.i0 title,
            @n_2 m.b0.b image
    );

    @i_2
    @l_2("channel/upload/")
    o_2<l0> uploadVideo(
            @n_2("video_length") m.i0 video_length,
            @n_2("description") m.i0 description,
            @n_2("tags") m.i0 tags,
            @n_2("is_downloadable") m.i0 is_downloadable,
            @n_2("is_sharable") m.i0 is_sharable,
            @n_2("video_size") m.i0 video_size,
            @n_2("title") m.i0 title,
            @n_2("video_size_sd") m.i0 video_size_sd,
            @n_2 m.b0.b video,
            @n_2 m.b0.b thumbnail,
            @n_2 m.b0.b thumbnail_sd,
            @n_2 m.b0.b attachment_file
    );

    @i_2
    @l_2("channel/course_video_upload/")
    o_2<l0> uploadCourseVideo(
            @n_2("video_no") m.i0 video_no,
            @n_2("title") m.i0 title,
            @n_2("section_id") m.i0 section_id,
            @n_2("course_id") m.i0 course_id,
            @n_2("video_length") m.i0 video_length,
            @n_2("video_size") m.i0 video_size,
            @n_2("video_enc_key") m.i0 video_enc_key,
            @n_2("video_size_sd") m.i0 video_size_sd,
            @n_2("is_free") m.i0 is_free,
            @n_2 m.b0.b video,
            @n_2 m.b0.b thumbnail,
            @n_2 m.b0.b thumbnail_sd,
            @n_2 m.b0.b attachment_file
    );


    @i_2
    @l_2("channel/update/")
    o_2<l0> updateVideo(
            @n_2("video_id") m.i0 video_id,
            @n_2("description") m.i0 description,
            @n_2("tags") m.i0 tags,
            @n_2("is_downloadable") m.i0 is_downloadable,
            @n_2("is_sharable") m.i0 is_sharable,
            @n_2("title") m.i0 title,
            @n_2 m.b0.b file,
            @n_2 m.b0.b thumbnail
    );

    @i_2
    @l_2("channel/update_course/")
    o_2<l0> updateCourse(
            @n_2("course_id") m.i0 course_id,
            @n_2("data") m.i0 data,
            @n_2 m.b0.b file
    );

    @i_2
    @l_2("channel/create_course/")
    d_2<l0> createCourse(
            @n_2("data") m.i0 data,
            @n_2 m.b0.b file
    );
}
