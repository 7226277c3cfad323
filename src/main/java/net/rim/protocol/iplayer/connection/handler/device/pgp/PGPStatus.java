/*
 * Holds a key ID together with a status flag, a creation time in milliseconds since the epoch and
 * an optional encoding. The one-argument constructor sets the status to -1 and stamps the current
 * time. The four-argument constructor parses status and date strings and stores the given
 * encoding.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PGPStatus {

	private byte[] _keyid;
	private int _status;
	private long _creationTime;
	private byte[] _encoding;

	public PGPStatus(byte[] keyid) {
		if (keyid == null) throw new IllegalArgumentException();
		_keyid = keyid;
		_status = -1;
		_creationTime = System.currentTimeMillis();
	}

	public PGPStatus(byte[] keyid, String status, String date, byte[] encoding) {
		if (keyid == null || status == null || date == null) throw new IllegalArgumentException();
		_keyid = keyid;
		_status = parseStatus(status);
		_creationTime = parseDate(date);
		_encoding = encoding;
	}

	public byte[] getKeyID() {
		return _keyid;
	}

	public int getStatus() {
		return _status;
	}

	public long getCreationTime() {
		return _creationTime;
	}
	
	public byte[] getEncoding() {
		return _encoding;
	}


	/**
	 * Collapses any number other than 1 to 0; non-numeric text throws NumberFormatException.
	 */
	private int parseStatus(String status) {
		int value = Integer.parseInt(status);
		if (value == 1) {
			return 1;
		} 
		return 0;
	}

	// date format: yyyyMMddHHmmss, GMT
	private long parseDate(String date) {
		// The string needs at least 14 characters, or substring throws.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		int hours = Integer.parseInt(date.substring(8, 10));
		int minutes = Integer.parseInt(date.substring(10, 12));
		int seconds = Integer.parseInt(date.substring(12, 14));
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Starting from new Date(1) fixes every field not set below, so the millisecond field
		// stays at 1.
		calendar.setTime(new Date(1));
		calendar.set(Calendar.YEAR, year);
		// Calendar months count from zero, so month 12 becomes 11.
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		return calendar.getTime().getTime();
	}
}
