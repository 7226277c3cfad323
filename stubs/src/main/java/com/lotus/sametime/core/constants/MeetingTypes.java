package com.lotus.sametime.core.constants;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the kinds of meeting an
 * invitation may name.
 */
public class MeetingTypes {

    public static final MeetingTypes ST_CHAT_MEETING = new MeetingTypes(1);

    public static final MeetingTypes ST_COLLABORATION_MEETING = new MeetingTypes(2);

    private final int type;

    private MeetingTypes(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static MeetingTypes valueOf(int type) {
        return type == 2 ? ST_COLLABORATION_MEETING : ST_CHAT_MEETING;
    }
}
