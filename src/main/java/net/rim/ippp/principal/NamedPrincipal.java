package net.rim.ippp.principal;

/**
 * A principal that is identified solely by a name.
 *
 */
public class NamedPrincipal extends AbstractPrincipal {
    public String name;
    public boolean enabled;

    /**
     * Create a principal using the supplied name.
     *
     * @param   name    The ID of this principal
     */
    public NamedPrincipal(String name) {
        // New principals start disabled; callers set the public enabled field directly.
        enabled = false;
        this.name = name;
    }

    /**
     * Overloaded to provide better equality checks with strings.  This is
     * required so that
     *
     * <i>principal1.equals( principal1.getName() )</i>
     *
     * comparisons evaluate to 'true'.
     *
     * @param   o   object to compare with
     *
     * @return  true if the object is a string that equals this principal's
     *          name.
     */
    @Override
    public boolean equals(Object o) {
        // A String or another NamedPrincipal with the same name is equal. A null name throws
        // NullPointerException here unless o is this same principal.
        if (o == this) {
            return true;
        }
        if (o instanceof NamedPrincipal) {
            return name.equals(((NamedPrincipal) o).name);
        }
        if (o instanceof String) {
            if (name.equals(o)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns a hash code based on the name of this principal.
     *
     * @return  the hash code of the name, or 0 if the name is null
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * Returns the name of this principal.
     *
     * @return  returns the name of this principal
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns the name of this principal.
     *
     * @return  returns the name of this principal
     */
    public String getName() {
        return name;
    }
}
