package net.rim.protocol.im.service.soap.message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.utility.xml.XmlNormalizer;
import net.rim.utility.xml.writer.XmlFilter;

import org.w3c.dom.Node;
import net.rim.shared.service.log.LogService;

/**
 * <code>SoapXmlUtils</code> is a utility class for various methods of
 * traversal, dumping, and miscellaneous operations on XML structures
 */

public class SoapXmlUtils extends XmlNormalizer
{
  private static DatatypeFactory datatypeFactory;

  /**
   * Created once. On failure the error is logged and the field stays null so class loading still
   * succeeds; getDatatypeFactory then throws.
   */
  static
  {
    DatatypeFactory datatypeFactoryCandidate = null;

    try
    {
      datatypeFactoryCandidate = DatatypeFactory.newInstance();
    }
    catch (DatatypeConfigurationException e)
    {
      MspLogger.logMessageIfEnabled(LogService.LEVEL_DEBUG, "Failed to load DatatypeFactory: " + e.toString());
      MspLogger.logIfEnabled(LogService.LEVEL_ALL, e);
    }

    datatypeFactory = datatypeFactoryCandidate;
  }

  /**
   * Iterate <b>only</b> on the direct child nodes of <code>parent_</code>
   * 
   * @return An iterable collection of children
   */
  static Iterable iterChildren(Node parent_)
  {
    return new NodeListIterator(parent_.getChildNodes());
  }

  /**
   * Find the node with the tagname <code>tag_</code> below
   * <code>parentNode_</code>. The only difference between this and
   * {@link #findNode(QName, Node)} is that this fails if the specified
   * tag can't be found.
   * 
   * @param tag_
   *          Tag to look for
   * @param parentNode_
   *          Parent node to search
   * @param local
   *          Not used
   * @return The <code>Node</code> identified by <code>tag_</code>
   * @throws IllegalStateException
   *           If the tag can't be found
   */
  static Node findRequiredNode(QName tag_, Node parentNode_, boolean local)
  {
    Node returnNode_ = findNodeByName(tag_.getNamespaceURI(), tag_.getLocalPart(), parentNode_);

    if (returnNode_ == null)
    { throw new IllegalStateException("Failed to find required node " + tag_.getLocalPart() + " in parent node "
        + parentNode_.getLocalName()); }

    return returnNode_;
  }

  /**
   * Find the node with the tagname <code>tag_</code> below
   * <code>parentNode_</code>, looking at the direct children first
   * 
   * @param tag_
   *          Tag to look for
   * @param parentNode_
   *          Parent node to search
   * @return The <code>Node</code> corresponding to the tag, or null if it can't be found
   */
  static Node findNode(QName tag_, Node parentNode_)
  {
    return findNodeByName(tag_.getNamespaceURI(), tag_.getLocalPart(), parentNode_);
  }

  /**
   * Checks direct children first, then searches each child's subtree in order. A match below an
   * earlier child wins over a shallower one below a later child: a grandchild of the first child
   * is found before a direct child of the second child.
   */
  static Node findNodeByName(String namespaceURI_, String localPart_, Node parentNode_)
  {
    String targetNamespace_ = namespaceURI_;
    if (targetNamespace_ != null && targetNamespace_.length() == 0)
    {
      // An empty namespace becomes null, so a null target matches only nodes with no or empty
      // namespace, never any namespace.
      targetNamespace_ = null;
    }

    // step 1, check direct children
    Node returnNode_ = null;

    for (Node node_ : (Iterable<Node>) iterChildren(parentNode_))
    {
      // Nodes without a local name, such as text nodes, never match.
      if (localPart_.equals(node_.getLocalName()))
      {
        String foundNS_ = node_.getNamespaceURI();
        if ((targetNamespace_ == null) && (foundNS_ == null || foundNS_.length() == 0))
        {
          returnNode_ = node_;
          break;
        }
        else if (targetNamespace_ != null && targetNamespace_.equals(foundNS_))
        {
          returnNode_ = node_;
          break;
        }
      }
    }

    // step 2, recursively find
    if (returnNode_ == null)
    {
      for (Node node_ : (Iterable<Node>) iterChildren(parentNode_))
      {
        // The normalized namespace is passed down, so deeper levels apply the same rule.
        returnNode_ = findNodeByName(targetNamespace_, localPart_, node_);
        if (returnNode_ != null)
        {
          break;
        }
      }
    }

    return returnNode_;
  }

  /**
   * Returns the trimmed text of the tag found below <code>soapElement_</code>.
   * 
   * @param tag_
   *          Tag to look for
   * @param soapElement_
   *          Parent node to search
   * @param local
   *          true to fail if the tag can't be found
   * @return The desired tag value as a {@link String} or null if it can't be found
   */
  static String getElementText(QName tag_, SOAPElement soapElement_, boolean local)
  {
    return getNodeTextByName(tag_.getNamespaceURI(), tag_.getLocalPart(), soapElement_, local);
  }

  /**
   * The required form: it throws when the tag is missing.
   */
  static String getElementText(QName tag_, SOAPElement soapElement_)
  {
    return getNodeTextByName(tag_.getNamespaceURI(), tag_.getLocalPart(), soapElement_, true);
  }

  static String getNodeText(QName tag_, Node node_)
  {
    return getNodeText(tag_, node_, true);
  }

  static String getNodeText(QName tag_, Node node_, boolean local)
  {
    return getNodeTextByName(tag_.getNamespaceURI(), tag_.getLocalPart(), node_, local);
  }

  /**
   * Returns the trimmed text of the tag found below <code>node_</code>.
   * 
   * @param node_
   *          The parent node to search
   * @param local
   *          true to fail if the tag can't be found
   * @return The value of the tag as a {@link String}, or null if it can't be found
   */
  static String getNodeTextByName(String namespace_, String localName_, Node node_, boolean local)
  {
    Node found_ = findNodeByName(namespace_, localName_, node_);
    String returnValue_ = null;
    if (found_ != null)
    {
      // getTextContent includes the text of all descendants, so nested elements are flattened
      // before trimming.
      returnValue_ = found_.getTextContent().trim();
    }
    else if (local)
    {
      throw new IllegalStateException("Node not found - " + namespace_ + ":" + localName_);
    }
    return returnValue_;
  }

  /**
   * Renders the payload of a binding as filtered, normalized XML text
   * 
   * @param binding_
   *          The binding to compile
   * @return The text of the payload or a description of the failure
   */
  static String compileBinding(BindingLayer binding_, XmlFilter filter_)
  {
    if (binding_ == null)
    { return "Binding message is null"; }

    try
    {
      // Decoded as UTF-8, matching the encoding getPayload sets. Any Exception, including
      // undeclared checked ones from getPayload, becomes a text result.
      return compileText(new String(binding_.getPayload(), "utf-8"), filter_);
    }
    catch (Exception e)
    {
      return "Failed to compile message due to " + (e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }

  static String compileSoapMessage(SOAPMessage message_, XmlFilter filter_)
  {
    if (message_ == null)
    { return "SOAP message is null"; }

    try
    {
      ByteArrayOutputStream stream_ = new ByteArrayOutputStream();
      message_.writeTo(stream_);
      // stream_.toString() decodes with the platform default charset.
      return compileText(stream_.toString(), filter_);
    }
    catch (Exception e)
    {
      return "Failed to compile message due to " + (e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }

  static String compileText(String text_, XmlFilter filter_)
  {
    try
    {
      // Without a filter the text is only normalized.
      String result_ = (filter_ != null) ? filter_.filter(text_) : text_;
      return normalize(result_);
    }
    catch (Exception e)
    {
      return "Failed to compile message due to " + (e.getMessage() != null ? e.getMessage() : e.toString());
    }
  }

  /**
   * Lists only direct children, not deeper descendants.
   */
  static void dumpNodes(Node parent_, PrintStream ps_)
  {
    for (Node node_ : (Iterable<Node>) iterChildren(parent_))
    {
      ps_.println("NodeName : " + node_.getNodeName());
      ps_.println("LocalName: " + node_.getLocalName());
      ps_.println("Namespace: " + node_.getNamespaceURI());
      ps_.println("------------------------");
    }
  }

  static DatatypeFactory getDatatypeFactory()
  {
    // Reached when the factory failed to load during static initialization.
    if (datatypeFactory == null)
      throw new IllegalStateException("Datatype factory is not initialized");
    else
      return datatypeFactory;
  }
}
