package net.rim.protocol.im.service.conversation;

/**
 * Represents the user's screen name and passport name.
 */
public class UserIdentity
{
    private final String passportName;
    private final String displayName;

    /**
     * Package-private, so instances come only from this package; both names are fixed once set.
     */
    UserIdentity(final String passportName, final String displayName)
    {
        this.passportName = passportName;
        this.displayName  = displayName;
    }

    /**
     * Returns the user's passport name.
     * @return the passport name
     */
    public String getPassportName()
    {
        return passportName;
    }

    /**
     * Returns the user's screen name.
     * @return the display name
     */
    public String getDisplayName()
    {
        return displayName;
    }
}
