package net.rim.protocol.http.content.transcoder.configuration;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * net.rim.protocol.http.content.transcoder.configuration package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  private final static QName _InitParam_QNAME             = new QName("http://www.blackberry.net", "init-param");
  private final static QName _Reject_QNAME                = new QName("http://www.blackberry.net", "reject");
  private final static QName _Input_QNAME                 = new QName("http://www.blackberry.net", "input");
  private final static QName _TranscoderClass_QNAME       = new QName("http://www.blackberry.net", "transcoder-class");
  private final static QName _TranscoderName_QNAME        = new QName("http://www.blackberry.net", "transcoder-name");
  private final static QName _Output_QNAME                = new QName("http://www.blackberry.net", "output");
  private final static QName _Accept_QNAME                = new QName("http://www.blackberry.net", "accept");
  private final static QName _NextTranscoderClass_QNAME   = new QName("http://www.blackberry.net", "next-transcoder-class");

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package:
   * net.rim.protocol.http.content.transcoder.configuration
   * 
   */
  public ObjectFactory() {}

  /**
   * Create an instance of {@link Transcoders }
   * 
   */
  public Transcoders createTranscoders() {
    // A JAXBContext built on this package finds its classes through this @XmlRegistry, so every
    // generated class needs a create method here.
    return new Transcoders();
  }

  /**
   * Create an instance of {@link MappingPriority }
   * 
   */
  public MappingPriority createMappingPriority() {
    return new MappingPriority();
  }

  /**
   * Create an instance of {@link Transcoder }
   * 
   */
  public Transcoder createTranscoder() {
    return new Transcoder();
  }

  /**
   * Create an instance of {@link DeviceProfilePattern }
   * 
   */
  public DeviceProfilePattern createDeviceProfilePattern() {
    return new DeviceProfilePattern();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "init-param")
  public JAXBElement<String> createInitParam(String value) {
    // A null scope makes JAXBElement use GlobalScope, so the element is global rather than local
    // to one type. The same pattern holds for every createXxx method below.
    return new JAXBElement<String>(_InitParam_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "reject")
  public JAXBElement<String> createReject(String value) {
    return new JAXBElement<String>(_Reject_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "input")
  public JAXBElement<String> createInput(String value) {
    // The input and output declarations are the global elements that MappingPriority refers to in
    // its schema sequence.
    return new JAXBElement<String>(_Input_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "transcoder-class")
  public JAXBElement<String> createTranscoderClass(String value) {
    return new JAXBElement<String>(_TranscoderClass_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "transcoder-name")
  public JAXBElement<String> createTranscoderName(String value) {
    return new JAXBElement<String>(_TranscoderName_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "output")
  public JAXBElement<String> createOutput(String value) {
    return new JAXBElement<String>(_Output_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "accept")
  public JAXBElement<String> createAccept(String value) {
    return new JAXBElement<String>(_Accept_QNAME, String.class, null, value);
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link String }
   * {@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://www.blackberry.net", name = "next-transcoder-class")
  public JAXBElement<String> createNextTranscoderClass(String value) {
    // next-transcoder-class is optional in the Transcoder sequence, so this element may never
    // appear in a document.
    return new JAXBElement<String>(_NextTranscoderClass_QNAME, String.class, null, value);
  }

}
