/*
 * Models a named, labelled role with a priority and a map of URL-pattern role entries keyed by
 * each entry's role key. Entries arrive through the array constructor or addUrlPatternRole and
 * leave as an array. A later entry with the same key replaces the earlier one.
 */
package net.rim.shared.service.authorization;

import java.util.HashMap;
import java.util.Map;

public class MDSRole {
    public static final String PUSH_INITIATOR = "push_initiator";
    
    public static final int GRANTED     = 1;
    public static final int DENIED      = 0;
    public static final int UNSPECIFIED = -1;
    
    public String name = null;
    public String label = null;
    public int priority = -1;
    public Map<Integer,MDSUrlPatternRole> urlPatternRoles = new HashMap<Integer,MDSUrlPatternRole>();
 
    
    public MDSRole() {
    }
    
    public MDSRole(String name, String label, int priority) {
        this.name = name;
        this.label = label;
        this.priority = priority;
        this.urlPatternRoles = new HashMap<Integer,MDSUrlPatternRole>();
    }
    
    public MDSRole(
        String name, 
        String label, 
        int priority,
        MDSUrlPatternRole[] urlPatternRoles)
    {
        this.name = name;
        this.label = label;
        this.priority = priority;
        // A null array keeps the map created by the field initializer, so urlPatternRoles is not
        // null after this constructor.
        if(urlPatternRoles != null) {
            int nr = urlPatternRoles.length;
            this.urlPatternRoles = new HashMap<Integer,MDSUrlPatternRole>(nr);
            for(int i=0; i<nr; i++) {
                this.urlPatternRoles.put(
                    new Integer(urlPatternRoles[i].getRoleKey()),
                    urlPatternRoles[i] );
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return this.priority;
    }
    
    /**
     * The key comes from getRoleKey, so entries built without a key all carry -1 and overwrite one
     * another, leaving only the last one.
     */
    public void addUrlPatternRole(MDSUrlPatternRole urlPatternRole) {
        this.urlPatternRoles.put(
            new Integer(urlPatternRole.getRoleKey()),
            urlPatternRole );
    }
    
    public void removeUrlPatternRole(int key) {
        this.urlPatternRoles.remove(new Integer(key));
    }
    
    /**
     * Installs a fresh map.
     */
    public void clearUrlPatternRoles() {
        // Arrays already returned by getUrlPatternRoles keep their entries, since they are
        // separate arrays.
        this.urlPatternRoles = new HashMap<Integer,MDSUrlPatternRole>();
    }
    
    /**
     * The order follows HashMap iteration, not insertion order or key order.
     */
    public MDSUrlPatternRole[] getUrlPatternRoles() {
        return this.urlPatternRoles.values().toArray(new MDSUrlPatternRole[0]);
    }
}
