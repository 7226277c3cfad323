package com.lotus.sametime.lookup;

import java.util.HashMap;
import java.util.Map;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the lookup component. Requests
 * carry a request id as their second field, and so do the answers: RESOLVED or RESOLVEFAILED,
 * GROUPCONTENT or GROUPCONTENTFAILED. Entries travel as kind (U or G), id, name, description.
 */
public class LookupComp implements LookupService {

    /** Reason of a failure when the community cannot be asked. */
    static final int NO_CONNECTION = 0x80000001;

    /** Reason of a failure when several entries match and only one is wanted. */
    static final int NOT_UNIQUE = 0x80000002;

    private static int nextRequest;

    private final STSession session;

    private final STBase base;

    private final Map pending = new HashMap();

    public LookupComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.lookup.LookupComp", this);
        STBase.Handler answer = fields -> {
            STBase.Handler handler;
            synchronized (this) {
                handler = (STBase.Handler) pending.remove(fields[1]);
            }
            if (handler != null)
                session.dispatch(() -> handler.handle(fields));
        };
        base.addHandler("RESOLVED", answer);
        base.addHandler("RESOLVEFAILED", answer);
        base.addHandler("GROUPCONTENT", answer);
        base.addHandler("GROUPCONTENTFAILED", answer);
    }

    public Resolver createResolver(boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups) {
        return new Resolver(this, onlyUnique, resolveUsers, resolveGroups);
    }

    public GroupContentGetter createGroupContentGetter() {
        return new GroupContentGetter(this);
    }

    /** Sends a request; its answer goes to the handler, on the session's event thread. */
    void request(String[] fields, STBase.Handler handler) {
        String id;
        synchronized (LookupComp.class) {
            id = String.valueOf(++nextRequest);
        }
        fields[1] = id;
        synchronized (this) {
            pending.put(id, handler);
        }
        if (!base.send(fields)) {
            synchronized (this) {
                pending.remove(id);
            }
            session.dispatch(() -> handler.handle(new String[] {"FAILED", id, String.valueOf(NO_CONNECTION)}));
        }
    }

    static STObject[] parse(String[] fields, int from) {
        STObject[] entries = new STObject[(fields.length - from) / 4];
        for (int i = 0; i < entries.length; i++) {
            int f = from + 4 * i;
            STId id = new STId(fields[f + 1]);
            entries[i] = "G".equals(fields[f]) ? (STObject) new STGroup(id, fields[f + 2], fields[f + 3])
                : new STUser(id, fields[f + 2], fields[f + 3]);
        }
        return entries;
    }
}
