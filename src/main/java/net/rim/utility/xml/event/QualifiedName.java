/*
 * Holds an XML name split into prefix and local part, with a namespace URI that starts empty and
 * is set by resolveNamespace against a NamespaceContext. Null inputs become empty strings.
 * Equality compares local parts first, then namespace URIs when both sides have one, and falls
 * back to comparing prefixes otherwise.
 */
package net.rim.utility.xml.event;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import net.rim.utility.text.scan.impl.TextUtils;

public class QualifiedName
{
    private final String _prefix;

    private final String localPart;

    /**
     * Not final, because resolveNamespace overwrites it with whatever the context returns, which
     * may include null.
     */
    private String _namespaceURI;

    public QualifiedName( String prefix, String localPart )
    {
        this( prefix, localPart, "" );

    }

    public QualifiedName( String prefix, String localPart, String namespaceURI )
    {
        _prefix = prefix != null ? prefix : "";
        this.localPart = localPart != null ? localPart : "";
        _namespaceURI = namespaceURI != null ? namespaceURI : "";
    }

    /**
     * Changes this instance in place, so every holder of it sees the new URI.
     */
    public void resolveNamespace( NamespaceContext nsContext )
    {
        _namespaceURI = nsContext.getNamespaceURI( _prefix );
    }

    public String getPrefix()
    {
        return _prefix;
    }

    public String getLocalPart()
    {
        return localPart;
    }

    public String getNamespaceURI()
    {
        return _namespaceURI;
    }

    public QName toQName()
    {
        return new QName( _namespaceURI, localPart, _prefix );
    }

    public boolean equals( Object other )
    {
        return other == this || other instanceof QualifiedName && isSameName( (QualifiedName)other );
    }

    public boolean isSameName( QualifiedName other )
    {
        if( other == this )
            return true;

        if( !TextUtils.equals( localPart, other.localPart ) )
            return false;

        // Example: p:a and q:a, both resolved to URI u, are equal. An unresolved p:a and a
        // resolved p:a are compared by prefix, so they are also equal.
        if( hasNamespace() && other.hasNamespace() )
            return TextUtils.equals( _namespaceURI, other._namespaceURI );
        else
            return TextUtils.equals( _prefix, other._prefix );
    }

    public String toString()
    {
        // A null or empty URI prints the bare local part; otherwise the name prints in the form
        // {uri}local.
        if( _namespaceURI == null || _namespaceURI.length() == 0 )
            return localPart;
        else
            return "{" + _namespaceURI + "}" + localPart;
    }

    private boolean hasNamespace()
    {
        return _namespaceURI != null && _namespaceURI.length() > 0;
    }

}
