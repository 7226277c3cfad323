/*
 * Defines the fixed set of faults the contacts service can report. Each fault pairs a name with a
 * numeric code, and getDescriptor ties every one of them to the contacts namespace.
 */
package net.rim.protocol.im.service.contacts;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.session.ServiceFault;

/**
 * Faults reported by the contacts service.
 */
public class ContactError extends ServiceFault
{
    /**
     * Codes repeat across faults (100 here and for CONTACT_DOES_NOT_EXIST and
     * USER_TILE_NOT_PRESENT, 110 for two others), so the name, not the number, tells these faults
     * apart.
     */
    public static final ContactError AB_DOES_NOT_EXIST = new ContactError("ABDoesNotExist", 100);

    public static final ContactError CONTACT_DOES_NOT_EXIST = new ContactError("ContactDoesNotExist", 100);

    public static final ContactError BAD_EMAIL_ARGUMENT = new ContactError("BadEmailArgument", 110);

    public static final ContactError CONTACT_ALREADY_EXISTS = new ContactError("ContactAlreadyExists", 111);

    public static final ContactError CONTACT_LIMIT_REACHED = new ContactError("ContactLimitReached", 120);

    public static final ContactError INVALID_PASSPORT_USER = new ContactError("InvalidPassportUser", 110);

    public static final ContactError USER_TILE_NOT_PRESENT = new ContactError("UserTileNotPresent", 100);



    //Javadoc inherited.
    @Override
    public ServiceDescriptor getDescriptor()
    {
        return ContactsNamespace.getInstance();
    }


    /**
     * The constructor is private, so these constants are the only instances and can be compared by
     * reference.
     */
    private ContactError(final String name, final int error)
    {
        super(name, error);
    }
}
