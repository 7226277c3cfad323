/*
 * Principal wrapping a name string with a public enabled flag that starts false.
 */
package torbeto.mirrim.database;

public class NamedString extends AbstractPrincipal 
{
    String name;
    public boolean enabled;

    public NamedString(String name) {
        this.enabled = false;
        this.name = name;
    }

    /**
     * True only for a String equal to the name; another NamedString never compares equal.
     */
    public boolean equals(Object obj) {
        return (obj instanceof String) && this.name.equals(obj);
    }

    public String toString() {
        return getName();
    }

    public String getName() {
        return this.name;
    }
}
