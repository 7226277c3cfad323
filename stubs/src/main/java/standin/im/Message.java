/*
 * Part of the IM server stand-ins (see ImServer): a message as a stand-in received it from a
 * signed-in user.
 */
package standin.im;

public final class Message {

    public final String from;

    public final String to;

    /** The thread or conversation the message came in, where the server keeps one, else null. */
    public final String conversation;

    public final String body;

    public Message(String from, String to, String body) {
        this(from, to, null, body);
    }

    public Message(String from, String to, String conversation, String body) {
        this.from = from;
        this.to = to;
        this.conversation = conversation;
        this.body = body;
    }

    public String toString() {
        return from + " -> " + to + (conversation == null ? "" : " [" + conversation + "]") + ": " + body;
    }
}
