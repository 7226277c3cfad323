package net.rim.ippp.jabber.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.im.service.xmpp.jabber.ServiceDiscoveryItem;

/**
 * A tree class that holds the XMPP discovery information for the user.
 * This is a generic Tree data structure.
 */
public class DiscoveryTree {

  public static final String MUC_NAMESPACE = "http://jabber.org/protocol/muc";
  public static final String PRIVACY_NAMESPACE = "jabber:iq:privacy";
  public static final String VCARD_NAMESPACE = "vcard-temp";

  private DiscoveryNode root;

  public DiscoveryTree() {
    root = null;
  }

  public DiscoveryNode getRoot() {
    return root;
  }

  public void setRoot(DiscoveryNode root) {
    this.root = root;
  }

  /**
   * Return true if <code>feature</code> is in the tree. See <code>findByFeature</code>.
   * @param feature  The feature whose presence is being tested.
   * @return <code>true</code> if the feature is in the tree.
   */
  public boolean hasFeature(String feature) {
    // An empty tree returns false, because a null root yields no matches.
    return findByFeature(feature).size() > 0;
  }

  /**
   * Find all the nodes with a given feature.
   * @param feature  The feature being searched for.
   * @return A collection of all the nodes with this feature.
   */
  public List<ServiceDiscoveryItem> findByFeature(String feature) {
    List<ServiceDiscoveryItem> results = new ArrayList<ServiceDiscoveryItem>();
    collectMatches(feature, root, results);
    return results;
  }

  /**
   * Pre-order walk: a node is added before any of its descendants. The raw List lets DiscoveryNode
   * objects go into the result list.
   */
  private void collectMatches(String feature, DiscoveryNode node, List list) {
    if (node == null) {
      return;
    } else {
      if (node.hasFeature(feature)) {
        list.add(node);
      }
      // Children are declared as ServiceDiscoveryItem but addChild stores DiscoveryNode, so the
      // double cast lets them be walked as nodes.
      Iterator<DiscoveryNode> itr = ((List<DiscoveryNode>) (List) node.getChildren()).iterator();
      while (itr.hasNext()) {
        collectMatches(feature, itr.next(), list);
      }
    }
  }

  /**
   * Creates a root with an empty identity on first use. Features added here always go on the root,
   * never on children.
   */
  public void addFeature(String feature) {
    if (root == null) {
      root = new DiscoveryNode("");
    }
    root.addFeature(feature);
  }

  public DiscoveryNode findNode(String identity) {
    return findNodeIn(identity, root);
  }

  /**
   * Pre-order search. When identities repeat, the first node found wins. A node with a null
   * identity throws NullPointerException.
   */
  public DiscoveryNode findNodeIn(String identity, DiscoveryNode node) {
    if (node == null) {
      return null;
    } else if (node.getIdentity().equals(identity)) {
      return node;
    } 
    
    Iterator<DiscoveryNode> itr = ((List<DiscoveryNode>) (List) node.getChildren()).iterator();
    while (itr.hasNext()) {
      DiscoveryNode result = findNodeIn(identity, itr.next());
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  /**
   * Returns -1 for an empty tree and 0 for a lone root. A root whose child has its own child gives
   * 2.
   */
  public int getDepth() {
    if (root == null) {
      return -1;
    }
    
    return maxDepth(0, root);
  }

  private int maxDepth(int depth, DiscoveryNode node) {
    int max = depth;
    Iterator itr = node.getChildren().iterator();
    while (itr.hasNext()) {
      int temp = maxDepth(depth + 1, (DiscoveryNode) itr.next());
      if (temp > max) {
        max = temp;
      }
    }
    return max;
  }
}
