/*
 * Builds a JAXB context for the PAP 1.0 message types from two static maps. A static block fills
 * both maps, and they reach DefaultJAXBContextImpl through the shared grammarInfo that every
 * constructor passes up. The create methods give callers ready instances without reflection.
 * newInstance, getProperty and setProperty add no behaviour of their own.
 */
package net.rim.protocol.pap.pap10;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

import net.rim.protocol.pap.pap10.impl.AddressImpl;
import net.rim.protocol.pap.pap10.impl.BadmessageResponseImpl;
import net.rim.protocol.pap.pap10.impl.CancelMessageImpl;
import net.rim.protocol.pap.pap10.impl.CancelResponseImpl;
import net.rim.protocol.pap.pap10.impl.CancelResultImpl;
import net.rim.protocol.pap.pap10.impl.CcqMessageImpl;
import net.rim.protocol.pap.pap10.impl.CcqResponseImpl;
import net.rim.protocol.pap.pap10.impl.JAXBVersion;
import net.rim.protocol.pap.pap10.impl.PapImpl;
import net.rim.protocol.pap.pap10.impl.ProgressNoteImpl;
import net.rim.protocol.pap.pap10.impl.PushMessageImpl;
import net.rim.protocol.pap.pap10.impl.PushResponseImpl;
import net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl;
import net.rim.protocol.pap.pap10.impl.ResponseResultImpl;
import net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl;
import net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl;
import net.rim.protocol.pap.pap10.impl.StatusqueryMessageImpl;
import net.rim.protocol.pap.pap10.impl.StatusqueryResponseImpl;
import net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl;
import net.rim.utility.jaxbruntime.DefaultJAXBContextImpl;
import net.rim.utility.jaxbruntime.GrammarInfo;
import net.rim.utility.jaxbruntime.GrammarInfoImpl;

/**
 * JAXB context for the PAP 1.0 types. It maps each interface to its implementation class name and
 * each unqualified root element name to its interface. Adding a type needs an entry in both maps
 * plus a create method.
 */
@SuppressWarnings("unchecked")
public class ObjectFactory extends DefaultJAXBContextImpl {
    /**
     * A capacity of 25 with load factor 0.75 rounds up to a 32-slot table with a resize threshold
     * of 24, so the 18 entries below never cause a rehash.
     */
    private static java.util.HashMap implementationMap = new HashMap(25, 0.75f);
    /**
     * With default capacity 16 and load factor 0.75 the resize threshold is 12, so the 18 entries
     * added below make this table resize once, to 32 slots, during class initialisation.
     */
    private static java.util.HashMap elementMap = new HashMap();
    /**
     * Static initializers run in textual order, so both maps are still empty when grammarInfo is
     * built; the static block below fills them afterwards.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(elementMap, implementationMap, ObjectFactory.class);
    /**
     * Exposes the JAXBVersion class to callers as a constant; naming a class literal does not by
     * itself run that class's static initialiser.
     */
    public static final Class jaxbVersionClass = JAXBVersion.class;

    static {
        // Implementations are named as strings, so a renamed or moved Impl class is not caught at
        // compile time.
        implementationMap.put(BadmessageResponse.class, "net.rim.protocol.pap.pap10.impl.BadmessageResponseImpl");
        // HashMap.put replaces the value for an existing key, so a second entry for the same
        // interface would quietly override the earlier one; apart from that the order of these
        // puts has no effect.
        implementationMap.put(StatusqueryResponse.class, "net.rim.protocol.pap.pap10.impl.StatusqueryResponseImpl");
        implementationMap.put(CancelResponse.class, "net.rim.protocol.pap.pap10.impl.CancelResponseImpl");
        implementationMap.put(PushMessage.class, "net.rim.protocol.pap.pap10.impl.PushMessageImpl");
        implementationMap.put(ResultnotificationMessage.class, "net.rim.protocol.pap.pap10.impl.ResultnotificationMessageImpl");
        implementationMap.put(ProgressNote.class, "net.rim.protocol.pap.pap10.impl.ProgressNoteImpl");
        implementationMap.put(StatusqueryMessage.class, "net.rim.protocol.pap.pap10.impl.StatusqueryMessageImpl");
        implementationMap.put(StatusqueryResult.class, "net.rim.protocol.pap.pap10.impl.StatusqueryResultImpl");
        implementationMap.put(Address.class, "net.rim.protocol.pap.pap10.impl.AddressImpl");
        implementationMap.put(CancelMessage.class, "net.rim.protocol.pap.pap10.impl.CancelMessageImpl");
        implementationMap.put(CancelResult.class, "net.rim.protocol.pap.pap10.impl.CancelResultImpl");
        implementationMap.put(Pap.class, "net.rim.protocol.pap.pap10.impl.PapImpl");
        implementationMap.put(QualityOfService.class, "net.rim.protocol.pap.pap10.impl.QualityOfServiceImpl");
        implementationMap.put(CcqResponse.class, "net.rim.protocol.pap.pap10.impl.CcqResponseImpl");
        implementationMap.put(ResponseResult.class, "net.rim.protocol.pap.pap10.impl.ResponseResultImpl");
        implementationMap.put(ResultnotificationResponse.class, "net.rim.protocol.pap.pap10.impl.ResultnotificationResponseImpl");
        implementationMap.put(CcqMessage.class, "net.rim.protocol.pap.pap10.impl.CcqMessageImpl");
        implementationMap.put(PushResponse.class, "net.rim.protocol.pap.pap10.impl.PushResponseImpl");

        // An empty namespace URI keys unqualified element names, so an element carrying a
        // namespace does not match these entries.
        elementMap.put(new QName("", "progress-note"), ProgressNote.class);
        // Both maps hold the same 18 interfaces, and each element name is its interface name in
        // lower case with hyphens between words, for example "statusquery-response" for
        // StatusqueryResponse.
        elementMap.put(new QName("", "push-response"), PushResponse.class);
        elementMap.put(new QName("", "address"), Address.class);
        elementMap.put(new QName("", "cancel-result"), CancelResult.class);
        elementMap.put(new QName("", "response-result"), ResponseResult.class);
        elementMap.put(new QName("", "cancel-response"), CancelResponse.class);
        elementMap.put(new QName("", "pap"), Pap.class);
        elementMap.put(new QName("", "statusquery-result"), StatusqueryResult.class);
        elementMap.put(new QName("", "push-message"), PushMessage.class);
        elementMap.put(new QName("", "resultnotification-response"), ResultnotificationResponse.class);
        elementMap.put(new QName("", "cancel-message"), CancelMessage.class);
        elementMap.put(new QName("", "badmessage-response"), BadmessageResponse.class);
        elementMap.put(new QName("", "statusquery-response"), StatusqueryResponse.class);
        elementMap.put(new QName("", "statusquery-message"), StatusqueryMessage.class);
        elementMap.put(new QName("", "quality-of-service"), QualityOfService.class);
        elementMap.put(new QName("", "resultnotification-message"), ResultnotificationMessage.class);
        elementMap.put(new QName("", "ccq-response"), CcqResponse.class);
        elementMap.put(new QName("", "ccq-message"), CcqMessage.class);

    }

    /**
     * Every instance shares the single static grammarInfo.
     */
    public ObjectFactory() {
        // Class initialisation finishes before any constructor runs, so the maps are full by the
        // time the superclass receives grammarInfo, even though they were empty when it was built.
        super(grammarInfo);
    }

    /**
     * This and the next two overrides only call the superclass, so instance creation and property
     * handling behave exactly as DefaultJAXBContextImpl defines them.
     */
    public java.lang.Object newInstance(Class javaContentInterface) throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    public Object getProperty(String name) throws PropertyException {
        return super.getProperty(name);
    }

    public void setProperty(String name, Object value) throws PropertyException {
        super.setProperty(name, value);
    }

    /**
     * The create methods instantiate the Impl classes directly rather than through
     * implementationMap, so both places must name the same class.
     */
    public BadmessageResponse createBadmessageResponse() {
        // Each call returns a new object; nothing is cached or shared between callers.
        return new BadmessageResponseImpl();
    }

    public StatusqueryResponse createStatusqueryResponse() {
        return new StatusqueryResponseImpl();
    }

    public CancelResponse createCancelResponse() {
        return new CancelResponseImpl();
    }

    public PushMessage createPushMessage() {
        return new PushMessageImpl();
    }

    public ResultnotificationMessage createResultnotificationMessage() {
        return new ResultnotificationMessageImpl();
    }

    public ProgressNote createProgressNote() {
        return new ProgressNoteImpl();
    }

    public StatusqueryMessage createStatusqueryMessage() {
        return new StatusqueryMessageImpl();
    }

    public StatusqueryResult createStatusqueryResult() {
        return new StatusqueryResultImpl();
    }

    public Address createAddress() {
        return new AddressImpl();
    }

    public CancelMessage createCancelMessage() {
        return new CancelMessageImpl();
    }

    public CancelResult createCancelResult() {
        return new CancelResultImpl();
    }

    public Pap createPap() {
        return new PapImpl();
    }

    public QualityOfService createQualityOfService() {
        return new QualityOfServiceImpl();
    }

    public CcqResponse createCcqResponse() {
        return new CcqResponseImpl();
    }

    public ResponseResult createResponseResult() {
        return new ResponseResultImpl();
    }

    public ResultnotificationResponse createResultnotificationResponse() {
        return new ResultnotificationResponseImpl();
    }

    public CcqMessage createCcqMessage() {
        return new CcqMessageImpl();
    }

    /**
     * Like every create method here, this one bypasses implementationMap, so keeping
     * PushResponseImpl here and in the map in step is left to whoever edits either place.
     */
    public PushResponse createPushResponse() {
        return new PushResponseImpl();
    }

}
