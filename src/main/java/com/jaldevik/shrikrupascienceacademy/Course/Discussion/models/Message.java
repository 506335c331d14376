package com.jaldevik.shrikrupascienceacademy.Course.Discussion.models;

/**
 * One discussion message as stored under "discussion/&lt;courseId&gt;" in the realtime database.
 * msgType: 1 text, 2 image, 3 file (text then holds the file name).
 */
public class Message {
    public String idSender;
    public String idReceiver;
    public String text;
    public String downloadUrl;
    public String username;
    public String filename;
    public int msgType;
    public long timestamp;

    public Message() {
    }

    public Message(String idSender, String idReceiver, String text, int msgType, long timestamp, String username) {
        this.idSender = idSender;
        this.idReceiver = idReceiver;
        this.text = text;
        this.msgType = msgType;
        this.timestamp = timestamp;
        this.username = username;
    }
}
