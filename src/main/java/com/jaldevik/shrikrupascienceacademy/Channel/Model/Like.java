package com.jaldevik.shrikrupascienceacademy.Channel.Model;

/**
 * Is the record written to Firebase under a user's key for one video, holding who reacted, when,
 * and whether it was a like or a dislike.
 */
public class Like {
    public String userId;
    public String username;
    public String avatar;
    public String timestamp;
    public boolean isLike;

    public boolean isDislike;

    public Like(){}
    /**
     * When the boolean is last, it sets isLike. isDislike stays false, so a stored like always
     * carries isDislike false.
     */
    public Like(String avatar, String timestamp, String userId, String username, boolean isLike) {
        this.avatar = avatar;
        this.timestamp = timestamp;
        this.userId = userId;
        this.username = username;
        this.isLike = isLike;
    }

    /**
     * When the boolean is first, it sets isDislike and isLike stays false. Only the argument order
     * tells the two constructors apart.
     */
    public Like(boolean isDislike, String avatar, String timestamp, String userId, String username) {
        this.avatar = avatar;
        this.timestamp = timestamp;
        this.userId = userId;
        this.username = username;
        this.isDislike = isDislike;
    }
}
