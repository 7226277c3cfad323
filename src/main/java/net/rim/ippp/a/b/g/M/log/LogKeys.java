/*
 * Adds keys for log panes on top of the inherited logging keys, each resolved by resource name
 * through Log.getResource when the class is initialized.
 */
package net.rim.ippp.a.b.g.M.log;

public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys
{
    /**
     * Not final and not set here; it stays null until some caller assigns it, and Log writes it
     * beside the layer key on every line.
     */
    public static String defaultTag;

    public static final String srpId = Log.getResource("SRPID");
    public static final String tag = Log.getResource("TAG");
    public static final String pingTag = Log.getResource("PINGTAG");
    public static final String phase = Log.getResource("PHASE");
    public static final String result = Log.getResource("RESULT");
    public static final String size = Log.getResource("SIZE");
    public static final String command = Log.getResource("COMMAND");
    public static final String packet = Log.getResource("PACKET");
    public static final String authentication = Log.getResource("AUTHENTICATION");
    public static final String authenticated = Log.getResource("AUTHENTICATED");
    public static final String notAuthenticated = Log.getResource("NOTAUTHENTICATED");
}
