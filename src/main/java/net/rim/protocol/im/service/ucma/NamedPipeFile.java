/*
 * Opens a path read-write as a RandomAccessFile for use as a named pipe, and keeps the path so
 * that log messages can name it.
 */
package net.rim.protocol.im.service.ucma;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class NamedPipeFile extends RandomAccessFile {

    String name;

    public NamedPipeFile(String name) throws FileNotFoundException {
        super(name, "rw");
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
