/*
 * Maps one XML element to a Java object and back through the JAXB-style runtime. The element has a
 * text value, required node and ver attributes and an optional ext attribute that holds a list of
 * tokens. While reading, the inner Unmarshaller receives SAX-style events from an
 * UnmarshallingContext and moves through integer states: ext is read first (0 to 2), then node (3
 * to 5), then ver (6 to 8), then the body text (9). At state 10 it hands control back to the
 * parent handler. For writing, serializeAttributes emits the attributes in that same order and
 * serializeBody emits the text. createRawValidator supplies a cached schema grammar for
 * validation.
 */
package net.rim.protocol.jabber.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.WhiteSpaceProcessor;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import java.util.ArrayList;
import java.util.List;

import net.rim.protocol.jabber.CapscType;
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

/**
 * Holds the parsed content in the protected fields at the bottom of the class. The accessors, the
 * inner Unmarshaller and the serialize methods all read and write those same fields.
 */
public class CapscTypeImpl implements CapscType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    // State machine reading the ext, node and ver attributes followed by the text value.
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * Each case either returns or breaks. A break only leaves the switch, so the loop runs the
         * same event again under the new state. For example, with ver="1" and node="n" but no ext,
         * the states go 0 to 3, then 3 to 6 (node stored), then 6 to 9 (ver stored), and the
         * default case finally passes the event to the superclass.
         */
        public void enterElement(String uri, String local, String qname, Attributes attributes)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromEnterElement(uri, local, qname, attributes);
                    return;

                // Ext is optional. When the context still holds it, the attribute is consumed and
                // the event is sent again through the context's current handler instead of
                // continuing in this loop.
                case 0:
                    int extIndex = context.getAttribute("", "ext");
                    if (extIndex >= 0)
                    {
                        context.consumeAttribute(extIndex);
                        context.getCurrentHandler().enterElement(uri, local, qname, attributes);
                        return;
                    }
                    // With no ext attribute, the handler skips straight to the node state, so the
                    // list stays unset.
                    state = 3;
                    break;

                case 3:
                    // Node is required here. It is read directly from the pending attributes with
                    // eatAttribute, and its absence falls through to the superclass's handling of
                    // the event.
                    int nodeIndex = context.getAttribute("", "node");
                    if (nodeIndex >= 0)
                    {
                        eatNode(context.eatAttribute(nodeIndex));
                        state = 6;
                        break;
                    }
                    super.enterElement(uri, local, qname, attributes);
                    return;

                case 6:
                    int verIndex = context.getAttribute("", "ver");
                    if (verIndex >= 0)
                    {
                        eatVer(context.eatAttribute(verIndex));
                        state = 9;
                        break;
                    }
                    super.enterElement(uri, local, qname, attributes);
                    return;

                default:
                    super.enterElement(uri, local, qname, attributes);
                    return;
                }
            while (true);
        }

        /**
         * Mirrors enterElement: the pending ext, node and ver attributes are drained in the same
         * order before the end tag is processed.
         */
        public void leaveElement(String uri, String local, String qname)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromLeaveElement(uri, local, qname);
                    return;

                case 0:
                    int extIndex = context.getAttribute("", "ext");
                    if (extIndex >= 0)
                    {
                        context.consumeAttribute(extIndex);
                        context.getCurrentHandler().leaveElement(uri, local, qname);
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    int nodeIndex = context.getAttribute("", "node");
                    if (nodeIndex >= 0)
                    {
                        eatNode(context.eatAttribute(nodeIndex));
                        state = 6;
                        break;
                    }
                    super.leaveElement(uri, local, qname);
                    return;

                case 6:
                    int verIndex = context.getAttribute("", "ver");
                    if (verIndex >= 0)
                    {
                        eatVer(context.eatAttribute(verIndex));
                        state = 9;
                        break;
                    }
                    super.leaveElement(uri, local, qname);
                    return;

                default:
                    super.leaveElement(uri, local, qname);
                    return;
                }
            while (true);
        }

        /**
         * Handles attributes that arrive as explicit events rather than from the context's pending
         * list. Ext, node and ver lead to states 1, 4 and 7, where the next text event is the
         * attribute's value.
         */
        public void enterAttribute(String uri, String local, String qname)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromEnterAttribute(uri, local, qname);
                    return;

                case 0:
                    // The == test only matches when the caller passes the same String instances as
                    // these literals, which are interned constants.
                    if ("ext" == local && "" == uri)
                    {
                        state = 1;
                        return;
                    }
                    // When the attribute is not ext, the machine moves to state 3 and loops, so
                    // the same attribute is tested as node.
                    state = 3;
                    break;

                case 3:
                    if ("node" == local && "" == uri)
                    {
                        state = 4;
                        return;
                    }
                    super.enterAttribute(uri, local, qname);
                    return;

                case 6:
                    if ("ver" == local && "" == uri)
                    {
                        state = 7;
                        return;
                    }
                    super.enterAttribute(uri, local, qname);
                    return;

                default:
                    super.enterAttribute(uri, local, qname);
                    return;
                }
            while (true);
        }

        /**
         * States 2, 5 and 8 mean an attribute's value has been read. Closing the matching
         * attribute moves on to the next attribute's start state (3, 6 or 9).
         */
        public void leaveAttribute(String uri, String local, String qname)
            throws SAXException
        {
            do
                switch (state)
                {
                case 10:
                    revertToParentFromLeaveAttribute(uri, local, qname);
                    return;

                case 0:
                    int extIndex = context.getAttribute("", "ext");
                    if (extIndex >= 0)
                    {
                        context.consumeAttribute(extIndex);
                        context.getCurrentHandler().leaveAttribute(uri, local, qname);
                        return;
                    }
                    state = 3;
                    break;

                case 3:
                    int nodeIndex = context.getAttribute("", "node");
                    if (nodeIndex >= 0)
                    {
                        eatNode(context.eatAttribute(nodeIndex));
                        state = 6;
                        break;
                    }
                    super.leaveAttribute(uri, local, qname);
                    return;

                case 6:
                    int verIndex = context.getAttribute("", "ver");
                    if (verIndex >= 0)
                    {
                        eatVer(context.eatAttribute(verIndex));
                        state = 9;
                        break;
                    }
                    super.leaveAttribute(uri, local, qname);
                    return;

                case 2:
                    if ("ext" == local && "" == uri)
                    {
                        state = 3;
                        return;
                    }
                    super.leaveAttribute(uri, local, qname);
                    return;

                case 5:
                    if ("node" == local && "" == uri)
                    {
                        state = 6;
                        return;
                    }
                    super.leaveAttribute(uri, local, qname);
                    return;

                case 8:
                    if ("ver" == local && "" == uri)
                    {
                        state = 9;
                        return;
                    }
                    super.leaveAttribute(uri, local, qname);
                    return;

                default:
                    super.leaveAttribute(uri, local, qname);
                    return;
                }
            while (true);
        }

        /**
         * Sends text to the store for the current state: 4 for node, 7 for ver, 1 or 2 for ext and
         * 9 for the element body. States 0, 3 and 6 first drain any pending attributes, as the
         * element events do.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                do
                    switch (state)
                    {
                    case 10:
                        revertToParentFromText(value);
                        return;

                    case 4:
                        eatNode(value);
                        state = 5;
                        return;

                    case 7:
                        eatVer(value);
                        state = 8;
                        return;

                    case 1:
                        eatExt(value);
                        state = 2;
                        return;

                    // Further text while still inside ext appends another token. Two text events
                    // "a" and "b" therefore leave the list as [a, b].
                    case 2:
                        eatExt(value);
                        state = 2;
                        return;

                    case 9:
                        eatValue(value);
                        // Once the body text is stored, only state 10 remains, which returns
                        // control to the parent on the next event.
                        state = 10;
                        return;

                    case 0:
                        int extIndex = context.getAttribute("", "ext");
                        if (extIndex >= 0)
                        {
                            context.consumeAttribute(extIndex);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        state = 3;
                        break;

                    case 3:
                        int nodeIndex = context.getAttribute("", "node");
                        if (nodeIndex >= 0)
                        {
                            eatNode(context.eatAttribute(nodeIndex));
                            state = 6;
                            break;
                        }
                        // Without a pending node attribute, the text is dropped and no error is
                        // raised from this branch.
                        return;

                    case 6:
                        int verIndex = context.getAttribute("", "ver");
                        if (verIndex >= 0)
                        {
                            eatVer(context.eatAttribute(verIndex));
                            state = 9;
                            break;
                        }
                        return;

                    default:
                        return;
                    }
                while (true);
            }
            catch (RuntimeException runtimeexception)
            {
                // A RuntimeException thrown by any of the stores or attribute lookups above is
                // reported through the base handler instead of propagating unchanged.
                handleUnexpectedTextException(value, runtimeexception);
            }
        }

        /**
         * Stores the attribute text exactly as received, with no whitespace processing, unlike
         * eatExt.
         */
        private void eatNode(String value)
            throws SAXException
        {
            try
            {
                _Node = value;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void eatVer(String value)
            throws SAXException
        {
            try
            {
                _Ver = value;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        /**
         * Collapses whitespace before adding the value to the list, so "  a   b " is stored as "a
         * b". Creating the list on first use means it is never null when the token is added.
         */
        private void eatExt(String value)
            throws SAXException
        {
            try
            {
                _getExt().add(WhiteSpaceProcessor.collapse(value));
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        private void eatValue(String value)
            throws SAXException
        {
            try
            {
                _Value = value;
            }
            catch (Exception exception)
            {
                handleParseConversionException(exception);
            }
        }

        /**
         * Gives the runtime the instance this handler fills, which is the enclosing object rather
         * than the handler itself.
         */
        public Object owner()
        {
            return CapscTypeImpl.this;
        }

        public Unmarshaller(UnmarshallingContext unmarshallingcontext)
        {
            super(unmarshallingcontext, "-LL--------");
        }

        /**
         * Starts the machine at a given state instead of 0. The public constructor runs first,
         * then the state is overwritten.
         */
        protected Unmarshaller(UnmarshallingContext unmarshallingcontext, int startState)
        {
            this(unmarshallingcontext);
            state = startState;
        }
    }


    public CapscTypeImpl()
    {
    }

    public String getValue()
    {
        return _Value;
    }

    public void setValue(String value)
    {
        _Value = value;
    }

    public String getNode()
    {
        return _Node;
    }

    public void setNode(String value)
    {
        _Node = value;
    }

    public String getVer()
    {
        return _Ver;
    }

    public void setVer(String value)
    {
        _Ver = value;
    }

    /**
     * Creates the list lazily, so an object whose ext was never read or set keeps _Ext null. The
     * serializers treat that null as an empty list.
     */
    protected ListImpl _getExt()
    {
        if (_Ext == null)
            _Ext = new ListImpl(new ArrayList());
        return _Ext;
    }

    /**
     * Returns the field's own list rather than a copy, so a caller's changes go straight into what
     * serializeAttributes later writes.
     */
    public List getExt()
    {
        return _getExt();
    }

    /**
     * Each call makes a fresh handler that starts at state 0 and fills this instance.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext unmarshallingcontext)
    {
        return new Unmarshaller(unmarshallingcontext);
    }

    /**
     * Writes _Value as the element's text content. A conversion failure is passed to
     * Util.handlePrintConversionException rather than thrown directly.
     */
    public void serializeBody(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int extCount = _Ext != null ? _Ext.size() : 0;
        try
        {
            xmlserializer.text(_Value, "Value");
        }
        catch (Exception exception)
        {
            Util.handlePrintConversionException(this, exception, xmlserializer);
        }
    }

    /**
     * Emits ext, node and ver in the order the Unmarshaller expects them. Ext is written only when
     * the list has at least one entry, and all of its items go into that single attribute as
     * successive text pieces.
     */
    public void serializeAttributes(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int extCount = _Ext != null ? _Ext.size() : 0;
        if ((_Ext != null ? _Ext.size() : 0) >= 1)
        {
            xmlserializer.startAttribute("", "ext");
            while (i != extCount) 
                try
                {
                    // Each item is cast to String. A non-String item throws ClassCastException,
                    // which is passed to the print-conversion handler. Because i was already
                    // incremented, the loop then carries on with the next item.
                    xmlserializer.text((String)_Ext.get(i++), "Ext");
                }
                catch (Exception exception)
                {
                    Util.handlePrintConversionException(this, exception, xmlserializer);
                }
            xmlserializer.endAttribute();
        }
        // Node and ver are always opened and closed, whatever the values of _Node and _Ver are.
        xmlserializer.startAttribute("", "node");
        try
        {
            xmlserializer.text(_Node, "Node");
        }
        catch (Exception exception1)
        {
            Util.handlePrintConversionException(this, exception1, xmlserializer);
        }
        xmlserializer.endAttribute();
        xmlserializer.startAttribute("", "ver");
        try
        {
            xmlserializer.text(_Ver, "Ver");
        }
        catch (Exception exception2)
        {
            Util.handlePrintConversionException(this, exception2, xmlserializer);
        }
        xmlserializer.endAttribute();
    }

    public void serializeURIs(XMLSerializer xmlserializer)
        throws SAXException
    {
        int i = 0;
        int extCount = _Ext != null ? _Ext.size() : 0;
        if ((_Ext != null ? _Ext.size() : 0) >= 1)
            while (i != extCount) 
                try
                {
                    i++;
                }
                catch (Exception exception)
                {
                    Util.handlePrintConversionException(this, exception, xmlserializer);
                }
    }

    public Class getPrimaryInterface()
    {
        return CapscType.class;
    }

    /**
     * Deserializes the schema grammar only on the first call and keeps it in a static field. Every
     * call returns a new REDocumentDeclaration built over that shared grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if (schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return CapscType.class;
    }

    /**
     * Null until set through a setter or filled by the Unmarshaller.
     */
    protected String _Value;
    protected String _Node;
    protected String _Ver;
    protected ListImpl _Ext;
    public static final Class version = JAXBVersion.class;
    /**
     * Shared by every instance of this class and filled lazily by createRawValidator.
     */
    private static Grammar schemaFragment;

}
