package net.rim.ippp.jabber.session;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

/**
 * JAXB namespace manager for configuring prefix to URI mappings(namespace 
 * definitions) in XML nodes that are being marshalled.
 */
public class JabberNamespacePrefixMapper extends NamespacePrefixMapper {

  /**
   * Called by marshaller to get a prefix for a namespace. Always returns an
   * empty string, which makes every namespace the default namespace.
   * 
   * @param namespaceUri       XML namespace to get prefix for
   * @param suggestion         suggested prefix name
   * @param requirePrefix      true if prefix is mandatory
   * @return                   prefix name
   */
  public String getPreferredPrefix(
                  String namespaceUri, 
                  String suggestion, 
                  boolean requirePrefix) {
    // The same empty prefix is returned whatever the URI, suggestion or requirePrefix value.
    return "";
  }

}
