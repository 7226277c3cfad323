/*
 * Builds a contact record from a decoded attribute list, pulling out name, DN, status, message
 * text, authentication and capability values by their tags, and keeps the attribute collection it
 * searched. A status code, whether set by the constructor or by setStatus, is mapped through
 * updateLevel to an active flag and a level from 0 to 3, so those two values always follow the
 * last status written. The name helpers pick the first non-empty name in a fixed order of
 * preference and fall back to the DN. The flagged and locked flags change only through their
 * setters.
 */
package net.rim.ippp.groupwise.codec;

import java.util.AbstractCollection;
import java.util.Iterator;

public  class ContactInfo
{
    /**
     * Raw status code. It stays 0 until an NM_A_SZ_STATUS attribute or setStatus supplies one, and
     * 0 maps to inactive, level 0.
     */
    private  int status = 0;
    private  String messageBody = "";
    /**
     * Always stored lower-case, by both the constructor and setDn, so two DNs that differ only in
     * case are stored as equal strings.
     */
    private  String dn = "";
    private  String commonName = "";
    private  String authAttribute = "";
    private String givenName = "";
    private String surname = "";
    private String fullName = "";
    /**
     * The constructor sets this true only when an NM_A_SZ_AUTH_ATTRIBUTE tag is present;
     * setAuthAttribute leaves it unchanged.
     */
    private  boolean authenticated;
    private boolean statusActive;
    private int level;
    private boolean flagged;
    private boolean capable;
    private boolean locked;
    /**
     * The collection the constructor searched. When the input was wrapped in a type 9 attribute,
     * this is the inner list rather than the list passed in.
     */
    private AbstractCollection attributes = null;
    
    public ContactInfo(AbstractCollection list){
    	Iterator i = list.iterator();
    	AbstractCollection attributes = list;
    	// If the first element is a type 9 (collection) attribute, its children replace the list
    	// for every lookup below, so a list wrapped in one folder attribute is searched inside the
    	// folder. Only the first element is checked, and it must be an NmAttribute. An empty list
    	// is searched as is, which leaves every field at its default.
    	if( i.hasNext()) {
    		NmAttribute folder = (NmAttribute)i.next();
    		if(folder.getType() == 9) {
    			attributes = (AbstractCollection)folder.getValue();
    		} 
    	}
    	// Each lookup returns the first attribute with that exact tag, or null, in which case the
    	// field keeps its empty-string or zero default.
    	NmAttribute attribute = NmAttribute.findByName( (String)"NM_A_SZ_AUTH_ATTRIBUTE", attributes );
    	if( attribute != null ) {
    		authAttribute = attribute.getStringValue();
    		authenticated = true;
    	}
    	attribute = NmAttribute.findByName( (String)"NM_A_SZ_DN", attributes );
    	if( attribute != null ) {
    		dn = attribute.getStringValue().toLowerCase();
    	}
    	attribute = NmAttribute.findByName( (String)"CN", attributes );
    	if( attribute != null ) {
    		commonName = attribute.getStringValue();
    	}
    	attribute = NmAttribute.findByName( (String)"Given Name", attributes );
    	if( attribute != null ) {
    		givenName = attribute.getStringValue();
    	}
    	attribute = NmAttribute.findByName( (String)"Surname", attributes );
    	if( attribute != null ) {
    		surname = attribute.getStringValue();
    	}
    	attribute = NmAttribute.findByName( (String)"Full Name", attributes );
    	if( attribute != null ) {
    		fullName = attribute.getStringValue();
    	}
    	attribute = NmAttribute.findByName( (String)"NM_A_SZ_STATUS", attributes );
    	if( attribute != null ) {
    		String statusString = attribute.getStringValue();
    		// Integer.parseInt throws NumberFormatException out of the constructor when the status
    		// text is not a decimal integer.
    		status = Integer.parseInt( statusString );
    	}
    	attribute = NmAttribute.findByName("NM_A_SZ_MESSAGE_BODY", attributes);
        if( attribute != null ) {
            messageBody = attribute.getStringValue();
        }
        attribute = NmAttribute.findByName("NM_A_UD_CAPABILITIES", attributes);
        if( attribute != null ) {
            String value = attribute.getStringValue();
            // Only bit 0 of the capabilities value counts: "5" gives 5 & 1 = 1, so capable is
            // true, while "4" gives 0, so capable is false.
            capable = ( Integer.parseInt(value) & 0x1 ) ==  0x1;
        }
        
    	// Runs after status is parsed so that statusActive and level reflect it; with no status
    	// tag, status 0 falls to the default case.
    	updateLevel();
    	
    	this.attributes = attributes;
    }
    
    // Derives the active flag and level from the status code
    private  void updateLevel()
    {
        // For example, status 3 gives active with level 2, while 4 and 5 both give level 3; 1 and
        // any unlisted value give inactive, level 0.
        switch( status )
        {
        case 1:
            statusActive = false;
            level = 0;
            break;
            
        case 2:
            statusActive = true;
            level = 1;
            break;
            
        case 3:
            statusActive = true;
            level = 2;
            break; 
            
        case 4:
        case 5:
            statusActive = true;
            level = 3;
            break;
            
        default:
            statusActive = false;
            level = 0;
            break;
        } // status
    }
    
    public  boolean isAuthenticated()
    {
        return authenticated;
    }

    public  void setAuthenticated( boolean authenticated )
    {
        this.authenticated = authenticated;
    }
    
    public  String getCommonName()
    {
        return commonName;
    }

    public  void setCommonName( String commonName )
    {
        this.commonName = commonName;
    }

    /**
     * @return the best possible choice for display name
     */
    public String getDisplayName() {
        // Name is, in order of preference,
        // 1.) Auth Attribute
        // 2.) Full Name
        // 3.) Surname
        // 4.) Common Name
        // 5.) DN
        return   authAttribute.length() != 0 ? authAttribute
               : fullName.length() != 0      ? fullName
               : surname.length() != 0       ? surname
               : commonName.length() != 0    ? commonName
               : dn;
    }
    
    /**
     * Unlike the constructor, this does not set authenticated, yet a non-empty value still becomes
     * the first choice in getDisplayName.
     */
    public  void setAuthAttribute( String authAttribute )
    {
    	this.authAttribute = authAttribute;
    }

    public  String getDn()
    {
        return dn;
    }

    public  void setDn( String dn )
    {
        this.dn = dn.toLowerCase();
    }
    
    public  AbstractCollection getAttributes()
    {
        return attributes;
    }

    public  void setAttributes( AbstractCollection attributes )
    {
        this.attributes = attributes;
    }

    public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	/**
	 * Uses the same order as getDisplayName without the auth attribute. With fullName and surname
	 * empty and commonName "x", the result is "x"; if all three are empty it returns dn, which may
	 * itself be empty.
	 */
	public String getBestName() {
		return ( fullName.length() != 0 ? fullName :
			     surname.length() != 0 ? surname :
			     		commonName.length() != 0 ? commonName :
			     			dn );
	}
	
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public int getStatus()
    {
        return status;
    }

    public  void setStatus( int status )
    {
        this.status = status;
        // Recomputes the derived values so that isStatusActive and getLevel never lag behind the
        // new status.
        updateLevel();
    }

    public  String getMessageBody()
    {
        return messageBody;
    }

    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    public  boolean isStatusActive()
    {
        return statusActive;
    }

    public  int getLevel()
    {
        return level;
    }
    
    /**
     * Steps a level forward in a cycle: 1 gives 2, 2 gives 3, 3 gives 4, and any other value,
     * including 4 and 0, gives 1.
     */
    public static int nextLevel(boolean resting, int statusLevel )
    {
        int nextLevel;
        
        switch( statusLevel )
        {
        case 1:
            nextLevel = 2;
            break;
            
        case 2:
            nextLevel = 3;
            break;
            
        case 3:
            nextLevel = 4;
            break;
            
        default:
            nextLevel = 1;
            break;
        } // statusLevel
        
        return nextLevel;
    }
    
    public boolean isFlagged()
    {
        return flagged;
    }
    
    public void setFlagged( boolean enable )
    {
        flagged = enable;
    }

    public boolean isCapable()
    {
        return capable;
    }
    
    public void setCapable( boolean enable )
    {
        capable = enable;
    }

    public boolean isLocked()
    {
        return locked;
    }
    
    public void setLocked( boolean locked )
    {
        this.locked = locked;
    }

}
