package net.rim.web.server.service.pap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.rim.web.retrieval.protocol.HttpRequest;

/**
 *  Base class giving access to the PAP constants.
 */
public abstract class PapServiceBase implements PapConstants
{
    /**
     * The address push initiators reach the PAP service at; set by the servlet on the first push.
     */
    protected static String senderAddress;

    protected Unmarshaller unmarshaller;

    protected Marshaller marshaller;

    /** The DOCTYPE written ahead of every response document. */
    protected String doctype;

    /**
     * Creates the marshaller and unmarshaller.
     */
    public abstract void init() throws JAXBException, PapException;

    /**
     * Handles a multipart push submission: the control document, the content and the optional
     * information part.
     *
     * @return the response document
     */
    public abstract String handlePush(HttpRequest request, Vector multiparts) throws PapException;

    /**
     * Handles a control document sent alone (status query, cancel, ccq).
     *
     * @return the response document
     */
    public abstract String handleControlRequest(HttpRequest request) throws PapException;

    public static void setSenderAddress(String address)
    {
        senderAddress = address;
    }

    public static String getSenderAddress()
    {
        return senderAddress;
    }

    /**
     * Formats a time as a PAP timestamp in GMT, e.g. 2004-10-30T13:01:02Z; null gives null.
     */
    public static String formatTimestamp(Date date)
    {
        if (date == null)
        {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(PAP_DATETIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(PAP_TIMEZONE));
        return format.format(date);
    }

    /**
     * Parses a PAP timestamp in GMT.
     */
    public static Date parseTimestamp(String timestamp) throws ParseException
    {
        SimpleDateFormat format = new SimpleDateFormat(PAP_DATETIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(PAP_TIMEZONE));
        format.setLenient(false);
        return format.parse(timestamp);
    }
}
