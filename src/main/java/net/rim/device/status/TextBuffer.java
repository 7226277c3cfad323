/*
 * Holds a string tagged with an int kind; null becomes empty, and append concatenates onto it.
 */
package net.rim.device.status;

public class TextBuffer {
    public String _value;
    public int kind;

    public TextBuffer(int argKind, String value) {
        this.kind = argKind;
        this._value = value == null ? "" : value;
    }

    public void append(String str) {
        this._value = String.valueOf(this._value) + str;
    }
}
