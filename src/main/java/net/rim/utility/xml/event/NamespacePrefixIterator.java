/*
 * Iterates over namespace prefixes for a NamespaceScope. It first yields the prefix of each entry
 * in the scope's declarations list, then the prefixes the parent scope returns for the URI. A
 * scope without a parent yields only its own entries.
 */
package net.rim.utility.xml.event;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Prefixes declared in this scope, followed by the parent context's prefixes for the URI.
class NamespacePrefixIterator implements Iterator
{
    private final Iterator nameIterator;

    private final Iterator contextIterator;

    NamespacePrefixIterator( NamespaceScope accessor, String namespaceURI )
    {
        nameIterator = accessor.declarations.iterator();
        if( accessor.parent != null )
            contextIterator = accessor.parent.getPrefixes( namespaceURI );
        else
            contextIterator = null;
    }

    public boolean hasNext()
    {
        // Finished only when both sources are exhausted; a null contextIterator counts as empty.
        return nameIterator.hasNext() || contextIterator != null && contextIterator.hasNext();
    }

    /**
     * With no declarations left and no parent, throws NoSuchElementException, as the Iterator
     * contract requires.
     */
    public String next()
    {
        if( nameIterator.hasNext() )
            return ((NamespaceDeclaration)nameIterator.next()).prefix;
        else if( contextIterator != null )
            return (String)contextIterator.next();
        else
            throw new NoSuchElementException();
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
