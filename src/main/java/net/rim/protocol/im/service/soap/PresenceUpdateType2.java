package net.rim.protocol.im.service.soap;

/**
 * Defines type for a presence subscription request.
 */
public final class PresenceUpdateType2 {

    /** Subscribe to presence updates for all addresses. */
    public static final PresenceUpdateType2 ALL = new PresenceUpdateType2("ALL");
    
    /** Subscribe to presence updates for no addresses. */
    public static final PresenceUpdateType2 NONE = new PresenceUpdateType2("NONE");
    
    /** Default presence subscription type. */
    public static final PresenceUpdateType2 DEFAULT = ALL;
    
    /** Returns the XML code of the type of profile presence subscription. */
    public String getCode() {
        return code;
    }
    
    /** Creates presence subscription type from a raw value. */
    public static PresenceUpdateType2 fromCode(String code) {
        PresenceUpdateType2 presenceUpdateType = null;
        
        // Matching ignores case, so "all" also gives ALL. A null or any other value throws
        // IllegalArgumentException.
        if (ALL.getCode().equalsIgnoreCase(code)) {
            presenceUpdateType = ALL;
        } else if (NONE.getCode().equalsIgnoreCase(code)) {
            presenceUpdateType = NONE;
        } else {
            throw new IllegalArgumentException("Invalid presense update type: " + code);
        }
        
        return presenceUpdateType;
    }
    
    /** XML code. */
    private final String code;
    
    /** Creates a type with the given XML code. */
    private PresenceUpdateType2(String code) {
        // The constructor is private, so ALL and NONE are the only instances and can be compared
        // with ==.
        this.code = code;
    }

}
