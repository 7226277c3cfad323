package net.rim.sipbms.data;

import java.io.Serializable;

/**
 * Stand-in for the SIP server record of the management server (BMS), which can't be had; the
 * callbacks of ISipConfigListener hand it over.
 */
public class SipServerData implements Serializable {
    private static final long serialVersionUID = 1L;
}
