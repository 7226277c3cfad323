package com.lotus.sametime.post;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the post component. POST
 * sends one (id, type, title, message, details in base 64, receiver ids); the community delivers
 * POSTED (id, type, sender id, name, description, title, message, details) to each receiver,
 * reports POSTFAILED (id, user id, reason) for a receiver it cannot reach and relays each
 * POSTRESPOND (id, code, message) as POSTRESPONSE (id, user id, name, description, code,
 * message).
 */
public class PostComp implements PostService {

    private static int nextId;

    private final STSession session;

    private final STBase base;

    private final Set types = new HashSet();

    private final List listeners = new ArrayList();

    private final Map sent = new HashMap();

    public PostComp(STSession session) {
        this.session = session;
        base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        session.registerComp("com.lotus.sametime.post.PostComp", this);
        base.addHandler("POSTED", f -> {
            final PostServiceListener[] targets;
            synchronized (this) {
                if (!types.contains(Integer.valueOf(f[2])))
                    return;
                targets = (PostServiceListener[]) listeners.toArray(new PostServiceListener[0]);
            }
            final Post post = new Post(this, f[1], Integer.parseInt(f[2]), f[6], f[7], Base64.getDecoder().decode(f[8]),
                                       new STUser[0], new STUserInstance(new STId(f[3]), f[4], f[5]));
            session.dispatch(() -> {
                for (int i = 0; i < targets.length; i++)
                    targets[i].posted(new PostEvent(post, null, 0, null));
            });
        });
        base.addHandler("POSTRESPONSE", f -> {
            final Post post = find(f[1]);
            if (post != null) {
                final PostEvent event = new PostEvent(post, new STUser(new STId(f[2]), f[3], f[4]), Integer.parseInt(f[5]), f[6]);
                session.dispatch(() -> {
                    PostListener[] targets = post.getListeners();
                    for (int i = 0; i < targets.length; i++)
                        targets[i].userResponded(event);
                });
            }
        });
        base.addHandler("POSTFAILED", f -> {
            final Post post = find(f[1]);
            if (post != null) {
                final PostEvent event = new PostEvent(post, new STUser(new STId(f[2]), f[2], f[2]), Integer.parseInt(f[3]), null);
                session.dispatch(() -> {
                    PostListener[] targets = post.getListeners();
                    for (int i = 0; i < targets.length; i++)
                        targets[i].sendToUserFailed(event);
                });
            }
        });
    }

    public synchronized void registerPostType(int type) {
        types.add(Integer.valueOf(type));
    }

    public synchronized void unregisterPostType(int type) {
        types.remove(Integer.valueOf(type));
    }

    public synchronized void addPostServiceListener(PostServiceListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePostServiceListener(PostServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * The status and responseAllowed arguments are ignored in this stub and never go out with the
     * post; in the Sametime toolkit they travel with it, and receivers can answer only when
     * responses are allowed.
     */
    public Post createPost(int type, String title, String message, int status, byte[] details, STUser[] receivers,
                           boolean responseAllowed) {
        String id;
        synchronized (PostComp.class) {
            id = session.getName() + "#post" + (++nextId);
        }
        STUserInstance me = base.getLogin() == null ? null : base.getLogin().getMyUserInstance();
        return new Post(this, id, type, title, message, details, receivers, me);
    }

    void sent(Post post, String[] fields) {
        synchronized (this) {
            sent.put(post.getId(), post);
        }
        send(fields);
    }

    boolean send(String[] fields) {
        return base.send(fields);
    }

    synchronized Post find(String id) {
        return (Post) sent.get(id);
    }
}
