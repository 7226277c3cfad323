/*
 * Pairs an ordinal fixed at construction with a position that stays -1 until setPosition is
 * called.
 */
package net.rim.ippp.html.handler.rewrite;

public final class ImageSlot {
    private int ordinal;

    private int position;

    public ImageSlot(int ordinal) {
        this.ordinal = ordinal;
        this.position = -1;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
