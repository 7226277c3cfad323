/*
 * One level of a chain of namespace scopes: each holds its own declarations in insertion order and
 * answers lookups from them before asking its parent, so an inner declaration hides an outer one.
 */
package net.rim.utility.xml.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.Location;

import net.rim.utility.text.scan.impl.TextUtils;

class NamespaceScope implements NamespaceContext
{
  final NamespaceScope parent;
  final List declarations;
  private boolean defaultDeclared;

  NamespaceScope()
  {
    this(null);
  }

  NamespaceScope(NamespaceScope parent)
  {
    this.parent = parent;
    declarations = new ArrayList();
  }

  @Override
  public String getNamespaceURI(String prefix)
  {
    // A null or empty prefix asks for the default namespace. Example: with a bound to urn:x here
    // and to urn:y in the parent, getNamespaceURI("a") returns urn:x; an unknown prefix walks to
    // the root and yields null.
    boolean wantDefault = (prefix == null || prefix.length() == 0);

    for (Iterator it = declarations.iterator(); it.hasNext();) 
    {
      NamespaceDeclaration decl = (NamespaceDeclaration)it.next();
      if (wantDefault)
      {
        if (decl.isDefaultNamespaceDeclaration())
        {
          return decl.uri;
        }
      }
      else
      {
        if ( !decl.isDefaultNamespaceDeclaration() &&
             TextUtils.equals(prefix, decl.prefix))
        {
          return decl.uri;
        }
      }
    }

    return (parent != null)
            ? parent.getNamespaceURI(prefix)
            : null;
  }

  @Override
  public String getPrefix(String namespaceURI)
  {
    // The first declaration with a matching URI wins, including a default declaration, whose
    // prefix declare stores as an empty string.
    for (Iterator it = declarations.iterator(); it.hasNext();) 
    {
      NamespaceDeclaration decl = (NamespaceDeclaration)it.next();
      if (TextUtils.equals(namespaceURI, decl.uri))
      {
        return decl.prefix;
      }
    }

    return (parent != null)
            ? parent.getPrefix(namespaceURI)
            : null;
  }

  @Override
  public Iterator getPrefixes(String namespaceURI)
  {
    return new NamespacePrefixIterator(this, namespaceURI);
  }

  public int getDeclarationCount()
  {
    return declarations.size();
  }

  public String getUriAt(int index)
  {
    return ((NamespaceDeclaration)declarations.get(index)).uri;
  }

  public String getPrefixAt(int index)
  {
    return ((NamespaceDeclaration)declarations.get(index)).prefix;
  }

  public Iterator getDeclarations()
  {
    return declarations.iterator();
  }

  public void declare(String prefix, String uri, Location location)
  {
    // Both null and empty prefixes are stored as the empty string; a second declaration for the
    // same prefix is appended rather than replacing the first, so lookups keep returning the
    // earlier one.
    if (prefix == null || prefix.length() == 0) 
    {
      if (defaultDeclared) 
      {
        // a repeated default declaration is not rejected
      }
      prefix = "";
      defaultDeclared = true;
    }
    NamespaceDeclaration decl = new NamespaceDeclaration(prefix, uri, location);
    declarations.add(decl);
  }

  public void clear()
  {
    // Clearing removes the declarations of this scope and every ancestor but leaves the chain
    // itself linked.
    if (parent != null)
    {
      parent.clear();
    }
    declarations.clear();
  }
}
