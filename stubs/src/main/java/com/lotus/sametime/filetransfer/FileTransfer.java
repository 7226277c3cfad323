package com.lotus.sametime.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): one file sent to or received
 * from a partner. The sender offers it (start), and once the partner accepts, reads its stream
 * out as FTDATA messages up to FTEND; the receiver writes what arrives to the stream it accepted
 * with.
 */
public class FileTransfer {

    private static final int CHUNK = 4096;

    private final FileTransferComp comp;

    private final String id;

    private final STUser partner;

    private final String fileName;

    private final int fileSize;

    private final InputStream in;

    private final List listeners = new ArrayList();

    private OutputStream out;

    private int transferred;

    private boolean stopped;

    FileTransfer(FileTransferComp comp, String id, STUser partner, String fileName, int fileSize, InputStream in) {
        this.comp = comp;
        this.id = id;
        this.partner = partner;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.in = in;
    }

    String getId() {
        return id;
    }

    public STUser getPartner() {
        return partner;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public synchronized void addFileTransferListener(FileTransferListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    /** Offers the file to the partner. */
    public void start() {
        if (!comp.send(new String[] {"FTOFFER", id, partner.getId().getId(), fileName, String.valueOf(fileSize)}))
            fire(FileTransferComp.STOPPED);
    }

    /** Accepts an offered file; it is written to the stream. */
    public void accept(OutputStream to) {
        synchronized (this) {
            out = to;
        }
        comp.send(new String[] {"FTACCEPT", id});
        fire(FileTransferComp.STARTED);
    }

    public void decline() {
        comp.send(new String[] {"FTDECLINE", id});
    }

    public void stop() {
        synchronized (this) {
            if (stopped)
                return;
            stopped = true;
        }
        comp.send(new String[] {"FTSTOP", id});
        comp.forget(this);
    }

    /** The partner accepted: the stream is sent on a thread of its own. */
    void accepted() {
        fire(FileTransferComp.STARTED);
        Thread sender = new Thread("SametimeFileTransfer " + id) {
            public void run() {
                byte[] buffer = new byte[CHUNK];
                try {
                    int n;
                    while (!isStopped() && (n = in.read(buffer)) > 0) {
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        comp.send(new String[] {"FTDATA", id, Base64.getEncoder().encodeToString(chunk)});
                        progress(n);
                    }
                    if (!isStopped()) {
                        comp.send(new String[] {"FTEND", id});
                        comp.forget(FileTransfer.this);
                        fire(FileTransferComp.COMPLETED);
                    }
                } catch (IOException e) {
                    stop();
                    fire(FileTransferComp.STOPPED);
                }
            }
        };
        sender.setDaemon(true);
        sender.start();
    }

    void received(byte[] data) {
        OutputStream to;
        synchronized (this) {
            to = out;
        }
        try {
            if (to != null)
                to.write(data);
            progress(data.length);
        } catch (IOException e) {
            stop();
            fire(FileTransferComp.STOPPED);
        }
    }

    void ended() {
        OutputStream to;
        synchronized (this) {
            to = out;
        }
        try {
            if (to != null)
                to.flush();
        } catch (IOException e) {
            // completion is reported all the same
        }
        fire(FileTransferComp.COMPLETED);
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    synchronized void setStopped() {
        stopped = true;
    }

    private void progress(int n) {
        synchronized (this) {
            transferred += n;
        }
        fire(FileTransferComp.BYTES);
    }

    synchronized FileTransferListener[] getListeners() {
        return (FileTransferListener[]) listeners.toArray(new FileTransferListener[0]);
    }

    void fire(int kind) {
        comp.fire(this, kind);
    }
}
