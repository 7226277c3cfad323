/*
 * Each test builds a JAXBContext from a package name, reads a literal document through unmarshal,
 * and checks values through the generated getters. It then writes the object with marshal and
 * reads that output again, so a value is proven only if it survives the round trip. The two
 * helpers keep no state and create a fresh unmarshaller or marshaller on every call. The refusal
 * test expects UnmarshalException, so the runtime must reject these documents while reading them.
 * The standalone-element test compares marshalled text with its input character for character, so
 * attribute order, namespace declarations and the empty-element form must come out exactly as
 * written.
 */
package net.rim.utility.jaxbruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.protocol.servicebookpusher.sbp10.Command;
import net.rim.protocol.servicebookpusher.sbp10.CommandData;
import net.rim.protocol.servicebookpusher.sbp10.DataSegment;
import net.rim.protocol.servicebookpusher.sbp10.Field;
import net.rim.protocol.servicebookpusher.sbp10.ServiceBook;
import net.rim.protocol.servicebookpusher.sbp10.ServiceRecord;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The generated PAP, XMPP and service-book bindings on the JAXB 1 runtime, used as their callers use them:
 * JAXBContext.newInstance(package), an unmarshaller fed by a namespace-aware SAX reader, and a
 * marshaller writing back.
 */
public class JaxbBindingsTest {

    private static Object unmarshal(JAXBContext context, String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Without namespace awareness, SAX reports xmlns as an ordinary attribute and gives
        // elements no namespace URI, so a root such as message in jabber:client would match no
        // binding.
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        Unmarshaller u = context.createUnmarshaller();
        // The test documents carry no XML declaration, so the parser reads the bytes as UTF-8, the
        // same charset used to encode them here.
        return u.unmarshal(new SAXSource(reader, new InputSource(new ByteArrayInputStream(xml.getBytes("UTF-8")))));
    }

    private static String marshal(JAXBContext context, Object o) throws Exception {
        StringWriter w = new StringWriter();
        javax.xml.bind.Marshaller m = context.createMarshaller();
        // This property of the JAXB reference implementation drops the XML declaration, so the
        // output begins with the root element; the startsWith check on the XMPP message and the
        // exact comparisons of standalone elements depend on it.
        m.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
        m.marshal(o, w);
        return w.toString();
    }

    /**
     * Every push-message attribute here is read back as a plain string, including the timestamp
     * and the boolean, and the percent-encoded address is kept verbatim.
     */
    private static final String PAP20_PUSH = "<pap product-name=\"test\">"
            + "<push-message push-id=\"p1@example.com\" deliver-before-timestamp=\"2030-01-01T00:00:00Z\""
            + " source-reference=\"tester\" progress-notes-requested=\"true\">"
            + "<address address-value=\"WAPPUSH=2100000a%3A7874/TYPE=USER@example.com\"/>"
            + "<quality-of-service priority=\"high\" delivery-method=\"confirmed\"/>"
            + "</push-message></pap>";

    @Test
    public void pap20PushMessageRoundTrip() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.pap.pap20");
        net.rim.protocol.pap.pap20.Pap pap = (net.rim.protocol.pap.pap20.Pap) unmarshal(context, PAP20_PUSH);
        assertEquals("test", pap.getProductName());
        // getContent has to be cast because its declared type is not PushMessage; in this document
        // the child is a push-message.
        net.rim.protocol.pap.pap20.PushMessage push = (net.rim.protocol.pap.pap20.PushMessage) pap.getContent();
        assertEquals("p1@example.com", push.getPushId());
        assertEquals("2030-01-01T00:00:00Z", push.getDeliverBeforeTimestamp());
        assertEquals("true", push.getProgressNotesRequested());
        assertEquals(1, push.getAddress().size());
        assertEquals("WAPPUSH=2100000a%3A7874/TYPE=USER@example.com",
                ((net.rim.protocol.pap.pap20.Address) push.getAddress().get(0)).getAddressValue());
        assertEquals("high", push.getQualityOfService().getPriority());
        assertEquals("confirmed", push.getQualityOfService().getDeliveryMethod());

        // The second pass also reads source-reference, which the first pass never checked.
        String xml = marshal(context, pap);
        net.rim.protocol.pap.pap20.Pap again = (net.rim.protocol.pap.pap20.Pap) unmarshal(context, xml);
        net.rim.protocol.pap.pap20.PushMessage push2 = (net.rim.protocol.pap.pap20.PushMessage) again.getContent();
        assertEquals("p1@example.com", push2.getPushId());
        assertEquals("tester", push2.getSourceReference());
        assertEquals("high", push2.getQualityOfService().getPriority());
        assertEquals(1, push2.getAddress().size());
    }

    @Test
    public void pap20DocumentBreakingTheGrammarIsRefused() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.pap.pap20");
        // push-id is required, and an address must come before quality-of-service
        String[] bad = { "<pap><push-message><address address-value=\"a\"/></push-message></pap>",
                "<pap><push-message push-id=\"x\"><quality-of-service/></push-message></pap>",
                "<pap><unknown/></pap>" };
        // fail throws an AssertionError, which the catch for UnmarshalException does not take, so
        // an accepted document ends the test as a failure, while each refused one moves on to the
        // next.
        for (int i = 0; i < bad.length; i++) {
            try {
                unmarshal(context, bad[i]);
                fail("accepted " + bad[i]);
            } catch (UnmarshalException expected) {
            }
        }
    }

    @Test
    public void xmppMessageStanzaRoundTrip() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.jabber");
        // The default namespace jabber:client is what ties the message element to Clientmessage;
        // body and thread are not read through getters but are checked in the written text.
        String stanza = "<message xmlns=\"jabber:client\" from=\"alice@example.com/phone\" type=\"chat\">"
                + "<body>hello there</body><thread>t-1</thread></message>";
        net.rim.protocol.jabber.Clientmessage message = (net.rim.protocol.jabber.Clientmessage) unmarshal(context, stanza);
        assertEquals("alice@example.com/phone", message.getFrom());
        assertEquals("chat", message.getType());

        String xml = marshal(context, message);
        // startsWith on an unprefixed element name, together with the plain xmlns attribute,
        // requires the marshaller to write jabber:client as the default namespace rather than
        // under a prefix.
        assertTrue(xml, xml.startsWith("<message ") && xml.contains("xmlns=\"jabber:client\""));
        // The body and thread children must come out in their input order, with no whitespace
        // between them.
        assertTrue(xml, xml.contains("<body>hello there</body><thread>t-1</thread>"));
        net.rim.protocol.jabber.Clientmessage again = (net.rim.protocol.jabber.Clientmessage) unmarshal(context, xml);
        assertEquals("alice@example.com/phone", again.getFrom());
        assertEquals("chat", again.getType());
    }

    @Test
    public void xmppRosterIqKeepsIdAndTo() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.jabber");
        String stanza = "<iq xmlns=\"jabber:client\" type=\"result\" id=\"roster_1\" to=\"alice@example.com/phone\">"
                + "<query xmlns=\"jabber:iq:roster\"><item jid=\"bob@example.com\" name=\"Bob\" subscription=\"both\">"
                + "<group>Friends</group></item></query></iq>";
        // The roster query sits in a different namespace from the iq and lands in getAny, typed as
        // RosterqueryType.
        net.rim.protocol.jabber.Clientiq iq = (net.rim.protocol.jabber.Clientiq) unmarshal(context, stanza);
        String xml = marshal(context, iq);
        assertTrue(xml, xml.contains("id=\"roster_1\"") && xml.contains("to=\"alice@example.com/phone\""));
        net.rim.protocol.jabber.Clientiq again = (net.rim.protocol.jabber.Clientiq) unmarshal(context, xml);
        // The same checks run on the object read from the literal and on the one read from its
        // marshalled form, so id and to must also be written out, not only read.
        for (net.rim.protocol.jabber.Clientiq i : new net.rim.protocol.jabber.Clientiq[] { iq, again }) {
            assertEquals("roster_1", i.getId());
            assertEquals("alice@example.com/phone", i.getTo());
            net.rim.protocol.jabber.RosteritemType item = (net.rim.protocol.jabber.RosteritemType)
                    ((net.rim.protocol.jabber.RosterqueryType) i.getAny()).getItem().get(0);
            assertEquals("bob@example.com", item.getJid());
            assertEquals("both", item.getSubscription());
            assertEquals("Friends", item.getGroup().get(0));
        }
    }

    /**
     * Error conditions are written in their XMPP namespace and read back alone by their own classes;
     * extension elements (disco items, no-save, MUC owner and user) read their content through their base type.
     */
    @Test
    public void xmppStandaloneElementsRoundTrip() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.jabber");
        String[] elements = { "<conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>",
                "<resource-constraint xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>",
                "<invalid-namespace xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/>",
                "<undefined-condition xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/>",
                "<unsupported-version xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/>",
                "<query xmlns=\"http://jabber.org/protocol/disco#items\"><item action=\"update\" jid=\"a@b\"/></query>",
                "<query xmlns=\"google:nosave\"/>",
                "<query xmlns=\"http://jabber.org/protocol/muc#owner\"><destroy jid=\"r@c\"/></query>",
                "<x xmlns=\"http://jabber.org/protocol/muc#user\"><status code=\"110\"/><item affiliation=\"member\" role=\"participant\"/></x>" };
        for (int i = 0; i < elements.length; i++) {
            Object element = unmarshal(context, elements[i]);
            // The literal is read, written, read and written again, and that final text must equal
            // the literal; for example, the conflict element has to come back as one self-closing
            // tag carrying its xmlns and nothing else.
            assertEquals(elements[i], marshal(context, unmarshal(context, marshal(context, element))));
        }
    }

    /**
     * Two service records: browser has a uid segment with a null-terminated string and a segment
     * holding one port field, and ack holds one command with a two-byte block.
     */
    private static final String SERVICE_BOOK = "<ServiceBook xmlns=\"http://www.blackberry.net\" dataFormatVersion=\"0x30\" schemaVersion=\"1.0\">"
            + "<ServiceRecord name=\"browser\">"
            + "<DataSegment name=\"uid\"><TypeByteCode>1</TypeByteCode>"
            + "<StringValue nullTerminated=\"true\" size=\"variable\">Browser</StringValue></DataSegment>"
            + "<DataSegment><TypeByteCode>4</TypeByteCode><Field name=\"port\"><Encoding>TLE</Encoding>"
            + "<TypeByteCode>5</TypeByteCode><LengthFieldSize>1</LengthFieldSize><IntegerValue size=\"2\">8080</IntegerValue>"
            + "</Field></DataSegment></ServiceRecord>"
            + "<ServiceRecord name=\"ack\"><Command><ServiceCommand>3</ServiceCommand><CommandFlag>00</CommandFlag>"
            + "<CommandData><ByteBlock>0102</ByteBlock></CommandData></Command></ServiceRecord></ServiceBook>";

    @Test
    public void serviceBookRoundTrip() throws Exception {
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.servicebookpusher.sbp10");
        ServiceBook book = (ServiceBook) unmarshal(context, SERVICE_BOOK);
        // again comes from the marshalled form of book, and the loop below holds both objects to
        // the same values.
        ServiceBook again = (ServiceBook) unmarshal(context, marshal(context, book));
        for (ServiceBook sb : new ServiceBook[] { book, again }) {
            assertEquals("0x30", sb.getDataFormatVersion());
            assertEquals(2, sb.getServiceRecord().size());
            ServiceRecord browser = (ServiceRecord) sb.getServiceRecord().get(0);
            DataSegment uid = (DataSegment) browser.getDataSegment().get(0);
            // TypeByteCode and ServiceCommand come back as numbers, whereas LengthFieldSize and
            // the integer's size attribute come back as strings, as the mixed assertEquals
            // arguments show.
            assertEquals(1, uid.getTypeByteCode());
            assertEquals("Browser", uid.getStringValue().getValue());
            assertTrue(uid.getStringValue().isNullTerminated());
            Field port = (Field) ((DataSegment) browser.getDataSegment().get(1)).getField().get(0);
            assertEquals("TLE", port.getEncoding());
            assertEquals(5, port.getTypeByteCode());
            assertEquals("1", port.getLengthFieldSize());
            // The integer value is read through an object wrapper, hence intValue.
            assertEquals(8080, port.getIntegerValue().getValue().intValue());
            assertEquals("2", port.getIntegerValue().getSize());
            Command command = (Command) ((ServiceRecord) sb.getServiceRecord().get(1)).getCommand().get(0);
            assertEquals(3, command.getServiceCommand());
            // ByteBlock is read as hex: the four digits 0102 give two bytes, 0x01 and 0x02.
            assertEquals(2, ((CommandData) command.getCommandData()).getByteBlock().length);
        }
        // An empty CommandData element must still give a CommandData object from getCommandData,
        // not null.
        ServiceBook empty = (ServiceBook) unmarshal(context,
                SERVICE_BOOK.replace("<CommandData><ByteBlock>0102</ByteBlock></CommandData>", "<CommandData/>"));
        Command command = (Command) ((ServiceRecord) empty.getServiceRecord().get(1)).getCommand().get(0);
        assertTrue(command.getCommandData() instanceof CommandData);
    }

    @Test
    public void pap10PushMessageRoundTrip() throws Exception {
        // The PAP 1.0 bindings are a separate package with their own classes; this document has no
        // product-name and uses ppg-notify-requested-to.
        JAXBContext context = JAXBContext.newInstance("net.rim.protocol.pap.pap10");
        String doc = "<pap><push-message push-id=\"p10@example.com\" ppg-notify-requested-to=\"http://127.0.0.1/notify\">"
                + "<address address-value=\"WAPPUSH=2100000a%3A7874/TYPE=USER@example.com\"/>"
                + "<quality-of-service priority=\"low\"/></push-message></pap>";
        net.rim.protocol.pap.pap10.Pap pap = (net.rim.protocol.pap.pap10.Pap) unmarshal(context, doc);
        net.rim.protocol.pap.pap10.PushMessage push = (net.rim.protocol.pap.pap10.PushMessage) pap.getContent();
        assertEquals("p10@example.com", push.getPushId());
        assertEquals("http://127.0.0.1/notify", push.getPpgNotifyRequestedTo());
        assertEquals("low", push.getQualityOfService().getPriority());

        String xml = marshal(context, pap);
        net.rim.protocol.pap.pap10.PushMessage again = (net.rim.protocol.pap.pap10.PushMessage)
                ((net.rim.protocol.pap.pap10.Pap) unmarshal(context, xml)).getContent();
        assertEquals("p10@example.com", again.getPushId());
        // After the round trip, the push id, address and priority are rechecked; the notify URL is
        // checked only on the first read.
        assertEquals(1, again.getAddress().size());
        assertEquals("WAPPUSH=2100000a%3A7874/TYPE=USER@example.com",
                ((net.rim.protocol.pap.pap10.Address) again.getAddress().get(0)).getAddressValue());
        assertEquals("low", again.getQualityOfService().getPriority());
    }
}
