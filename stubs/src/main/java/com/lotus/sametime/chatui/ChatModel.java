package com.lotus.sametime.chatui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.lotus.sametime.chatui.conf.ConfModelListener;
import com.lotus.sametime.chatui.im.ImModelListener;
import com.lotus.sametime.chatui.invitation.Invitation;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import com.lotus.sametime.post.PostEvent;
import com.lotus.sametime.post.PostListener;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a meeting chat held in a place.
 * Invitations go out as posts of the meeting post type; typing goes as place data 1 (started)
 * and 0 (cleared).
 */
public class ChatModel extends PlaceAdapter implements SectionListener, MyMsgListener, PostListener {

    private final STSession session;

    private final Invitation invitation;

    private final MeetingInfo meetingInfo;

    private Place place;

    private final List chatListeners = new ArrayList();

    private final List confListeners = new ArrayList();

    private final List imListeners = new ArrayList();

    /** The chat of an invitation, entered once it is accepted. */
    public ChatModel(STSession session, Invitation invitation) {
        this.session = session;
        this.invitation = invitation;
        this.meetingInfo = invitation.getMeetingInfo();
    }

    /** The chat of a meeting this session creates, entered at once. */
    ChatModel(STSession session, MeetingInfo meetingInfo, String topic) {
        this.session = session;
        this.invitation = null;
        this.meetingInfo = meetingInfo;
        enter(topic, (short) 2);
    }

    private void enter(String topic, short mode) {
        Place p = ((PlacesService) session.getCompApi("com.lotus.sametime.places.PlacesComp")).createPlace(meetingInfo.getPlaceName(), topic, null, 0, (short) 2);
        synchronized (this) {
            place = p;
        }
        p.addPlaceListener(this);
        p.enter("", mode, true);
    }

    public synchronized Place getPlace() {
        return place;
    }

    public MeetingInfo getConfInfo() {
        return meetingInfo;
    }

    public void acceptInvitation() {
        if (invitation != null && getPlace() == null) {
            enter(meetingInfo.getPlaceName(), (short) 1);
            invitation.accept();
        }
    }

    public void declineInvitation() {
        if (invitation != null)
            invitation.decline(-1);
    }

    /** The other people in the chat. */
    public STUser[] getPeople() {
        Place p = getPlace();
        List people = new ArrayList();
        if (p != null) {
            for (Enumeration e = p.getMembers(); e.hasMoreElements();) {
                Object member = e.nextElement();
                if (!(member instanceof MyselfInPlace))
                    people.add(member);
            }
        }
        return (STUser[]) people.toArray(new STUser[0]);
    }

    public void inviteToConference(STUser[] users, String message) {
        ((ChatUIComp) session.getCompApi("com.lotus.sametime.chatui.ChatUIComp")).invite(this, users, message);
    }

    public void autoInviteToConference(STUser user) {
        inviteToConference(new STUser[] {user}, "");
    }

    public void sendMessage(String text) {
        Place p = getPlace();
        if (p != null)
            p.sendText(text);
    }

    public void sendResponseStarted() {
        Place p = getPlace();
        if (p != null)
            p.sendData(1, null);
    }

    public void sendResponseCleared() {
        Place p = getPlace();
        if (p != null)
            p.sendData(0, null);
    }

    public synchronized void addChatModelListener(ChatModelListener l) {
        chatListeners.add(l);
    }

    public synchronized void removeChatModelListener(ChatModelListener l) {
        chatListeners.remove(l);
    }

    public synchronized void addConfModelListener(ConfModelListener l) {
        confListeners.add(l);
    }

    public synchronized void removeConfModelListener(ConfModelListener l) {
        confListeners.remove(l);
    }

    public synchronized void addImModelListener(ImModelListener l) {
        imListeners.add(l);
    }

    public synchronized void removeImModelListener(ImModelListener l) {
        imListeners.remove(l);
    }

    public void entered(PlaceEvent event) {
        getPlace().getMyselfInPlace().addMyMsgListener(this);
    }

    public void sectionAdded(PlaceEvent event) {
        event.getSection().addSectionListener(this);
    }

    public void usersEntered(SectionEvent event) {
        UserInPlace[] users = event.getUsers();
        ConfModelListener[] targets = confTargets();
        for (int i = 0; i < users.length; i++) {
            if (users[i] instanceof MyselfInPlace)
                continue;
            for (int j = 0; j < targets.length; j++)
                targets[j].userEntered(users[i]);
        }
    }

    public void userLeft(SectionEvent event) {
        ConfModelListener[] targets = confTargets();
        for (int j = 0; j < targets.length; j++)
            targets[j].userLeft(event.getUser());
    }

    public void addAllowedUsersFailed(SectionEvent event) {
    }

    public void removeAllowedUsersFailed(SectionEvent event) {
    }

    public void textReceived(MyselfEvent event) {
        if (event.getSender() == null)
            return;
        ChatModelListener[] targets;
        synchronized (this) {
            targets = (ChatModelListener[]) chatListeners.toArray(new ChatModelListener[0]);
        }
        for (int i = 0; i < targets.length; i++)
            targets[i].messageReceived(new ChatMessage(event.getSender(), event.getText()));
    }

    public void dataReceived(MyselfEvent event) {
        if (event.getSender() == null)
            return;
        ImModelListener[] targets;
        synchronized (this) {
            targets = (ImModelListener[]) imListeners.toArray(new ImModelListener[0]);
        }
        for (int i = 0; i < targets.length; i++) {
            if (event.getDataType() == 1)
                targets[i].responseStarted(event.getSender());
            else
                targets[i].responseCleared(event.getSender());
        }
    }

    public void userResponded(PostEvent event) {
        if (event.getReason() == Invitation.ACCEPTED)
            return;
        ConfModelListener[] targets = confTargets();
        for (int i = 0; i < targets.length; i++)
            targets[i].invitationDeclined(event.getPostedUser(), event.getReason());
    }

    public void sendToUserFailed(PostEvent event) {
        userResponded(event);
    }

    private synchronized ConfModelListener[] confTargets() {
        return (ConfModelListener[]) confListeners.toArray(new ConfModelListener[0]);
    }
}
