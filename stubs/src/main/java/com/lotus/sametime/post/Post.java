package com.lotus.sametime.post;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a post, sent by this session
 * or received from another user.
 */
public class Post {

    private final PostComp comp;

    private final String id;

    private final int type;

    private final String title;

    private final String message;

    private final byte[] details;

    private final STUser[] receivers;

    private final STUserInstance sender;

    private final List listeners = new ArrayList();

    Post(PostComp comp, String id, int type, String title, String message, byte[] details, STUser[] receivers,
         STUserInstance sender) {
        this.comp = comp;
        this.id = id;
        this.type = type;
        this.title = title;
        this.message = message;
        this.details = details;
        this.receivers = receivers;
        this.sender = sender;
    }

    String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getDetails() {
        return details;
    }

    public STUserInstance getSenderDetails() {
        return sender;
    }

    public synchronized void addPostListener(PostListener listener) {
        listeners.add(listener);
    }

    public synchronized void removePostListener(PostListener listener) {
        listeners.remove(listener);
    }

    synchronized PostListener[] getListeners() {
        return (PostListener[]) listeners.toArray(new PostListener[0]);
    }

    /** Sends the post to its receivers. */
    public void send() {
        List fields = new ArrayList();
        fields.add("POST");
        fields.add(id);
        fields.add(String.valueOf(type));
        fields.add(title);
        fields.add(message);
        fields.add(details == null ? "" : Base64.getEncoder().encodeToString(details));
        for (int i = 0; i < receivers.length; i++) {
            if (receivers[i] != null)
                fields.add(receivers[i].getId().getId());
        }
        comp.sent(this, (String[]) fields.toArray(new String[0]));
    }

    /** Answers a post received from another user. */
    public void respond(int code, String responseMessage) {
        comp.send(new String[] {"POSTRESPOND", id, String.valueOf(code), responseMessage});
    }
}
