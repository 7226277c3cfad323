package net.rim.ippp.jabber.session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.rim.protocol.im.service.xmpp.jabber.ServiceDiscoveryItem;

/**
 * A node object that is part of the discoveryTree.
 * Holds all the relevant information (identifier, features)
 * and a list of children nodes
 */

public class DiscoveryNode {
  private String identity;
  /**
   * A set, so adding the same feature twice has no effect. Matching is exact and case-sensitive.
   */
  private Set<String> features;
  private List<ServiceDiscoveryItem> children;

  public DiscoveryNode(String identity) {
    this.identity = identity;
    this.features = new HashSet<String>();
    this.children = new ArrayList<ServiceDiscoveryItem>();
  }

  public String getIdentity() {
    return identity;
  }

  public void addFeature(String feature) {
    features.add(feature);
  }
  public boolean hasFeature(String feature) {
    return features.contains(feature);
  }

  /**
   * The raw cast stores a DiscoveryNode in a list typed for ServiceDiscoveryItem. DiscoveryTree
   * casts children back to DiscoveryNode.
   */
  public void addChild(DiscoveryNode child) {
    ((List) children).add(child);
  }

  public List<ServiceDiscoveryItem> getChildren() {
    return children;
  }
}
