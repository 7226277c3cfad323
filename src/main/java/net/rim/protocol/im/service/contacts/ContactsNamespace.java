/*
 * Describes the contacts service namespace as one shared instance. From that instance's URI it
 * builds the element names, request containers, notification and sub-URIs used for contact sync,
 * create, edit, delete, get and role-map traffic. The QName and container constants all read
 * INSTANCE while the class is initializing, so INSTANCE must stay the first static field declared.
 */
package net.rim.protocol.im.service.contacts;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.session.ContainerType;
import net.rim.protocol.im.service.session.ServiceNotification;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncConstants;

/**
 * The contacts namespace.
 */
public class ContactsNamespace extends ServiceDescriptor
{
    //Singleton
    private final static ContactsNamespace INSTANCE = new ContactsNamespace();


    /**
     * NAME and PREFIX are compile-time constants, so their values are inlined into the constructor
     * call even though INSTANCE is built before these lines run.
     */
    private final static String NAME = "contacts";
    private final static String PREFIX = "mc";


    public final static QName FILTER = new QName(INSTANCE.getUri(), "Filter", PREFIX);

    public final static QName OBJECT_ID = new QName(INSTANCE.getUri(), "ObjectID", PREFIX);

    public final static QName CONTACT = new QName(INSTANCE.getUri(), "Contact", PREFIX);

    /**
     * Used only by CREATE, as the element paired with it after CONTACT; SYNC and PUT pair with the
     * sync data-set-changes element instead.
     */
    private final static QName CONTACT_CREATE_RESPONSE =
                new QName(INSTANCE.getUri(), "ContactCreateResponse", PREFIX);

    /**
     * Paired with ROLEMAP_UPDATE, which passes null for its second element.
     */
    private final static QName ROLE_LISTS =  new QName(INSTANCE.getUri(), "RoleLists", PREFIX);
    /**
    *  Sync request.
    */
    public static final ContainerType SYNC =
            new ContainerType(INSTANCE, "Sync", null, SyncConstants.DATA_SET_CHANGES);


    /**
    *  Add contact request.
    */
    public static final ContainerType CREATE =
            new ContainerType(INSTANCE, "Create", CONTACT, CONTACT_CREATE_RESPONSE);

    /**
    *  Edit contact request.
    */
    public static final ContainerType PUT =
            new ContainerType(INSTANCE, "Put", CONTACT, SyncConstants.DATA_SET_CHANGES);

    /**
    *  Delete contact request.
    */
    public static final ContainerType DELETE = new ContainerType(INSTANCE, "Delete", (QName)null, (QName)null);


    /**
    *  Get contact request/response.
    */
    public static final ContainerType GET =
            new ContainerType(INSTANCE, "Get", null, CONTACT);

    /**
    *  RoleMapUpdate request (no response)
    */
    public static final ContainerType ROLEMAP_UPDATE =
                        new ContainerType(INSTANCE, "RolemapUpdate", ROLE_LISTS, null);
    /**
     * An Notification event
     */
    public static final ServiceNotification NOTIFICATION = new ServiceNotification(INSTANCE, "Notification", null);

    /**
     * Contact group namespace.
     */
    public static final String GROUPS_URI = INSTANCE.getUri() + "/groups";

    /**
     * Contact namespace.
     */
    public static final String CONTACTS_URI = INSTANCE.getUri() + "/contacts";

    /**
     * Get singleton instance.
     * @return instance of the contacts namespace.
     */
    public static ContactsNamespace getInstance()
    {
        return INSTANCE;
    }

    /**
     * The constructor is private, so getInstance always returns this one object; GROUPS_URI and
     * CONTACTS_URI extend its URI with "/groups" and "/contacts".
     */
    private ContactsNamespace()
    {
        super(NAME, PREFIX);
    }
}
