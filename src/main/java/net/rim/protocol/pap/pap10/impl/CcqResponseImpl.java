/*
 * Holds the data of a ccq-response element (code, query-id and desc attributes plus an address
 * child) and converts it to and from XML. Writing goes through serializeBody: the element start,
 * then the address child's namespace URIs, then the element's own attributes, the child's
 * attributes and finally the child's body. Reading goes through the nested Unmarshaller, a state
 * machine fed SAX-style callbacks. It matches the start tag, eats the three attributes from the
 * pushed attribute set, spawns an AddressImpl for the child and returns to the parent handler
 * after the end tag. The Unmarshaller writes straight into the public fields of the instance it
 * was created for.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;

import net.rim.protocol.pap.pap10.CcqResponse;
import net.rim.utility.jaxbruntime.UnmarshallableObject;
import net.rim.utility.jaxbruntime.UnmarshallingContext;
import net.rim.utility.jaxbruntime.UnmarshallingEventHandler;
import net.rim.utility.jaxbruntime.Util;
import net.rim.utility.jaxbruntime.ValidatableObject;
import net.rim.utility.jaxbruntime.XMLSerializable;
import net.rim.utility.jaxbruntime.XMLSerializer;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import com.sun.xml.bind.WhiteSpaceProcessor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CcqResponseImpl implements CcqResponse , RIElement , JAXBObject , UnmarshallableObject , XMLSerializable , ValidatableObject  {

    /**
     * Cast to JAXBObject in each of the three child calls in serializeBody, so it must hold an
     * object implementing that interface when serializing.
     */
    public net.rim.protocol.pap.pap10.Address address;
    public java.lang.String desc;
    /**
     * Always written as an attribute by serializeBody, whereas queryId and desc are left out when
     * null.
     */
    public java.lang.String code;
    public java.lang.String queryId;
    public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);
    /**
     * Shared by every instance; it is filled on the first createRawValidator call and reused after
     * that.
     */
    private static com.sun.msv.grammar.Grammar schemaGrammar = null;

    private static java.lang.Class PRIVATE_getJAXBImplementationClass() {
        return (CcqResponse.class);
    }

    /**
     * Together with the local name this gives the unqualified name "ccq-response", the same name
     * serializeBody writes and the Unmarshaller matches.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "ccq-response";
    }

    /**
     * Get the value of the address property.
     * 
     */
    public net.rim.protocol.pap.pap10.Address getAddress() {
        return address;
    }

    /**
     * Set the value of the address property.
     * 
     */
    public void setAddress(net.rim.protocol.pap.pap10.Address value) {
        address = value;
    }

    /**
     * Get the value of the messageId property.
     * 
     */
    public java.lang.String getCode() {
        return code;
    }

    /**
     * Set the value of the messageId property.
     * 
     */
    public void setCode(java.lang.String value) {
        code = value;
    }

    /**
     * Get the value of the status property.
     * 
     */
    public java.lang.String getDesc() {
        return desc;
    }

    /**
     * Set the value of the status property.
     * 
     */
    public void setDesc(java.lang.String value) {
        desc = value;
    }

    /**
     * Get the value of the reason property.
     * 
     */
    public java.lang.String getQueryId() {
        return queryId;
    }

    /**
     * Set the value of the reason property.
     * 
     */
    public void setQueryId(java.lang.String value) {
        queryId = value;
    }

    /**
     * Each call returns a new handler bound to this instance, so parsing fills this object's own
     * fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(this, context);
    }

    public void serializeBody(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The order of calls is fixed: namespace URIs must all be declared before
        // endNamespaceDecls, and all attributes must come before endAttributes and the child body.
        context.startElement("","ccq-response");
        // The child's namespace URIs are gathered here so they are declared on this element's
        // start tag.
        context.childAsURIs(((JAXBObject) address), "Address");
        context.endNamespaceDecls();
        context.startAttribute("","code");
        try {
            context.text(code, "Code");
        } catch (java.lang.Exception e) {
            // A failure to print the value is passed to Util rather than thrown straight from this
            // method.
            Util.handlePrintConversionException(this, e, context);
        }
        context.endAttribute();
        if (queryId!= null) {
            context.startAttribute("","query-id");
            try {
                context.text(queryId, "QueryId");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        if (desc!= null) {
            context.startAttribute("","desc");
            try {
                context.text(desc, "Desc");
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // The address child's attributes are written only after this element's own attributes and
        // before endAttributes closes the start tag.
        context.childAsAttributes(((JAXBObject) address), "Address");
        context.endAttributes();
        context.childAsBody(((JAXBObject) address), "Address");
        context.endElement();
    }

    /**
     * Both are empty because every attribute and URI of this element is written inside
     * serializeBody.
     */
    public void serializeAttributes(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public void serializeURIs(XMLSerializer context)
        throws org.xml.sax.SAXException
    {
    }

    public java.lang.Class getPrimaryInterface() {
        return (CcqResponse.class);
    }

    /**
     * The first call deserializes the grammar and caches it in the static field; each call wraps
     * the cached grammar in a new document declaration.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaGrammar == null) {
            schemaGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
                ""));
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaGrammar);
    }

    /**
     * States: 0 waits for the start tag; 1, 4 and 7 look up code, query-id and desc; 2/3, 5/6 and
     * 8/9 track attribute events; 10 expects the address child; 11 waits for the end tag; 12 means
     * the element is finished.
     */
    public static class Unmarshaller
      extends AbstractUnmarshallingEventHandlerImpl
    {
      private final CcqResponseImpl ccqResponse;

      public Unmarshaller(CcqResponseImpl target, UnmarshallingContext context)
      {
        super(context, "-------------");
        ccqResponse = target;
      }

      /**
       * The state is assigned after the delegating constructor so that a handler can resume at a
       * given state.
       */
      protected Unmarshaller(CcqResponseImpl target, UnmarshallingContext context, int state)
      {
        this(target, context);
        super.state = state;
      }

      public Object owner()
      {
        return ccqResponse;
      }

      // The attribute states 1, 4 and 7 fall through to the next state once they are handled.
      public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
      {
        // Trace for <ccq-response code="1000"><address/></ccq-response>: the first call in state 0
        // pushes the attributes and goes to 1. The address call then eats code (state 4), finds no
        // query-id (7) and no desc (10), and spawns the child. When the child finishes, the state
        // is 11.
        switch (state)
        {
        default: 
          break;
        case 0:
          // The == tests compare string references, so they match only when the caller passes the
          // same interned string instances as these literals.
          if (("ccq-response" == ___local) && ("" == ___uri))
          {
            // The pushed attributes are what cases 1, 4 and 7 look up and eat; they stay pushed
            // until the end tag pops them in leaveElement.
            context.pushAttributes(__atts, false);
            state = 1;
            return;
          }
          break;
        case 1: 
        {
          // A negative index means the attribute is absent; code is the only attribute whose
          // absence stops the chain, and control then goes to the superclass.
          int idx = context.getAttribute("", "code");
          if (idx >= 0)
          {
            setCode(context.eatAttribute(idx));
            state = 4;
          }
          else
          {
            break;
          }
        }
        case 4: 
        {
          // query-id is optional: the state moves on to 7 whether or not it is found.
          int idx = context.getAttribute("", "query-id");
          if (idx >= 0)
          {
            setQueryId(context.eatAttribute(idx));
            state = 7;
          }
          else
          {
            state = 7;
          }
        }
        case 7: 
        {
          int idx = context.getAttribute("", "desc");
          if (idx >= 0)
          {
            setDesc(context.eatAttribute(idx));
            state = 10;
          }
          else
          {
            state = 10;
          }
        }
        case 10: 
          if (("address" == ___local) && ("" == ___uri))
          {
            // 11 is the state this handler resumes in once the spawned AddressImpl handler has
            // consumed the child element.
            ccqResponse.address = ((AddressImpl)spawnChildFromEnterElement(
              AddressImpl.class, 11, ___uri, ___local, ___qname, __atts));
            return;
          }
          break;
        case 12: 
          // Any element after the end tag belongs to the parent, so control is handed back along
          // with the event.
          revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
          return;
        }
        super.enterElement(___uri, ___local, ___qname, __atts);
      }

      /**
       * Each setter normalizes whitespace with WhiteSpaceProcessor.replace before storing, and
       * sends conversion failures to handleParseConversionException instead of letting them
       * escape.
       */
      private void setDesc(String value)
        throws SAXException
      {
        try
        {
          ccqResponse.desc = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e)
        {
          handleParseConversionException(e);
        }
      }

      private void setCode(String value)
        throws SAXException
      {
        try
        {
          ccqResponse.code = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e)
        {
          handleParseConversionException(e);
        }
      }

      private void setQueryId(String value)
        throws SAXException
      {
        try
        {
          ccqResponse.queryId = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e)
        {
          handleParseConversionException(e);
        }
      }

      /**
       * The 1, 4, 7 chain also runs here, so attributes are still eaten when the element closes
       * without an address child; from state 10 the event then goes to the superclass.
       */
      public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
      {
        switch (state)
        {
        case 2: 
        case 3: 
        case 5: 
        case 6: 
        case 8: 
        case 9: 
        default: 
          break;
        case 1: 
        {
          int idx = context.getAttribute("", "code");
          if (idx >= 0)
          {
            setCode(context.eatAttribute(idx));
            state = 4;
          }
          else
          {
            break;
          }
        }
        case 4: 
        {
          int idx = context.getAttribute("", "query-id");
          if (idx >= 0)
          {
            setQueryId(context.eatAttribute(idx));
            state = 7;
          }
          else
          {
            state = 7;
          }
        }
        case 7: 
        {
          int idx = context.getAttribute("", "desc");
          if (idx >= 0)
          {
            setDesc(context.eatAttribute(idx));
            state = 10;
          }
          else
          {
            state = 10;
          }
        }
        case 10: 
          break;
        case 11: 
          // The end tag pops the attributes pushed in enterElement, and the handler moves to 12 so
          // that the next event returns control to the parent.
          if (("ccq-response" == ___local) && ("" == ___uri))
          {
            context.popAttributes();
            state = 12;
            return;
          }
          break;
        case 12: 
          revertToParentFromLeaveElement(___uri, ___local, ___qname);
          return;
        }
        super.leaveElement(___uri, ___local, ___qname);
      }

      /**
       * These cases handle attributes that arrive as separate events instead of through the pushed
       * set. A match moves to 2, 5 or 8 to wait for the value text.
       */
      public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
      {
        switch (state)
        {
        case 0: 
        case 2: 
        case 5: 
        case 6: 
        case 8: 
        case 9: 
        default: 
          break;
        case 1: 
          if (("code" == ___local) && ("" == ___uri))
          {
            state = 2;
            return;
          }
          break;
        case 4: 
          if (("query-id" == ___local) && ("" == ___uri))
          {
            state = 5;
            return;
          }
          // A name other than query-id skips the optional query-id and falls through to test for
          // desc.
          state = 7;
        case 7: 
          if (("desc" == ___local) && ("" == ___uri))
          {
            state = 8;
            return;
          }
          // Neither optional attribute matched, so attribute parsing is over and the event is
          // passed to the superclass from state 10.
          state = 10;
          break;
        case 10: 
          break;
        case 12: 
          revertToParentFromEnterAttribute(___uri, ___local, ___qname);
          return;
        }
        super.enterAttribute(___uri, ___local, ___qname);
      }

      /**
       * States 3, 6 and 9 close an attribute whose value has been read and move on to the next
       * attribute state (4, 7 or 10).
       */
      public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
      {
        switch (state)
        {
        case 1: 
        {
          int idx = context.getAttribute("", "code");
          if (idx >= 0)
          {
            setCode(context.eatAttribute(idx));
            state = 4;
          }
          else
          {
            break;
          }
        }
        case 4: 
        {
          int idx = context.getAttribute("", "query-id");
          if (idx >= 0)
          {
            setQueryId(context.eatAttribute(idx));
            state = 7;
          }
          else
          {
            state = 7;
          }
        }
        case 7: 
        {
          int idx = context.getAttribute("", "desc");
          if (idx >= 0)
          {
            setDesc(context.eatAttribute(idx));
            state = 10;
          }
          else
          {
            state = 10;
          }
        }
        case 10: 
          break;
        case 3: 
          if (("code" == ___local) && ("" == ___uri))
          {
            state = 4;
            return;
          }
          break;
        case 6: 
          if (("query-id" == ___local) && ("" == ___uri))
          {
            state = 7;
            return;
          }
          break;
        case 9: 
          if (("desc" == ___local) && ("" == ___uri))
          {
            state = 10;
            return;
          }
          break;
        case 11: 
          break;
        case 12: 
          revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
          return;
        }
        super.leaveAttribute(___uri, ___local, ___qname);
      }

      /**
       * In states 2, 5 and 8 the text is the value of the attribute just entered; it is stored and
       * the state moves to 3, 6 or 9. In states 1, 4 and 7 the attributes are eaten from the
       * pushed set, and the text itself is discarded.
       */
      public void handleText(String value)
        throws SAXException
      {
        try
        {
          switch (state)
          {
          case 1: 
          {
            int idx = context.getAttribute("", "code");
            if (idx >= 0)
            {
              setCode(context.eatAttribute(idx));
              state = 4;
            }
            else
            {
              // Unlike the element callbacks, a missing code here is not passed on; the text is
              // dropped and the state stays 1.
              return;
            }
          }
          case 4: 
          {
            int idx = context.getAttribute("", "query-id");
            if (idx >= 0)
            {
              setQueryId(context.eatAttribute(idx));
              state = 7;
            }
            else
            {
              state = 7;
            }
          }
          case 7: 
          {
            int idx = context.getAttribute("", "desc");
            if (idx >= 0)
            {
              setDesc(context.eatAttribute(idx));
              state = 10;
            }
            else
            {
              state = 10;
            }
          }
            return;
          case 2: 
            setCode(value);
            state = 3;
            return;
          case 5: 
            setQueryId(value);
            state = 6;
            return;
          case 8: 
            setDesc(value);
            state = 9;
            return;
          case 12: 
            revertToParentFromText(value);
            return;
          }
          return;
        }
        catch (RuntimeException e)
        {
          // Only runtime exceptions arrive here; checked SAXExceptions from the setters propagate
          // to the caller.
          handleUnexpectedTextException(value, e);
        }
      }
    }

}
