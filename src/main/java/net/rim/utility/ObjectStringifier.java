package net.rim.utility;

/**
 * Default stringifier that uses the <code>toString()</code> implementation of any object to render it
 * to a string.
 */
class ObjectStringifier implements StringConverter {
    /**
     * The associated template formatter.
     */
    final TemplateFormatter owner;

    /**
     * Construct the instance and associated that to the specified template formatter.
     *
     * @param owner Template formatter where this object will be used.
     */
    ObjectStringifier(TemplateFormatter owner) {
        this.owner = owner;
    }

    @Override
    public String convert(Object o) {
        // A null argument throws NullPointerException. The owner is stored but not used by this
        // conversion.
        return o.toString();
    }
}
