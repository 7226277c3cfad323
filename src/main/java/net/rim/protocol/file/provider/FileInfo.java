/*
 * Holds the metadata BaseNetworkFile reads for one file: usage type, existence, last-modified
 * time, size and attributes. Fields start as OTHER, UNSUPPORTED, -1, -1 and an attribute object
 * with no flag set, so a createInfo override need set only what it knows.
 */
package net.rim.protocol.file.provider;

import net.rim.protocol.file.NetworkFile.Result;
import net.rim.protocol.file.NetworkResource.UsageType;

public class FileInfo {

    public UsageType getUsageType() {
        return usageType;
    }

    public Result exists() {
        return existence;
    }

    public long lastModified() {
        return lastModified;
    }

    public long fileSize() {
        return size;
    }

    public FileAttributes2 getAttributes() {
        return attributes;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public void setExistence(Result existence) {
        this.existence = existence;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setAttributes(FileAttributes2 attributes) {
        this.attributes = attributes;
    }

    private UsageType usageType = UsageType.OTHER;
    private Result existence = Result.UNSUPPORTED;
    private long lastModified = -1;
    private long size = -1;
    /**
     * Each FileInfo starts with its own attribute object; setAttributes replaces it by reference.
     */
    private FileAttributes2 attributes = new FileAttributes2();
}
