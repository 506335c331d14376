/*
 * Holds one comment on a video: the writer's id and name, the text, an avatar and a timestamp, all
 * as strings.
 */
package com.jaldevik.shrikrupascienceacademy.Channel.Model;

public class CommentModel {
    public String userId;//written by userId
    public String username;
    public String text;
    public String avatar;
    public String timestamp;
    /**
     * The empty constructor leaves every field null and lets a mapper fill the public fields.
     */
    public CommentModel(){}

    public CommentModel(String userId, String username, String text, String avatar, String timestamp) {
        this.userId = userId;
        this.username = username;
        this.text = text;
        this.avatar = avatar;
        this.timestamp = timestamp;
    }
}
