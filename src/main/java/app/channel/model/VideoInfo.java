package app.channel.model;

public class VideoInfo {
	public String title, date, videoId, thumbnail, duration;
	public String position;


	public VideoInfo(String title, String date, String videoId, String thumbnail, String duration) {
		this.title = title;
		this.date = date;
		this.position = date;
		this.videoId = videoId;
		this.thumbnail = thumbnail;
		this.duration = duration;
	}
	
}
