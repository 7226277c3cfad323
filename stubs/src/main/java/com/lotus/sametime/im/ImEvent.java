package com.lotus.sametime.im;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): an event of an instant message
 * channel: its text, or the type and sub type of its data.
 */
public class ImEvent {

    private final Im im;

    private final String text;

    private final int dataType;

    private final int dataSubType;

    private boolean consumed;

    ImEvent(Im im, String text, int dataType, int dataSubType) {
        this.im = im;
        this.text = text;
        this.dataType = dataType;
        this.dataSubType = dataSubType;
    }

    public Im getIm() {
        return im;
    }

    public String getText() {
        return text;
    }

    public int getDataType() {
        return dataType;
    }

    public int getDataSubType() {
        return dataSubType;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }
}
