/*
 * Models a role with a name, a description, a numeric id and a map of its URL pattern roles, keyed
 * by each pattern role's id boxed as an Integer. ID_NONE is the id left by the no-argument
 * constructor.
 */
package net.rim.shared.service.authorization;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a user-security role in MDS
 * 
 * 
 */
public class MDSRole
{    
    public static final String PUSH_INITIATOR = AuthorizationService.PUSH_INITIATOR_NAME;
    
    public static final int ID_PRIMARY = 1;
    public static final int ID_DEFAULT = 0;
    public static final int ID_NONE = -1;

    protected String _name = null;
    protected String desc = null;
    protected int id = ID_NONE;
    protected Map urlPatternRoles = new HashMap();

    public MDSRole() {      
    }

    public MDSRole( String name, String desc, int id ) {
        _name = name;
        this.desc = desc;
        this.id = id;
        urlPatternRoles = new HashMap();
    }
    
    public MDSRole( String name, String desc, int id, MDSUrlPatternRole[] patternRoles ) {
        _name = name;
        this.desc = desc;
        this.id = id;
        // A null array keeps the empty map from the field initializer.
        if (patternRoles != null) {
            urlPatternRoles = new HashMap( patternRoles.length );
            for (int i = 0; i < patternRoles.length; i++) {
                // Entries that share an id overwrite each other, so the last one in the array
                // wins.
                urlPatternRoles.put( new Integer( patternRoles[i].getId() ), patternRoles[i] );            
            }
        }
    }
    
    public String getName() {
        return _name;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public void setDesc( String desc ) {
        this.desc = desc;
    }
        
    public int getId() {
        return id;
    }
    
    public void addUrlPatternRole( MDSUrlPatternRole urlPatternRole ) {
        // Replaces any pattern role already stored under the same id.
        urlPatternRoles.put( new Integer( urlPatternRole.getId() ), urlPatternRole );
    }
    
    public void removeUrlPatternRole( int patternId ) {
        urlPatternRoles.remove( new Integer( patternId ) );
    }
    
    public void clearUrlPatternRoles() {
        urlPatternRoles = new HashMap();
    }
    
    public MDSUrlPatternRole[] getUrlPatternRoles() {
        // Copies the values into a new array in HashMap iteration order, which is unspecified.
        return (MDSUrlPatternRole[]) urlPatternRoles.values().toArray(
                new MDSUrlPatternRole[0]);
    }
}
