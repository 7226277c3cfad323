package net.rim.device.im.packet;

/**
 * Positioned.java An element with a position, a group, a title, a subtitle and
 * a start and end.
 */

public interface Positioned {

	/**
	 * Returns the position.
	 */
	public int getPosition();

	/**
	 * Returns the group.
	 */
	public String getGroup();

	/**
	 * Returns the title.
	 */
	public String getTitle();

	/**
	 * Returns the subtitle.
	 */
	public String getSubtitle();

	/**
	 * Returns the start.
	 */
	public int getStart();

	/**
	 * Returns the end.
	 */
	public int getEnd();

}
