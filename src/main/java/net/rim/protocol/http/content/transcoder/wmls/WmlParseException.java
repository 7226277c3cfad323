/*
 * Base compile error that holds a line and a message. Subclasses override describe, and toString
 * puts the line number in front of its text. The reported flag starts false unless it is passed
 * in, and it can be set but never cleared.
 */
package net.rim.protocol.http.content.transcoder.wmls;

/**
*   General failure during compilation.
		May include syntax or semantic problems.
*/
public class WmlParseException extends Exception {

    protected String message;
    protected int line;
    protected boolean reported;

    public WmlParseException (int l, String m) {
        super (m);
        message = m;
        line = l;
        reported = false;
    }

    public WmlParseException (int l, boolean r, String m) {
        super (m);
        message = m;
        line = l;
        reported = r;
    }

    public String describe () {
        return message;
    }

    public boolean isReported () {
        return reported;
    }

    public void markReported () {
        reported = true;
    }

    @Override
    public String toString (){
        return "Line " + line + ": Error!: " + describe ();
    }
}
