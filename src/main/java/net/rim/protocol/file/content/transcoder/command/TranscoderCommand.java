/*
 * Base class for XML commands exchanged with the transcoder. Callers fill a string-keyed value
 * table with put, and writeToStream serialises it as a BBASCMD document holding the CD name from
 * getName and one CP child per value. parse runs a SAX parser with this object as handler, so the
 * callbacks below fill the results table read by getResult, which needs parse to have run first
 * since results is null until then. create builds a command from its name through a class table
 * filled at class load.
 */
package net.rim.protocol.file.content.transcoder.command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import net.rim.ippp.web.encoding.WebEncoding;

public abstract class TranscoderCommand extends DefaultHandler {

    public TranscoderCommand() {
        currentElement = null;
        values = null;
        results = null;
        values = new Hashtable();
    }

    /**
     * s must be one of the five names registered in the static block; the class is built through
     * its no-argument constructor.
     */
    public static TranscoderCommand create(String s)
            throws IllegalAccessException, InstantiationException {
        Class class1 = (Class) commandTypes.get(s);
        return (TranscoderCommand) class1.newInstance();
    }

    public void put(String s, Object obj) {
        values.put(s, obj);
    }

    public Object get(String s) {
        return values.get(s);
    }

    public String getResult(String s) {
        return (String) results.get(s);
    }

    /**
     * Writes <s>text</s> for the value stored under s, escaping the text. With flag set a missing
     * value becomes an empty element; without it nothing is written. A String[] value such as
     * {"abc", "X=\"1\""} yields <s X="1">abc</s>, the attribute strings going out unescaped.
     */
    public PrintWriter writeOptionalElement(PrintWriter pw, String s, boolean flag) {
        Object obj = values.get(s);
        if (flag && obj == null) {
            obj = "";
        }
        if (obj != null) {
            pw.print("<");
            pw.print(s);
            if (!(obj instanceof String)) {
                // The first entry is the element text, the rest are attributes
                String as[] = (String[]) obj;
                for (int i = 1; i < as.length; i++) {
                    pw.print(' ');
                    pw.print(as[i]);
                }

                obj = as[0];
            }
            pw.print(">");
            pw.print(WebEncoding.escapeXml((String) obj));
            pw.print("</");
            pw.print(s);
            pw.println(">");
        }
        return pw;
    }

    /**
     * Unlike writeOptionalElement, s1 is printed without XML escaping, so it must already be valid
     * element content.
     */
    public static PrintWriter writeElement(PrintWriter pw, String s, String s1) {
        pw.print("<");
        pw.print(s);
        pw.print(">");
        pw.print(s1);
        pw.print("</");
        pw.print(s);
        pw.println(">");
        return pw;
    }

    public abstract String getName();

    /**
     * Elements follow the Hashtable's key enumeration order, not the order of the put calls.
     */
    public void writeToStream(OutputStream os)
            throws IOException {
        PrintWriter pw = new PrintWriter(os);
        pw.println("<BBASCMD>");
        writeElement(pw, "CD", getName());
        pw.println("<CP>");
        String s;
        for (Enumeration e = values.keys(); e.hasMoreElements(); writeOptionalElement(pw, s, true)) {
            s = (String) e.nextElement();
        }

        pw.println("</CP>");
        pw.println("</BBASCMD>");
        pw.flush();
    }

    public void parse(InputStream is)
            throws IOException {
        // A fresh table per call, so results from an earlier parse do not carry over.
        results = new Hashtable();
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // External entities in the response are not resolved
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            // Parser errors reach the caller as IOException carrying only their message.
            parser.parse(is, this);
        } catch (ParserConfigurationException parsererror) {
            throw new IOException(parsererror.getMessage());
        } catch (SAXException saxerror) {
            throw new IOException(saxerror.getMessage());
        }
    }

    @Override
    public void startElement(String uri, String lname, String tag, Attributes attrs) {
        // Uses the local name when the parser supplies one and the qualified tag otherwise, so
        // result keys match element names either way.
        currentElement = (lname == null || lname.length() == 0) ? tag : lname;
    }

    @Override
    public void endElement(String uri, String lname, String tag) {
        // Cleared on any end tag, so text after a child element closes is not stored under its
        // parent.
        currentElement = null;
    }

    @Override
    public void characters(char ac[], int start, int length) {
        if (currentElement == null)
            return;
        String s = new String(ac, start, length);
        // Text is stored under the element still open. Each call replaces the previous
        // value, so when the parser delivers an element's text in several chunks, only the last
        // chunk is kept.
        results.put(currentElement, s);
    }

    public static final String NEXT = "NEXT";
    public static final String SUM_COMMAND = "SUM";
    public static final String FIND_COMMAND = "FIND";
    public static final String DI_COMMAND = "DI";
    public static final String RENDER_COMMAND = "RENDER";
    private String currentElement;
    private Hashtable values;
    private Hashtable results;
    private static Hashtable commandTypes;

    static {
        // Each class is found by building one instance and calling getClass on it.
        commandTypes = new Hashtable();
        commandTypes.put("NEXT", new AttachmentCommand().getClass());
        commandTypes.put("SUM", new SumCommand().getClass());
        commandTypes.put("FIND", new FindCommand().getClass());
        commandTypes.put("DI", new DiCommand().getClass());
        commandTypes.put("RENDER", new DeliveryCommand().getClass());
    }
}
