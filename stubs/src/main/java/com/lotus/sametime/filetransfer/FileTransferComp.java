package com.lotus.sametime.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the file transfer component.
 * FTOFFER (id, partner id, file name, size) reaches the partner as FTOFFER (id, sender id, name,
 * description, file name, size); FTACCEPT, FTDECLINE and FTSTOP come back to the sender as
 * FTACCEPTED, FTDECLINED and FTSTOPPED; FTDATA (base 64) and FTEND go to the receiver.
 */
public class FileTransferComp implements FileTransferService {

    static final int STARTED = 0;

    static final int COMPLETED = 1;

    static final int DECLINED = 2;

    static final int STOPPED = 3;

    static final int BYTES = 4;

    private static int nextId;

    private final STSession session;

    private final STBase base;

    private final List listeners = new ArrayList();

    private final Map transfers = new HashMap();

    public FileTransferComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.filetransfer.FileTransferComp", this);
        base.addHandler("FTOFFER", f -> {
            final FileTransfer ft = new FileTransfer(this, f[1], new STUser(new STId(f[2]), f[3], f[4]), f[5],
                                                     Integer.parseInt(f[6]), null);
            final FileTransferServiceListener[] targets;
            synchronized (this) {
                transfers.put(ft.getId(), ft);
                targets = (FileTransferServiceListener[]) listeners.toArray(new FileTransferServiceListener[0]);
            }
            session.dispatch(() -> {
                for (int i = 0; i < targets.length; i++)
                    targets[i].FileTransferInitiated(new FileTransferEvent(ft));
            });
        });
        base.addHandler("FTACCEPTED", f -> {
            FileTransfer ft = find(f[1]);
            if (ft != null)
                ft.accepted();
        });
        base.addHandler("FTDECLINED", f -> {
            FileTransfer ft = find(f[1]);
            if (ft != null) {
                ft.setStopped();
                forget(ft);
                ft.fire(DECLINED);
            }
        });
        base.addHandler("FTSTOPPED", f -> {
            FileTransfer ft = find(f[1]);
            if (ft != null) {
                ft.setStopped();
                forget(ft);
                ft.fire(STOPPED);
            }
        });
        base.addHandler("FTDATA", f -> {
            FileTransfer ft = find(f[1]);
            if (ft != null)
                ft.received(Base64.getDecoder().decode(f[2]));
        });
        base.addHandler("FTEND", f -> {
            FileTransfer ft = find(f[1]);
            if (ft != null) {
                forget(ft);
                ft.ended();
            }
        });
    }

    public synchronized void addFileTransferServiceListener(FileTransferServiceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeFileTransferServiceListener(FileTransferServiceListener listener) {
        listeners.remove(listener);
    }

    public FileTransfer createFileTransfer(STUser partner, InputStream in, String fileName, String description,
                                           String contentType, int inviteId) throws IOException {
        // the stream tells how much it has to give
        int size = in.available();
        FileTransfer ft;
        synchronized (FileTransferComp.class) {
            ft = new FileTransfer(this, session.getName() + "#ft" + (++nextId), partner, fileName, size, in);
        }
        synchronized (this) {
            transfers.put(ft.getId(), ft);
        }
        return ft;
    }

    boolean send(String[] fields) {
        return base.send(fields);
    }

    synchronized FileTransfer find(String id) {
        return (FileTransfer) transfers.get(id);
    }

    synchronized void forget(FileTransfer ft) {
        transfers.remove(ft.getId());
    }

    void fire(final FileTransfer ft, final int kind) {
        session.dispatch(() -> {
            FileTransferListener[] targets = ft.getListeners();
            FileTransferEvent event = new FileTransferEvent(ft);
            for (int i = 0; i < targets.length; i++) {
                switch (kind) {
                    case STARTED: targets[i].fileTransferStarted(event); break;
                    case COMPLETED: targets[i].fileTransferCompleted(event); break;
                    case DECLINED: targets[i].fileTransferDeclined(event); break;
                    case STOPPED: targets[i].fileTransferStopped(event); break;
                    default: targets[i].bytesTransferredUpdate(event); break;
                }
            }
        });
    }
}
