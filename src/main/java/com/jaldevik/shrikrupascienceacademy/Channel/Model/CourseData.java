/*
 * Carries every property of one course as a String, including the price, the level and the yes/no
 * flags. The flags are kept as text such as "true" rather than as booleans. Two constructors
 * differ only in whether the change flag and update version are given; the getters and setters
 * cover the descriptive fields and the first five flags. KEY_COURSE_IS_IN_QUE,
 * KEY_COURSE_IS_CHANGES and KEY_COURSE_UPDATE_VERSION have no accessors, so callers read and write
 * them through the public fields.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Model;

public class CourseData{
    public String KEY_COURSE_ID;
    public String KEY_COURSE_TITLE;
    public String KEY_COURSE_DES;
    public String KEY_COURSE_LEARN;
    public String KEY_COURSE_REQ;
    public String KEY_COURSE_TAGS;
    public String KEY_COURSE_PRICE;
    public String KEY_COURSE_COVER_IMAGE;
    public String KEY_COURSE_LEVEL;
    public String KEY_COURSE_IS_DOWNLOAD;
    public String KEY_COURSE_IS_STREAM;
    public String KEY_COURSE_IS_EMULATOR;
    public String KEY_COURSE_IS_ROOTED;
    public String KEY_COURSE_IS_CASTING;
    public String KEY_COURSE_IS_IN_QUE;
    /**
     * Defaults to the text "true", so an object built with the fifteen-argument constructor counts
     * as changed until a caller sets this field.
     */
    public String KEY_COURSE_IS_CHANGES="true";
    /**
     * Defaults to the text "0"; it is a String, so any comparison with another version is textual
     * unless the caller parses it.
     */
    public String KEY_COURSE_UPDATE_VERSION="0";

    /**
     * Sets the fifteen basic fields and leaves the change flag at "true" and the update version at
     * "0". A call such as new CourseData(id, title, ..., "false") therefore still reports a
     * change.
     */
    public CourseData(String KEY_COURSE_ID, String KEY_COURSE_TITLE, String KEY_COURSE_DES, String KEY_COURSE_LEARN, String KEY_COURSE_REQ, String KEY_COURSE_TAGS, String KEY_COURSE_PRICE, String KEY_COURSE_COVER_IMAGE, String KEY_COURSE_LEVEL, String KEY_COURSE_IS_DOWNLOAD, String KEY_COURSE_IS_STREAM, String KEY_COURSE_IS_EMULATOR, String KEY_COURSE_IS_ROOTED, String KEY_COURSE_IS_CASTING, String KEY_COURSE_IS_IN_QUE) {
        this.KEY_COURSE_ID = KEY_COURSE_ID;
        this.KEY_COURSE_TITLE = KEY_COURSE_TITLE;
        this.KEY_COURSE_DES = KEY_COURSE_DES;
        this.KEY_COURSE_LEARN = KEY_COURSE_LEARN;
        this.KEY_COURSE_REQ = KEY_COURSE_REQ;
        this.KEY_COURSE_TAGS = KEY_COURSE_TAGS;
        this.KEY_COURSE_PRICE = KEY_COURSE_PRICE;
        this.KEY_COURSE_COVER_IMAGE = KEY_COURSE_COVER_IMAGE;
        this.KEY_COURSE_LEVEL = KEY_COURSE_LEVEL;
        this.KEY_COURSE_IS_DOWNLOAD = KEY_COURSE_IS_DOWNLOAD;
        this.KEY_COURSE_IS_STREAM = KEY_COURSE_IS_STREAM;
        this.KEY_COURSE_IS_EMULATOR = KEY_COURSE_IS_EMULATOR;
        this.KEY_COURSE_IS_ROOTED = KEY_COURSE_IS_ROOTED;
        this.KEY_COURSE_IS_CASTING = KEY_COURSE_IS_CASTING;
        this.KEY_COURSE_IS_IN_QUE = KEY_COURSE_IS_IN_QUE;
    }

    /**
     * Same as the fifteen-argument constructor, but it also overwrites the two field defaults.
     * Passing null here stores null, not the default.
     */
    public CourseData(String KEY_COURSE_ID, String KEY_COURSE_TITLE, String KEY_COURSE_DES, String KEY_COURSE_LEARN, String KEY_COURSE_REQ, String KEY_COURSE_TAGS, String KEY_COURSE_PRICE, String KEY_COURSE_COVER_IMAGE, String KEY_COURSE_LEVEL, String KEY_COURSE_IS_DOWNLOAD, String KEY_COURSE_IS_STREAM, String KEY_COURSE_IS_EMULATOR, String KEY_COURSE_IS_ROOTED, String KEY_COURSE_IS_CASTING, String KEY_COURSE_IS_IN_QUE,String KEY_COURSE_IS_CHANGES ,String KEY_COURSE_UPDATE_VERSION) {
        this.KEY_COURSE_ID = KEY_COURSE_ID;
        this.KEY_COURSE_TITLE = KEY_COURSE_TITLE;
        this.KEY_COURSE_DES = KEY_COURSE_DES;
        this.KEY_COURSE_LEARN = KEY_COURSE_LEARN;
        this.KEY_COURSE_REQ = KEY_COURSE_REQ;
        this.KEY_COURSE_TAGS = KEY_COURSE_TAGS;
        this.KEY_COURSE_PRICE = KEY_COURSE_PRICE;
        this.KEY_COURSE_COVER_IMAGE = KEY_COURSE_COVER_IMAGE;
        this.KEY_COURSE_LEVEL = KEY_COURSE_LEVEL;
        this.KEY_COURSE_IS_DOWNLOAD = KEY_COURSE_IS_DOWNLOAD;
        this.KEY_COURSE_IS_STREAM = KEY_COURSE_IS_STREAM;
        this.KEY_COURSE_IS_EMULATOR = KEY_COURSE_IS_EMULATOR;
        this.KEY_COURSE_IS_ROOTED = KEY_COURSE_IS_ROOTED;
        this.KEY_COURSE_IS_CASTING = KEY_COURSE_IS_CASTING;
        this.KEY_COURSE_IS_IN_QUE = KEY_COURSE_IS_IN_QUE;
        this.KEY_COURSE_IS_CHANGES = KEY_COURSE_IS_CHANGES;
        this.KEY_COURSE_UPDATE_VERSION = KEY_COURSE_UPDATE_VERSION;
    }

    /**
     * Setter and Getter Methods
     * */
    public String getKEY_COURSE_COVER_IMAGE() {
        return KEY_COURSE_COVER_IMAGE;
    }

    public String getKEY_COURSE_LEVEL() {
        return KEY_COURSE_LEVEL;
    }

    public String getKEY_COURSE_DES() {
        return KEY_COURSE_DES;
    }

    public String getKEY_COURSE_ID() {
        return KEY_COURSE_ID;
    }

    public String getKEY_COURSE_IS_CASTING() {
        return KEY_COURSE_IS_CASTING;
    }

    public String getKEY_COURSE_IS_DOWNLOAD() {
        return KEY_COURSE_IS_DOWNLOAD;
    }

    public String getKEY_COURSE_IS_EMULATOR() {
        return KEY_COURSE_IS_EMULATOR;
    }

    public String getKEY_COURSE_IS_ROOTED() {
        return KEY_COURSE_IS_ROOTED;
    }

    public String getKEY_COURSE_IS_STREAM() {
        return KEY_COURSE_IS_STREAM;
    }

    public String getKEY_COURSE_LEARN() {
        return KEY_COURSE_LEARN;
    }

    public String getKEY_COURSE_PRICE() {
        return KEY_COURSE_PRICE;
    }

    public String getKEY_COURSE_REQ() {
        return KEY_COURSE_REQ;
    }

    public String getKEY_COURSE_TAGS() {
        return KEY_COURSE_TAGS;
    }

    public String getKEY_COURSE_TITLE() {
        return KEY_COURSE_TITLE;
    }


    /**
     * Each setter replaces the field with the given string without checking it, so flag fields can
     * hold any text, not only "true" or "false".
     */
    public void setKEY_COURSE_COVER_IMAGE(String KEY_COURSE_COVER_IMAGE) {
        this.KEY_COURSE_COVER_IMAGE = KEY_COURSE_COVER_IMAGE;
    }

    public void setKEY_COURSE_LEVEL(String KEY_COURSE_LEVEL) {
        this.KEY_COURSE_LEVEL = KEY_COURSE_LEVEL;
    }


    public void setKEY_COURSE_DES(String KEY_COURSE_DES) {
        this.KEY_COURSE_DES = KEY_COURSE_DES;
    }

    public void setKEY_COURSE_ID(String KEY_COURSE_ID) {
        this.KEY_COURSE_ID = KEY_COURSE_ID;
    }

    public void setKEY_COURSE_IS_CASTING(String KEY_COURSE_IS_CASTING) {
        this.KEY_COURSE_IS_CASTING = KEY_COURSE_IS_CASTING;
    }

    public void setKEY_COURSE_IS_DOWNLOAD(String KEY_COURSE_IS_DOWNLOAD) {
        this.KEY_COURSE_IS_DOWNLOAD = KEY_COURSE_IS_DOWNLOAD;
    }

    public void setKEY_COURSE_IS_EMULATOR(String KEY_COURSE_IS_EMULATOR) {
        this.KEY_COURSE_IS_EMULATOR = KEY_COURSE_IS_EMULATOR;
    }

    public void setKEY_COURSE_IS_ROOTED(String KEY_COURSE_IS_ROOTED) {
        this.KEY_COURSE_IS_ROOTED = KEY_COURSE_IS_ROOTED;
    }

    public void setKEY_COURSE_IS_STREAM(String KEY_COURSE_IS_STREAM) {
        this.KEY_COURSE_IS_STREAM = KEY_COURSE_IS_STREAM;
    }

    public void setKEY_COURSE_LEARN(String KEY_COURSE_LEARN) {
        this.KEY_COURSE_LEARN = KEY_COURSE_LEARN;
    }

    public void setKEY_COURSE_PRICE(String KEY_COURSE_PRICE) {
        this.KEY_COURSE_PRICE = KEY_COURSE_PRICE;
    }

    public void setKEY_COURSE_REQ(String KEY_COURSE_REQ) {
        this.KEY_COURSE_REQ = KEY_COURSE_REQ;
    }

    public void setKEY_COURSE_TAGS(String KEY_COURSE_TAGS) {
        this.KEY_COURSE_TAGS = KEY_COURSE_TAGS;
    }

    public void setKEY_COURSE_TITLE(String KEY_COURSE_TITLE) {
        this.KEY_COURSE_TITLE = KEY_COURSE_TITLE;
    }
}
