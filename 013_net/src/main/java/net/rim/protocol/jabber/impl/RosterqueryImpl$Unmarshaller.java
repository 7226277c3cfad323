package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fills one RosterqueryImpl from a jabber:iq:roster query element. State 0 waits for the start
 * tag, 1 is inside it and 2 follows the content. State 3 means the element is closed, so every
 * later event goes back to the parent handler.
 */
public class RosterqueryImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public RosterqueryImpl$Unmarshaller(RosterqueryImpl rosterqueryimpl, UnmarshallingContext unmarshallingcontext)
    {
        super(unmarshallingcontext, "----");
        rosterqueryImpl = rosterqueryimpl;
    }

    /**
     * Starts the handler in state i instead of 0.
     */
    protected RosterqueryImpl$Unmarshaller(RosterqueryImpl rosterqueryimpl, UnmarshallingContext unmarshallingcontext, int i)
    {
        this(rosterqueryimpl, unmarshallingcontext);
        state = i;
    }

    public Object owner()
    {
        return rosterqueryImpl;
    }

    public void enterElement(String s, String s1, String s2, Attributes attributes)
        throws SAXException
    {
        switch (state)
        {
        case 0:
            // == compares references, so a match needs the caller to pass the same interned String
            // instances as these literals. An equal but distinct string falls through to the
            // superclass.
            if (s1 == "query" && s == "jabber:iq:roster")
            {
                context.pushAttributes(attributes, false);
                state = 1;
                return;
            } else
            {
                super.enterElement(s, s1, s2, attributes);
                return;
            }

        // In state 1 every event, whatever its name, goes to a new RosterqueryTypeImpl handler,
        // with 2 as the state to continue in.
        case 1:
            if (s1 == "item" && s == "jabber:iq:roster")
            {
                spawnChildFromEnterElement(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2, attributes);
                return;
            }
            if (s1 == "item" && s == "jabber:iq:roster")
            {
                spawnChildFromEnterElement(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2, attributes);
                return;
            } else
            {
                spawnChildFromEnterElement(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2, attributes);
                return;
            }

        case 3:
            revertToParentFromEnterElement(s, s1, s2, attributes);
            return;
        }
        super.enterElement(s, s1, s2, attributes);
    }

    public void leaveElement(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 1:
            spawnChildFromLeaveElement(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2);
            return;

        case 2:
            // The end tag is accepted only in state 2. popAttributes balances the push made at the
            // start tag.
            if (s1 == "query" && s == "jabber:iq:roster")
            {
                context.popAttributes();
                state = 3;
                return;
            } else
            {
                super.leaveElement(s, s1, s2);
                return;
            }

        case 3:
            revertToParentFromLeaveElement(s, s1, s2);
            return;
        }
        super.leaveElement(s, s1, s2);
    }

    public void enterAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 1:
            spawnChildFromEnterAttribute(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2);
            return;

        case 3:
            revertToParentFromEnterAttribute(s, s1, s2);
            return;
        }
        super.enterAttribute(s, s1, s2);
    }

    public void leaveAttribute(String s, String s1, String s2)
        throws SAXException
    {
        switch (state)
        {
        case 1:
            spawnChildFromLeaveAttribute(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s, s1, s2);
            return;

        case 3:
            revertToParentFromLeaveAttribute(s, s1, s2);
            return;
        }
        super.leaveAttribute(s, s1, s2);
    }

    public void handleText(String s)
        throws SAXException
    {
        try
        {
            switch (state)
            {
            case 1:
                spawnChildFromText(new RosterqueryTypeImpl$Unmarshaller(rosterqueryImpl, context), 2, s);
                return;

            // Text before the start tag, or in state 2, is dropped without error.
            case 0:
            default:
                return;

            case 3:
                revertToParentFromText(s);
                return;
            }
        }
        catch (RuntimeException runtimeexception)
        {
            handleUnexpectedTextException(s, runtimeexception);
        }
    }

    private final RosterqueryImpl rosterqueryImpl;
}
