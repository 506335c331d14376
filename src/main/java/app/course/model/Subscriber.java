/*
 * Holds one subscriber's purchase fields as strings, plus three alias fields set at construction,
 * and formats the subscription timestamp for display.
 */
package app.course.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * avatarUrl, name and paidOn start as userAvatar, userName and pricePaid.
 */
public class Subscriber {
	public String id;
	public String subscribedOn;
	public String pricePaid;
	public String batchTitle;
	public String userName;
	public String userAvatar;
	public String batchId;
	public String courseName;

	public String avatarUrl;
	public String name;
	public String paidOn;

	public Subscriber(String id, String subscribedOn, String pricePaid, String batchTitle, String userName,
					  String userAvatar, String batchId) {
		this.id = id;
		this.subscribedOn = subscribedOn;
		this.pricePaid = pricePaid;
		this.batchTitle = batchTitle;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.batchId = batchId;
		this.avatarUrl = userAvatar;
		this.name = userName;
		this.paidOn = pricePaid;
	}

	public String getSubscribedOn() {
		return subscribedOn;
	}

	/**
	 * Turns MM/dd/yyyy HH:mm into yyyy-MM-dd hh:mm aa. Unparsable input gives "".
	 */
	public String formattedSubscribedOn() {
		// The input hour runs from 0 to 23 while the output uses 1 to 12 with a marker, so an
		// input hour of 14 is shown as 02 PM. Both formats use the default time zone, so the time
		// is not shifted.
		SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		String output = "";
		try {
			// Parsing is lenient by default, so out-of-range fields roll over instead of failing,
			// and text after the matched pattern is ignored.
			Date date = inputFormat.parse(subscribedOn);
			output = new SimpleDateFormat("yyyy-MM-dd hh:mm aa").format(Objects.requireNonNull(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output;
	}
}
