/*
 * Holds the attributes of the current start element in document order and answers the index-based
 * and name-based attribute queries of a StAX stream reader. StartTagParser adds each
 * AttributeEvent as it is parsed, then calls bindNamespaceContext once the tag's namespace
 * declarations are known. clear empties the list so it can be reused. The index accessors all go
 * through getAttributeAt, and the name lookups go through findAttribute.
 */
package net.rim.utility.xml.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.events.Attribute;

/*
 * Class to implement the attribute list of a start element.
 */
public class AttributeList implements Iterable
{
    /**
     * Raw list whose entries bindNamespaceContext casts to AttributeEvent, so entries must come in
     * through addAttribute.
     */
    private final List _attributes;    

    public AttributeList()
    {
        _attributes = new ArrayList();          
    }
    
    public void addAttribute( AttributeEvent attribute )
    {
        _attributes.add(attribute);
    }
    
    public void clear()
    {
        _attributes.clear();
    }
    
    public int getAttributeCount()
    {
        return _attributes.size();
    }
        
    public boolean isAttributeSpecified(int index) 
    {
        return getAttributeAt( index ).isSpecified();
    }

    
    /**
     * Returns null when no attribute matches. A null namespaceURI matches only a null URI, not the
     * empty string.
     */
    public String getAttributeValue(String namespaceURI,String localName)
    {
    	final Attribute attribute = findAttribute( namespaceURI, localName );
    	return attribute != null ? attribute.getValue() : null;    	
    }

    public String getAttributeValue(int index) 
    {
    	return getAttributeAt( index ).getValue();
    }

    public QName getAttributeName(int index) 
    {
    	return getAttributeAt( index ).getName();
    }

    public String getAttributeNamespace(int index) 
    {
    	final QName qname = getAttributeAt( index ).getName();
    	return qname == null ? null : qname.getNamespaceURI();
    }

    public String getAttributeLocalName(int index) 
    {
    	final QName qname = getAttributeAt( index ).getName();
    	return qname == null ? null : qname.getLocalPart();
    }

    public String getAttributePrefix(int index) 
    {
    	final QName qname = getAttributeAt( index ).getName();
    	return qname == null ? null : qname.getPrefix();
    }

    public String getAttributeType(int index) 
    {
    	return getAttributeAt( index ).getDTDType();
    }

    /**
     * name must be non-null. Only the URI and the local part are compared; the prefix is ignored.
     */
    public Attribute getAttributeByName(QName name)
    {
        return findAttribute( name.getNamespaceURI(), name.getLocalPart() ); 
    }

    /**
     * Linear scan in insertion order, so with duplicates the first match wins. Example: for
     * attributes x with URI "" and x with URI "u", findAttribute("u", "x") returns the second one.
     */
    public Attribute findAttribute( String namespaceURI, String localName )
    {
    	for( final Iterator i = _attributes.iterator(); i.hasNext(); )
    	{
    		final Attribute candidate = (Attribute)i.next();
    		final QName qname = candidate.getName();
    		
    		if( qname != null && equals( namespaceURI, qname.getNamespaceURI() ) && equals( localName, qname.getLocalPart() ) )
    			return candidate;    		
    	}
    	return null;
    }
    
    /**
     * An index at or past the size throws IndexOutOfBoundsException here, and a negative index
     * throws the same from ArrayList.get. A null entry gives IllegalArgumentException.
     */
    private Attribute getAttributeAt( int index )
    {
        if( index >= _attributes.size() )
            throw new IndexOutOfBoundsException();
        final Attribute attribute = (Attribute)_attributes.get( index );
        if( attribute == null )
            throw new IllegalArgumentException();
        return attribute;

    }
    
    /**
     * Null-tolerant string equality: two nulls are equal, but null and "" are not.
     */
    private static final boolean equals( String a, String b)
    {
    	return a == null ? b == null : a.equals(b);
    }

	/**
	 * Returns the live list iterator, so remove through it also removes the attribute from this
	 * list.
	 */
	public Iterator iterator()
	{
		return _attributes.iterator();
	}

	/**
	 * Resolves the prefix of each attribute against nsContext, changing the attributes in place.
	 * Call it after every declaration of the tag has been recorded.
	 */
	public void bindNamespaceContext( NamespaceContext nsContext )
	{
		for( Iterator i = _attributes.iterator(); i.hasNext(); )
		{
			final AttributeEvent attribute = (AttributeEvent)i.next();
			attribute.bindNamespace( nsContext );
		}
	}
}
