/*
 * Describes which file operations a provider supports, one query per operation, and encodes the
 * set as a bit mask built from one distinct power-of-two constant per operation. Example: a set
 * with get, list and stat corresponds to 0x01 | 0x04 | 0x20 = 0x25.
 */
package net.rim.protocol.file;

/**
 * NetworkCapabilities interface, describes a set of capabilities and provides a way to encode them
 * as a bit mask of the constants below.
 */
public interface NetworkCapabilities {
    public static final int GET = 0x01;
    public static final int PUT = 0x02;
    public static final int LIST = 0x04;
    public static final int MKDIR = 0x08;
    public static final int DELETE = 0x10;
    public static final int STAT = 0x20;
    public static final int MOVE = 0x40;
    public static final int TRUNCATE = 0x80;
    public static final int UPDATE_ATTRIBUTE = 0x100;

    public boolean isGetSupported();
    public boolean isPutSupported();
    public boolean isListSupported();
    public boolean isMkDirSupported();
    public boolean isDeleteSupported();
    public boolean isStatSupported();
    public boolean isMoveSupported();
    public boolean isTruncateSupported();
    public boolean isUpdateAttributeSupported();
    public int encode();
}
