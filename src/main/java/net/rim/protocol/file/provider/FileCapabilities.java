/*
 * Records which file operations a connection supports as a bit set in one int, one bit per
 * operation from GET (1) to UPDATE_ATTRIBUTE (256). Each is...Supported method tests its bit and
 * each setter sets or clears it; encode returns the raw int, which the int constructor accepts
 * back. Example: GET, LIST and STAT give 1 + 4 + 32 = 37.
 */
package net.rim.protocol.file.provider;

import net.rim.protocol.file.NetworkCapabilities;

public class FileCapabilities implements NetworkCapabilities {

    public FileCapabilities() {
        // No bits set, so every operation reports unsupported.
        flags = 0;
    }

    public FileCapabilities(int flags) {
        // Any int is kept as given, including bits outside the known constants, and encode returns
        // it unchanged.
        this.flags = flags;
    }

    @Override
    public boolean isGetSupported() {
        return hasFlag(GET);
    }

    @Override
    public boolean isPutSupported() {
        return hasFlag(PUT);
    }

    @Override
    public boolean isListSupported() {
        return hasFlag(LIST);
    }

    @Override
    public boolean isMkDirSupported() {
        return hasFlag(MKDIR);
    }

    @Override
    public boolean isDeleteSupported() {
        return hasFlag(DELETE);
    }

    @Override
    public boolean isStatSupported() {
        return hasFlag(STAT);
    }

    @Override
    public boolean isMoveSupported() {
        return hasFlag(MOVE);
    }

    @Override
    public boolean isTruncateSupported() {
        return hasFlag(TRUNCATE);
    }

    @Override
    public boolean isUpdateAttributeSupported() {
        return hasFlag(UPDATE_ATTRIBUTE);
    }

    @Override
    public int encode() {
        return flags;
    }

    public void setGetSupported(boolean enabled) {
        setFlag(GET, enabled);
    }

    public void setPutSupported(boolean enabled) {
        setFlag(PUT, enabled);
    }

    public void setListSupported(boolean enabled) {
        setFlag(LIST, enabled);
    }

    public void setMkDirSupported(boolean enabled) {
        setFlag(MKDIR, enabled);
    }

    public void setDeleteSupported(boolean enabled) {
        setFlag(DELETE, enabled);
    }

    public void setStatSupported(boolean enabled) {
        setFlag(STAT, enabled);
    }

    public void setMoveSupported(boolean enabled) {
        setFlag(MOVE, enabled);
    }

    public void setTruncateSupported(boolean enabled) {
        setFlag(TRUNCATE, enabled);
    }
    
    public void setUpdateAttributeSupported(boolean enabled) {
    	setFlag(UPDATE_ATTRIBUTE, enabled);
    }

    private void setFlag(int flag, boolean enabled) {
        if(enabled) {
            // Setting uses OR and clearing uses AND with the complement, leaving other bits
            // intact: 37 with LIST cleared becomes 37 & ~4 = 33.
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    private boolean hasFlag(int flag) {
        // True only when all bits of flag are set; for these single-bit constants that equals a
        // non-zero AND.
        return (flags & flag) == flag;
    }

    private final static int NONE = -1;
    private final static int GET = 1;
    private final static int PUT = 2;
    private final static int LIST = 4;
    private final static int MKDIR = 8;
    private final static int DELETE = 16;
    private final static int STAT = 32;
    private final static int MOVE = 64;
    private final static int TRUNCATE = 128;
    private final static int UPDATE_ATTRIBUTE = 256;
    private int flags;
}
