/*
 * Namespace context with nesting: pushScope opens a child scope for new declarations, lookups fall
 * back to enclosing scopes, and popScope discards the child, so pushes and pops must be balanced.
 */
package net.rim.utility.xml.event;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.Location;

public class ScopedNamespaceContext implements NamespaceContext
{
  public static final NamespaceContext EMPTY_CONTEXT = new ScopedNamespaceContext();
  private NamespaceScope scope = new NamespaceScope();

  @Override
  public String getNamespaceURI(String prefix)
  {
    return scope.getNamespaceURI(prefix);
  }

  @Override
  public String getPrefix(String namespaceURI)
  {
    return scope.getPrefix(namespaceURI);
  }

  @Override
  public Iterator getPrefixes(String namespaceURI)
  {
    return scope.getPrefixes(namespaceURI);
  }

  /**
   * The count and the indexed accessors cover only the current scope's own declarations, not
   * inherited ones.
   */
  public int getDeclarationCount()
  {
    return scope.getDeclarationCount();
  }

  public String getUriAt(int index)
  {
    return scope.getUriAt(index);
  }

  public String getPrefixAt(int index)
  {
    return scope.getPrefixAt(index);
  }

  public void declare(String prefix, String uri, Location location)
  {
    scope.declare(prefix, uri, location);
  }

  public Iterator getDeclarations()
  {
    return scope.getDeclarations();
  }

  public void pushScope()
  {
    scope = new NamespaceScope(scope);
  }

  public void popScope()
  {
    NamespaceScope parent = scope.parent;
    // Popping the outermost scope is an error, which catches a pop without a matching push.
    if (parent == null)
      throw new IllegalStateException("This is the top level");
    scope = parent;
  }

  public void clear()
  {
    // Clears declarations at every level while keeping the current nesting depth.
    scope.clear();
  }
}
