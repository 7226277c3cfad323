/*
 * Pairs a fixed element type with one integer value, which reads -1 until setValue stores another.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

final class ElementState {
    private int type;
    private int value;

    ElementState(final int type) {
        this.type = type;
        this.value = -1;
    }

    int getType() {
        return this.type;
    }

    int getValue() {
        return this.value;
    }

    void setValue(final int value) {
        this.value = value;
    }
}
