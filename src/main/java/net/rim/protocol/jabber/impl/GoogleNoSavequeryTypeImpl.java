/*
 * Holds a list of google:nosave entries for a Jabber query, filled from SAX events by the inner
 * Unmarshaller and written back out by the three serialize methods. The Unmarshaller is a small
 * state machine over the shared state field. State 0 is the start. State 1 accepts further
 * entries. State 2 is inside an item element whose attributes were pushed. State 3 waits for that
 * item's end tag. Entries land in one list as either GoogleNoSaveitemImpl objects, from whole item
 * elements, or GoogleNoSaveitemTypeImpl objects, from a jid attribute. serializeBody wraps the
 * second kind in an item element itself.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import net.rim.protocol.jabber.GoogleNoSavequeryType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoogleNoSavequeryTypeImpl implements GoogleNoSavequeryType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

  /**
   * Mixed list of GoogleNoSaveitemImpl and GoogleNoSaveitemTypeImpl entries; it stays null until
   * first accessed, and the serialize methods treat null as an empty list.
   */
  protected ListImpl _Item;
  public final static Class version = JAXBVersion.class; 

  private final static Class PRIMARY_INTERFACE_CLASS() {
      return GoogleNoSavequeryType.class;
  }
  
  /**
   * Creates the list on first use so getItem never returns null; the Unmarshaller adds entries
   * through this same path.
   */
  protected ListImpl _getItem() {
    if (_Item == null) {
      _Item = new ListImpl(new ArrayList());
    }
    return _Item;
  }
  
  /**
   * Returns the live list, so entries a caller adds here are exactly what serializeBody later
   * writes.
   */
  public List getItem() {
      return _getItem();
  }
  
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
      return new GoogleNoSavequeryTypeImpl.Unmarshaller(context);
  }

  public Class getPrimaryInterface() {
      return GoogleNoSavequeryType.class;
  }
  
  private static Grammar schemaFragment;
  
  /**
   * The grammar is deserialized only on the first call and cached in the static field; each call
   * still wraps it in a new REDocumentDeclaration.
   */
  public DocumentDeclaration createRawValidator() {
      if (schemaFragment == null) {
          schemaFragment = SchemaDeserializer.deserialize("");
      }
      return new REDocumentDeclaration(schemaFragment);
  }
  

  /**
   * Inner class so that owner() and every add go to the enclosing object's list.
   */
  public class Unmarshaller
      extends AbstractUnmarshallingEventHandlerImpl
  {

      public Unmarshaller(UnmarshallingContext context) {
          super(context, "----");
      }

      /**
       * Lets a caller resume this handler in a chosen state instead of 0.
       */
      protected Unmarshaller(UnmarshallingContext context, int startState) {
          this(context);
          state = startState;
      }

      public Object owner() {
          return GoogleNoSavequeryTypeImpl.this;
      }

      public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
          throws SAXException
      {
          // Local names and URIs are compared with ==, so only the identical String instances
          // match. In states 0 and 1, an item element in google:nosave spawns a
          // GoogleNoSaveitemImpl child that hands control back here in state 1.
          int attIdx;
          outer:
          while (true) {
              switch (state) {
                  case  0 : 
                      if (("item" == ___local)&&("google:nosave" == ___uri)) {
                          _getItem().add(((net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl.class),1, ___uri, ___local, ___qname, __atts)));
                          return ;
                      }
                      if (("item" == ___local)&&("google:nosave" == ___uri)) {
                          context.pushAttributes(__atts, false);
                          state = 2;
                          return ;
                      }
                      // Any other element in state 0 moves to state 1 and the loop replays it. For
                      // example, an unrelated first element goes 0 to 1, then state 1 returns it
                      // to the parent, leaving the list empty.
                      state = 1;
                      break ;
                  case  1 : 
                      if (("item" == ___local)&&("google:nosave" == ___uri)) {
                          _getItem().add(((net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl) spawnChildFromEnterElement((net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl.class),1, ___uri, ___local, ___qname, __atts)));
                          return ;
                      }
                      if (("item" == ___local)&&("google:nosave" == ___uri)) {
                          context.pushAttributes(__atts, false);
                          state = 2;
                          return ;
                      }
                      revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                      return ;
                  case  2 : 
                      // In state 2 the pushed item attributes are searched for an unprefixed jid;
                      // when found it is consumed and the event is replayed to the current
                      // handler. Otherwise control falls to the superclass handling after the
                      // loop.
                      attIdx = context.getAttribute("", "jid");
                      if (attIdx >= 0) {
                          context.consumeAttribute(attIdx);
                          context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                          return ;
                      }
                      break outer;
                  default:
                      break outer;
              }
          }
          super.enterElement(___uri, ___local, ___qname, __atts);
      }

      public void leaveElement(String ___uri, String ___local, String ___qname)
          throws SAXException
      {
          int attIdx;
          outer:
          while (true) {
              switch (state) {
                  case  0 : 
                      // States 0 and 1 behave the same for every event kind: 0 steps to 1 and
                      // retries, and 1 returns the event to the parent.
                      state = 1;
                      break ;
                  case  1 : 
                      revertToParentFromLeaveElement(___uri, ___local, ___qname);
                      return ;
                  case  2 : 
                      attIdx = context.getAttribute("", "jid");
                      if (attIdx >= 0) {
                          context.consumeAttribute(attIdx);
                          context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                          return ;
                      }
                      break outer;
                  case  3 : 
                      // The end tag of the item element pops the attributes pushed in enterElement
                      // and returns to state 1, ready for another entry.
                      if (("item" == ___local)&&("google:nosave" == ___uri)) {
                          context.popAttributes();
                          state = 1;
                          return ;
                      }
                      break outer;
                  default:
                      break outer;
              }
          }
          super.leaveElement(___uri, ___local, ___qname);
      }

      public void enterAttribute(String ___uri, String ___local, String ___qname)
          throws SAXException
      {
          outer:
          while (true) {
              switch (state) {
                  case  0 : 
                      state = 1;
                      break ;
                  case  1 : 
                      revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                      return ;
                  case  2 : 
                      // The jid attribute in state 2 spawns a GoogleNoSaveitemTypeImpl child,
                      // which resumes this handler in state 3 so the item's end tag can be
                      // matched.
                      if (("jid" == ___local)&&("" == ___uri)) {
                          _getItem().add(((net.rim.protocol.jabber.impl.GoogleNoSaveitemTypeImpl) spawnChildFromEnterAttribute((net.rim.protocol.jabber.impl.GoogleNoSaveitemTypeImpl.class),3, ___uri, ___local, ___qname)));
                          return ;
                      }
                      break outer;
                  default:
                      break outer;
              }
          }
          super.enterAttribute(___uri, ___local, ___qname);
      }

      public void leaveAttribute(String ___uri, String ___local, String ___qname)
          throws SAXException
      {
          int attIdx;
          outer:
          while (true) {
              switch (state) {
                  case  0 : 
                      state = 1;
                      break ;
                  case  1 : 
                      revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                      return ;
                  case  2 : 
                      attIdx = context.getAttribute("", "jid");
                      if (attIdx >= 0) {
                          context.consumeAttribute(attIdx);
                          context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                          return ;
                      }
                      break outer;
                  default:
                      break outer;
              }
          }
          super.leaveAttribute(___uri, ___local, ___qname);
      }

      public void handleText(String value)
          throws SAXException
      {
          int attIdx;
          // Any RuntimeException raised while handling text is passed to
          // handleUnexpectedTextException instead of propagating.
          try {
              outer:
              while (true) {
                  switch (state) {
                      case  0 : 
                          state = 1;
                          break ;
                      case  1 : 
                          revertToParentFromText(value);
                          return ;
                      case  2 : 
                          attIdx = context.getAttribute("", "jid");
                          if (attIdx >= 0) {
                              context.consumeAttribute(attIdx);
                              context.getCurrentHandler().text(value);
                              return ;
                          }
                          // With no jid attribute, text in state 2 is dropped without calling the
                          // superclass.
                          return ;
                      default:
                          break outer;
                  }
              }
          } catch (RuntimeException e) {
              handleUnexpectedTextException(value, e);
          }
      }

  }

  public void serializeBody(XMLSerializer target)
      throws SAXException
  {
      int idx = 0;
      // The length is read once, so the list must not change while serializing. A null list writes
      // nothing.
      int len = ((_Item == null)? 0 :_Item.size());
      while (idx!= len) {
          // Element entries write their own body. Any other entry is wrapped here in an item
          // element in google:nosave.
          if (_Item.get(idx) instanceof Element) {
              target.childAsBody((JAXBObject) _Item.get(idx++), "Item");
          } else {
              target.startElement("google:nosave", "item");
              // idx_0 and idx_1 are copies, so the URI and attribute passes read the same entry as
              // the body pass, and only the body call advances idx. For example, with idx at 2,
              // all three passes use entry 2 and idx then becomes 3.
              int idx_0 = idx;
              target.childAsURIs((JAXBObject) _Item.get(idx_0 ++), "Item");
              target.endNamespaceDecls();
              int idx_1 = idx;
              target.childAsAttributes((JAXBObject) _Item.get(idx_1 ++), "Item");
              target.endAttributes();
              target.childAsBody((JAXBObject) _Item.get(idx ++), "Item");
              target.endElement();
          }
      }
  }

  public void serializeAttributes(XMLSerializer target)
      throws SAXException
  {
      int idx = 0;
      int len = ((_Item == null)? 0 :_Item.size());
      while (idx!= len) {
          // Only Element entries add attributes at this level; wrapped entries put theirs on their
          // own item element inside serializeBody, so they are skipped here.
          if (_Item.get(idx) instanceof Element) {
              target.childAsAttributes((JAXBObject) _Item.get(idx++), "Item");
          } else {
              idx += 1;
          }
      }
  }

  public void serializeURIs(XMLSerializer target)
      throws SAXException
  {
      int idx = 0;
      int len = ((_Item == null)? 0 :_Item.size());
      while (idx!= len) {
          // Same filtering as serializeAttributes: wrapped entries declare their namespace URIs
          // within serializeBody instead.
          if (_Item.get(idx) instanceof Element) {
              target.childAsURIs((JAXBObject) _Item.get(idx++), "Item");
          } else {
              idx += 1;
          }
      }
  }

}
