package com.lotus.sametime.chatui;

import com.lotus.sametime.core.constants.MeetingTypes;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.places.Place;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): meeting chats with several
 * users, each shown through the chat factory.
 */
public interface ChatUI {

    void setChatFactory(DefaultChatFactory factory);

    void setBeepOnMessage(boolean beep);

    void setBlinkOnMessage(boolean blink);

    void setCascadingDirection(int direction);

    void setToFrontOnMessage(boolean toFront);

    void createMeeting(MeetingTypes type, String topic, String message, boolean autoJoin, STUser[] users);

    void inviteToMeeting(MeetingInfo meeting, Place place, String message, STUser[] users, boolean autoJoin,
                         boolean showDialog);
}
