/*
 * Stores the app's local data in one SQLite database through Android's SQLiteOpenHelper: the
 * signed-in user, course catalogue rows with their sections and videos, downloaded offline videos,
 * per-video like and report state, integrity results, image licence records and watch history.
 * onCreate defines twelve tables, and onUpgrade drops all twelve and calls onCreate again, so any
 * version change wipes stored data. Each public method opens the database through the helper, runs
 * one insert, update, delete or query, and maps rows to or from model objects or string maps.
 * Flags such as queued, changed, uploaded, liked and free are stored as TEXT, and the queries
 * compare them against the literal strings these methods write. Course, section and video rows are
 * linked only by matching course_id and section_id text values; nothing in the schema enforces the
 * links.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaldevik.shrikrupascienceacademy.Channel.Model.CourseData;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.LocalLikeModel;
import com.jaldevik.shrikrupascienceacademy.Channel.Model.ReportModel;

import app.channel.model.VideoInfo;
import app.course.model.CourseVideoModel;
import app.course.model.Section;
import app.user.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Keeps no fields of its own besides TAG, so every method reads the helper's current database. Any
 * instance built on the same Context and name works on the same file.
 */
public class AppDatabase extends SQLiteOpenHelper {
    public static final String TAG = AppDatabase.class.getSimpleName();

    public AppDatabase(Context context) {
        // Opens or creates the database named "android_api" at schema version 6. Raising this
        // number makes the helper call onUpgrade on existing installs, which deletes every stored
        // row.
        super(context, "android_api", null, 6);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds the signed-in user's profile. The UNIQUE columns reject a second row that repeats
        // a username, email, token, phone number or firebase token, and getUser reads only the
        // first row anyway. This statement and the banner, course and table_section statements
        // have no IF NOT EXISTS, so onCreate fails if those tables already exist; onUpgrade drops
        // them first for that reason.
        db.execSQL("CREATE TABLE users1(" +
                "id INTEGER PRIMARY KEY," +
                "username TEXT UNIQUE," +
                "email TEXT UNIQUE," +
                "token TEXT UNIQUE," +
                "created_at TEXT," +
                "user_bio TEXT," +
                "phone_no TEXT UNIQUE," +
                "country_code TEXT," +
                "channel_id TEXT," +
                "avatar TEXT," +
                "is_author TEXT," +
                "is_institute_owner TEXT," +
                "is_email_verify TEXT," +
                "firebase_token TEXT UNIQUE," +
                "application_id TEXT " +
                ")");
        // Keys video rows by an INTEGER video_id. None of the methods below read or write this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS video(" +
                "video_id INTEGER PRIMARY KEY," +
                "video_path TEXT," +
                "video_thumb_path TEXT," +
                "video_title TEXT," +
                "video_length TEXT," +
                "video_size TEXT," +
                "video_des TEXT," +
                "video_uploaded TEXT," +
                "video_tags TEXT" +
                ")");

        // Holds downloaded videos keyed by a text video_id. download_id is the lookup key for
        // getOfflineVideoByDownloadId. key_encryption is written separately by updateVideoKey.
        db.execSQL("CREATE TABLE IF NOT EXISTS offline_video(" +
                "video_id TEXT PRIMARY KEY," +
                "video_path TEXT," +
                "video_thumb_path TEXT," +
                "download_id TEXT," +
                "video_title TEXT," +
                "video_length TEXT," +
                "video_size TEXT," +
                "video_des TEXT," +
                "key_encryption TEXT ," +
                "video_tags TEXT" +
                ")");

        // Has no primary key, so identical banner rows can be stored side by side.
        db.execSQL("CREATE TABLE banner(" +
                "banner_id TEXT," +
                "banner_title TEXT," +
                "banner_url TEXT" +
                ")");
        // Holds one row per course_id. The flag columns hold text such as "true" or "false":
        // is_in_que is filtered by getCoursesInQueue, and course_is_changes is matched against
        // 'true' by getChangedCourses.
        db.execSQL("CREATE TABLE course(" +
                "course_id TEXT PRIMARY KEY," +
                "course_title TEXT," +
                "course_des TEXT," +
                "course_learn TEXT," +
                "course_req TEXT," +
                "course_tags TEXT," +
                "course_price TEXT," +
                "course_cover_image TEXT," +
                "course_level TEXT," +
                "course_is_download TEXT," +
                "course_is_stream TEXT," +
                "course_is_emulator TEXT," +
                "course_is_rooted TEXT," +
                "is_in_que TEXT," +
                "course_is_changes TEXT," +
                "update_version TEXT," +
                "course_is_casting TEXT " +
                ")");
        // Links each section to its course by course_id. section_no is TEXT, so ORDER BY
        // section_no compares strings and "10" sorts before "2".
        db.execSQL("CREATE TABLE table_section(" +
                "section_id TEXT PRIMARY KEY," +
                "course_id TEXT," +
                "section_no TEXT," +
                "section_is_changes TEXT," +
                "section_name TEXT " +
                ")");
        // Holds course videos keyed by video_id and tied to a course and a section by text ids.
        // is_uploaded is matched against 'false' by getPendingVideosByCourse. video_no is TEXT, so
        // video ordering is by string comparison.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_course_video(" +
                "video_id TEXT PRIMARY KEY," +
                "video_path TEXT," +
                "course_id TEXT," +
                "section_id TEXT," +
                "is_uploaded TEXT," +
                "video_thumb_path TEXT," +
                "video_title TEXT," +
                "video_is_changes TEXT," +
                "video_length TEXT," +
                "video_size TEXT," +
                "video_no TEXT," +
                "is_free TEXT," +
                "key_encryption TEXT" +
                ")");

        // Holds one like/dislike row per video_id. getOrCreateLocalLike creates the row and
        // updateLocalLike overwrites it. The counts are stored as text such as "0".
        db.execSQL("CREATE TABLE IF NOT EXISTS table_like_dislike(" +
                "video_id TEXT PRIMARY KEY," +
                "is_like TEXT," +
                "is_dislike TEXT," +
                "timestamp TEXT," +
                "local_like_count TEXT," +
                "local_dislike_count TEXT" +
                ")");

        // The video_id primary key limits the table to one report per video; a second insert for
        // the same id does not add a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_report_video(" +
                "video_id TEXT PRIMARY KEY, " +
                "category TEXT," +
                "timestamp TEXT" +
                ")");

        Log.d(TAG, "Database tables created");

        // Fills timedata automatically with SQLite's local time when a row is inserted without it,
        // which insertImage relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS image(" +
                "license TEXT, " +
                "image_key TEXT, " +
                "status_key TEXT, " +
                "timedata DATETIME DEFAULT (datetime('now','localtime'))" +
                ");");
        Log.d(TAG, "Database tables created");
        // Has no key; insertIntegrity clears the table before each insert, so after that call at
        // most one row remains.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_integrity(" +
                "basic_integrity TEXT, " +
                "ctc TEXT, " +
                "is_rooted TEXT, " +
                "is_emulator TEXT" +
                ")");
        // Uses an AUTOINCREMENT id, so ordering by id DESC returns the most recently inserted
        // history row first. time_stamp defaults to CURRENT_TIMESTAMP, which SQLite records in
        // UTC.
        db.execSQL("CREATE TABLE IF NOT EXISTS history(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "video_id TEXT, " +
                "position TEXT, " +
                "is_sync TEXT, " +
                "history_type TEXT, " +
                "time_stamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
                ")");
    }

    /**
     * Handles any version change by discarding all data rather than migrating it. Every exception
     * from the drops and from the rebuild is caught and ignored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all twelve tables that onCreate creates, so that onCreate's plain CREATE TABLE
        // statements do not fail on an existing table.
        try {
            db.execSQL("DROP TABLE IF EXISTS users1");
            db.execSQL("DROP TABLE IF EXISTS table_integrity");
            db.execSQL("DROP TABLE IF EXISTS table_course_video");
            db.execSQL("DROP TABLE IF EXISTS course");
            db.execSQL("DROP TABLE IF EXISTS banner");
            db.execSQL("DROP TABLE IF EXISTS table_like_dislike");
            db.execSQL("DROP TABLE IF EXISTS offline_video");
            db.execSQL("DROP TABLE IF EXISTS table_report_video");
            db.execSQL("DROP TABLE IF EXISTS table_section");
            db.execSQL("DROP TABLE IF EXISTS video");
            db.execSQL("DROP TABLE IF EXISTS image");
            db.execSQL("DROP TABLE IF EXISTS history");
        } catch (Exception e) {

        }
        // Rebuilds the schema on the same database handle the helper passed in, inside the
        // helper's upgrade transaction.
        try {
            onCreate(db);
        } catch (Exception e) {

        }
    }

    /**
     * Writes a full UserProfile as a new users1 row, including the firebase token, application id,
     * bio and role flags that updateUser does not touch.
     */
    public void insertUser(UserProfile userProfile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", userProfile.id);
        values.put("username", userProfile.username);
        values.put("avatar", userProfile.avatar);
        values.put("email", userProfile.email);
        values.put("token", userProfile.token);
        values.put("created_at", userProfile.createdAt);
        values.put("phone_no", userProfile.phoneNo);
        values.put("country_code", userProfile.countryCode);
        values.put("channel_id", userProfile.channelId);
        values.put("firebase_token", userProfile.firebaseToken);
        values.put("application_id", userProfile.applicationId);
        values.put("user_bio", userProfile.userBio);
        values.put("is_author", userProfile.isAuthor);
        values.put("is_email_verify", userProfile.isEmailVerify);
        values.put("is_institute_owner", userProfile.isInstituteOwner);
        // SQLiteDatabase.insert returns -1 instead of throwing when a primary key or UNIQUE
        // constraint rejects the row. The id is only logged, so callers cannot see whether the
        // insert failed.
        long id = db.insert("users1", null, values);
        db.close();
        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Overwrites only id, username, avatar, email, token, created_at, phone number, country code
     * and channel id. The bio, role flags, firebase token and application id keep their stored
     * values.
     */
    public void updateUser(UserProfile userProfile) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", userProfile.id);
        values.put("username", userProfile.username);
        values.put("avatar", userProfile.avatar);
        values.put("email", userProfile.email);
        values.put("token", userProfile.token);
        values.put("created_at", userProfile.createdAt);
        values.put("phone_no", userProfile.phoneNo);
        values.put("country_code", userProfile.countryCode);
        values.put("channel_id", userProfile.channelId);
        // Matches the row by the profile's own id. If no row has that id, zero rows change and
        // nothing is inserted.
        long updatedRows = db.update("users1", values, "id" + "=?", new String[]{String.valueOf(userProfile.id)});
        db.close();
        Log.d(TAG, "New user inserted into sqlite: " + updatedRows);
    }

    /**
     * Returns a UserProfile built from the first users1 row. When the table is empty the returned
     * object is still non-null, with every field left at its default.
     */
    public UserProfile getUser() {
        UserProfile user = new UserProfile();
        String selectQuery = "SELECT  * FROM users1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is called before the count check; on an empty cursor it just returns false
        // and the getCount guard skips all the column reads.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.id = cursor.getString(cursor.getColumnIndex("id"));
            user.username = cursor.getString(cursor.getColumnIndex("username"));
            user.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            user.isEmailVerify = cursor.getString(cursor.getColumnIndex("is_email_verify"));
            user.email = cursor.getString(cursor.getColumnIndex("email"));
            user.token = cursor.getString(cursor.getColumnIndex("token"));
            user.createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
            user.phoneNo = cursor.getString(cursor.getColumnIndex("phone_no"));
            user.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
            user.channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
            user.firebaseToken = cursor.getString(cursor.getColumnIndex("firebase_token"));
            user.applicationId = cursor.getString(cursor.getColumnIndex("application_id"));
            user.userBio = cursor.getString(cursor.getColumnIndex("user_bio"));
            user.isAuthor = cursor.getString(cursor.getColumnIndex("is_author"));
            user.isInstituteOwner = cursor.getString(cursor.getColumnIndex("is_institute_owner"));

        }
        cursor.close();
        db.close();
        // return user
        Log.d(TAG, "Fetching user from SQLite: " + user.toString());

        return user;
    }

    /**
     * Empties users1, so later getUser calls return a profile with unset fields until insertUser
     * runs again.
     */
    public void deleteAllUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("users1", null, null);
        db.close();
        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Changes only user_bio on the row whose id equals userId and logs how many rows changed. A
     * result of 0 means no row had that id.
     */
    public void updateUserBio(String userId, String bio) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues values = new ContentValues();
        values.put("user_bio", bio);
        int result = db.update("users1", values, "id = ?", new String[]{String.valueOf(userId)});
        Log.e("resultupdate", String.valueOf(result));
    }

    /**
     * Replaces the stored integrity result: the table is cleared and closed first, then reopened
     * for the single insert.
     */
    public void insertIntegrity(String basic_integrity, String ctc, String is_rooted, String is_emulator) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing null as the where clause deletes every row, which keeps the table at no more
        // than one row after the insert below.
        db.delete("table_integrity", null, null);
        db.close(); // Closing database connection
        Log.d(TAG, "Deleted all license info from sqlite");


        db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("basic_integrity", basic_integrity);
        values.put("ctc", ctc);
        values.put("is_rooted", is_rooted);
        values.put("is_emulator", is_emulator);

        // Inserting Row
        long id = db.insert("table_integrity", null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New video report saved to local db - id: " + id);
    }

    /**
     * Appends a licence row. It does not replace earlier rows, so several rows can accumulate
     * until deleteAllImages runs. timedata is left out so its column default stamps the insert
     * time.
     */
    public void insertImage(String license, String imageKey, String status_key) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("license", license);
        values.put("image_key", imageKey);
        values.put("status_key", status_key);
        // Inserting Row
        long id = db.insert("image", null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New video report saved to local db - id: " + id);
    }

    /**
     * Removes every image row, after which getImageData and getExpiredImageData return empty maps.
     */
    public void deleteAllImages() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("image", null, null);
        db.close(); // Closing database connection
        Log.d(TAG, "Deleted all license info from sqlite");
    }

    /**
     * Returns the first image row as a map keyed by column name (license, image_key, status_key,
     * timedata). When the table is empty the map is empty, not null.
     */
    public HashMap<String, String> getImageData() {
        HashMap<String, String> image = new HashMap<>();
        String selectQuery = "SELECT  * FROM image";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            image.put("license", cursor.getString(cursor.getColumnIndex("license")));
            image.put("image_key", cursor.getString(cursor.getColumnIndex("image_key")));
            image.put("status_key", cursor.getString(cursor.getColumnIndex("status_key")));
            image.put("timedata", cursor.getString(cursor.getColumnIndex("timedata")));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + image.keySet());

        return image;
    }

    /**
     * Returns the first image row whose timedata is earlier than twelve hours before SQLite's
     * current time, as a map keyed by column name. When no row qualifies the map is empty.
     */
    public HashMap<String, String> getExpiredImageData() {
        HashMap<String, String> image = new HashMap<>();
        // datetime('now', '-12 hours') is evaluated by SQLite at query time, and timedata is
        // compared to it as text in the 'YYYY-MM-DD HH:MM:SS' format.
        String selectQuery = "SELECT  * FROM image WHERE timedata < datetime('now', '-12 hours')";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            image.put("license", cursor.getString(cursor.getColumnIndex("license")));
            image.put("image_key", cursor.getString(cursor.getColumnIndex("image_key")));
            image.put("status_key", cursor.getString(cursor.getColumnIndex("status_key")));
            image.put("timedata", cursor.getString(cursor.getColumnIndex("timedata")));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + image.keySet());

        return image;
    }

    /**
     * Saves a report for one video. Because video_id is the primary key, reporting the same video
     * again leaves the first row and insert returns -1.
     */
    public void insertVideoReport(ReportModel videoDetails) {

        // Create database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_id", videoDetails.videoId);
        values.put("category", videoDetails.category);
        values.put("timestamp", videoDetails.timestamp);
        // Inserting Row
        long id = db.insert("table_report_video", null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New video report saved to local db - id: " + id);
    }


    /**
     * Returns the stored like/dislike state for a video, inserting a default row first when none
     * exists, so a row for videoId is guaranteed to exist afterwards. A caller can then change the
     * returned model and pass it to updateLocalLike, which only updates existing rows.
     */
    public LocalLikeModel getOrCreateLocalLike(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM table_like_dislike WHERE video_id=?;",
                new String[]{String.valueOf(videoId)});
        LocalLikeModel like;
        // With video_id as primary key the cursor holds zero or one row, so reading after a single
        // moveToNext is enough.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String id = cursor.getString(cursor.getColumnIndex("video_id"));
            String isLike = cursor.getString(cursor.getColumnIndex("is_like"));
            String isDislike = cursor.getString(cursor.getColumnIndex("is_dislike"));
            String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            String likeCount = cursor.getString(cursor.getColumnIndex("local_like_count"));
            String dislikeCount = cursor.getString(cursor.getColumnIndex("local_dislike_count"));
            like = new LocalLikeModel(id, isLike, isDislike, timestamp, likeCount, dislikeCount);
            cursor.close();
            db.close();
            Log.e(TAG, "Getting data from getLikedVideoByVideoId for id " + like.videoId);
        } else {
            // The default state is not liked and not disliked, zero counts, and the current time
            // in milliseconds as text. For example, videoId "v1" becomes ("v1", "false", "false",
            // "<millis>", "0", "0").
            like = new LocalLikeModel(videoId, "false", "false", "" + System.currentTimeMillis(), "0", "0");
            // Store the new default entry
            SQLiteDatabase insertDb = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("video_id", like.videoId);
            values.put("is_like", like.isLike);
            values.put("is_dislike", like.isDislike);
            values.put("timestamp", like.timestamp);
            values.put("local_like_count", like.countLike);
            values.put("local_dislike_count", like.countDislike);
            long insertedId = insertDb.insert("table_like_dislike", null, values);
            insertDb.close();
            Log.d(TAG, "New video (Like/dislike) inserted into sqlite: " + insertedId);
            cursor.close();
            db.close();
            Log.e(TAG, "Created new LocalLikeModel for id " + like.videoId);
        }

        return like;
    }

    /**
     * Overwrites every column of the row matching the model's videoId. If no row exists the update
     * changes zero rows, which is why getOrCreateLocalLike should run first for that video.
     */
    public void updateLocalLike(LocalLikeModel videoDetails) {
        // Create database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_id", videoDetails.videoId);
        values.put("is_like", videoDetails.isLike);
        values.put("is_dislike", videoDetails.isDislike);
        values.put("timestamp", videoDetails.timestamp);
        values.put("local_like_count", videoDetails.countLike);
        values.put("local_dislike_count", videoDetails.countDislike);
        long id = db.update("table_like_dislike", values, "video_id" + "=?",
                new String[]{String.valueOf(videoDetails.videoId)});
        db.close(); // Closing database connection
        Log.e(TAG, "Final IsLiked " + videoDetails.isLike + "; IsDisliked: " + videoDetails.isDislike + "; videoId = " + videoDetails.videoId);
        Log.d(TAG, "Updated liked video: " + id);
    }

    /**
     * Returns the newest history entry for a video and history type, or null when there is none.
     * videoId must not be null because replace is called on it.
     */
    public VideoInfo getLatestHistory(String videoId, String historyType) {
        VideoInfo info = null;
        String selectQuery = "SELECT  * FROM history WHERE video_id=? AND "
                + "history_type" + "=? ORDER BY " + "id" + " DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{videoId.replace("-", ""), String.valueOf(historyType)});
        if (cursor.moveToFirst()) {
            // LIMIT 1 means this loop body runs at most once, and info ends up holding that single
            // row.
            do {
                info = new VideoInfo(
                        cursor.getString(cursor.getColumnIndex("video_id")),
                        cursor.getString(cursor.getColumnIndex("position")),
                        cursor.getString(cursor.getColumnIndex("history_type")),
                        cursor.getString(cursor.getColumnIndex("is_sync")),
                        cursor.getString(cursor.getColumnIndex("time_stamp"))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return info;
    }

    /**
     * Takes a course out of the queue by setting is_in_que to "false". This is the text
     * getCoursesInQueue matches when asked for non-queued courses.
     */
    public void removeCourseFromQueue(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_in_que", "false");
        int result = db.update("course", values, "course_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns every course whose is_in_que exactly equals inQue, comparing strings and so
     * respecting case, for example "true" or "false". The list is empty when none match.
     */
    public List<CourseData> getCoursesInQueue(String inQue) {
        List<CourseData> courseList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM course WHERE is_in_que=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(inQue)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                // Uses the 15-value constructor, so course_is_changes and update_version are not
                // carried into these objects; getCourseById is the method that reads them.
                CourseData course = new CourseData(
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("course_title")),
                        cursor.getString(cursor.getColumnIndex("course_des")),
                        cursor.getString(cursor.getColumnIndex("course_learn")),
                        cursor.getString(cursor.getColumnIndex("course_req")),
                        cursor.getString(cursor.getColumnIndex("course_tags")),
                        cursor.getString(cursor.getColumnIndex("course_price")),
                        cursor.getString(cursor.getColumnIndex("course_cover_image")),
                        cursor.getString(cursor.getColumnIndex("course_level")),
                        cursor.getString(cursor.getColumnIndex("course_is_download")),
                        cursor.getString(cursor.getColumnIndex("course_is_stream")),
                        cursor.getString(cursor.getColumnIndex("course_is_emulator")),
                        cursor.getString(cursor.getColumnIndex("course_is_rooted")),
                        cursor.getString(cursor.getColumnIndex("course_is_casting")),
                        cursor.getString(cursor.getColumnIndex("is_in_que"))
                );
                courseList.add(course);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return courseList;
    }

    /**
     * Returns the course with this id only when its course_is_changes text is exactly 'true', as
     * set by markCourseChanged. Otherwise the list is empty. Since course_id is the primary key,
     * the list holds at most one item.
     */
    public List<CourseData> getChangedCourses(String courseId) {
        List<CourseData> courseList = new ArrayList<>();
        String selectQuery = "SELECT * FROM course WHERE course_is_changes='true' AND "
                + "course_id" + "=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(courseId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CourseData course = new CourseData(
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("course_title")),
                        cursor.getString(cursor.getColumnIndex("course_des")),
                        cursor.getString(cursor.getColumnIndex("course_learn")),
                        cursor.getString(cursor.getColumnIndex("course_req")),
                        cursor.getString(cursor.getColumnIndex("course_tags")),
                        cursor.getString(cursor.getColumnIndex("course_price")),
                        cursor.getString(cursor.getColumnIndex("course_cover_image")),
                        cursor.getString(cursor.getColumnIndex("course_level")),
                        cursor.getString(cursor.getColumnIndex("course_is_download")),
                        cursor.getString(cursor.getColumnIndex("course_is_stream")),
                        cursor.getString(cursor.getColumnIndex("course_is_emulator")),
                        cursor.getString(cursor.getColumnIndex("course_is_rooted")),
                        cursor.getString(cursor.getColumnIndex("course_is_casting")),
                        cursor.getString(cursor.getColumnIndex("is_in_que"))
                );
                courseList.add(course);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return courseList;
    }

    /**
     * Returns the course with this id as a list of zero or one element. Unlike the other course
     * readers, it also fills course_is_changes and update_version.
     */
    public List<CourseData> getCourseById(String id) {
        List<CourseData> courseList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM course WHERE course_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The 17-value constructor adds the change flag and update version after
                // is_in_que, in that order.
                CourseData course = new CourseData(
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("course_title")),
                        cursor.getString(cursor.getColumnIndex("course_des")),
                        cursor.getString(cursor.getColumnIndex("course_learn")),
                        cursor.getString(cursor.getColumnIndex("course_req")),
                        cursor.getString(cursor.getColumnIndex("course_tags")),
                        cursor.getString(cursor.getColumnIndex("course_price")),
                        cursor.getString(cursor.getColumnIndex("course_cover_image")),
                        cursor.getString(cursor.getColumnIndex("course_level")),
                        cursor.getString(cursor.getColumnIndex("course_is_download")),
                        cursor.getString(cursor.getColumnIndex("course_is_stream")),
                        cursor.getString(cursor.getColumnIndex("course_is_emulator")),
                        cursor.getString(cursor.getColumnIndex("course_is_rooted")),
                        cursor.getString(cursor.getColumnIndex("course_is_casting")),
                        cursor.getString(cursor.getColumnIndex("is_in_que")),
                        cursor.getString(cursor.getColumnIndex("course_is_changes")),
                        cursor.getString(cursor.getColumnIndex("update_version"))
                );
                courseList.add(course);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return courseList;
    }

    /**
     * Inserts a course row from CourseData's KEY_ fields. A course_id that already exists is
     * rejected by the primary key, insert returns -1 and the stored row stays as it was.
     */
    public void insertCourse(CourseData course) {
        // Create database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("course_id", course.KEY_COURSE_ID);
        values.put("course_title", course.KEY_COURSE_TITLE);
        values.put("course_des", course.KEY_COURSE_DES);
        values.put("course_learn", course.KEY_COURSE_LEARN);
        values.put("course_req", course.KEY_COURSE_REQ);
        values.put("course_tags", course.KEY_COURSE_TAGS);
        values.put("course_price", course.KEY_COURSE_PRICE);
        values.put("course_cover_image", course.KEY_COURSE_COVER_IMAGE);
        values.put("course_level", course.KEY_COURSE_LEVEL);
        values.put("course_is_download", course.KEY_COURSE_IS_DOWNLOAD);
        values.put("course_is_stream", course.KEY_COURSE_IS_STREAM);
        values.put("course_is_emulator", course.KEY_COURSE_IS_EMULATOR);
        values.put("course_is_rooted", course.KEY_COURSE_IS_ROOTED);
        values.put("course_is_casting", course.KEY_COURSE_IS_CASTING);
        values.put("is_in_que", course.KEY_COURSE_IS_IN_QUE);
        values.put("course_is_changes", course.KEY_COURSE_IS_CHANGES);
        values.put("update_version", course.KEY_COURSE_UPDATE_VERSION);

        // Inserting Row
        long id = db.insert("course", null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New course inserted into sqlite: " + id);
    }

    /**
     * Deletes only the course row. Its sections and videos stay until deleteSectionsByCourse and
     * deleteVideosByCourse are called with the same id.
     */
    public void deleteCourse(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("course", "course_id = ?", new String[]{String.valueOf(id)});
        Log.e("result", String.valueOf(result));

    }

    /**
     * Sets course_is_changes to "true", which makes the course visible to getChangedCourses.
     */
    public void markCourseChanged(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("course_is_changes", "true");
        int result = db.update("course", values, "course_id = ?", new String[]{String.valueOf(id)});

    }

    /**
     * Writes the key for a downloaded video, matched by video_id in offline_video, and logs how
     * many rows changed: 0 when the video was never inserted.
     */
    public void updateVideoKey(String key, String videoId) {
        ContentValues values = new ContentValues();
        values.put("key_encryption", key);
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.update("offline_video", values, "video_id = ?", new String[]{String.valueOf(videoId)});
        Log.e("result", String.valueOf(result));
    }

    /**
     * Records a downloaded video. A repeated video_id is rejected by the primary key and the
     * earlier row is kept.
     */
    public void insertOfflineVideo(String video_id, String video_path, String download_id,
                                   String video_title, String video_length, String video_size, String video_des, String video_tags, String key, String video_thumb_path) {

        // Create database instance
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", video_id);
        values.put("video_path", video_path);
        values.put("download_id", download_id);
        values.put("video_title", video_title);
        values.put("video_length", video_length);
        values.put("video_size", video_size);
        values.put("video_des", video_des);
        // key_encryption is always stored as null here; updateVideoKey is the method that writes
        // that column.
        values.put("key_encryption", (String) null);
        values.put("video_tags", video_tags);
        values.put("video_thumb_path", video_thumb_path);
        // Inserting Row
        long id = db.insert("offline_video", null, values);
        db.close(); // Closing database connection
        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Removes a single course video by id from table_course_video, not from offline_video.
     */
    public void deleteVideo(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("table_course_video", "video_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every course video whose course_id matches, across all of that course's sections.
     */
    public void deleteVideosByCourse(String courseId) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("table_course_video", "course_id = ?", new String[]{String.valueOf(courseId)});
    }

    /**
     * Inserts a course video row, with isUploaded given separately so that new rows can be marked
     * "false" and later listed by getPendingVideosByCourse. video.isFree must be a non-empty
     * string, since its first character is read.
     */
    public void insertCourseVideo(CourseVideoModel video, String isUploaded) {

        // Create database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        String videoId;
        // Generate a random id when the video has none
        if (video.videoId == null) {
            String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";
            int randomStringLength = 15;
            Random rand = new Random();
            StringBuilder buffer = new StringBuilder(randomStringLength);
            for (int i = 0; i < randomStringLength; i++) {
                int randomInt = rand.nextInt(chars.length());
                buffer.append(chars.charAt(randomInt));
            }
            videoId = buffer.toString();
        } else {
            videoId = video.videoId;
        }
        values.put("video_id", videoId);
        values.put("video_path", video.videoPath);
        values.put("video_thumb_path", video.videoThumbPath);
        values.put("video_title", video.videoTitle);
        values.put("video_length", video.videoLength);
        values.put("video_size", video.videoSize);
        values.put("key_encryption", video.keyEncryption);
        values.put("video_no", video.videoNo);
        values.put("section_id", video.sectionId);
        values.put("course_id", video.courseId);
        values.put("video_is_changes", video.videoIsChanges);
        values.put("is_uploaded", isUploaded);
        String value = video.isFree;
        // Capitalises the first letter, so "true" is stored as "True" and "false" as "False",
        // matching the text updateVideoFree writes.
        String isFreeTxt = value.substring(0, 1).toUpperCase() + value.substring(1);
        values.put("is_free", isFreeTxt);
        // Inserting Row

        try {
            // A rejected row, for example a duplicate video_id, makes insert return -1 rather than
            // throw; the try/catch also discards any other exception, so the caller never learns
            // of the failure.
            long id = db.insert("table_course_video", null, values);
        } catch (Exception e) {
        }


        db.close(); // Closing database connection
    }

    /**
     * Sets is_free to "True" or "False", with the same capitalisation insertCourseVideo uses, and
     * flags the video as changed.
     */
    public void updateVideoFree(String videoId, boolean isFree) {
        SQLiteDatabase db = this.getReadableDatabase();

        String isFreeTxt;
        if (isFree) {
            isFreeTxt = "True";
        } else {
            isFreeTxt = "False";
        }
        Log.e("isFreeCheckDatabase", isFreeTxt);
        ContentValues values = new ContentValues();
        values.put("is_free", isFreeTxt);
        values.put("video_is_changes", "true");
        int result = db.update("table_course_video", values, "video_id = ?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Deletes every row of offline_video with a raw DELETE statement.
     */
    public void deleteAllOfflineVideos() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM offline_video");
    }

    /**
     * Deletes the offline_video row with this id; an unknown id deletes nothing.
     */
    public void deleteOfflineVideo(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("offline_video", "video_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the course video with this id as a list of zero or one element, since video_id is
     * the primary key.
     */
    public List<CourseVideoModel> getVideoById(String videoId) {
        List<CourseVideoModel> videoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM table_course_video WHERE video_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(videoId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CourseVideoModel video = new CourseVideoModel(
                        cursor.getString(cursor.getColumnIndex("video_id")),
                        cursor.getString(cursor.getColumnIndex("video_path")),
                        cursor.getString(cursor.getColumnIndex("video_thumb_path")),
                        cursor.getString(cursor.getColumnIndex("video_title")),
                        cursor.getString(cursor.getColumnIndex("video_length")),
                        cursor.getString(cursor.getColumnIndex("video_size")),
                        cursor.getString(cursor.getColumnIndex("key_encryption")),
                        cursor.getString(cursor.getColumnIndex("video_no")),
                        cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("is_free"))
                );
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return videoList;
    }

    /**
     * Returns the first offline video with this download_id as a map keyed by column name, or an
     * empty map when none matches. video_thumb_path is not copied into the map.
     */
    public HashMap<String, String> getOfflineVideoByDownloadId(String downloadId) {
        HashMap<String, String> video = new HashMap<>();
        String selectQuery = "SELECT  * FROM offline_video WHERE download_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(downloadId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            video.put("video_id", cursor.getString(cursor.getColumnIndex("video_id")));
            video.put("video_path", cursor.getString(cursor.getColumnIndex("video_path")));
            video.put("video_title", cursor.getString(cursor.getColumnIndex("video_title")));
            video.put("video_length", cursor.getString(cursor.getColumnIndex("video_length")));
            video.put("video_size", cursor.getString(cursor.getColumnIndex("video_size")));
            video.put("video_des", cursor.getString(cursor.getColumnIndex("video_des")));
            video.put("download_id", cursor.getString(cursor.getColumnIndex("download_id")));
            video.put("video_tags", cursor.getString(cursor.getColumnIndex("video_tags")));
            video.put("key_encryption", cursor.getString(cursor.getColumnIndex("key_encryption")));
        }
        cursor.close();
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + video.keySet());

        return video;
    }

    /**
     * Returns the videos of one section of one course, ordered by video_no. Because video_no is
     * TEXT the order is by string comparison, so "10" comes before "2".
     */
    public List<CourseVideoModel> getVideosBySection(String courseId, String sectionId) {
        List<CourseVideoModel> videoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM table_course_video WHERE course_id=? AND section_id=? ORDER BY video_no ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(courseId), String.valueOf(sectionId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CourseVideoModel video = new CourseVideoModel(
                        cursor.getString(cursor.getColumnIndex("video_id")),
                        cursor.getString(cursor.getColumnIndex("video_path")),
                        cursor.getString(cursor.getColumnIndex("video_thumb_path")),
                        cursor.getString(cursor.getColumnIndex("video_title")),
                        cursor.getString(cursor.getColumnIndex("video_length")),
                        cursor.getString(cursor.getColumnIndex("video_size")),
                        cursor.getString(cursor.getColumnIndex("key_encryption")),
                        cursor.getString(cursor.getColumnIndex("video_no")),
                        cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("is_free"))
                );
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return videoList;
    }

    /**
     * Returns the course's videos whose is_uploaded is exactly 'false', ordered by video_no as
     * text. markVideoUploaded takes a video out of this list.
     */
    public List<CourseVideoModel> getPendingVideosByCourse(String courseId) {
        List<CourseVideoModel> videoList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM table_course_video WHERE course_id=? AND "
                + "is_uploaded" + "='false' ORDER BY " + "video_no" + " ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(courseId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CourseVideoModel video = new CourseVideoModel(
                        cursor.getString(cursor.getColumnIndex("video_id")),
                        cursor.getString(cursor.getColumnIndex("video_path")),
                        cursor.getString(cursor.getColumnIndex("video_thumb_path")),
                        cursor.getString(cursor.getColumnIndex("video_title")),
                        cursor.getString(cursor.getColumnIndex("video_length")),
                        cursor.getString(cursor.getColumnIndex("video_size")),
                        cursor.getString(cursor.getColumnIndex("key_encryption")),
                        cursor.getString(cursor.getColumnIndex("video_no")),
                        cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("course_id")),
                        cursor.getString(cursor.getColumnIndex("is_free"))
                );
                videoList.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return videoList;
    }

    /**
     * Sets is_uploaded to "true" so the video no longer appears in getPendingVideosByCourse, and
     * logs how many rows changed.
     */
    public void markVideoUploaded(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("is_uploaded", "true");
        int result = db.update("table_course_video", values, "video_id = ?", new String[]{String.valueOf(id)});
        Log.e("resultupdate", String.valueOf(result));
    }

    /**
     * Replaces the stored path and clears the change flag by setting video_is_changes to "false",
     * the opposite of what updateVideoFree sets.
     */
    public void updateVideoPath(String id, String newPath) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("video_path", newPath);
        values.put("video_is_changes", "false");
        int result = db.update("table_course_video", values, "video_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns a course's sections ordered by section_no. That order is what moveSectionUp and
     * moveSectionDown walk to find a neighbour.
     */
    public List<Section> getSectionsByCourse(String courseId) {
        List<Section> sectionList = new ArrayList<>();
        String selectQuery = "SELECT * FROM table_section WHERE course_id=? ORDER BY section_no ASC";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(courseId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Section section = new Section(
                        cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("section_name")),
                        cursor.getString(cursor.getColumnIndex("section_no")),
                        cursor.getString(cursor.getColumnIndex("course_id"))
                );
                sectionList.add(section);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sectionList;
    }

    /**
     * Returns the section with this id as a list of zero or one element, since section_id is the
     * primary key.
     */
    public List<Section> getSectionById(String sectionId) {
        List<Section> sectionList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM table_section WHERE section_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sectionId)});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Section section = new Section(
                        cursor.getString(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("section_name")),
                        cursor.getString(cursor.getColumnIndex("section_no")),
                        cursor.getString(cursor.getColumnIndex("course_id"))
                );
                sectionList.add(section);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sectionList;
    }


    /**
     * Renames the section and sets section_is_changes to "true".
     */
    public void updateSectionName(String sectionId, String newName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("section_name", newName);
        values.put("section_is_changes", "true");
        int result = db.update("table_section", values, "section_id = ?", new String[]{String.valueOf(sectionId)});
    }

    /**
     * Deletes only the sections of the course. Their videos in table_course_video are kept unless
     * deleteVideosByCourse is also called.
     */
    public void deleteSectionsByCourse(String courseId) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("table_section", "course_id = ?", new String[]{String.valueOf(courseId)});
    }

    /**
     * Deletes the section row and then every course video with the same section_id, so no video
     * stays pointing at the removed section.
     */
    public void deleteSectionVideos(String sectionId) {
        SQLiteDatabase db = this.getReadableDatabase();
        int result = db.delete("table_section", "section_id = ?", new String[]{String.valueOf(sectionId)});
        int result2 = db.delete("table_course_video", "section_id = ?", new String[]{String.valueOf(sectionId)});
    }


    /**
     * Swaps the section's number with that of the section just before it in section_no order. The
     * section must be in the course's list: the loop has no end bound, so otherwise get() throws
     * IndexOutOfBoundsException. When the section is already first, nothing changes.
     */
    public void moveSectionUp(Section section) {
        int i = 0;
        Section upperSection = null;
        String courseId = section.courseId;
        List<Section> sectionList = getSectionsByCourse(courseId);
        // Find the section just before the given one
        for (i = 0; ; i++) {
            // A listed section matches when its id contains the given id as a substring, and the
            // walk stops at the first such entry.
            if (sectionList.get(i).sectionId.contains(section.sectionId)) {
                break;
            } else {
                Log.e("VideoNoSQL:", sectionList.get(i).sectionNo);
            }
            // Runs only for entries before the match, so when the loop ends upperSection holds the
            // entry just before the section, or null if the section is first.
            upperSection = sectionList.get(i);
        }
        SQLiteDatabase db = this.getReadableDatabase();
        if (upperSection != null) {
            // Swap the section numbers of both sections
            ContentValues valuesSection = new ContentValues();
            valuesSection.put("section_no", section.sectionNo);
            valuesSection.put("section_is_changes", "true");
            ContentValues valuesUpper = new ContentValues();
            valuesUpper.put("section_no", upperSection.sectionNo);
            valuesUpper.put("section_is_changes", "true");
            // Swaps the numbers using the passed section's sectionNo rather than a fresh read. For
            // example, with A at "1" and B at "2", moving B up writes "2" to A and "1" to B, and
            // both rows are flagged as changed.
            int updateUpper = db.update("table_section", valuesSection,
                    "section_id = ?", new String[]{String.valueOf(upperSection.sectionId)});
            int updateLower = db.update("table_section", valuesUpper,
                    "section_id = ?", new String[]{String.valueOf(section.sectionId)});
            getSectionsByCourse(courseId);
        }
    }

    /**
     * Swaps the section's number with that of the section just after it in section_no order. If
     * the section is last or not found, lowerSection stays null and nothing is written.
     */
    public void moveSectionDown(Section section) {
        int i = 0;
        boolean isSelected = false;
        String courseId = section.courseId;
        Section lowerSection = null;
        List<Section> sectionList = getSectionsByCourse(courseId);
        // Find the section just after the given one
        for (i = 0; i < sectionList.size(); i++) {
            // Because this test comes before the match test, the entry taken is the one on the
            // iteration after the match, which is the next section in order.
            if (isSelected) {
                lowerSection = sectionList.get(i);
                break;
            }
            // Here the match test runs the other way from moveSectionUp: the given id must contain
            // the listed id.
            if (section.sectionId.contains(sectionList.get(i).sectionId)) {
                isSelected = true;
            }
        }
        SQLiteDatabase db = this.getReadableDatabase();
        if (lowerSection != null) {
            // Swap the section numbers of both sections
            ContentValues valuesSection = new ContentValues();
            valuesSection.put("section_no", section.sectionNo);
            valuesSection.put("section_is_changes", "true");
            ContentValues valuesLower = new ContentValues();
            valuesLower.put("section_no", lowerSection.sectionNo);
            valuesLower.put("section_is_changes", "true");
            // For example, with B at "2" and C at "3", moving B down writes "2" to C and "3" to B,
            // and both rows are flagged as changed.
            int updateLower = db.update("table_section", valuesSection,
                    "section_id = ?", new String[]{String.valueOf(lowerSection.sectionId)});
            int updateUpper = db.update("table_section", valuesLower,
                    "section_id = ?", new String[]{String.valueOf(section.sectionId)});
            getSectionsByCourse(courseId);
        }
    }
}
