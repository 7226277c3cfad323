/*
 * Unmarshals the jabber:iq:privacy query element into a PrivacyqueryImpl and delegates everything
 * inside the element to a PrivacyqueryTypeImpl$Unmarshaller built on the same object. State 0
 * waits for the query start tag and pushes its attributes onto the context. In state 1, an event
 * inside the query, of any kind, goes to a freshly made content handler, with 2 named as the
 * following state. State 2 accepts the query end tag and pops those attributes, and state 3
 * reports any further event as unexpected.
 */
package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PrivacyqueryImpl$Unmarshaller
    extends AbstractUnmarshallingEventHandlerImpl
{


    /**
     * Shared with every content handler created below, so both handlers fill the same object.
     */
    private final PrivacyqueryImpl privacyquery;

    public PrivacyqueryImpl$Unmarshaller(PrivacyqueryImpl privacyquery, UnmarshallingContext context) {
        super(context, "----");
        this.privacyquery = privacyquery;
    }

    /**
     * Starts at a chosen state instead of the public constructor's starting state.
     */
    protected PrivacyqueryImpl$Unmarshaller(PrivacyqueryImpl privacyquery, UnmarshallingContext context, int state) {
        this(privacyquery, context);
        super.state = state;
    }

    public Object owner() {
        return privacyquery;
    }

    public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
        throws SAXException
    {
        if (super.state == 0) {
            if (("query" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                // The query's attributes are pushed onto the context for the content handler to
                // read; leaveElement pops them when the query ends in state 2.
                context.pushAttributes(__atts, false);
                super.state = 1;
                return ;
            }
        }
        if (super.state == 1) {
            // The default, list and active branches each make the same delegation as the catch-all
            // further down: a new content handler, with 2 as the following state.
            if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        if (super.state == 1) {
            if (("default" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        if (super.state == 1) {
            if (("list" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        if (super.state == 1) {
            if (("list" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        if (super.state == 1) {
            if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        if (super.state == 1) {
            if (("active" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
                return ;
            }
        }
        // Any other element inside the query is delegated the same way rather than rejected here.
        if (super.state == 1) {
            delegateEnterElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname, __atts);
            return ;
        }
        // State 3 follows the query end tag, so any further start tag is unexpected; start tags in
        // states 0 and 2 that no branch matched go to the superclass.
        if (super.state == 3) {
            enterUnexpectedElement(___uri, ___local, ___qname, __atts);
            return ;
        } else {
            super.enterElement(___uri, ___local, ___qname, __atts);
            return ;
        }
    }

    public void leaveElement(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        if (super.state == 3) {
            leaveUnexpectedElement(___uri, ___local, ___qname);
            return ;
        }
        // Only the query end tag closes state 2, and its pop matches the push made in state 0.
        // Example: for a query element containing an active element, the start tag moves 0 to 1,
        // active is delegated with 2 named, and the query end tag moves 2 to 3.
        if (super.state == 2) {
            if (("query" == ___local)&&("jabber:iq:privacy" == ___uri)) {
                context.popAttributes();
                super.state = 3;
                return ;
            }
        }
        // An end tag in state 1 means nothing inside the query has been delegated yet; it still
        // goes to a new content handler rather than closing the query here.
        if (super.state == 1) {
            delegateLeaveElement(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname);
            return ;
        } else {
            super.leaveElement(___uri, ___local, ___qname);
            return ;
        }
    }

    public void enterAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        if (super.state == 3) {
            enterUnexpectedAttribute(___uri, ___local, ___qname);
            return ;
        }
        // Attributes seen in state 1 are treated as query content and delegated like elements,
        // with 2 named as the following state.
        if (super.state == 1) {
            delegateEnterAttribute(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname);
            return ;
        } else {
            super.enterAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void leaveAttribute(String ___uri, String ___local, String ___qname)
        throws SAXException
    {
        if (super.state == 3) {
            leaveUnexpectedAttribute(___uri, ___local, ___qname);
            return ;
        }
        if (super.state == 1) {
            delegateLeaveAttribute(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, ___uri, ___local, ___qname);
            return ;
        } else {
            super.leaveAttribute(___uri, ___local, ___qname);
            return ;
        }
    }

    public void handleText(String value)
        throws SAXException
    {
        try {
            // Text in state 1 is delegated. Text in states 0 and 2 matches no branch and is
            // dropped, and a RuntimeException is reported through handleTextFailure.
            if (super.state == 1) {
                delegateText(new PrivacyqueryTypeImpl$Unmarshaller(privacyquery, context), 2, value);
                return ;
            }
            if (super.state == 3) {
                handleUnexpectedText(value);
                return ;
            }
        } catch (RuntimeException e) {
            handleTextFailure(value, e);
        }
    }

}
