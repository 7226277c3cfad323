/*
 * Models a statusquery-response element that holds a push id and a list of statusquery-result
 * children, and converts it to and from XML. serializeBody writes the push-id attribute and visits
 * each result in three passes, one per serializer phase. The nested Unmarshaller consumes
 * SAX-style events and appends a StatusqueryResultImpl to the same lazily created list for every
 * statusquery-result child. The static initializer sets jaxbVersion when the class loads, and
 * createRawValidator caches one schema grammar across all instances.
 */
package net.rim.protocol.pap.pap10.impl;

import com.sun.xml.bind.WhiteSpaceProcessor;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatusqueryResponseImpl implements net.rim.protocol.pap.pap10.StatusqueryResponse, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{

    private static final java.lang.Class getResponseInterface()
    {
        return net.rim.protocol.pap.pap10.StatusqueryResponse.class;
    }

    public java.lang.String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName()
    {
        return "statusquery-response";
    }


    public java.lang.String pushId;
    /**
     * Null until getStatusqueryResults is first called. The serialize methods treat null as zero
     * entries and never create the list.
     */
    public com.sun.xml.bind.util.ListImpl statusqueryResults;
    public final static java.lang.Class jaxbVersion;

    public java.lang.String getPushId()
    {
        return pushId;
    }

    public void setPushId(java.lang.String messageId)
    {
        this.pushId = messageId;
    }

    /**
     * getStatusqueryResults and getStatusqueryResult both return this one lazily created list,
     * which the Unmarshaller also fills.
     */
    public com.sun.xml.bind.util.ListImpl getStatusqueryResults()
    {
        if (statusqueryResults == null)
        {
            statusqueryResults = new com.sun.xml.bind.util.ListImpl(new java.util.ArrayList());
        }
        return statusqueryResults;
    }

    public java.util.List getStatusqueryResult()
    {
        return getStatusqueryResults();
    }

    public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
    {
        return new Unmarshaller(this,context);
    }


    public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // In each of the three switches, case 0 skips the loop, and default runs the loop then
        // falls into case 0's break. So a null or empty list produces only the element and its
        // push-id. Example: for one result, the serializer sees its URIs, then push-id, then its
        // attributes, then its body.
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
        context.startElement("","statusquery-response");
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        context.childAsURIs(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(i)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endNamespaceDecls();
        // push-id is written even when null. Exceptions from text are passed to
        // Util.handlePrintConversionException.
        context.startAttribute("","push-id");
        try
        {
            context.text(this.pushId, "PushId");
        } catch( java.lang.Exception e )
        {
            net.rim.utility.jaxbruntime.Util.handlePrintConversionException( this, e, context );
        }

        context.endAttribute();
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        context.childAsAttributes(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(i)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endAttributes();
        switch(len$ )
        {
            default :
                {
                    for( int i=0; i!=len$; ++i )
                    {
                        context.childAsBody(((com.sun.xml.bind.JAXBObject)statusqueryResults.get(i)), "StatusqueryResult");
                    }
                }

            case 0:
                break;
        }
        context.endElement();
    }

    public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
    }

    public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        final int len$ = statusqueryResults==null?0:statusqueryResults.size();
    }

    public java.lang.Class getPrimaryInterface()
    {
        return net.rim.protocol.pap.pap10.StatusqueryResponse.class;
    }


    private static com.sun.msv.grammar.Grammar grammar;
    /**
     * The grammar is loaded on the first call and cached statically, so later calls from any
     * instance wrap the same Grammar.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
    {
        if( grammar==null )
        {
                                grammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
            return new com.sun.msv.verifier.regexp.REDocumentDeclaration(grammar);
    }

    static
    {
        jaxbVersion = JAXBVersion.class;
    }

    /**
     * Same state scheme as the message reader, with statusquery-result children: 0 root, 1 attributes
     * pushed, 2 and 3 push-id attribute events, 4 push-id stored, 5 results, 6 back to parent.
     */
    public static class Unmarshaller
      extends AbstractUnmarshallingEventHandlerImpl
    {
      private final StatusqueryResponseImpl response;

      public Unmarshaller(StatusqueryResponseImpl impl, UnmarshallingContext context)
      {
        super(context, "-------");
        this.response = impl;
      }

      /**
       * Starts at a given state instead of 0, which skips the root start-tag check.
       */
      protected Unmarshaller(StatusqueryResponseImpl impl, UnmarshallingContext context, int state)
      {
        this(impl, context);
        this.state = state;
      }

      public Object owner()
      {
        return this.response;
      }

      /**
       * These handlers do not loop. A state change either falls through into the next case or ends
       * with this event.
       */
      public void enterElement(String uri, String local, String qname, Attributes attributes)
        throws SAXException
      {
        switch (this.state)
        {
        case 0: 
          if (("statusquery-response" == local) && ("" == uri))
          {
            this.context.pushAttributes(attributes, false);
            this.state = 1;
            return;
          }
          break;
        case 1: 
          // A missing push-id leaves state 1, so any child element goes to the base handler.
          int index = this.context.getAttribute("", "push-id");
          if (index < 0)
          {
            break;
          }
          readPushId(this.context.eatAttribute(index));
          this.state = 4;
          // falls through to the next state
        case 4: 
          // Example: with push-id="p1" and two statusquery-result children, the first child tag
          // arrives in state 1. push-id is stored, the state becomes 4 and falls into this case,
          // which spawns a child that resumes in 5. The second child is then spawned from state 5.
          if (("statusquery-result" == local) && ("" == uri))
          {
            this.response.getStatusqueryResults().add((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, uri, local, qname, attributes));
            return;
          }
          break;
        // States 4 and 5 accept the same tag. Any other element in either state goes to the base
        // handler.
        case 5: 
          if (("statusquery-result" == local) && ("" == uri))
          {
            this.response.getStatusqueryResults().add((StatusqueryResultImpl)spawnChildFromEnterElement(StatusqueryResultImpl.class, 5, uri, local, qname, attributes));
            return;
          }
          break;
        case 6: 
          revertToParentFromEnterElement(uri, local, qname, attributes);
          return;
        }
        super.enterElement(uri, local, qname, attributes);
      }

      private void readPushId(String value)
        throws SAXException
      {
        try
        {
          // Tabs and line breaks become spaces, and conversion failures go to
          // handleParseConversionException.
          this.response.pushId = WhiteSpaceProcessor.replace(value);
        }
        catch (Exception e)
        {
          handleParseConversionException(e);
        }
      }

      public void leaveElement(String uri, String local, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        case 1: 
          int index = this.context.getAttribute("", "push-id");
          // push-id is stored even here, but the event is still passed on, because only state 5 can
          // close the element.
          if (index >= 0)
          {
            readPushId(this.context.eatAttribute(index));
            this.state = 4;
          }
          break;
        // State 5 is reached only through a spawned child, so at least one statusquery-result must
        // come before the end tag.
        case 5: 
          if (("statusquery-response" == local) && ("" == uri))
          {
            this.context.popAttributes();
            this.state = 6;
            return;
          }
          break;
        case 6: 
          revertToParentFromLeaveElement(uri, local, qname);
          return;
        }
        super.leaveElement(uri, local, qname);
      }

      /**
       * A push-id that arrives as its own attribute event moves to state 2, whose text handleText
       * stores. leaveAttribute then moves 3 to 4.
       */
      public void enterAttribute(String uri, String local, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        case 1: 
          if (("push-id" == local) && ("" == uri))
          {
            this.state = 2;
            return;
          }
          break;
        case 6: 
          revertToParentFromEnterAttribute(uri, local, qname);
          return;
        }
        super.enterAttribute(uri, local, qname);
      }

      public void leaveAttribute(String uri, String local, String qname)
        throws SAXException
      {
        switch (this.state)
        {
        // As in leaveElement, the attribute is stored and the state set to 4, but the event still
        // goes to the base handler afterwards.
        case 1: 
          int index = this.context.getAttribute("", "push-id");
          if (index >= 0)
          {
            readPushId(this.context.eatAttribute(index));
            this.state = 4;
          }
          break;
        case 3: 
          if (("push-id" == local) && ("" == uri))
          {
            this.state = 4;
            return;
          }
          break;
        case 6: 
          revertToParentFromLeaveAttribute(uri, local, qname);
          return;
        }
        super.leaveAttribute(uri, local, qname);
      }

      /**
       * States 3, 4 and 5 have no case, so text there is ignored. A RuntimeException during
       * handling goes to handleUnexpectedTextException, while a SAXException propagates.
       */
      public void handleText(String text)
        throws SAXException
      {
        try
        {
          // This does not loop. Once state 1 takes push-id, the text is not processed further.
          switch (this.state)
          {
          case 1: 
            int index = this.context.getAttribute("", "push-id");
            if (index >= 0)
            {
              readPushId(this.context.eatAttribute(index));
              this.state = 4;
            }
            // The text itself is discarded after push-id is read.
            break;
          case 2: 
            // Text inside the push-id attribute is its value, and state 3 then waits for the attribute
            // to end.
            readPushId(text);
            this.state = 3;
            return;
          case 6: 
            revertToParentFromText(text);
            return;
          }
        }
        catch (RuntimeException e)
        {
          handleUnexpectedTextException(text, e);
        }
      }
    }

}
