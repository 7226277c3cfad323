package com.lotus.sametime.chatui;

import com.lotus.sametime.core.constants.MeetingTypes;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a meeting: its type and the
 * place it is held in.
 */
public class MeetingInfo {

    private final MeetingTypes type;

    private final String placeName;

    public MeetingInfo(MeetingTypes type, String placeName) {
        this.type = type;
        this.placeName = placeName;
    }

    public MeetingTypes getType() {
        return type;
    }

    public String getPlaceName() {
        return placeName;
    }
}
