package com.jaldevik.shrikrupascienceacademy.Channel.Model;

/**
 * Holds a user's local like and dislike state and the two counts for one video, all as strings.
 */
public class LocalLikeModel {
    public final String videoId;
    public String isLike;
    public String isDislike;
    public String countLike;
    public String countDislike;
    public final String timestamp;
    /**
     * The argument order differs from the field order: timestamp comes fourth, before the counts.
     * videoId and timestamp are final and cannot change after construction.
     */
    public LocalLikeModel( String videoId,String isLike, String isDislike,String timestamp, String countLike, String countDislike) {
        this.timestamp = timestamp;
        this.isLike = isLike;
        this.isDislike = isDislike;
        this.videoId = videoId;
        this.countLike = countLike;
        this.countDislike = countDislike;
    }

}
