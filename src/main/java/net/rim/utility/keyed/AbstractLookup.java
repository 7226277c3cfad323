/*
 * Derives find from findOrDefault with a null default; subclasses implement only findOrDefault.
 */
package net.rim.utility.keyed;

public abstract class AbstractLookup implements Lookup
{

    /* (non-Javadoc)
     * @see net.rim.utility.keyed.Lookup#find(net.rim.utility.keyed.TypedKey)
     */
    @Override
    public Object find(TypedKey tto)
    {
        return findOrDefault(tto, null);
    }

}
