/*
 * Exposes the JDK's internal Xerces DOM tree walker under this package, adding nothing beyond
 * passing the constructor arguments through.
 */
package org.apache.xerces.dom;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class TreeWalkerImpl extends com.sun.org.apache.xerces.internal.dom.TreeWalkerImpl {

    public TreeWalkerImpl(Node root, int whatToShow, NodeFilter filter, boolean entityReferenceExpansion) {
        super(root, whatToShow, filter, entityReferenceExpansion);
    }
}
