package net.rim.security.auth;

/**
 * Represents User Principal
 */

public class NtUserPrincipal extends NtPrincipal
{

    /**
     * Instantiate user principal for the fully qualified user name
     * given.
     *
     * @param fullyQualifiedUserName  Full user name, such as "user.name~domain.example".
     *                                This is derived from
     *                                <user_sam_accountanme>~<domain_dns_name>
     */
    public NtUserPrincipal(String fullyQualifiedUserName)
    {
        _fullName = fullyQualifiedUserName;
    }

    /**
     * Returns true only if the given object is a String equal to the
     * full user name.
     */
    public boolean equals(Object o)
    {

        // Only a String equal to the full name matches. Another NtUserPrincipal with the same name
        // is not equal, and a null name throws on a String argument.
        if (o instanceof String) {
            if (_fullName.equals(o)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }


    /**
     * Returns a string representation of this principal (name) for
     * display purposes.
     */
    public String toString()
    {
        return getName();
    }

    /**
     * Returns the user name associated with this UserPrincipal.
     *
     * @return the user name associated with this UserPrincipal
     */
    public String getName()
    {
        return _fullName;
    }

    ///////////////////////////////////////////////////////
    // Data members
    ///////////////////////////////////////////////////////
    String _fullName;
    /**
     * Defaults to false; being public, it is read and set directly.
     */
    public boolean forHttpBasic = false;
}
