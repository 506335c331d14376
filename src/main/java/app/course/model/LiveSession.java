/*
 * Holds one live session as received, with its start as an "MM/dd/yyyy HH:mm" string and a
 * duration in seconds, and derives a status label, a display date and a live flag from them. The
 * constructor accepts imageURL and teacher but does not store them.
 */
package app.course.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class LiveSession {
	public final String id;
	public final String title;
	public final String description;
	public final String startDate;
	public final String status;
	public final String batch;
	public final long durationSeconds;

	public LiveSession(
		String id,
		String title,
		String imageURL,
		String description,
		String startDate,
		String status,
		String teacher,
		String batch,
		long durationSeconds
	) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.status = status;
		this.batch = batch;
		this.durationSeconds = durationSeconds;
	}

	public String getStatusLabel() {
		// Any status other than the three known ones maps to "Canceled". A null status throws,
		// because switch on a null String does.
		switch (status) {
			case "scheduled":
				return "Scheduled";
			case "in_progress":
				return "In Progress";
			case "completed":
				return "Completed";
			default:
				return "Canceled";
		}
	}

	/**
	 * Parses with the default locale and time zone and reformats to a 12-hour clock with an AM/PM
	 * marker, so 14:30 becomes 02:30 PM. An unparsable input returns an empty string.
	 */
	public String formatDate(String dateString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

		String output = "";
		try {
			Date date = simpleDateFormat.parse(dateString);
			simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
			output = simpleDateFormat.format(Objects.requireNonNull(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * True only strictly between start and start plus duration: 3600 seconds adds 3,600,000 ms. A
	 * null or unparsable startDate also returns true, through the catch.
	 */
	public Boolean isLive() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			Date date1 = sdf.parse(startDate);
			long startDateLong = Objects.requireNonNull(date1).getTime();
			long endDateLong = startDateLong + (durationSeconds * 1000);
			Date date2 = new Date(endDateLong);
			Date currentDate = new Date();
			if (date1.compareTo(currentDate) < 0 && date2.compareTo(currentDate) > 0) {
				return true;
			}
		} catch (Exception exception) {
			Log.e("Exception time", exception.toString());
			return true;

		}

		return false;
	}
}
