/*
 * Builds a read-only contact record from an MspContact by merging its address-book fields with its
 * messenger fields and exposing the result through the AbstractServiceRequest getters. The
 * constructor works entirely in locals and assigns each final field once at the end, so every
 * path, including a null contact, leaves all fields set. Messenger properties are applied on top
 * of the address-book values, and email and phone details are gathered into a ValueIndex keyed by
 * numeric slots. A PresenceInfo is not stored; getService builds a fresh one from the saved fields
 * on each call.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.contacts.MspABCHProperties;
import com.live.schemas.mws._2006._10.contacts.MspContact;
import com.live.schemas.mws._2006._10.contacts.MspContactEmail;
import com.live.schemas.mws._2006._10.contacts.MspContactEmailType;
import com.live.schemas.mws._2006._10.contacts.MspContactPhone;
import com.live.schemas.mws._2006._10.contacts.MspMessengerProperties;
import com.live.schemas.mws._2006._10.contacts.MspRoleEnumerationType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.service.session.AbstractServiceRequest;
import net.rim.protocol.im.service.conversation.PresenceType;

/**
 * A contact built from the address book and messenger properties of an
 * {@link MspContact}.
 */
class ContactInfo
extends AbstractServiceRequest
implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String passportAddress;
    private final String passportName;
    private final String displayName;
    private final boolean blocked;
    private final boolean mobileLogin;
    private final String personalStatus;
    private final String userTileHash;
    private final PresenceType presence;
    private final ValueIndex contactDetails;
    private final Integer contactType;
    private final List deletedGroupIds;

    public ContactInfo(final String passportAddress, final MspContact contact) {
        this.passportAddress = passportAddress;
        String passportName = null;
        String displayName = null;
        boolean blocked = false;
        boolean mobileLogin = false;
        String personalStatus = null;
        String userTileHash = null;
        PresenceType presence = null;
        // Collects contact details while parsing; it is kept only if at least one entry is added.
        final ValueIndex values = new ValueIndex();
        List deletedGroupIds = null;
        if(contact == null) {
            // With no contact, nothing else is read, so the names, status and presence stay null,
            // contactDetails ends up null and deletedGroupIds becomes the empty list.
            contactType = 2;
        } else {
            contactType = 1;
            // Get the passport name and display name from the address book.
            final MspABCHProperties ab = contact.getAddressBookProperties();
            // Without address-book properties, the passport name and display name stay null unless
            // the messenger branch supplies a display name.
            if(ab != null) {
                passportName = ab.getPassportName();
                displayName = ab.getDisplayName();
                deletedGroupIds = ab.getGroupIDDeleted();
            }
            // If contact is a messenger user, get additional information;
            // override the result from the address book if necessary.
            final MspMessengerProperties mp = contact.getMessengerProperties();
            // A missing address book or an unset IsMessengerUser flag counts as a messenger user;
            // only an explicit false skips the messenger fields. For example, ab present with the
            // flag null still reads mp.
            if(mp != null && (ab == null
                    || ab.isIsMessengerUser() == null
                    || ab.isIsMessengerUser().booleanValue())) {
                // The messenger display name replaces the address-book one only when it is
                // non-null; otherwise the address-book value is kept.
                if(mp.getDisplayName() != null) {
                    displayName = mp.getDisplayName();
                }
                // blocked is true only for the BLOCKED role; any other role, or none, leaves it
                // false.
                blocked = mp.getRole() == MspRoleEnumerationType.BLOCKED;
                if(mp.isIsMobileLogin() != null) {
                    mobileLogin = mp.isIsMobileLogin().booleanValue();
                }
                personalStatus = mp.getPersonalStatus();
                userTileHash = mp.getUserTileHash();
                if(mp.getPresenceStatus() != null) {
                    // The presence status is turned into a PresenceType by its value() string
                    // through PresenceType.fromName.
                    presence =
                        PresenceType.fromName(mp.getPresenceStatus().value());
                }
            }
            // Fetches the same address-book properties a second time for the email and phone pass;
            // this pass does not depend on the messenger-user check.
            final MspABCHProperties abchProperties =
                contact.getAddressBookProperties();
            if (abchProperties != null) {
                // The email starts as the passport name. The loop replaces it only on a
                // primary-type match, except that a null start takes the first email in the list.
                // Example: passport null and emails [A (other type), B (primary)] gives A, then B
                // with a break. Passport "p" and no primary match leaves "p".
                String email = abchProperties.getPassportName();
                final MspContactEmailType primaryEmailType =
                    abchProperties.getPrimaryEmailType();
                if (primaryEmailType != null) {
                    // The user has specified a primary contact email type;
                    // search the list of emails to use the address matching
                    // the primary type.
                    final Iterator emails =
                        abchProperties.getContactEmail().iterator();
                    while (emails.hasNext()) {
                        final MspContactEmail contactEmail =
                            (MspContactEmail) emails.next();
                        if (email == null) {
                            email = contactEmail.getEmailAddress();
                        } else if (contactEmail.getContactEmailType() ==
                                    primaryEmailType) {
                            email = contactEmail.getEmailAddress();
                            break;
                        }
                    }
                }
                if (email != null) {
                    // Slot 2 holds the chosen email; no entry is added when no email was found.
                    values.add(2, email);
                }
                // A primary phone type that has no code maps to null, so type.equals(null) is
                // always false and slot 10 is never written.
                final Integer primaryPhoneType = PhoneTypeCodes.
                    getPhoneTypeCode(abchProperties.getPrimaryPhoneType());
                final Iterator phones =
                    abchProperties.getContactPhone().iterator();
                while (phones.hasNext()) {
                    final MspContactPhone phone = (MspContactPhone) phones.next();
                    final Integer type = PhoneTypeCodes.
                        getPhoneTypeCode(phone.getContactPhoneType());
                    // Phones with an unmapped type or no number are skipped entirely, even if they
                    // are of the primary type.
                    if (type == null || phone.getPhoneNumber() == null) {
                        continue;
                    }
                    // Slot 10 stores the primary type's code as text. Example: a primary phone
                    // with code 5 adds "5" under slot 10 and the number under slot 5.
                    if (type.equals(primaryPhoneType)) {
                        // Record which phone type is the primary one.
                        values.add(10,
                                   type.toString());
                    }
                    values.add(type.intValue(), phone.getPhoneNumber());
                }
            }
        }
        this.passportName = passportName;
        this.displayName = displayName;
        this.blocked = blocked;
        this.mobileLogin = mobileLogin;
        this.presence = presence;
        this.userTileHash = userTileHash;
        this.personalStatus = personalStatus;
        // An empty index becomes null, so getValueIndex returns null rather than an empty index
        // when no email or phone was found.
        this.contactDetails = (values.size() > 0) ? values : null;
        // This is never null; a missing list becomes the immutable Collections.EMPTY_LIST.
        this.deletedGroupIds = (deletedGroupIds != null)
                ? deletedGroupIds : Collections.EMPTY_LIST;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isHidden() {
        // Hidden is driven only by the blocked role taken from the messenger properties.
        return this.blocked;
    }

    @Override
    public String getTitle() {
        return this.passportName;
    }

    @Override
    public String getGroup() {
        return this.passportAddress;
    }

    @Override
    public String getName() {
        return this.displayName;
    }

    @Override
    public ValueIndex getValueIndex() {
        return this.contactDetails;
    }

    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public Integer getMinimum() {
        // 2 when no contact data was supplied, 1 otherwise.
        return this.contactType;
    }

    @Override
    public boolean isReady() {
        // True when any of presence, personal status or a non-empty tile hash is known. These are
        // the same conditions under which getService fills fields beyond the contact ID and busy
        // flag.
        return (this.presence != null) || (this.personalStatus != null)
            || (this.userTileHash != null && this.userTileHash.length() > 0);
    }

    @Override
    public PresenceInfo getService() {
        // A new PresenceInfo is built on each call. The busy flag is always set from mobileLogin,
        // while online and priority are set only when a presence was parsed.
        final PresenceInfo p = new PresenceInfo();
        p.setContactId(this.passportAddress);
        p.setBusy(this.mobileLogin);
        if(this.presence != null) {
            p.setOnline(Boolean.valueOf(this.presence.isAvailable()));
            p.setPriority(presence.getCode());
        }
        if(this.personalStatus != null) {
            p.setMessage(this.personalStatus);
        }
        // An empty tile hash is treated like a missing one, so no avatar fields are set.
        if(this.userTileHash != null
                && this.userTileHash.length() > 0) {
            p.setAvatarData(this.userTileHash);
            p.setAvatarType(16);
        }
        return p;
    }

    @Override
    public List getPending() {
        // Returns the held list itself, or the immutable empty list when the address book had
        // none.
        return this.deletedGroupIds;

    }
}
