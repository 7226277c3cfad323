package com.lotus.sametime.places;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): text or data a member of a
 * place sent.
 */
public class MyselfEvent {

    private final PlaceMember sender;

    private final String text;

    private final int dataType;

    private boolean consumed;

    MyselfEvent(PlaceMember sender, String text, int dataType) {
        this.sender = sender;
        this.text = text;
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }

    public PlaceMember getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
