/*
 * Holds readable, writable and hidden flags as tri-state Results; each setter maps a boolean to
 * TRUE or FALSE, and a flag never set stays null, so an object from BaseNetworkFile's setters
 * carries one non-null flag.
 */
package net.rim.protocol.file.provider;

import net.rim.protocol.file.NetworkFile.Result;

public class FileAttributes2 {

    public Result canRead() {
        return readable;
    }

    public Result canWrite() {
        return writable;
    }

    public Result isHidden() {
        return hidden;
    }

    public void setReadable(boolean readable) {
        this.readable = readable ? Result.TRUE : Result.FALSE;
    }

    public void setWritable(boolean writable) {
        this.writable = writable ? Result.TRUE : Result.FALSE;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden ? Result.TRUE : Result.FALSE;
    }

    private Result readable;
    private Result writable;
    private Result hidden;
}
