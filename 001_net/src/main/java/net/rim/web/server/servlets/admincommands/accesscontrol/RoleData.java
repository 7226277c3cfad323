package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.shared.service.authorization.MDSRole;

/**
 *  RoleData represents the information for a Pull/Push Role.
 */
public class RoleData 
{
    //***************************************************************************
    // Members
    //***************************************************************************

    private String name;
    /**
     * The flags are kept as the strings "true" or "false" rather than as booleans.
     */
    private String enableAdd;
    private String enableRemove;
    
    //***************************************************************************
    // Public Methods
    //***************************************************************************

    // The constructor accepts a role and whether adding and removing are enabled for it.
    public RoleData( MDSRole role, boolean addList, boolean removeList )
    {
        // Only the role's name is kept from the role.
        this.name = role.getName();
        enableAdd = Boolean.toString( addList ).toLowerCase();
        enableRemove = Boolean.toString( removeList).toLowerCase();
    }

    public String getName()
    {
        return name;
    }

    public String getEnableAdd()
    {
        return enableAdd;
    }

    public String getEnableRemove()
    {
        return enableRemove;
    }
}
