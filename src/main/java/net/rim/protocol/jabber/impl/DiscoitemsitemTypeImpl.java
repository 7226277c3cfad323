/*
 * Holds one discovery item, made of a text value plus action, jid, name and node attributes, and
 * converts it to and from XML through a JAXB runtime. Serialization writes the attributes in the
 * fixed order action, jid, name, node, and then writes the value as body text. Unmarshalling runs
 * an inner state machine that reads the same attributes in the same order. It takes each one
 * either from the context's pending attribute set or from separate attribute events, then reads
 * the body text and returns control to the parent handler. Both paths read and write the five
 * protected fields of the outer instance.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.validator.SchemaDeserializer;

import net.rim.protocol.jabber.DiscoitemsitemType;
import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DiscoitemsitemTypeImpl implements DiscoitemsitemType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

  /**
   * Element body text, filled by eatText5 once the unmarshaller reaches state 12 and written by
   * serializeBody.
   */
  protected String _Value;
  /**
   * Optional attribute; on read it is whitespace-collapsed, and it is written only when non-null.
   */
  protected String _Action;
  /**
   * Optional attribute, stored verbatim on read and skipped on write when null.
   */
  protected String _Node;
  /**
   * Attribute the unmarshaller cannot skip: state 3 has no fallback branch. serializeAttributes
   * writes it without a null check.
   */
  protected String _Jid;
  /**
   * Optional attribute, stored verbatim on read and skipped on write when null.
   */
  protected String _Name;

  public String getValue() {
    return _Value;
  }

  public void setValue(String value) {
    _Value = value;
  }

  public String getAction() {
    return _Action;
  }

  public void setAction(String action) {
    _Action = action;
  }

  public String getNode() {
    return _Node;
  }

  public void setNode(String node) {
    _Node = node;
  }

  public String getJid() {
    return _Jid;
  }

  public void setJid(String jid) {
    _Jid = jid;
  }

  public String getName() {
    return _Name;
  }

  public void setName(String name) {
    _Name = name;
  }

  /**
   * Returns the same interface class that getPrimaryInterface reports.
   */
  private static final Class PRIMARY_INTERFACE_CLASS() {
    return DiscoitemsitemType.class;
  }

  public static final Class version = JAXBVersion.class;

  /**
   * The returned handler is an inner-class instance bound to this object, so every value it parses
   * is stored in this object's fields.
   */
  public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
    return new DiscoitemsitemTypeImpl.Unmarshaller(context);
  }

  /**
   * Conversion failures go to Util.handlePrintConversionException rather than escaping from this
   * method directly.
   */
  public void serializeBody(XMLSerializer target) throws SAXException {
    try {
      target.text(_Value, "Value");
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, target);
    }
  }

  /**
   * The write order action, jid, name, node matches the order in which the unmarshaller's states
   * 0, 3, 6 and 9 expect them. Each optional attribute is emitted only when its field is non-null.
   */
  public void serializeAttributes(XMLSerializer target) throws SAXException {
    if (_Action != null) {
      target.startAttribute("", "action");
      try {
        target.text(_Action, "Action");
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, target);
      }
      target.endAttribute();
    }
    // Unlike the other three attributes, jid is started and ended unconditionally, so the
    // attribute is emitted even when _Jid is null.
    target.startAttribute("", "jid");
    try {
      target.text(_Jid, "Jid");
    } catch (Exception e) {
      Util.handlePrintConversionException(this, e, target);
    }
    target.endAttribute();
    if (_Name != null) {
      target.startAttribute("", "name");
      try {
        target.text(_Name, "Name");
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, target);
      }
      target.endAttribute();
    }
    if (_Node != null) {
      target.startAttribute("", "node");
      try {
        target.text(_Node, "Node");
      } catch (Exception e) {
        Util.handlePrintConversionException(this, e, target);
      }
      target.endAttribute();
    }
  }

  /**
   * Nothing is declared, because every attribute is written with an empty namespace URI and the
   * body is plain text.
   */
  public void serializeURIs(XMLSerializer target) throws SAXException {
  }

  public Class getPrimaryInterface() {
    return DiscoitemsitemType.class;
  }

  /**
   * The grammar is deserialized on the first call and cached in the static field, so all instances
   * share it. A new REDocumentDeclaration wraps it on every call.
   */
  public DocumentDeclaration createRawValidator() {
    if (schemaFragment == null) {
      schemaFragment = SchemaDeserializer.deserialize(
        (""));
    }
    return new REDocumentDeclaration(schemaFragment);
  }

  /**
   * Lazily filled cache for createRawValidator, shared across all instances.
   */
  private static Grammar schemaFragment;

  /**
   * State machine for reading one item. States 0, 3, 6 and 9 wait for action, jid, name and node.
   * States 1, 4, 7 and 10 are inside those attributes, and 2, 5, 8 and 11 wait for their end.
   * State 12 waits for body text, and 13 means done.
   */
  public class Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
  {


    public Unmarshaller(UnmarshallingContext context) {
      super(context, "--------------");
    }

    /**
     * The state must be assigned after this(context) so that it overrides whatever the superclass
     * constructor set.
     */
    protected Unmarshaller(UnmarshallingContext context, int startState) {
      this(context);
      state = startState;
    }

    /**
     * The enclosing instance is the object whose fields this handler fills.
     */
    public Object owner() {
      return DiscoitemsitemTypeImpl.this;
    }

    /**
     * A start tag means no more attribute events will arrive, so states 0, 3, 6 and 9 drain any
     * attributes still pending in the context. For an item with jid and node only, the path is: 0
     * finds no action and goes to 3, jid is eaten and it goes to 6, there is no name so it goes to
     * 9, node is eaten and it goes to 12. State 12 then falls through to the superclass handler.
     */
    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
      throws SAXException
    {
      int __atts_index;
      while (true) {
        switch (state) {
            case  9 :
              __atts_index = context.getAttribute("", "node");
              if (__atts_index >= 0) {
                eatText4(context.eatAttribute(__atts_index));
                state = 12;
                continue;
              } else {
                state = 12;
                continue;
              }
            // The item is complete, so the event belongs to the parent handler and is passed back
            // to it.
            case  13 :
              revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
              return ;
            case  0 :
              __atts_index = context.getAttribute("", "action");
              if (__atts_index >= 0) {
                eatText1(context.eatAttribute(__atts_index));
                state = 3;
                continue;
              } else {
                state = 3;
                continue;
              }
            // There is no else branch: without a jid the loop breaks and the superclass handler
            // receives the event.
            case  3 :
              __atts_index = context.getAttribute("", "jid");
              if (__atts_index >= 0) {
                eatText2(context.eatAttribute(__atts_index));
                state = 6;
                continue;
              }
              break;
            case  6 :
              __atts_index = context.getAttribute("", "name");
              if (__atts_index >= 0) {
                eatText3(context.eatAttribute(__atts_index));
                state = 9;
                continue;
              } else {
                state = 9;
                continue;
              }
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
        return ;
      }
    }

    /**
     * Drains pending attributes in the same way as enterElement, so an end tag that arrives before
     * they were read still fills the fields before the event is handed on.
     */
    public void leaveElement(String ___uri, String ___local, String ___qname)
      throws SAXException
    {
      int __atts_index;
      while (true) {
        switch (state) {
            case  9 :
              __atts_index = context.getAttribute("", "node");
              if (__atts_index >= 0) {
                eatText4(context.eatAttribute(__atts_index));
                state = 12;
                continue;
              } else {
                state = 12;
                continue;
              }
            case  13 :
              revertToParentFromLeaveElement(___uri, ___local, ___qname);
              return ;
            case  0 :
              __atts_index = context.getAttribute("", "action");
              if (__atts_index >= 0) {
                eatText1(context.eatAttribute(__atts_index));
                state = 3;
                continue;
              } else {
                state = 3;
                continue;
              }
            case  3 :
              __atts_index = context.getAttribute("", "jid");
              if (__atts_index >= 0) {
                eatText2(context.eatAttribute(__atts_index));
                state = 6;
                continue;
              }
              break;
            case  6 :
              __atts_index = context.getAttribute("", "name");
              if (__atts_index >= 0) {
                eatText3(context.eatAttribute(__atts_index));
                state = 9;
                continue;
              } else {
                state = 9;
                continue;
              }
        }
        super.leaveElement(___uri, ___local, ___qname);
        return ;
      }
    }

    /**
     * Each optional slot either claims the attribute when its name matches, entering an inside
     * state (1, 7 or 10), or skips to the next slot and retries the same event. Slot 3 accepts
     * only jid and never skips.
     */
    public void enterAttribute(String ___uri, String ___local, String ___qname)
      throws SAXException
    {
      while (true) {
        switch (state) {
            case  9 :
              // Strings are compared by reference, so a match needs the caller to pass the same
              // interned string objects as these literals.
              if (( "node" == ___local)&&( "" == ___uri)) {
                state = 10;
                return ;
              } else {
                state = 12;
                continue;
              }
            case  13 :
              revertToParentFromEnterAttribute(___uri, ___local, ___qname);
              return ;
            case  0 :
              if (( "action" == ___local)&&( "" == ___uri)) {
                state = 1;
                return ;
              } else {
                state = 3;
                continue;
              }
            case  3 :
              if (( "jid" == ___local)&&( "" == ___uri)) {
                state = 4;
                return ;
              }
              break;
            case  6 :
              if (( "name" == ___local)&&( "" == ___uri)) {
                state = 7;
                return ;
              } else {
                state = 9;
                continue;
              }
        }
        super.enterAttribute(___uri, ___local, ___qname);
        return ;
      }
    }

    /**
     * States 2, 5, 8 and 11 close the attribute just read and move to the next slot. The draining
     * states behave as in enterElement.
     */
    public void leaveAttribute(String ___uri, String ___local, String ___qname)
      throws SAXException
    {
      int __atts_index;
      while (true) {
        switch (state) {
            case  9 :
              __atts_index = context.getAttribute("", "node");
              if (__atts_index >= 0) {
                eatText4(context.eatAttribute(__atts_index));
                state = 12;
                continue;
              } else {
                state = 12;
                continue;
              }
            case  13 :
              revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
              return ;
            // Ends the node attribute, after which only the body text is expected.
            case  11 :
              if (( "node" == ___local)&&( "" == ___uri)) {
                state = 12;
                return ;
              }
              break;
            case  0 :
              __atts_index = context.getAttribute("", "action");
              if (__atts_index >= 0) {
                eatText1(context.eatAttribute(__atts_index));
                state = 3;
                continue;
              } else {
                state = 3;
                continue;
              }
            case  2 :
              if (( "action" == ___local)&&( "" == ___uri)) {
                state = 3;
                return ;
              }
              break;
            case  3 :
              __atts_index = context.getAttribute("", "jid");
              if (__atts_index >= 0) {
                eatText2(context.eatAttribute(__atts_index));
                state = 6;
                continue;
              }
              break;
            case  5 :
              if (( "jid" == ___local)&&( "" == ___uri)) {
                state = 6;
                return ;
              }
              break;
            case  6 :
              __atts_index = context.getAttribute("", "name");
              if (__atts_index >= 0) {
                eatText3(context.eatAttribute(__atts_index));
                state = 9;
                continue;
              } else {
                state = 9;
                continue;
              }
            case  8 :
              if (( "name" == ___local)&&( "" == ___uri)) {
                state = 9;
                return ;
              }
              break;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
        return ;
      }
    }

    /**
     * States 1, 4, 7 and 10 take attribute text, and state 12 takes the body text. For example, if
     * "x" arrives in state 0 with only jid pending, the path is 0, 3 (jid eaten), 6, 9, 12, where
     * eatText5("x") sets _Value and the state becomes 13.
     */
    public void handleText(String value)
      throws SAXException
    {
      try {
        int __atts_index;
        while (true) {
          switch (state) {
              case  9 :
                __atts_index = context.getAttribute("", "node");
                if (__atts_index >= 0) {
                  eatText4(context.eatAttribute(__atts_index));
                  state = 12;
                  continue;
                } else {
                  state = 12;
                  continue;
                }
              case  13 :
                revertToParentFromText(value);
                return ;
              case  10 :
                eatText4(value);
                state = 11;
                return ;
              case  1 :
                eatText1(value);
                state = 2;
                return ;
              case  7 :
                eatText3(value);
                state = 8;
                return ;
              case  12 :
                eatText5(value);
                state = 13;
                return ;
              case  4 :
                eatText2(value);
                state = 5;
                return ;
              case  0 :
                __atts_index = context.getAttribute("", "action");
                if (__atts_index >= 0) {
                  eatText1(context.eatAttribute(__atts_index));
                  state = 3;
                  continue;
                } else {
                  state = 3;
                  continue;
                }
              case  3 :
                __atts_index = context.getAttribute("", "jid");
                if (__atts_index >= 0) {
                  eatText2(context.eatAttribute(__atts_index));
                  state = 6;
                  continue;
                }
                // With no jid pending, the text is left unconsumed and the state stays at 3.
                return ;
              case  6 :
                __atts_index = context.getAttribute("", "name");
                if (__atts_index >= 0) {
                  eatText3(context.eatAttribute(__atts_index));
                  state = 9;
                  continue;
                } else {
                  state = 9;
                  continue;
                }
              // In any other state the text is dropped without being stored.
              default :
                return ;
          }
        }
      } catch (RuntimeException e) {
        handleUnexpectedTextException(value, e);
      }
    }

    /**
     * Collapsing turns tabs and newlines into spaces, merges runs of spaces and trims the ends, so
     * " a  b " becomes "a b".
     */
    private void eatText1(String value)
      throws SAXException
    {
      try {
        _Action = WhiteSpaceProcessor.collapse(value);
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    /**
     * Unlike action, the name is stored exactly as received, with no whitespace processing.
     */
    private void eatText3(String value)
      throws SAXException
    {
      try {
        _Name = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    /**
     * The node is stored verbatim, whether it comes from an attribute event or from the context's
     * pending set.
     */
    private void eatText4(String value)
      throws SAXException
    {
      try {
        _Node = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    /**
     * Stores the body text verbatim and is reached only from state 12.
     */
    private void eatText5(String value)
      throws SAXException
    {
      try {
        _Value = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

    /**
     * The jid is stored verbatim, and storing it is what lets the machine move past state 3.
     */
    private void eatText2(String value)
      throws SAXException
    {
      try {
        _Jid = value;
      } catch (Exception e) {
        handleParseConversionException(e);
      }
    }

  }

}
