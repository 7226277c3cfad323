/*
 * Chat UI factory whose methods here do nothing: views, windows, dialogs and listener
 * registrations are ignored, and getters return null or 0. It keeps a ChatUiSession as owner and
 * passes the STSession on to DefaultChatFactory, so the Sametime chat UI runs with nothing shown.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.chatui.AddToListListener;
import com.lotus.sametime.chatui.ChatModel;
import com.lotus.sametime.chatui.DefaultChatFactory;
import com.lotus.sametime.chatui.DialogListener;
import com.lotus.sametime.chatui.JoinMeetingListener;
import com.lotus.sametime.chatui.MeetingInfo;
import com.lotus.sametime.chatui.UrlClickListener;
import com.lotus.sametime.chatui.invitation.InviteDialogListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Chat factory that creates no views, windows or dialogs.
 */
class MultiChatFactory extends DefaultChatFactory
{
    final ChatUiSession owner;

    /**
     * p1 is kept as owner; p2 is the Sametime session handed to the superclass constructor.
     */
    MultiChatFactory(final ChatUiSession p1, final STSession p2)
    {
        super(p2);
        this.owner = p1;
    }

    public void addAddToListListener(final AddToListListener l)
    {
    }

    public void addUrlClickListener(final UrlClickListener l)
    {
    }

    public void closeAllWindows()
    {
    }

    public void createView(final ChatModel p1, final String p2, final boolean p3)
    { // no implementation for client;
    }

    public void displayErrorMessage(final STSession p1, final int p2, final boolean p3)
    {
    }

    public void showJoinDialog(final STSession p1, final MeetingInfo p2, final STUser p3, final String p4, final JoinMeetingListener p5)
    {
    }

    /**
     * Returns null instead of a dialog, so a caller gets no invite dialog to show or hold.
     */
    public Dialog doInviteDialog(STSession session, MeetingTypes type, String message, String title, STUser[] userList,
        boolean isSilentInvite, InviteDialogListener l)

    {
        return null;
    }

    /**
     * Listeners passed to addAddToListListener are not stored, so nothing is ever returned here.
     */
    public AddToListListener getAddToListListener()
    {
        return null;
    }

    /**
     * Reports 0 whatever setCascadingDirection received, because that setter stores nothing.
     */
    public int getCascadingDirection()
    {
        return 0;
    }

    public void position(final Window p1)
    {
    }

    public void removeAddToListListener(final AddToListListener l)
    {
    }

    public void removeUrlClickListener(final UrlClickListener l)
    {
    }

    public void setCascadingDirection(final int p1)
    {

    }

    public void showMeetingInfoDialog(final boolean b)
    {
    }

    public void showMeetingInfoDialog(final boolean b, final DialogListener p1)
    {
    }

}
