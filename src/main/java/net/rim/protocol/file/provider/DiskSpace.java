/*
 * Holds total, used and available space figures set by a provider; each reads -1 until set, and
 * BaseNetworkFile passes that value through.
 */
package net.rim.protocol.file.provider;

public class DiskSpace {

    public long totalSize() {
        return total;
    }

    public long usedSize() {
        return used;
    }

    public long availableSize() {
        return _available;
    }

    public void setTotalSize(long size) {
        this.total = size;
    }

    public void setUsedSize(long size) {
        this.used = size;
    }

    public void setAvailableSize(long size) {
        this._available = size;
    }

    private long total = -1;
    private long used = -1;
    private long _available = -1;
}
