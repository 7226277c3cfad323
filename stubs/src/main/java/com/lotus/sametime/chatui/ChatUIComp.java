package com.lotus.sametime.chatui;

import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.chatui.invitation.InvitationListener;
import com.lotus.sametime.chatui.invitation.InvitationManager;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.post.Post;
import com.lotus.sametime.post.PostService;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the chat component. It holds
 * meeting chats in places of the places component and invites people with posts of type
 * MEETING_POST (details: meeting type, place name); invitations that come are handed to the
 * listener of the invitation manager. It shows no windows: the chat factory's views are the only
 * user of each chat, and the window settings are kept only.
 */
public class ChatUIComp implements ChatUI {

    static final int MEETING_POST = 0x1001;

    private static int nextMeeting;

    private final STSession session;

    private final InvitationManager invitationManager = new InvitationManager();

    private DefaultChatFactory factory;

    private boolean beep;

    private boolean blink;

    private boolean toFront;

    private boolean saveTranscript;

    private int cascadingDirection;

    public ChatUIComp(STSession session) {
        this.session = session;
        factory = new DefaultChatFactory(session);
        session.registerComp("com.lotus.sametime.chatui.ChatUIComp", this);
        final PostService posts = (PostService) session.getCompApi("com.lotus.sametime.post.PostComp");
        final STBase base = (STBase) session.getCompApi("com.lotus.sametime.community.STBase");
        posts.registerPostType(MEETING_POST);
        posts.addPostServiceListener(event -> {
            Post post = event.getPost();
            InvitationListener listener = invitationManager.getListener();
            if (listener == null || post.getSenderDetails().getId().equals(base.getLogin().getMyUserInstance().getId()))
                return;
            try {
                NdrInputStream in = new NdrInputStream(post.getDetails());
                MeetingInfo info = new MeetingInfo(MeetingTypes.valueOf(in.readInt()), in.readUTF());
                listener.invitedToMeeting(new Invitation(post, post.getSenderDetails(), info), true);
            } catch (java.io.IOException e) {
                // not a meeting invitation
            }
        });
    }

    public InvitationManager getInvitationManager() {
        return invitationManager;
    }

    public synchronized void setChatFactory(DefaultChatFactory factory) {
        this.factory = factory;
    }

    public synchronized void setBeepOnMessage(boolean beep) {
        this.beep = beep;
    }

    public synchronized void setBlinkOnMessage(boolean blink) {
        this.blink = blink;
    }

    public synchronized void setCascadingDirection(int direction) {
        this.cascadingDirection = direction;
    }

    public synchronized void setToFrontOnMessage(boolean toFront) {
        this.toFront = toFront;
    }

    public synchronized void setSaveTranscriptMode(boolean save) {
        this.saveTranscript = save;
    }

    /** Opens a new meeting chat, shows it through the factory and invites the users. */
    public void createMeeting(MeetingTypes type, String topic, String message, boolean autoJoin, STUser[] users) {
        String name;
        synchronized (ChatUIComp.class) {
            name = "meeting_" + session.getName() + "_" + System.currentTimeMillis() + "_" + (++nextMeeting);
        }
        ChatModel model = new ChatModel(session, new MeetingInfo(type, name), topic);
        DefaultChatFactory f;
        synchronized (this) {
            f = factory;
        }
        f.createView(model, message, false);
        invite(model, users, message);
    }

    /** Invites more users to a meeting chat this session is in. */
    public void inviteToMeeting(MeetingInfo meeting, Place place, String message, STUser[] users, boolean autoJoin,
                                boolean showDialog) {
        ChatModel model = new ChatModel(session, meeting, place.getName());
        DefaultChatFactory f;
        synchronized (this) {
            f = factory;
        }
        f.createView(model, message, false);
        invite(model, users, message);
    }

    void invite(ChatModel model, STUser[] users, String message) {
        PostService posts = (PostService) session.getCompApi("com.lotus.sametime.post.PostComp");
        NdrOutputStream details = new NdrOutputStream();
        try {
            details.writeInt(model.getConfInfo().getType().getType());
            details.writeUTF(model.getConfInfo().getPlaceName());
        } catch (java.io.IOException e) {
            // writes to memory
        }
        Post post = posts.createPost(MEETING_POST, model.getConfInfo().getPlaceName(), message == null ? "" : message, 0,
                                     details.toByteArray(), users, true);
        post.addPostListener(model);
        post.send();
    }
}
