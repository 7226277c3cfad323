package net.rim.protocol.file;

/**
 * Identifies Network operations supported by an implementation. For example,
 * LIST may be supported, but MKDIR may not be.
 * <p>
 * encode() serializes the {@link NetworkCapabilities} object into an int, using
 * one bit per operation. Some canonical methods are provided to test whether a
 * given operation, such as GET, is supported.
 */
public interface NetworkCapabilities {

	/**
	 * Capability bit for GET.
	 */
	public static final int GET = 1;
	/**
	 * Capability bit for PUT.
	 */
	public static final int PUT = 2;
	/**
	 * Capability bit for LIST.
	 */
	public static final int LIST = 4;
	/**
	 * Capability bit for MKDIR.
	 */
	public static final int MKDIR = 8;
	/**
	 * Capability bit for DELETE.
	 */
	public static final int DELETE = 16;
	/**
	 * Capability bit for STAT.
	 */
	public static final int STAT = 32;
	/**
	 * Capability bit for MOVE.
	 */
	public static final int MOVE = 64;
	/**
	 * Capability bit for TRUNCATE.
	 */
	public static final int TRUNCATE = 128;
	/**
	 * Capability bit for updating attributes.
	 */
	public static final int UPDATE_ATTRIBUTE = 256;

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isGetSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isPutSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isListSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isMkDirSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isDeleteSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isStatSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isMoveSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isTruncateSupported();

	/**
	 * Checks extension on whether a particular capability is supported.
	 * 
	 * @return false if not or unknown
	 */
	public boolean isUpdateAttributeSupported();

	/**
	 * Serializes the {@link NetworkCapabilities} into an int.
	 */
	public int encode();
}
