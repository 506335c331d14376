/*
 * Holds one video's history record as strings: id, saved position, history type, sync flag and
 * timestamp.
 */
package app.channel.model;

public class VideoInfo {
	public String videoId, savedPosition, historyType, isSync, timestamp;
	public String position;


	public VideoInfo(String videoId, String savedPosition, String historyType, String isSync, String timestamp) {
		this.videoId = videoId;
		this.savedPosition = savedPosition;
		// position starts equal to savedPosition.
		this.position = savedPosition;
		this.historyType = historyType;
		this.isSync = isSync;
		this.timestamp = timestamp;
	}
	
}
