package net.rim.protocol.jabber.impl;

import net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl;
import net.rim.utility.jaxbruntime.UnmarshallingContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SaslchallengeImpl$Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
{

    public SaslchallengeImpl$Unmarshaller(SaslchallengeImpl impl, UnmarshallingContext unmarshallingContext)
    {
        super(unmarshallingContext, "----");
        saslchallenge = impl;
    }

    public SaslchallengeImpl$Unmarshaller(SaslchallengeImpl impl, UnmarshallingContext unmarshallingContext, int state)
    {
        this(impl, unmarshallingContext);
        this.state = state;
    }

    public Object owner()
    {
        return saslchallenge;
    }

    public void enterElement(String uri, String local, String qname, Attributes attributes)
        throws SAXException
    {
        switch(state)
        {
        case 0:
            if("challenge" == local && "" == uri)
            {
                context.pushAttributes(attributes, true);
                state = 1;
                return;
            }
            break;

        case 3:
            revertToParentFromEnterElement(uri, local, qname, attributes);
            return;

        default:
            break;
        }
        super.enterElement(uri, local, qname, attributes);
    }

    public void leaveElement(String uri, String local, String qname)
        throws SAXException
    {
        switch(state)
        {
        case 2:
            if("challenge" == local && "" == uri)
            {
                context.popAttributes();
                state = 3;
                return;
            }
            break;

        case 3:
            revertToParentFromLeaveElement(uri, local, qname);
            return;

        default:
            break;
        }
        super.leaveElement(uri, local, qname);
    }

    public void enterAttribute(String uri, String local, String qname)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            revertToParentFromEnterAttribute(uri, local, qname);
            return;
        }
        super.enterAttribute(uri, local, qname);
    }

    public void leaveAttribute(String uri, String local, String qname)
        throws SAXException
    {
        switch(state)
        {
        case 3:
            revertToParentFromLeaveAttribute(uri, local, qname);
            return;
        }
        super.leaveAttribute(uri, local, qname);
    }

    public void handleText(String text)
        throws SAXException
    {
        try
        {
            switch(state)
            {
            case 1:
                storeChallenge(text);
                state = 2;
                break;

            case 3:
                revertToParentFromText(text);
                return;

            case 2:
            default:
                return;
            }
            return;
        }
        catch(RuntimeException e)
        {
            handleUnexpectedTextException(text, e);
        }
    }

    private void storeChallenge(String value)
        throws SAXException
    {
        try
        {
            saslchallenge.challenge = value;
        }
        catch(Exception e)
        {
            handleParseConversionException(e);
        }
    }

    public final SaslchallengeImpl saslchallenge;
}
