package net.rim.protocol.im.service.xmpp;

/**
 * A class for storing temporary data associated with IQ packets
 */
public class IqParam {

    /**
     * A new instance has action 0, the same value as IQ_ACTION_UNKNOWN.
     */
    public int action;
    public String param1;
    public String param2;
    public String param3;

    public IqParam() {
    }
}
