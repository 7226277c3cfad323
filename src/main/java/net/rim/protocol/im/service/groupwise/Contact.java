/*
 * Builds a GroupWise contact from a collection of GroupwiseField attributes, pulling out names,
 * directory ids, status and permission flags by tag and keeping the collection itself. The status
 * code drives a derived pair, available and availabilityLevel, which is recomputed whenever status
 * changes through the constructor or setStatus. Display and full names are chosen by fallback
 * chains over the stored name fields. Two static helpers convert between availability levels and
 * status codes.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.AbstractCollection;
import java.util.Iterator;

public class Contact {

    public Contact(AbstractCollection attributeList) {
        status = 0;
        statusText = "";
        dn = "";
        cn = "";
        authAttribute = "";
        firstName = "";
        lastName = "";
        fullName = "";
        attributes = null;
        // When the first element is a field of type 9, its value is itself a collection and
        // becomes the list searched below. Otherwise the given list is used as is, and an empty
        // list leaves every field at its default.
        Iterator i = attributeList.iterator();
        if(i.hasNext()) {
            GroupwiseField fld = (GroupwiseField)i.next();
            if(fld.getType() == 9)
                attributeList = (AbstractCollection)fld.getValue();
        }
        GroupwiseField field;
        // Each lookup is optional. A missing tag leaves the default set above, so strings stay
        // empty, status stays 0 and the flags stay false.
        if((field = GroupwiseField.findByTag("NM_A_SZ_AUTH_ATTRIBUTE", attributeList)) != null) {
            authAttribute = field.getValueAsString();
            authAttributePresent = true;
        }
        if((field = GroupwiseField.findByTag("NM_A_SZ_DN", attributeList)) != null) {
            // The DN is stored lowercase here and in setDn, so comparisons against it do not
            // depend on case.
            dn = field.getValueAsString().toLowerCase();
        }
        if((field = GroupwiseField.findByTag("CN", attributeList)) != null) {
            cn = field.getValueAsString();
        }
        if((field = GroupwiseField.findByTag("Given Name", attributeList)) != null) {
            firstName = field.getValueAsString();
        }
        if((field = GroupwiseField.findByTag("Surname", attributeList)) != null) {
            lastName = field.getValueAsString();
        }
        if((field = GroupwiseField.findByTag("Full Name", attributeList)) != null) {
            fullName = field.getValueAsString();
        }
        // Only the exact string "1" turns a flag on; "0", "true" or any other value leaves it
        // false.
        if((field = GroupwiseField.findByTag("nnmBroadcast", attributeList)) != null)
            broadcast = "1".equals(field.getValueAsString());
        if((field = GroupwiseField.findByTag("nnmSystemBroadcast", attributeList)) != null)
            systemBroadcast = "1".equals(field.getValueAsString());
        if((field = GroupwiseField.findByTag("nnmChatService", attributeList)) != null)
            chatService = "1".equals(field.getValueAsString());
        if((field = GroupwiseField.findByTag("nnmChatCreate", attributeList)) != null)
            chatCreate = "1".equals(field.getValueAsString());
        if((field = GroupwiseField.findByTag("NM_A_SZ_STATUS", attributeList)) != null) {
            // A non-numeric status string makes parseInt throw NumberFormatException out of the
            // constructor.
            status = Integer.parseInt(field.getValueAsString());
        }
        if((field = GroupwiseField.findByTag("NM_A_SZ_MESSAGE_BODY", attributeList)) != null) {
            statusText = field.getValueAsString();
        }
        if((field = GroupwiseField.findByTag("NM_A_UD_CAPABILITIES", attributeList)) != null)
            capable = (Integer.parseInt(field.getValueAsString()) & 1) == 1;
        // Must run after status has been parsed, since it reads that field.
        updateAvailability();
        // Stores the unwrapped list when the first element was a type 9 field, so this is not
        // always the collection passed in.
        attributes = attributeList;
    }

    /**
     * Status 2 to 5 means available: 2 gives level 1, 3 gives level 2, and 4 or 5 give level 3.
     * Status 1 and every other value, including the default 0, give unavailable with level 0. The
     * first switch sets the flag; the second sets the level, and its default also clears the flag
     * for unknown codes.
     */
    private void updateAvailability() {
        switch(status) {
            case 1: // '\001'
                available = false;
                availabilityLevel = 0;
                return;

            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                available = true;
                break;
        }
        switch(status) {
            default:
                available = false;
                availabilityLevel = 0;
                return;

            case 3: // '\003'
                availabilityLevel = 2;
                return;

            case 2: // '\002'
                availabilityLevel = 1;
                return;

            case 4: // '\004'
            case 5: // '\005'
                availabilityLevel = 3;
                break;
        }
    }

    /**
     * Turns level 1, 2 or 3 into code 2, 3 or 4, and anything else into 1. decodeLevel reverses
     * this: decodeLevel(encodeLevel(2)) = decodeLevel(3) = 2, and level 0 goes to 1 and back to 0.
     */
    public static int encodeLevel(boolean isPhone, int level) {
        switch(level) {
            case 1: // '\001'
                return 2;

            case 2: // '\002'
                return 3;

            case 3: // '\003'
                return 4;
        }
        return 1;
    }

    /**
     * Codes 2, 3 and 4 map to levels 1, 2 and 3; every other code gives 0.
     */
    public static int decodeLevel(int status) {
        switch(status) {
            case 2: // '\002'
                return 1;

            case 3: // '\003'
                return 2;

            case 4: // '\004'
                return 3;
        }
        return 0;
    }

    public boolean isAuthAttributePresent() {
        return authAttributePresent;
    }

    public void setAuthAttributePresent(boolean authAttributePresent) {
        this.authAttributePresent = authAttributePresent;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getDisplayName() {
        // Returns the first non-empty value of authAttribute, fullName, lastName and cn, falling
        // back to dn even when dn is empty. firstName alone is never used.
        return authAttribute.length() != 0 ? authAttribute : fullName.length() != 0 ? fullName : lastName.length() != 0 ? lastName : cn.length() != 0 ? cn : dn;
    }

    /**
     * authAttributePresent is set only by the constructor and its own setter, not here.
     */
    public void setAuthAttribute(String authAttribute) {
        this.authAttribute = authAttribute;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        // A null argument throws NullPointerException from toLowerCase.
        this.dn = dn.toLowerCase();
    }

    public AbstractCollection getAttributes() {
        return attributes;
    }

    public void setAttributes(AbstractCollection attributes) {
        this.attributes = attributes;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        // Prefers the stored full name, then "first last" only when both parts are non-empty, then
        // lastName, cn and finally dn. With firstName set but lastName empty, it skips straight to
        // cn.
        return fullName.length() != 0 ? fullName : firstName.length() != 0 && lastName.length() != 0 ? firstName + " " + lastName : lastName.length() != 0 ? lastName : cn.length() != 0 ? cn : dn;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Recomputes available and availabilityLevel so they keep matching the new status; neither
        // has a setter of its own.
        updateAvailability();
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getAvailabilityLevel() {
        return availabilityLevel;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isCapable() {
        return capable;
    }

    public void setCapable(boolean capable) {
        this.capable = capable;
    }

    public boolean isBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public boolean isSystemBroadcast() {
        return systemBroadcast;
    }

    public void setSystemBroadcast(boolean systemBroadcast) {
        this.systemBroadcast = systemBroadcast;
    }

    public boolean isChatService() {
        return chatService;
    }

    public void setChatService(boolean chatService) {
        this.chatService = chatService;
    }

    public boolean isChatCreate() {
        return chatCreate;
    }

    public void setChatCreate(boolean chatCreate) {
        this.chatCreate = chatCreate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Raw status code. The fields available and availabilityLevel are derived from it and are
     * written only by updateAvailability.
     */
    private int status;
    private String statusText;
    private String dn;
    private String cn;
    private String authAttribute;
    private String firstName;
    private String lastName;
    private String fullName;
    /**
     * The attribute collection the contact was built from, or whatever setAttributes last stored.
     */
    private AbstractCollection attributes;
    private boolean authAttributePresent;
    private boolean blocked;
    private boolean deleted;
    private boolean muted;
    private boolean available;
    private int availabilityLevel;
    private boolean capable;
    private boolean broadcast;
    private boolean systemBroadcast;
    private boolean chatService;
    private boolean chatCreate;
}
