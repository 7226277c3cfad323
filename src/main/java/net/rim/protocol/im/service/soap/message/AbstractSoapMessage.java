/*
 * Base for outgoing SOAP requests: setters and the token-writer callbacks fill fields, and
 * getPayload turns them into a fresh SOAP envelope on each call. The message is its own
 * SyncRequest and SessionTokenWriter, so tokens written through getTokenWriter land in the fields
 * the security header reads. addHeaders writes security, addressing and routing, application,
 * device options and billing headers in that order, then an optional subclass header. Subclasses
 * supply the body and its element name, and checked failures escape through sneakyThrow without
 * being declared.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.core.Application;
import com.live.schemas.mws._2006._10.core.DeviceOptions;
import com.live.schemas.mws._2006._10.core.OS;
import com.live.schemas.mws._2006._10.core.UserAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncCursor;
import net.rim.protocol.im.service.soap.ApplicationInfo;
import net.rim.protocol.im.service.soap.BillingInfo;
import net.rim.protocol.im.service.soap.DeviceOptions2;
import net.rim.protocol.im.service.soap.SyncOperation;
import net.rim.protocol.im.service.soap.SyncRequest;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.protocol.im.service.security.SecurityHeader;
import net.rim.protocol.im.service.security.SessionTokenWriter;
import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.xml.writer.XmlFilter;

import org.oasis_open.docs.wss._2004._01.oasis_200401_wss_wssecurity_secext_1_0.BinarySecurityToken;
import org.w3._2004._08.xop.include.Include;
import org.w3c.dom.Node;
import org.xmlsoap.schemas.ws._2005._02.sc.ws_secureconversation.SecurityContextToken;
import org.xmlsoap.schemas.ws._2005._08.billing.BillingType;

abstract class AbstractSoapMessage extends AttachmentSource
    implements SyncOperation, SessionTokenWriter, SyncRequest, SyncCursor
{
  /**
   * Shared filter applied by toXml; the static block registers the two security token element
   * names with it, and subclasses may return another filter from getFilter.
   */
  protected static final XmlFilter XML_FILTER             = new XmlFilter();
  private static final QName       XOP_INCLUDE_QNAME      = new QName("http://www.w3.org/2004/08/xop/include",
                                                              "Include", "xop");
  /**
   * Written by both setIdentity and setTarget, so whichever is called last decides the To address;
   * it must be set before getPayload reads its URI.
   */
  private ServiceDescriptor        endpoint;
  /**
   * Set through setRevision, read back by getRevision, and passed to DeviceAddress when the target
   * address is built.
   */
  private int                      priority;
  private String                   messageId;
  private String                   sessionId;
  private String                   action;
  /**
   * Transient, so default serialization skips these three values.
   */
  private transient String         messageUuid;
  private transient String         securityToken;
  private transient String         securityContextId;
  private Timestamp2               timestamp;
  private ApplicationInfo          application;

  private DeviceOptions2           deviceOptions;
  private BillingInfo              billing;

  private final MessageFactory     messageFactory;

  static
  {
    XML_FILTER.addName(SecurityHeader.SECURITY_CONTEXT_TOKEN);
    XML_FILTER.addName(SecurityHeader.BINARY_SECURITY_TOKEN);
  }

  public AbstractSoapMessage(MessageFactory messageFactory_)
  {
    messageFactory = messageFactory_;
  }

  @Override
  public SyncRequest newRequest()
  {
    return this;
  }

  @Override
  public SessionTokenWriter getTokenWriter()
  {
    return this;
  }

  @Override
  public void setAction(String action_)
  {
    action = action_;
  }

  @Override
  public void setIdentity(ServiceDescriptor identity_)
  {
    endpoint = identity_;
  }

  @Override
  public void setRevision(int revision_)
  {
    priority = revision_;
  }

  @Override
  public int getRevision()
  {
    return priority;
  }

  @Override
  public void setMessageId(String messageId_)
  {
    messageId = messageId_;
  }

  @Override
  public void setMessageUuid(String messageUuid_)
  {
    // Stores the value with a uuid: prefix, so abc becomes uuid:abc, and this prefixed form goes
    // to DeviceAddress.
    messageUuid = "uuid:".concat(messageUuid_);
  }

  @Override
  public void setTarget(ServiceDescriptor target_)
  {
    endpoint = target_;
  }

  @Override
  public void setSessionId(String sessionId_)
  {
    sessionId = sessionId_;
  }

  @Override
  public void setDeviceOptions(DeviceOptions2 deviceOptions_)
  {
    deviceOptions = deviceOptions_;
  }

  @Override
  public void setApplication(ApplicationInfo application_)
  {
    application = application_;
  }

  @Override
  public void setRouting(BillingInfo billingInfo_)
  {
    billing = billingInfo_;
  }

  @Override
  public void writeContextId(String contextId_)
  {
    // A context id takes precedence over a token in addSecurityHeader when both are written.
    securityContextId = contextId_;
  }

  @Override
  public void writeExpiry(Timestamp2 timestamp_)
  {
    // Must be written before getPayload, since addSecurityHeader always formats it into the
    // Expires element.
    timestamp = timestamp_;
  }

  @Override
  public void writeToken(String xmlToken_)
  {
    securityToken = xmlToken_;
  }

  @Override
  public String toXml()
  {
    // Goes through SoapXmlUtils.compileBinding, which builds the payload, decodes it as UTF-8,
    // filters and normalizes it, and returns a failure description instead of throwing.
    return SoapXmlUtils.compileBinding(this, getFilter());
  }

  @Override
  public byte[] getPayload()
  {
    // checked exceptions are rethrown without being declared
    try
    {
      try
      {
        // A new marshaller and message are made on every call, so repeated calls rebuild the
        // envelope from the current field values.
        final Marshaller marshaller = SoapMessageFactory.createMarshaller();
        SOAPMessage soapMessage = messageFactory.createMessage();
        addHeaders(soapMessage.getSOAPHeader(), marshaller);
        Object body_ = getBody();

        // A null body leaves the SOAP body empty, as FilterFlagsMessage and UserTileMessage do.
        if (body_ != null)
          marshalElement(getBodyName(), body_, marshaller, soapMessage.getSOAPBody());

        soapMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "utf-8");
        // saveChanges applies the UTF-8 encoding property before writeTo serializes the message.
        soapMessage.saveChanges();
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        soapMessage.writeTo(ba);
        return ba.toByteArray();
      }
      catch (SOAPException e)
      {
        // Wrapped as IOException, which the outer catch rethrows undeclared, so callers can
        // receive an IOException from this method.
        throw new IOException(e);
      }
      catch (JAXBException e)
      {
        throw new IOException(e);
      }
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Subclasses extend this by calling super first, as UserTileMessage does, so their headers
   * follow the common ones.
   */
  protected void addHeaders(SOAPHeader header, Marshaller marshaller) throws SOAPException
  {
    addSecurityHeader(header, marshaller);
    addRoutingHeader(header, marshaller);
    addApplicationHeader(application, header, marshaller);
    addDeviceOptionsHeader(deviceOptions, header, marshaller);
    addBillingHeader(billing, header, marshaller);
    String headerValue_ = getHeaderValue();

    // The extra header is only added when getHeaderValue is non-null, so a subclass that overrides
    // getHeaderValue must also override getHeaderName, whose default throws.
    if (headerValue_ != null)
    {
      SOAPHeaderElement headerElement = header.addHeaderElement(getHeaderName());
      headerElement.setValue(headerValue_);
    }
  }

  protected abstract Object getBody();

  protected abstract QName getBodyName();

  private void addSecurityHeader(SOAPHeader header, Marshaller marshaller)
  {
    try
    {
      SOAPElement security_ = header.addChildElement(SECURITY);
      SOAPElement timestamp_ = security_.addChildElement(TIMESTAMP);
      SOAPElement time2_ = timestamp_.addChildElement(EXPIRES);
      time2_.setValue(timestamp.format2());

      // Exactly one token is written: the context id wins, otherwise the raw token goes into a
      // BinarySecurityToken, and with neither a JAXBException is thrown undeclared.
      if (securityContextId != null)
      {
        SecurityContextToken token = new SecurityContextToken();
        token.setIdentifier(securityContextId);
        marshalElement(SECURITY_CONTEXT_TOKEN, token, marshaller, security_);
      }
      else if (securityToken != null)
      {
        BinarySecurityToken token = new BinarySecurityToken();
        token.setEncodingType(BASE64_BINARY.getLocalPart());
        token.setValueType(TOKEN_VALUE_TYPE.getLocalPart());
        token.setValue(securityToken);
        // Marshalled directly rather than through marshalElement, so it keeps the element name its
        // own JAXB class gives it.
        marshaller.marshal(token, security_);
      }
      else
      {
        throw new JAXBException("At least one security token must be specified");
      }
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  private void addRoutingHeader(SOAPHeader header_, Marshaller marshaller) throws SOAPException
  {
    SOAPElement messageId_ = addTextElement(header_, MESSAGE_ID, messageId);
    addAttribute(messageId_, DUR, "MessageID");
    addTextElement(header_, TO, endpoint.getUri());
    addTextElement(header_, ACTION, action);
    // The Routing element holds the session id and a Target whose Address DeviceAddress builds
    // from the prefixed uuid, the subclass identity and the priority value.
    SOAPElement routingHeader_ = header_.addChildElement(ROUTING);
    addTextElement(routingHeader_, ID, sessionId);
    SOAPElement target_ = routingHeader_.addChildElement(TARGET);
    final DeviceAddress outputEncoder_ = new DeviceAddress(messageUuid, getIdentity(), priority);
    String address_ = outputEncoder_.toAddressString();
    addTextElement(target_, ADDRESS, address_);
  }

  private void addDeviceOptionsHeader(DeviceOptions2 deviceOptions_, SOAPHeader header_, Marshaller marshaller_)
  {
    try
    {
      // Device options are required; a missing value fails with a SOAPException, rethrown
      // undeclared.
      if (deviceOptions_ != null)
      {
        DeviceOptions deviceOptions = new DeviceOptions();
        // UserAgent and OS objects are created first so the nested setters below have somewhere to
        // write.
        deviceOptions.setUserAgent(new UserAgent());
        deviceOptions.getUserAgent().setOS(new OS());
        deviceOptions.setLocale(deviceOptions_.getMode().getShortCode());
        deviceOptions.getUserAgent().setManufacturer(deviceOptions_.getManufacturer());
        deviceOptions.getUserAgent().setModel(deviceOptions_.getModel());
        deviceOptions.getUserAgent().getOS().setName(deviceOptions_.getOsName());
        deviceOptions.getUserAgent().getOS().setVersion(deviceOptions_.getOsVersion());
        marshalElement(DeviceOptions2.DEVICE_OPTIONS, deviceOptions, marshaller_, header_);
      }
      else
        throw new SOAPException("The device options header was not initialized");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  private void addApplicationHeader(ApplicationInfo applicationInfo_, SOAPHeader header_, Marshaller marshaller_)
  {
    try
    {
      // Application info is required in the same way as device options.
      if (applicationInfo_ != null)
      {
        Application application_ = new Application();
        application_.setName(applicationInfo_.getName());
        application_.setVendor(applicationInfo_.getVendor());
        application_.setVersion(applicationInfo_.getVersion());
        marshalElement(ApplicationInfo.APPLICATION_QNAME, application_, marshaller_, header_);
      }
      else
        throw new SOAPException("The application header was not initialized");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  private void addBillingHeader(BillingInfo billingInfo_, SOAPHeader header_, Marshaller marshaller_)
  {
    // Billing is the only optional header here; when present, its transaction start must be set,
    // because its format2 text is parsed by newXMLGregorianCalendar, which throws if the text is
    // not a valid date-time.
    if (billingInfo_ == null) return;
    BillingType billingType = new BillingType();
    billingType.setGatewayID(billingInfo_.getGatewayId());
    billingType.setOperatorID(billingInfo_.getOperatorId());
    billingType.setOperatorCustomerRef(billingInfo_.getOperatorCustomerRef());
    billingType.setTransactionID(billingInfo_.getTransactionId());
    final Timestamp2 transactionStart_ = billingInfo_.getTransactionStart();
    XMLGregorianCalendar timestamp_ = SoapXmlUtils.getDatatypeFactory()
        .newXMLGregorianCalendar(transactionStart_.format2());
    billingType.setTransactionStart(timestamp_);

    marshalElement(BillingInfo.BILLING_QNAME, billingType, marshaller_, header_);
  }

  private SOAPElement addTextElement(SOAPElement element_, QName name_, String value_) throws SOAPException
  {
    SOAPElement newElement_ = element_.addChildElement(name_);
    newElement_.setValue(value_);
    return newElement_;
  }

  private void addAttribute(SOAPElement element_, QName attributeName_, String attributeValue_) throws SOAPException
  {
    element_.addAttribute(attributeName_, attributeValue_);
  }

  private void marshalElement(QName name_, Object element_, Marshaller marshaller_, Node node_)
  {
    try
    {
      // Wrapping the object in a JAXBElement with the given name lets a class be marshalled under
      // a chosen element name even without a root element of its own.
      marshaller_.marshal(new JAXBElement(name_, element_.getClass(), element_), node_);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Null by default, meaning no extra header; subclasses return a value to add one.
   */
  protected String getHeaderValue()
  {
    return null;
  }

  protected QName getHeaderName()
  {
    throw new UnsupportedOperationException();
  }

  protected XmlFilter getFilter()
  {
    return AbstractSoapMessage.XML_FILTER;
  }

  /**
   * Wraps the byte array as a source and sends it down the stream path with its full length.
   */
  protected void addBinaryAttachment(byte[] data, List content_)
  {
    Source2 source_ = TransferFactory.toSourceAdapter(Buffers.wrap(data));
    addStreamAttachment(source_, data.length, content_);
  }

  protected void addStreamAttachment(Source2 source_, int length_, List content_)
  {
    writeAttachment(source_, length_, content_);
  }

  private void writeAttachment(Source2 source_, int length_, List content_)
  {

    // The content id from nextId both registers the attachment and forms the xop:Include href, so
    // an id of 3 gives cid:3 and ties the body reference to that part.
    String contentId_ = Integer.toString(nextId());
    addAttachment(contentId_, length_, source_);
    Include attachmentRef = new Include();
    attachmentRef.setHref("cid:".concat(contentId_));
    // The caller's list receives the Include element in place of the inline data.
    content_.add(new JAXBElement(AbstractSoapMessage.XOP_INCLUDE_QNAME, Include.class, attachmentRef));
  }

  // lets a checked exception pass through a method that does not declare it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast to T means no throws clause is needed; the return type only lets callers
    // write throw sneakyThrow(e).
    throw (T) thrown;
  }

}
