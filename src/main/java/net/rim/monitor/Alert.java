/*
 * Pairs an alert type with its message; equality and hash code use both fields and handle nulls,
 * so alerts with the same type and message collapse into one entry in sets and map keys.
 */
package net.rim.monitor;

/**
 * An alert raised by the central monitor: its type and the message shown for it.
 */
public class Alert {
    protected String type;
    protected String message;

    public Alert() {
    }

    public Alert(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Alerts of the same type and message are the same alert.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Alert)) {
            return false;
        }
        Alert that = (Alert) other;
        return (type == null ? that.type == null : type.equals(that.type))
            && (message == null ? that.message == null : message.equals(that.message));
    }

    public int hashCode() {
        // Consistent with equals: a null field counts as 0, so an alert with both fields null
        // hashes to 0.
        return (type == null ? 0 : type.hashCode()) * 31 + (message == null ? 0 : message.hashCode());
    }

    public String toString() {
        // A null field prints as "null", so an empty alert shows "null: null".
        return type + ": " + message;
    }
}
