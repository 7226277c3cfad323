/*
 * Serves as the JAXB context and object factory for the transcoder configuration schema. Its
 * static initializer fills two shared registries once per class load. One maps each of the sixteen
 * content interfaces to the name of its implementation class. The other maps each of the twelve
 * XML element names to its element interface. Both maps are wrapped, with this class, into the one
 * grammarInfo that every constructor call hands to the superclass, while the create methods build
 * implementation objects directly with new.
 */
package net.rim.protocol.http.content.transcoder.configuration;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

import net.rim.utility.jaxbruntime.DefaultJAXBContextImpl;
import net.rim.utility.jaxbruntime.GrammarInfo;
import net.rim.utility.jaxbruntime.GrammarInfoImpl;

public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Keys are content interface Class objects and values are fully qualified implementation class
     * names held as plain strings. With initial capacity 23 and load factor 0.75, HashMap rounds
     * the table up to 32 buckets with a resize threshold of 24, so the sixteen entries put below
     * fit without rehashing. The compiler never checks these names, so a renamed impl class must
     * be updated here by hand.
     */
    private static HashMap implementationClassNames = new HashMap(23, 0.75f);

    /**
     * Keys are QName values that pair the schema namespace with a local element name, and values
     * are element interfaces that each extend javax.xml.bind.Element. Only element interfaces
     * appear here, never the plain Type interfaces such as TranscoderType.
     */
    private static HashMap elementTypes = new HashMap();

    /**
     * Built from the two maps during static initialization. Java runs static initializers in
     * textual order, so both map fields must stay declared above this one; if they were moved
     * below it, they would still be null when passed in here. The maps are still empty at this
     * point and are filled only by the static block that follows.
     */
    public static final GrammarInfo grammarInfo = new GrammarInfoImpl(
            elementTypes, implementationClassNames, ObjectFactory.class);

    /**
     * Public constant naming the JAXBVersion class from the impl package; nothing in this file
     * reads it.
     */
    public static final Class versionClass = net.rim.protocol.http.content.transcoder.configuration.impl.JAXBVersion.class;

    static {
        // Registers each content interface with its implementation class name. Each interface
        // listed here also has a matching create method further down that instantiates the same
        // class directly, so the string here and the class built there must be kept in step when a
        // type is added or renamed.
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Transcoder.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.NextTranscoderClassImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.MappingPriority.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Output.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.OutputImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Accept.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.AcceptImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Reject.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl");
        // The Type interfaces are registered too, even though they have no element name in
        // elementTypes. The element interfaces MappingPriority, Transcoder, Transcoders and
        // DeviceProfilePattern each extend the matching Type interface.
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.MappingPriorityType.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityTypeImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.InitParam.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.InitParamImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.TranscoderType.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderTypeImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Input.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.TranscoderName.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderNameImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.TranscodersType.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersTypeImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.Transcoders.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.TranscoderClass.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderClassImpl");
        implementationClassNames
                .put(
                        net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType.class,
                        "net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl");

        // Maps each XML element name, all in one shared namespace, to its element interface. The
        // twelve local names use the schema's hyphenated spelling, so next-transcoder-class
        // resolves to NextTranscoderClass. A typo in a local name would leave that element
        // unregistered without any compile error.
        elementTypes.put(new QName("http://www.blackberry.net", "init-param"),
                net.rim.protocol.http.content.transcoder.configuration.InitParam.class);
        elementTypes.put(new QName("http://www.blackberry.net", "transcoder"),
                net.rim.protocol.http.content.transcoder.configuration.Transcoder.class);
        elementTypes.put(new QName("http://www.blackberry.net", "transcoders"),
                net.rim.protocol.http.content.transcoder.configuration.Transcoders.class);
        elementTypes.put(new QName("http://www.blackberry.net", "reject"),
                net.rim.protocol.http.content.transcoder.configuration.Reject.class);
        elementTypes.put(new QName("http://www.blackberry.net", "input"),
                net.rim.protocol.http.content.transcoder.configuration.Input.class);
        elementTypes
                .put(
                        new QName("http://www.blackberry.net",
                                "transcoder-class"),
                        net.rim.protocol.http.content.transcoder.configuration.TranscoderClass.class);
        elementTypes.put(new QName("http://www.blackberry.net",
                "device-profile-pattern"),
                net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern.class);
        elementTypes
                .put(
                        new QName("http://www.blackberry.net",
                                "transcoder-name"),
                        net.rim.protocol.http.content.transcoder.configuration.TranscoderName.class);
        elementTypes.put(new QName("http://www.blackberry.net",
                "mapping-priority"),
                net.rim.protocol.http.content.transcoder.configuration.MappingPriority.class);
        elementTypes.put(new QName("http://www.blackberry.net", "output"),
                net.rim.protocol.http.content.transcoder.configuration.Output.class);
        elementTypes.put(new QName("http://www.blackberry.net", "accept"),
                net.rim.protocol.http.content.transcoder.configuration.Accept.class);
        elementTypes
                .put(
                        new QName("http://www.blackberry.net",
                                "next-transcoder-class"),
                        net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass.class);
    }

    /**
     * Default constructor
     */
    public ObjectFactory() {
        // Every instance shares the same static grammarInfo, so all contexts created from this
        // class use one set of registrations.
        super(grammarInfo);
    }

    /**
     * Passes the interface class through unchanged to the superclass; no lookup happens in this
     * override.
     */
    @Override
    public java.lang.Object newInstance(java.lang.Class javaContentInterface)
            throws JAXBException {
        return super.newInstance(javaContentInterface);
    }

    /**
     * Pure pass-through to the superclass, including any PropertyException it throws.
     */
    @Override
    public java.lang.Object getProperty(java.lang.String name)
            throws PropertyException {
        return super.getProperty(name);
    }

    /**
     * Pure pass-through to the superclass, including any PropertyException it throws.
     */
    @Override
    public void setProperty(java.lang.String name, java.lang.Object value)
            throws PropertyException {
        super.setProperty(name, value);
    }

    /**
     * Returns a new TranscoderImpl built directly with new rather than through the
     * implementationClassNames lookup, so the class named in that map and the class built here are
     * linked only by matching text. This body never throws the declared JAXBException, but callers
     * must still catch or declare it.
     */
    public net.rim.protocol.http.content.transcoder.configuration.Transcoder createTranscoder()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderImpl();
    }

    /**
     * Builds an empty DeviceProfilePatternImpl; its accept and reject patterns are set afterwards
     * through the DeviceProfilePatternType setters.
     */
    public net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePattern createDeviceProfilePattern()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass createNextTranscoderClass()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.NextTranscoderClassImpl();
    }

    /**
     * String overloads exist only for the eight simple-content elements whose interfaces carry
     * getValue and setValue: NextTranscoderClass, Output, Accept, Reject, InitParam, Input,
     * TranscoderName and TranscoderClass. The value goes straight to the impl constructor as
     * given.
     */
    public net.rim.protocol.http.content.transcoder.configuration.NextTranscoderClass createNextTranscoderClass(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.NextTranscoderClassImpl(
                value);
    }

    /**
     * MappingPriority has no value overload because it carries three fields, priority, output and
     * input, which are set through the MappingPriorityType setters.
     */
    public net.rim.protocol.http.content.transcoder.configuration.MappingPriority createMappingPriority()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Output createOutput()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.OutputImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Output createOutput(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.OutputImpl(
                value);
    }

    public net.rim.protocol.http.content.transcoder.configuration.Accept createAccept()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.AcceptImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Accept createAccept(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.AcceptImpl(
                value);
    }

    public net.rim.protocol.http.content.transcoder.configuration.Reject createReject()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Reject createReject(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.RejectImpl(
                value);
    }

    /**
     * Creates the bare Type implementation rather than the element; unlike createMappingPriority,
     * its result is not a javax.xml.bind.Element.
     */
    public net.rim.protocol.http.content.transcoder.configuration.MappingPriorityType createMappingPriorityType()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.MappingPriorityTypeImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.InitParam createInitParam()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.InitParamImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.InitParam createInitParam(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.InitParamImpl(
                value);
    }

    /**
     * Creates the bare TranscoderType implementation, which is not an Element, as opposed to
     * createTranscoder.
     */
    public net.rim.protocol.http.content.transcoder.configuration.TranscoderType createTranscoderType()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderTypeImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Input createInput()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.Input createInput(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.InputImpl(
                value);
    }

    public net.rim.protocol.http.content.transcoder.configuration.TranscoderName createTranscoderName()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderNameImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.TranscoderName createTranscoderName(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderNameImpl(
                value);
    }

    /**
     * Creates the bare TranscodersType implementation, which is not an Element, as opposed to
     * createTranscoders.
     */
    public net.rim.protocol.http.content.transcoder.configuration.TranscodersType createTranscodersType()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersTypeImpl();
    }

    /**
     * Creates the Transcoders element, whose getTranscoder list holds the configured transcoders.
     */
    public net.rim.protocol.http.content.transcoder.configuration.Transcoders createTranscoders()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscodersImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.TranscoderClass createTranscoderClass()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderClassImpl();
    }

    public net.rim.protocol.http.content.transcoder.configuration.TranscoderClass createTranscoderClass(
            java.lang.String value) throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.TranscoderClassImpl(
                value);
    }

    /**
     * Last of the sixteen no-argument factories, one for each entry in implementationClassNames.
     */
    public net.rim.protocol.http.content.transcoder.configuration.DeviceProfilePatternType createDeviceProfilePatternType()
            throws JAXBException {
        return new net.rim.protocol.http.content.transcoder.configuration.impl.DeviceProfilePatternTypeImpl();
    }

}
