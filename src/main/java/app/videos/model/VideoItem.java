/*
 * A plain data holder for a video's id, file and thumbnail paths, title, length, size and other
 * listing fields. The no-argument constructor fills the first six fields with fixed strings. The
 * long constructor sets those same six fields from its first six arguments. Every other field
 * stays null or false until assigned directly.
 */
package app.videos.model;

public class VideoItem {
    public String videoId;
    public String filePath;
    public String thumbPath;
    public String title;
    public String length;
    public String size;
    public String videoLength;
    public String views;
    public String channelName;
    public String channelLogo;
    public String description;
    public String tags;
    public String thumbnailUrl;
    public boolean isDownloadable;
    public boolean isSharable;
    public String isActive;
    public String videoSize;

    public VideoItem() {
        videoId = "video_id";
        filePath = "video_path";
        thumbPath = "video_thumb_path";
        title = "video_title";
        length = "video_length";
        size = "video_size";
    }

    public VideoItem(String videoId, String filePath, String thumbPath, String title, String length, String size, String progress, String status, String message, String timestamp) {
        this.videoId = videoId;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.title = title;
        this.length = length;
        this.size = size;
    }
}
