/*
 * Holds one attendee of a meeting as immutable strings: who they are, an avatar URL, join and
 * leave times and the leave reason. AttendanceAdapter shows it.
 */
package app.course.model;

public class AttendanceRecord {
	public final String id;
	public final String userName;
	public final String userAvatar;
	public final String joinTime;
	public final String leaveTime;
	public final String leaveReason;

	public AttendanceRecord(String id, String userName, String userAvatar, String joinTime, String leaveTime,
							String leaveReason) {
		this.id = id;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.joinTime = joinTime;
		this.leaveTime = leaveTime;
		this.leaveReason = leaveReason;
	}
}
