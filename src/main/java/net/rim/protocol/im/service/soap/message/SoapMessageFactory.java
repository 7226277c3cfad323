/*
 * Singleton that sets up the SAAJ message factories and one JAXB context at class load, then
 * serves them to the message classes in this package. The static block only logs setup failures,
 * and the getters throw IllegalStateException at first use when a factory or the context is
 * missing. Most MessageDispatcher overrides build a new request bound to the SOAP 1.2 factory.
 * parseAuthResponse reads a SOAP 1.1 message and parsePolicy builds a PolicyDocument, and both
 * wrap checked parse errors in IOException. createMarshaller and createUnmarshaller return a fresh
 * object from the shared context on every call.
 */
package net.rim.protocol.im.service.soap.message;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.sync.SyncMessageFactory;
import net.rim.protocol.im.service.security.SecurityParser;
import net.rim.protocol.im.service.security.UserAuthRequest;
import net.rim.protocol.im.service.security.UserAuthResponse;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.session.ServiceHandle;
import net.rim.protocol.im.service.contacts.ContactIdSetter;
import net.rim.protocol.im.service.contacts.ContactEditor;
import net.rim.protocol.im.service.contacts.MessengerUserContactTarget;
import net.rim.protocol.im.service.contacts.ContactsCallback;
import net.rim.protocol.im.service.contacts.ContactPassportEditor;
import net.rim.protocol.im.service.contacts.ContactIdReceiver;
import net.rim.protocol.im.service.spaces.ImageUploadRequest;
import net.rim.protocol.im.service.conversation.PresenceUpdate;
import net.rim.protocol.im.service.conversation.TransferProgress;
import net.rim.protocol.im.service.conversation.ConversationResponse;
import net.rim.protocol.im.service.conversation.InviteTarget;
import net.rim.protocol.im.service.conversation.ObjectTransferCancelReply;
import net.rim.protocol.im.service.conversation.TransferUpdate;
import net.rim.protocol.im.service.conversation.FileTransferUpdate;
import net.rim.protocol.im.service.conversation.PresenceUpdate2;
import net.rim.protocol.im.service.conversation.TransferResponse;
import net.rim.protocol.im.service.conversation.OutboundMessage;
import net.rim.protocol.im.service.conversation.MessageRequest2;
import net.rim.protocol.im.service.conversation.ReferRequestSource;
import net.rim.protocol.im.service.conversation.TransferSettings;
import net.rim.protocol.im.service.profile.ProfileOptions;
import net.rim.protocol.im.service.profile.ProfileUpdater;
import net.rim.shared.service.log.LogService;

public class SoapMessageFactory
extends MessageDispatcher
implements SecurityParser, SyncMessageFactory
{
    /**
     * Created before the static block runs. The private constructor does nothing, so building it
     * does not need the factories to be ready.
     */
    private final static SoapMessageFactory instance = new SoapMessageFactory();

    /**
     * Default character set.
     */
    final static String DEFAULT_CHARSET = "utf-8";

    // SAAJ factory
    private static MessageFactory soap12Factory = null;
    /**
     * Static initializers run in textual order, so these explicit null assignments run before the
     * static block; moved below it, they would reset the factories after setup.
     */
    private static MessageFactory soap11Factory = null;

    // JAXB serialization context
    private static JAXBContext jaxbContext = null;

    static {
        // Each step logs and swallows its own failure, so class loading still succeeds when either
        // one fails.
        initSaajFactories();
        initJaxbContext();
    }

    /**
     * Singleton instance getter for SoapMessageFactory.
     * @return the shared instance
     */
    public static SoapMessageFactory getInstance()
    {
        return instance;
    }

    /**
     * Creates marshaller.
     * @return New marshaller
     * @throws JAXBException if the marshaller cannot be created
     */
    static Marshaller createMarshaller() throws JAXBException
    {
        // A new Marshaller on each call. The JAXB context is meant to be shared across threads,
        // while marshallers and unmarshallers are not.
        return getJaxbContext().createMarshaller();
    }

    /**
     * Creates unmarshaller.
     * @return New unmarshaller
     */
    static Unmarshaller createUnmarshaller()
    {
        try {
            // An IllegalStateException from getJaxbContext passes through unchanged, while a
            // JAXBException is rethrown as is through sneakyThrow.
            return getJaxbContext().createUnmarshaller();
        }
        catch (final JAXBException e) {
            // Passed on unchecked, the signature declares no checked exception
            throw sneakyThrow(e);
        }
    }

    // MessageDispatcher methods
    @Override
    public ProfileOptions getRequestFactory()
    {
        // Each override from here on returns a new message built on the SOAP 1.2 factory, except
        // getMessageFactory. The returned type, not the method name, shows which message is
        // produced.
        return new FilterFlagsMessage(getSoap12Factory());
    }

    @Override
    public ProfileUpdater getReplyFactory()
    {
        return new ProfileUpdateRequest(getSoap12Factory());
    }

    @Override
    public TransferSettings getPresenceFactory()
    {
        return new RegisterRequestMessage(getSoap12Factory());
    }

    @Override
    public ConversationResponse getContactFactory()
    {
        return new EmptyResponse(getSoap12Factory());
    }

    @Override
    public InviteTarget getNotificationFactory()
    {
        return new InviteRequestMessage(getSoap12Factory());
    }

    @Override
    public MessageRequest2 getErrorFactory()
    {
        return new SendMessageRequest(getSoap12Factory());
    }

    @Override
    public OutboundMessage getSubscribeFactory()
    {
        return new OfflineImRequest(getSoap12Factory());
    }

    @Override
    public ReferRequestSource getUnsubscribeFactory()
    {
        return new ReferRequestMessage(getSoap12Factory());
    }

    @Override
    public PresenceUpdate getStatusFactory()
    {
        return new ByeRequestBuilder(getSoap12Factory());
    }

    @Override
    public FileTransferUpdate getAckFactory()
    {
        return new ObjectTransferInviteRequest2(getSoap12Factory());
    }

    @Override
    public TransferProgress getDataFactory()
    {
        return new CallTransferRequest(getSoap12Factory());
    }

    @Override
    public TransferUpdate getMetaFactory()
    {
        return new ObjectTransferCancelRequest3(getSoap12Factory());
    }

    @Override
    public PresenceUpdate2 getSessionFactory()
    {
        return new ObjectTransferInviteReply(getSoap12Factory());
    }

    @Override
    public TransferResponse getAuthFactory()
    {
        return new ObjectTransferResponseRequest(getSoap12Factory());
    }

    @Override
    public ObjectTransferCancelReply getTokenFactory()
    {
        return new ObjectTransferCancelRequest2(getSoap12Factory());
    }

    @Override
    public ContactsCallback getItemFactory()
    {
        return new NoMessengerDataRequest(getSoap12Factory());
    }

    @Override
    public MessengerUserContactTarget getGroupFactory()
    {
        return new MessengerUserContactRequest(getSoap12Factory());
    }

    @Override
    public ContactIdSetter getRosterFactory()
    {
        return new CallIdRequest(getSoap12Factory());
    }

    @Override
    public ContactPassportEditor getPolicyFactory()
    {
        return new RoleUpdateRequest(getSoap12Factory());
    }

    @Override
    public ContactEditor getFeatureFactory()
    {
        return new ContactUpdateRequest(getSoap12Factory());
    }

    @Override
    public ContactIdReceiver getEventFactory()
    {
        return new UserTileMessage(getSoap12Factory());
    }

    @Override
    public ServiceHandle getMessageFactory()
    {
        // Unlike the other overrides, this returns the ContactGroup from createOtherContacts and
        // does not touch the SAAJ factory.
        return ContactGroup.createOtherContacts();
    }

    @Override
    public ImageUploadRequest getHandlerFactory()
    {
        return new PhotoUploadRequest(getSoap12Factory());
    }

    // SyncMessageFactory methods
    @Override
    public UserAuthRequest newAuthRequest()
    {
        // Built without a message factory, unlike the dispatcher messages above.
        return new AuthRequest();
    }

    // SecurityParser methods
    @Override
    public UserAuthResponse parseAuthResponse(final InputStream stream)
    throws IOException
    {
        try {
            // Auth responses are parsed with the SOAP 1.1 factory, while outgoing requests use
            // 1.2. No MIME headers are supplied, only the stream.
            final SOAPMessage message
              = getSoap11Factory().createMessage(null, stream);
            return new PassportLoginResponse(message);
        }
        catch (final SOAPException e) {
            // Wrapped because the interface declares only IOException. An IllegalStateException
            // from getSoap11Factory is not wrapped.
            throw new IOException(e);
        }
    }

    @Override
    public net.rim.protocol.im.service.security.PolicyDocument parsePolicy(final InputStream stream)
    throws IOException
    {
        try {
            // This PolicyDocument is the class of this package, which the signature returns as the
            // security package's type named in full.
            return new PolicyDocument(stream);
        }
        catch (final JAXBException e) {
            throw new IOException(e);
        }
    }

    private static void initSaajFactories()
    {
        try {
            // Using implementation for sun saaj reference implementation.
            final String implName
              = "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl";

            // Sets a JVM-wide system property so the SAAJ lookup picks this meta factory; it also
            // affects any other SAAJ use in the same JVM. META_FACTORY_PROPERTY is declared
            // further down, but it is a compile-time constant and so already holds its value here.
            System.setProperty(META_FACTORY_PROPERTY, implName);

            // Initialize factories
            soap11Factory = MessageFactory.newInstance("SOAP 1.1 Protocol");
            // If the 1.1 call throws, this line is skipped and both factories stay null. If only
            // this call fails, the 1.1 factory is still set.
            soap12Factory = MessageFactory.newInstance("SOAP 1.2 Protocol");
        }
        catch (final SOAPException e) {
            // Logged only; the getters below raise IllegalStateException when a factory is later
            // requested.
            MspLogger.logError(LogService.LEVEL_ERROR, "Failed to initialize SAAJ message factory", e);
        }
    }

    private static void initJaxbContext()
    {
        // Create jaxb context
        final StringBuilder sb = new StringBuilder();
        // A colon-separated list of package names, the form JAXBContext.newInstance(String) takes.
        // Only the last entry has no trailing colon.
        sb.append("com.live.schemas.mws._2006._10.contacts").append(":");
        sb.append("com.live.schemas.mws._2006._10.core").append(":");
        sb.append("com.live.schemas.mws._2006._10.mail").append(":");
        sb.append("com.live.schemas.mws._2006._10.messaging").append(":");
        sb.append("com.live.schemas.mws._2006._10.profile").append(":");
        sb.append("com.live.schemas.mws._2006._10.spaces").append(":");
        sb.append("org.oasis_open.docs.wss._2004._01.oasis_200401_wss_wssecurity_secext_1_0").append(":");
        sb.append("org.oasis_open.docs.wss._2004._01.oasis_200401_wss_wssecurity_utility_1_0").append(":");
        sb.append("org.w3._2000._09.xmldsig_").append(":");
        sb.append("org.w3._2004._08.xop.include").append(":");
        sb.append("org.xmlsoap.schemas.ws._2004._08.addressing").append(":");
        sb.append("org.xmlsoap.schemas.ws._2005._02.sc.ws_secureconversation").append(":");
        sb.append("org.xmlsoap.schemas.ws._2005._02.trust").append(":");
        sb.append("org.xmlsoap.schemas.ws._2005._08.billing").append(":");
        sb.append("org.xmlsoap.schemas.ws._2005._08.ssync").append(":");
        sb.append("org.xmlsoap.schemas.ws._2004._09.policy");

        try {
            jaxbContext = JAXBContext.newInstance(sb.toString());
        }
        catch (final LinkageError e) {
            MspLogger.logError(LogService.LEVEL_ERROR, "Failed to initialize JAXB context", e);
        }
        catch (final JAXBException e) {
            MspLogger.logError(LogService.LEVEL_ERROR, "Failed to initialize JAXB context", e);
        }
    }

    private static JAXBContext getJaxbContext()
    {
        // Null means initJaxbContext failed at class load, so every later marshal or unmarshal
        // attempt fails here.
        if (jaxbContext == null) {
            throw new IllegalStateException("JAXB context was not initialized");
        }

        return jaxbContext;
    }

    static MessageFactory getSoap12Factory()
    {
        // Null means the SAAJ setup failed, and every message built on the 1.2 factory fails here.
        if (soap12Factory == null) {
            throw new IllegalStateException("SOAP v1.2 context was not initialized");
        }

        return soap12Factory;
    }

    static MessageFactory getSoap11Factory()
    {
        if (soap11Factory == null) {
            throw new IllegalStateException("SOAP v1.1 context was not initialized");
        }

        return soap11Factory;
    }

    /* The MetaFactory property to set to the SAAJ implementation
     * used to instantiate MessageFactories. */
    private static final String META_FACTORY_PROPERTY = "javax.xml.soap.MetaFactory";

    /**
     * Private, so the object returned by getInstance is the only instance.
     */
    private SoapMessageFactory()
    {
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown)
    throws T
    {
        // The unchecked cast to T, inferred as RuntimeException at the call site, lets a checked
        // exception leave createUnmarshaller.
        throw (T) thrown;
    }
}
