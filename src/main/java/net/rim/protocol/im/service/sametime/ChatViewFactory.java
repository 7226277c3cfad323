/*
 * Binds a MultiChatSession to the Sametime chat model when the model is created, instead of
 * opening a chat window. The first non-null model given to createView sets the chat's place and
 * topic and refreshes the service's chat cache. It then registers a MultiChatListener for this
 * session's login and wakes the threads waiting on joinLock. Every other UI hook is overridden
 * with an empty body or a null or zero result.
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

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.listeners.MultiChatListener;

/**
 * This factory class is used when creating a chat UI.
 */
class ChatViewFactory extends DefaultChatFactory {

    /**
     * Chat whose place, topic and session map createView fills in.
     */
    private final MultiChatSession chat;

    ChatUiSession sessionContext;
    /**
     * Null until the first createView. Once it is set, later calls are ignored, so each factory
     * binds one model.
     */
    ChatModel chatModel;

    ChatViewFactory(MultiChatSession chat, ChatUiSession sessionContext) {
        super(sessionContext.getSession());
        this.chat = chat;
        this.sessionContext = sessionContext;
    }

    public void createView(ChatModel model, String text, boolean doLogging) {
        if (model != null && chatModel == null) {
            chatModel = model;
            chat.place = chatModel.getPlace();
            // The topic is set and the cache updated only when a place exists. updateChat re-maps
            // the chat under its current user name.
            if (chat.place != null)
            {
                chat.topic = chat.place.getName();
                SametimeService.getInstance().getChatCache().updateChat(chat);
            }
            Logger2.logDevice(sessionContext.getDeviceIdentificationString(), "CreatedSTMeeting",
                              sessionContext.getLoginId() + "; ConversationId: " + chat.getUserId() + "; PlaceName:" + chat.getUserName());
            MultiChatListener mcl = new MultiChatListener(chat, sessionContext, chatModel);
            // The listener is stored under this login before the waiters are woken, so a woken
            // thread can already find it.
            chat.sessions.put(sessionContext.getLoginId(), mcl);
            // notifyAll needs joinLock's monitor held, and it releases every thread waiting on
            // joinLock.
            synchronized(chat.joinLock)
            {
                chat.joinLock.notifyAll();
            }
        }
    }
    /**
     * This and the following overrides replace the default behaviour with no-ops or null or zero
     * results, so this factory creates no windows, dialogs or listeners.
     */
    public void closeAllWindows() {
    }

    public void removeUrlClickListener(UrlClickListener urlClickListener){
    }

    public void addUrlClickListener(UrlClickListener urlClickListener){
    }

    public void displayErrorMessage(STSession session, int arg1, boolean arg2){
    }

    public int getCascadingDirection(){
        return 0;
    }

    public void setCascadingDirection(int arg1){
    }

    public void removeAddToListListener(AddToListListener arg0){
    }

    public AddToListListener getAddToListListener(){
        return null;
    }

    public void addAddToListListener(AddToListListener arg0){
    }

    public Dialog doInviteDialog(STSession arg0, MeetingTypes arg1, String arg2, String arg3, STUser[] arg4, boolean arg5,
                                 InviteDialogListener arg6){
        return null;
    }

    public void position(Window window){
    }

    public void showMeetingInfoDialog(boolean flag, DialogListener dialoglistener){
    }

    public void showMeetingInfoDialog(boolean flag){
    }

    public void showJoinDialog(STSession stsession, MeetingInfo meetinginfo, STUser stuser, String s, JoinMeetingListener joinmeetinglistener){
    }
}
