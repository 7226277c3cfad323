/*
 * Describes a named service in a namespace and collects its URL patterns in insertion order,
 * handing them back as a typed MDSUrlPattern array.
 */
package net.rim.shared.service.authorization;

import java.util.Vector;

public class MDSService {
    public static final String PUSH = "push";
    public String name = null;
    public String namespace = null;
    public Vector urlPatterns = null;
    

    public MDSService() {
        this.urlPatterns = new Vector();
    }

    public MDSService(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
        this.urlPatterns = new Vector();
    }
    
    public MDSService(
        String name, 
        String namespace,
        MDSUrlPattern[] urlPatterns)
    {
        this.name = name;
        this.namespace = namespace;
        // With a non-null array, the Vector is sized to the array and filled in array order.
        if(urlPatterns != null) {
            int nr = urlPatterns.length;
            this.urlPatterns = new Vector(nr);
            for(int i=0; i<nr; i++) {
                this.urlPatterns.add(urlPatterns[i]);
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public String getNamespace() {
        return this.namespace;
    }
    
    public void addUrlPattern(MDSUrlPattern urlPattern) {
        this.urlPatterns.add(urlPattern);
    }

    /**
     * The cast is needed because urlPatterns is a raw Vector, and passing a typed array makes
     * toArray return an MDSUrlPattern array at runtime.
     */
    public MDSUrlPattern[] getUrlPatterns() {
        return (MDSUrlPattern[]) this.urlPatterns.toArray(new MDSUrlPattern[0]);
    }
}
