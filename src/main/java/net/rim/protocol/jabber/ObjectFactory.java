/*
 * Binds a large set of XMPP element and schema-type interfaces to their implementation classes for
 * the JAXB runtime in net.rim.utility.jaxbruntime, and hands out fresh implementation objects on
 * request. Class initialization runs first. The two static maps are created, grammarInfo is built
 * from them and from this class, and only then does the static block at the bottom fill
 * defaultImplementations (interface to implementation class name) and rootTagMap (qualified tag
 * name to interface). Every ObjectFactory instance passes that one shared grammarInfo to
 * DefaultJAXBContextImpl, and the three context methods forward to it unchanged. Each create
 * method constructs its implementation directly, without reading either map, so a new type needs
 * its method, its defaultImplementations entry and, for a tagged element, its rootTagMap entry
 * kept in step by hand.
 */
package net.rim.protocol.jabber;

import java.math.BigInteger;
import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

import net.rim.protocol.jabber.impl.AuthTypeImpl;
import net.rim.protocol.jabber.impl.AuthdigestImpl;
import net.rim.protocol.jabber.impl.AuthpasswordImpl;
import net.rim.protocol.jabber.impl.AuthqueryImpl;
import net.rim.protocol.jabber.impl.AuthqueryTypeImpl;
import net.rim.protocol.jabber.impl.AuthresourceImpl;
import net.rim.protocol.jabber.impl.AuthusernameImpl;
import net.rim.protocol.jabber.impl.BindImpl;
import net.rim.protocol.jabber.impl.BindTypeImpl;
import net.rim.protocol.jabber.impl.CapscImpl;
import net.rim.protocol.jabber.impl.CapscTypeImpl;
import net.rim.protocol.jabber.impl.ChatstatesactiveImpl;
import net.rim.protocol.jabber.impl.ChatstatescomposingImpl;
import net.rim.protocol.jabber.impl.ChatstatesgoneImpl;
import net.rim.protocol.jabber.impl.ChatstatesinactiveImpl;
import net.rim.protocol.jabber.impl.ChatstatespausedImpl;
import net.rim.protocol.jabber.impl.ClientbodyImpl;
import net.rim.protocol.jabber.impl.ClientbodyTypeImpl;
import net.rim.protocol.jabber.impl.ClienterrorImpl;
import net.rim.protocol.jabber.impl.ClienterrorTypeImpl;
import net.rim.protocol.jabber.impl.ClientiqImpl;
import net.rim.protocol.jabber.impl.ClientiqTypeImpl;
import net.rim.protocol.jabber.impl.ClientmessageImpl;
import net.rim.protocol.jabber.impl.ClientmessageTypeImpl;
import net.rim.protocol.jabber.impl.ClientpresenceImpl;
import net.rim.protocol.jabber.impl.ClientpresenceTypeImpl;
import net.rim.protocol.jabber.impl.ClientpriorityImpl;
import net.rim.protocol.jabber.impl.ClientshowImpl;
import net.rim.protocol.jabber.impl.ClientstatusImpl;
import net.rim.protocol.jabber.impl.ClientstatusTypeImpl;
import net.rim.protocol.jabber.impl.ClientsubjectImpl;
import net.rim.protocol.jabber.impl.ClientsubjectTypeImpl;
import net.rim.protocol.jabber.impl.ClientthreadImpl;
import net.rim.protocol.jabber.impl.DatafieldImpl;
import net.rim.protocol.jabber.impl.DatafieldTypeImpl;
import net.rim.protocol.jabber.impl.DataitemImpl;
import net.rim.protocol.jabber.impl.DataitemTypeImpl;
import net.rim.protocol.jabber.impl.DataoptionImpl;
import net.rim.protocol.jabber.impl.DataoptionTypeImpl;
import net.rim.protocol.jabber.impl.DatareportedImpl;
import net.rim.protocol.jabber.impl.DatareportedTypeImpl;
import net.rim.protocol.jabber.impl.DatavalueImpl;
import net.rim.protocol.jabber.impl.DataxImpl;
import net.rim.protocol.jabber.impl.DataxTypeImpl;
import net.rim.protocol.jabber.impl.DiscoinfofeatureImpl;
import net.rim.protocol.jabber.impl.DiscoinfofeatureTypeImpl;
import net.rim.protocol.jabber.impl.DiscoinfoidentityImpl;
import net.rim.protocol.jabber.impl.DiscoinfoidentityTypeImpl;
import net.rim.protocol.jabber.impl.DiscoinfoqueryImpl;
import net.rim.protocol.jabber.impl.DiscoinfoqueryTypeImpl;
import net.rim.protocol.jabber.impl.DiscoitemsitemImpl;
import net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl;
import net.rim.protocol.jabber.impl.DiscoitemsqueryImpl;
import net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl;
import net.rim.protocol.jabber.impl.EventxImpl;
import net.rim.protocol.jabber.impl.EventxTypeImpl;
import net.rim.protocol.jabber.impl.FeaturesTypeImpl;
import net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl;
import net.rim.protocol.jabber.impl.GoogleNoSaveitemTypeImpl;
import net.rim.protocol.jabber.impl.GoogleNoSavequeryImpl;
import net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl;
import net.rim.protocol.jabber.impl.GoogleNoSavexImpl;
import net.rim.protocol.jabber.impl.GoogleNoSavexTypeImpl;
import net.rim.protocol.jabber.impl.GoogleRosterboostMcImpl;
import net.rim.protocol.jabber.impl.GoogleRosterboostMcTypeImpl;
import net.rim.protocol.jabber.impl.GoogleRosterinvitesRemainingImpl;
import net.rim.protocol.jabber.impl.GoogleSubscribeinvitationImpl;
import net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl;
import net.rim.protocol.jabber.impl.JAXBVersion;
import net.rim.protocol.jabber.impl.MechanismsTypeImpl;
import net.rim.protocol.jabber.impl.MucAdminactorImpl;
import net.rim.protocol.jabber.impl.MucAdminactorTypeImpl;
import net.rim.protocol.jabber.impl.MucAdminitemImpl;
import net.rim.protocol.jabber.impl.MucAdminitemTypeImpl;
import net.rim.protocol.jabber.impl.MucAdminqueryImpl;
import net.rim.protocol.jabber.impl.MucAdminqueryTypeImpl;
import net.rim.protocol.jabber.impl.MucAdminreasonImpl;
import net.rim.protocol.jabber.impl.MucOwnerdestroyImpl;
import net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl;
import net.rim.protocol.jabber.impl.MucOwnerqueryImpl;
import net.rim.protocol.jabber.impl.MucOwnerqueryTypeImpl;
import net.rim.protocol.jabber.impl.MucUseractorImpl;
import net.rim.protocol.jabber.impl.MucUseractorTypeImpl;
import net.rim.protocol.jabber.impl.MucUsercontinueImpl;
import net.rim.protocol.jabber.impl.MucUserdeclineImpl;
import net.rim.protocol.jabber.impl.MucUserdeclineTypeImpl;
import net.rim.protocol.jabber.impl.MucUserdestroyImpl;
import net.rim.protocol.jabber.impl.MucUserdestroyTypeImpl;
import net.rim.protocol.jabber.impl.MucUserinviteImpl;
import net.rim.protocol.jabber.impl.MucUserinviteTypeImpl;
import net.rim.protocol.jabber.impl.MucUseritemImpl;
import net.rim.protocol.jabber.impl.MucUseritemTypeImpl;
import net.rim.protocol.jabber.impl.MucUserreasonImpl;
import net.rim.protocol.jabber.impl.MucUserstatusImpl;
import net.rim.protocol.jabber.impl.MucUserstatusTypeImpl;
import net.rim.protocol.jabber.impl.MucUserxImpl;
import net.rim.protocol.jabber.impl.MucUserxTypeImpl;
import net.rim.protocol.jabber.impl.MucxImpl;
import net.rim.protocol.jabber.impl.MucxTypeImpl;
import net.rim.protocol.jabber.impl.OOBxImpl;
import net.rim.protocol.jabber.impl.OOBxTypeImpl;
import net.rim.protocol.jabber.impl.PrivacyactiveImpl;
import net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl;
import net.rim.protocol.jabber.impl.PrivacydefaultImpl;
import net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl;
import net.rim.protocol.jabber.impl.PrivacyitemImpl;
import net.rim.protocol.jabber.impl.PrivacyitemTypeImpl;
import net.rim.protocol.jabber.impl.PrivacylistImpl;
import net.rim.protocol.jabber.impl.PrivacylistTypeImpl;
import net.rim.protocol.jabber.impl.PrivacyqueryImpl;
import net.rim.protocol.jabber.impl.PrivacyqueryTypeImpl;
import net.rim.protocol.jabber.impl.RegisterqueryImpl;
import net.rim.protocol.jabber.impl.RegisterqueryTypeImpl;
import net.rim.protocol.jabber.impl.RostergroupImpl;
import net.rim.protocol.jabber.impl.RosteritemImpl;
import net.rim.protocol.jabber.impl.RosteritemTypeImpl;
import net.rim.protocol.jabber.impl.RosterqueryImpl;
import net.rim.protocol.jabber.impl.RosterqueryTypeImpl;
import net.rim.protocol.jabber.impl.SaslabortImpl;
import net.rim.protocol.jabber.impl.SaslauthImpl;
import net.rim.protocol.jabber.impl.SaslchallengeImpl;
import net.rim.protocol.jabber.impl.SaslfailureImpl;
import net.rim.protocol.jabber.impl.SaslfailureTypeImpl;
import net.rim.protocol.jabber.impl.SaslmechanismsImpl;
import net.rim.protocol.jabber.impl.SaslresponseImpl;
import net.rim.protocol.jabber.impl.SaslsuccessImpl;
import net.rim.protocol.jabber.impl.SessionImpl;
import net.rim.protocol.jabber.impl.StanzasbadRequestImpl;
import net.rim.protocol.jabber.impl.StanzasconflictImpl;
import net.rim.protocol.jabber.impl.StanzasfeatureNotImplementedImpl;
import net.rim.protocol.jabber.impl.StanzasforbiddenImpl;
import net.rim.protocol.jabber.impl.StanzasgoneImpl;
import net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl;
import net.rim.protocol.jabber.impl.StanzasitemNotFoundImpl;
import net.rim.protocol.jabber.impl.StanzasjidMalformedImpl;
import net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl;
import net.rim.protocol.jabber.impl.StanzasnotAllowedImpl;
import net.rim.protocol.jabber.impl.StanzasnotAuthorizedImpl;
import net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl;
import net.rim.protocol.jabber.impl.StanzasrecipientUnavailableImpl;
import net.rim.protocol.jabber.impl.StanzasredirectImpl;
import net.rim.protocol.jabber.impl.StanzasregistrationRequiredImpl;
import net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl;
import net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl;
import net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl;
import net.rim.protocol.jabber.impl.StanzasserviceUnavailableImpl;
import net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl;
import net.rim.protocol.jabber.impl.StanzastextImpl;
import net.rim.protocol.jabber.impl.StanzastextTypeImpl;
import net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl;
import net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl;
import net.rim.protocol.jabber.impl.StarttlsTypeImpl;
import net.rim.protocol.jabber.impl.StreamsbadFormatImpl;
import net.rim.protocol.jabber.impl.StreamsbadNamespacePrefixImpl;
import net.rim.protocol.jabber.impl.StreamsconflictImpl;
import net.rim.protocol.jabber.impl.StreamsconnectionTimeoutImpl;
import net.rim.protocol.jabber.impl.StreamserrorImpl;
import net.rim.protocol.jabber.impl.StreamserrorTypeImpl;
import net.rim.protocol.jabber.impl.StreamsfeaturesImpl;
import net.rim.protocol.jabber.impl.StreamshostGoneImpl;
import net.rim.protocol.jabber.impl.StreamshostUnknownImpl;
import net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl;
import net.rim.protocol.jabber.impl.StreamsinternalServerErrorImpl;
import net.rim.protocol.jabber.impl.StreamsinvalidFromImpl;
import net.rim.protocol.jabber.impl.StreamsinvalidIdImpl;
import net.rim.protocol.jabber.impl.StreamsinvalidNamespaceImpl;
import net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl;
import net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl;
import net.rim.protocol.jabber.impl.StreamspolicyViolationImpl;
import net.rim.protocol.jabber.impl.StreamsremoteConnectionFailedImpl;
import net.rim.protocol.jabber.impl.StreamsresourceConstraintImpl;
import net.rim.protocol.jabber.impl.StreamsrestrictedXmlImpl;
import net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl;
import net.rim.protocol.jabber.impl.StreamsstreamImpl;
import net.rim.protocol.jabber.impl.StreamsstreamTypeImpl;
import net.rim.protocol.jabber.impl.StreamssystemShutdownImpl;
import net.rim.protocol.jabber.impl.StreamstextImpl;
import net.rim.protocol.jabber.impl.StreamstextTypeImpl;
import net.rim.protocol.jabber.impl.StreamsundefinedConditionImpl;
import net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl;
import net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl;
import net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl;
import net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl;
import net.rim.protocol.jabber.impl.TlsfailureImpl;
import net.rim.protocol.jabber.impl.TlsproceedImpl;
import net.rim.protocol.jabber.impl.TlsstarttlsImpl;
import net.rim.protocol.jabber.impl.VCardFNImpl;
import net.rim.protocol.jabber.impl.VCardTypeImpl;
import net.rim.protocol.jabber.impl.VCardvCardImpl;
import net.rim.utility.jaxbruntime.DefaultJAXBContextImpl;
import net.rim.utility.jaxbruntime.GrammarInfo;
import net.rim.utility.jaxbruntime.GrammarInfoImpl;

public class ObjectFactory extends DefaultJAXBContextImpl {

	/**
	 * Keyed by interface Class, valued by the fully qualified implementation class name as a
	 * String, so filling it never loads an implementation class. HashMap rounds the initial
	 * capacity of 281 up to 512 buckets, which at load factor 0.75 gives a resize threshold of
	 * 384. The 210 entries the static block adds therefore never trigger a rehash. The map is
	 * static, so every ObjectFactory instance shares it.
	 */
	private static HashMap defaultImplementations = new HashMap(281, 0.75f);
	/**
	 * Maps a QName, made of a namespace URI and a local name, to the interface bound to that tag.
	 * It starts at HashMap's default 16 buckets and doubles to 32, 64, 128 and finally 256 as the
	 * static block adds its 130 entries. Each doubling happens once the size passes three quarters
	 * of the current capacity: 12, 24, 48, then 96.
	 */
	private static HashMap rootTagMap = new HashMap();
	/**
	 * Java runs static initializers top to bottom, so both maps are still empty when this
	 * constructor runs. The static block at the end of the class fills them only after this line
	 * completes. Reordering the static members changes what GrammarInfoImpl sees at the moment it
	 * is built.
	 */
	public static final GrammarInfo grammarInfo = new GrammarInfoImpl(rootTagMap, defaultImplementations, ObjectFactory.class);
	/**
	 * Public constant holding the JAXBVersion class object. Evaluating a class literal does not
	 * run that class's static initializer.
	 */
	public static final java.lang.Class version = (JAXBVersion.class);

	/**
	 * Every instance hands the same static grammarInfo to DefaultJAXBContextImpl, so instances
	 * differ only in whatever per-instance state the superclass keeps. Calling this constructor
	 * first forces class initialization, so both maps are already filled when super(grammarInfo)
	 * runs.
	 */
	public ObjectFactory() {
		super(grammarInfo);

	}// ctor

	/**
	 * Forwards unchanged to DefaultJAXBContextImpl. Which object comes back for clazz, and when
	 * JAXBException is thrown, are decided entirely there.
	 */
	public Object newInstance(java.lang.Class clazz)
		throws javax.xml.bind.JAXBException {
		return super.newInstance(clazz);
	}

	/**
	 * Pure pass-through. The accepted property names and the PropertyException cases belong to the
	 * superclass.
	 */
	public Object getProperty(String name) throws PropertyException {
		return super.getProperty(name);
	}

	/**
	 * Also a pass-through. This class stores no property value itself; the superclass decides
	 * where name and value go and when PropertyException is raised.
	 */
	public void setProperty(String name, Object value)
		throws PropertyException {
		super.setProperty(name, value);
	}

	/**
	 * Like every create method below, this returns a new implementation object and keeps no
	 * reference to it, so separate calls share no state through the factory. The body throws
	 * nothing itself; a JAXBException can come only from the constructor. AuthqueryType has no
	 * rootTagMap entry, unlike the Authquery element made by createAuthquery.
	 */
	public AuthqueryType createAuthqueryType()throws JAXBException {
		return new AuthqueryTypeImpl();
	}

	/**
	 * Datareported is the interface the static block binds to the reported tag in jabber:x:data.
	 * Its schema-type counterpart comes from createDatareportedType.
	 */
	public Datareported createDatareported()throws JAXBException {
		return new DatareportedImpl();
	}

	/**
	 * SaslfailureType has no tag of its own. The tagged element is Saslfailure, bound to failure
	 * in the xmpp-sasl namespace; failure in the xmpp-tls namespace goes to Tlsfailure instead.
	 */
	public SaslfailureType createSaslfailureType()throws JAXBException {
		return new SaslfailureTypeImpl();
	}

	/**
	 * Members nested inside RegisterqueryType each get their own factory; this one returns
	 * RegisterqueryTypeImpl.FirstImpl with no content set. None of the nested RegisterqueryType
	 * members has a rootTagMap entry.
	 */
	public RegisterqueryType.First createRegisterqueryTypeFirst()throws JAXBException {
		return new RegisterqueryTypeImpl.FirstImpl();
	}

	/**
	 * The String overloads pass _value straight to the implementation's one-argument constructor.
	 * The factory does no checking, so how null or empty text is handled is decided by that
	 * constructor.
	 */
	public RegisterqueryType.First createRegisterqueryTypeFirst(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.FirstImpl(_value);
	}

	/**
	 * Schema type behind Clientsubject, the element bound to subject in jabber:client.
	 */
	public ClientsubjectType createClientsubjectType()throws JAXBException {
		return new ClientsubjectTypeImpl();
	}

	/**
	 * Element bound to see-other-host in the xmpp-streams namespace, created with no content.
	 */
	public StreamsseeOtherHost createStreamsseeOtherHost()throws JAXBException {
		return new StreamsseeOtherHostImpl();
	}

	/**
	 * Same element with _value handed to StreamsseeOtherHostImpl at construction, instead of being
	 * set on the object afterwards.
	 */
	public StreamsseeOtherHost createStreamsseeOtherHost(String _value)throws JAXBException {
		return new StreamsseeOtherHostImpl(_value);
	}

	/**
	 * StarttlsType has no tag. The starttls tag in the xmpp-tls namespace resolves to Tlsstarttls,
	 * made by createTlsstarttls.
	 */
	public StarttlsType createStarttlsType()throws JAXBException {
		return new StarttlsTypeImpl();
	}

	/**
	 * Element bound to invitation in the google:subscribe namespace. Unlike many elements here it
	 * has only this no-argument factory.
	 */
	public GoogleSubscribeinvitation createGoogleSubscribeinvitation()throws JAXBException {
		return new GoogleSubscribeinvitationImpl();
	}

	/**
	 * Element bound to host-gone in xmpp-streams. Like most stream error conditions here, it has a
	 * no-argument form and a String form.
	 */
	public StreamshostGone createStreamshostGone()throws JAXBException {
		return new StreamshostGoneImpl();
	}

	/**
	 * String form of host-gone; _value goes to StreamshostGoneImpl unchanged.
	 */
	public StreamshostGone createStreamshostGone(String _value)throws JAXBException {
		return new StreamshostGoneImpl(_value);
	}

	/**
	 * Type counterpart of Discoinfoquery, whose tag is query in the disco#info namespace. The same
	 * local name query is bound separately in disco#items, jabber:iq:auth, jabber:iq:register,
	 * jabber:iq:roster, jabber:iq:privacy, google:nosave, muc#owner and muc#admin.
	 */
	public DiscoinfoqueryType createDiscoinfoqueryType()throws JAXBException {
		return new DiscoinfoqueryTypeImpl();
	}

	/**
	 * Element bound to remote-server-timeout in xmpp-stanzas. A no-argument form paired with a
	 * String form repeats for most stanza error conditions in this class.
	 */
	public StanzasremoteServerTimeout createStanzasremoteServerTimeout()throws JAXBException {
		return new StanzasremoteServerTimeoutImpl();
	}

	/**
	 * Passes _value to StanzasremoteServerTimeoutImpl; no trimming or validation happens here.
	 */
	public StanzasremoteServerTimeout createStanzasremoteServerTimeout(String _value)throws JAXBException {
		return new StanzasremoteServerTimeoutImpl(_value);
	}

	/**
	 * Type counterpart of Discoinfoidentity, the element bound to identity in disco#info.
	 */
	public DiscoinfoidentityType createDiscoinfoidentityType()throws JAXBException {
		return new DiscoinfoidentityTypeImpl();
	}

	/**
	 * Element bound to item in jabber:x:data. The local name item is also bound in disco#items,
	 * jabber:iq:privacy, google:nosave, muc#admin, muc#user and jabber:iq:roster, each time to a
	 * different interface.
	 */
	public Dataitem createDataitem()throws JAXBException {
		return new DataitemImpl();
	}

	/**
	 * Element bound to list in jabber:iq:privacy. Its type counterpart is built by
	 * createPrivacylistType.
	 */
	public Privacylist createPrivacylist()throws JAXBException {
		return new PrivacylistImpl();
	}

	/**
	 * Element bound to username in jabber:iq:auth.
	 */
	public Authusername createAuthusername()throws JAXBException {
		return new AuthusernameImpl();
	}

	/**
	 * Hands _value to AuthusernameImpl's one-argument constructor and returns the result.
	 */
	public Authusername createAuthusername(String _value)throws JAXBException {
		return new AuthusernameImpl(_value);
	}

	/**
	 * Element bound to remote-connection-failed in xmpp-streams.
	 */
	public StreamsremoteConnectionFailed createStreamsremoteConnectionFailed()throws JAXBException {
		return new StreamsremoteConnectionFailedImpl();
	}

	/**
	 * String form of remote-connection-failed, forwarding _value unchanged.
	 */
	public StreamsremoteConnectionFailed createStreamsremoteConnectionFailed(String _value)throws JAXBException {
		return new StreamsremoteConnectionFailedImpl(_value);
	}

	/**
	 * Nested Username member of RegisterqueryType. This is separate from the Authusername element
	 * used by jabber:iq:auth.
	 */
	public RegisterqueryType.Username createRegisterqueryTypeUsername()throws JAXBException {
		return new RegisterqueryTypeImpl.UsernameImpl();
	}

	/**
	 * Builds RegisterqueryTypeImpl.UsernameImpl from _value.
	 */
	public RegisterqueryType.Username createRegisterqueryTypeUsername(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.UsernameImpl(_value);
	}

	/**
	 * Element bound to actor in muc#admin. The muc#user namespace binds actor to MucUseractor
	 * instead.
	 */
	public MucAdminactor createMucAdminactor()throws JAXBException {
		return new MucAdminactorImpl();
	}

	/**
	 * Element bound to text in xmpp-stanzas. It has only a no-argument factory, while its
	 * xmpp-streams twin Streamstext also lacks a String form.
	 */
	public Stanzastext createStanzastext()throws JAXBException {
		return new StanzastextImpl();
	}

	public StreamsnotAuthorized createStreamsnotAuthorized()throws JAXBException {
		return new StreamsnotAuthorizedImpl();
	}

	/**
	 * String form of the stream-level not-authorized element.
	 */
	public StreamsnotAuthorized createStreamsnotAuthorized(String _value)throws JAXBException {
		return new StreamsnotAuthorizedImpl(_value);
	}

	/**
	 * Type counterpart of MucUseractor, which is bound to actor in muc#user.
	 */
	public MucUseractorType createMucUseractorType()throws JAXBException {
		return new MucUseractorTypeImpl();
	}

	/**
	 * Type counterpart of MucOwnerquery, whose tag is query in muc#owner.
	 */
	public MucOwnerqueryType createMucOwnerqueryType()throws JAXBException {
		return new MucOwnerqueryTypeImpl();
	}

	/**
	 * Element bound to gone in xmpp-stanzas. It is not the same as Chatstatesgone, which is bound
	 * to gone in the chatstates namespace.
	 */
	public Stanzasgone createStanzasgone()throws JAXBException {
		return new StanzasgoneImpl();
	}

	/**
	 * Stanza gone element with _value passed to StanzasgoneImpl at construction.
	 */
	public Stanzasgone createStanzasgone(String _value)throws JAXBException {
		return new StanzasgoneImpl(_value);
	}

	/**
	 * Element bound to system-shutdown in xmpp-streams.
	 */
	public StreamssystemShutdown createStreamssystemShutdown()throws JAXBException {
		return new StreamssystemShutdownImpl();
	}

	/**
	 * String form of system-shutdown.
	 */
	public StreamssystemShutdown createStreamssystemShutdown(String _value)throws JAXBException {
		return new StreamssystemShutdownImpl(_value);
	}

	/**
	 * Element bound to FN in the vcard-temp namespace.
	 */
	public VCardFN createVCardFN()throws JAXBException {
		return new VCardFNImpl();
	}

	/**
	 * FN element with _value given to VCardFNImpl's constructor.
	 */
	public VCardFN createVCardFN(String _value)throws JAXBException {
		return new VCardFNImpl(_value);
	}

	/**
	 * Type counterpart of Stanzastext. It has no rootTagMap key of its own.
	 */
	public StanzastextType createStanzastextType()throws JAXBException {
		return new StanzastextTypeImpl();
	}

	/**
	 * Element bound to not-allowed in xmpp-stanzas.
	 */
	public StanzasnotAllowed createStanzasnotAllowed()throws JAXBException {
		return new StanzasnotAllowedImpl();
	}

	/**
	 * String form of not-allowed.
	 */
	public StanzasnotAllowed createStanzasnotAllowed(String _value)throws JAXBException {
		return new StanzasnotAllowedImpl(_value);
	}

	/**
	 * Element bound to resource-constraint in xmpp-streams. The xmpp-stanzas namespace binds the
	 * same local name to StanzasresourceConstraint.
	 */
	public StreamsresourceConstraint createStreamsresourceConstraint()throws JAXBException {
		return new StreamsresourceConstraintImpl();
	}

	/**
	 * String form of the stream-level resource-constraint element.
	 */
	public StreamsresourceConstraint createStreamsresourceConstraint(String _value)throws JAXBException {
		return new StreamsresourceConstraintImpl(_value);
	}

	/**
	 * Element bound to improper-addressing in xmpp-streams.
	 */
	public StreamsimproperAddressing createStreamsimproperAddressing()throws JAXBException {
		return new StreamsimproperAddressingImpl();
	}

	/**
	 * String form of improper-addressing.
	 */
	public StreamsimproperAddressing createStreamsimproperAddressing(String _value)throws JAXBException {
		return new StreamsimproperAddressingImpl(_value);
	}

	/**
	 * Element bound to subscription-required in xmpp-stanzas.
	 */
	public StanzassubscriptionRequired createStanzassubscriptionRequired()throws JAXBException {
		return new StanzassubscriptionRequiredImpl();
	}

	/**
	 * String form of subscription-required.
	 */
	public StanzassubscriptionRequired createStanzassubscriptionRequired(String _value)throws JAXBException {
		return new StanzassubscriptionRequiredImpl(_value);
	}

	/**
	 * Nested Zip member of RegisterqueryType, returned as RegisterqueryTypeImpl.ZipImpl.
	 */
	public RegisterqueryType.Zip createRegisterqueryTypeZip()throws JAXBException {
		return new RegisterqueryTypeImpl.ZipImpl();
	}

	/**
	 * Zip member with its text supplied up front.
	 */
	public RegisterqueryType.Zip createRegisterqueryTypeZip(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.ZipImpl(_value);
	}

	/**
	 * Element bound to invite in muc#user. Its type is MucUserinviteType, which has its own nested
	 * Password member.
	 */
	public MucUserinvite createMucUserinvite()throws JAXBException {
		return new MucUserinviteImpl();
	}

	/**
	 * Nested Name member of RegisterqueryType.
	 */
	public RegisterqueryType.Name createRegisterqueryTypeName()throws JAXBException {
		return new RegisterqueryTypeImpl.NameImpl();
	}

	/**
	 * Name member built from _value.
	 */
	public RegisterqueryType.Name createRegisterqueryTypeName(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.NameImpl(_value);
	}

	/**
	 * Type counterpart of Discoitemsquery, the element bound to query in disco#items.
	 */
	public DiscoitemsqueryType createDiscoitemsqueryType()throws JAXBException {
		return new DiscoitemsqueryTypeImpl();
	}

	/**
	 * Element bound to x in muc#user. The plain muc namespace binds x to Mucx instead.
	 */
	public MucUserx createMucUserx()throws JAXBException {
		return new MucUserxImpl();
	}

	/**
	 * Nested Registered member of RegisterqueryType.
	 */
	public RegisterqueryType.Registered createRegisterqueryTypeRegistered()throws JAXBException {
		return new RegisterqueryTypeImpl.RegisteredImpl();
	}

	/**
	 * Registered member with _value passed to RegisteredImpl.
	 */
	public RegisterqueryType.Registered createRegisterqueryTypeRegistered(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.RegisteredImpl(_value);
	}

	/**
	 * Element bound to status in muc#user, with no String overload. The jabber:client status tag
	 * maps to Clientstatus instead.
	 */
	public MucUserstatus createMucUserstatus()throws JAXBException {
		return new MucUserstatusImpl();
	}

	/**
	 * Type counterpart of GoogleNoSaveitem, the element bound to item in google:nosave.
	 */
	public GoogleNoSaveitemType createGoogleNoSaveitemType()throws JAXBException {
		return new GoogleNoSaveitemTypeImpl();
	}

	/**
	 * Element bound to c in the caps namespace. Its type counterpart comes from createCapscType.
	 */
	public Capsc createCapsc()throws JAXBException {
		return new CapscImpl();
	}

	/**
	 * AuthType appears only in defaultImplementations. It has no tag and no element interface
	 * built by this class.
	 */
	public AuthType createAuthType()throws JAXBException {
		return new AuthTypeImpl();
	}

	/**
	 * Element bound to service-unavailable in xmpp-stanzas.
	 */
	public StanzasserviceUnavailable createStanzasserviceUnavailable()throws JAXBException {
		return new StanzasserviceUnavailableImpl();
	}

	/**
	 * String form of service-unavailable.
	 */
	public StanzasserviceUnavailable createStanzasserviceUnavailable(String _value)throws JAXBException {
		return new StanzasserviceUnavailableImpl(_value);
	}

	/**
	 * Element bound to query in jabber:iq:register. Its type, RegisterqueryType, owns the many
	 * nested members made by the createRegisterqueryType methods.
	 */
	public Registerquery createRegisterquery()throws JAXBException {
		return new RegisterqueryImpl();
	}

	/**
	 * Element bound to option in jabber:x:data.
	 */
	public Dataoption createDataoption()throws JAXBException {
		return new DataoptionImpl();
	}

	/**
	 * Element bound to gone in the chatstates namespace. Like every chat state element here, it
	 * has a no-argument form and a String form.
	 */
	public Chatstatesgone createChatstatesgone()throws JAXBException {
		return new ChatstatesgoneImpl();
	}

	/**
	 * Chat state gone element with _value passed to ChatstatesgoneImpl.
	 */
	public Chatstatesgone createChatstatesgone(String _value)throws JAXBException {
		return new ChatstatesgoneImpl(_value);
	}

	/**
	 * Element bound to host-unknown in xmpp-streams.
	 */
	public StreamshostUnknown createStreamshostUnknown()throws JAXBException {
		return new StreamshostUnknownImpl();
	}

	/**
	 * String form of host-unknown.
	 */
	public StreamshostUnknown createStreamshostUnknown(String _value)throws JAXBException {
		return new StreamshostUnknownImpl(_value);
	}

	/**
	 * Element bound to error in the etherx streams namespace. This is the stream-level error,
	 * separate from the jabber:client error element Clienterror.
	 */
	public Streamserror createStreamserror()throws JAXBException {
		return new StreamserrorImpl();
	}

	/**
	 * Type counterpart of MucAdminitem, the element bound to item in muc#admin.
	 */
	public MucAdminitemType createMucAdminitemType()throws JAXBException {
		return new MucAdminitemTypeImpl();
	}

	/**
	 * Nested Instructions member of RegisterqueryType.
	 */
	public RegisterqueryType.Instructions createRegisterqueryTypeInstructions()throws JAXBException {
		return new RegisterqueryTypeImpl.InstructionsImpl();
	}

	/**
	 * Instructions member with its text handed to InstructionsImpl.
	 */
	public RegisterqueryType.Instructions createRegisterqueryTypeInstructions(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.InstructionsImpl(_value);
	}

	/**
	 * Element bound to invalid-id in xmpp-streams.
	 */
	public StreamsinvalidId createStreamsinvalidId()throws JAXBException {
		return new StreamsinvalidIdImpl();
	}

	/**
	 * String form of invalid-id.
	 */
	public StreamsinvalidId createStreamsinvalidId(String _value)throws JAXBException {
		return new StreamsinvalidIdImpl(_value);
	}

	/**
	 * Element bound to proceed in xmpp-tls.
	 */
	public Tlsproceed createTlsproceed()throws JAXBException {
		return new TlsproceedImpl();
	}

	/**
	 * Builds TlsproceedImpl from _value. This is one of the few TLS and SASL elements that offer a
	 * String form.
	 */
	public Tlsproceed createTlsproceed(String _value)throws JAXBException {
		return new TlsproceedImpl(_value);
	}

	/**
	 * Element bound to show in jabber:client.
	 */
	public Clientshow createClientshow()throws JAXBException {
		return new ClientshowImpl();
	}

	/**
	 * Show element with _value passed through unchanged; this factory does not limit which values
	 * are allowed.
	 */
	public Clientshow createClientshow(String _value)throws JAXBException {
		return new ClientshowImpl(_value);
	}

	/**
	 * Element bound to query in google:nosave.
	 */
	public GoogleNoSavequery createGoogleNoSavequery()throws JAXBException {
		return new GoogleNoSavequeryImpl();
	}

	/**
	 * Element bound to success in xmpp-sasl.
	 */
	public Saslsuccess createSaslsuccess()throws JAXBException {
		return new SaslsuccessImpl();
	}

	/**
	 * SASL success element created with _value as its constructor argument.
	 */
	public Saslsuccess createSaslsuccess(String _value)throws JAXBException {
		return new SaslsuccessImpl(_value);
	}

	/**
	 * Element bound to policy-violation in xmpp-streams.
	 */
	public StreamspolicyViolation createStreamspolicyViolation()throws JAXBException {
		return new StreamspolicyViolationImpl();
	}

	/**
	 * String form of policy-violation.
	 */
	public StreamspolicyViolation createStreamspolicyViolation(String _value)throws JAXBException {
		return new StreamspolicyViolationImpl(_value);
	}

	/**
	 * Element bound to subject in jabber:client. It has no String overload, so its content is set
	 * after creation.
	 */
	public Clientsubject createClientsubject()throws JAXBException {
		return new ClientsubjectImpl();
	}

	/**
	 * Element bound to internal-server-error in xmpp-stanzas. A stream-level element with the same
	 * local name is StreamsinternalServerError.
	 */
	public StanzasinternalServerError createStanzasinternalServerError()throws JAXBException {
		return new StanzasinternalServerErrorImpl();
	}

	/**
	 * String form of the stanza-level internal-server-error.
	 */
	public StanzasinternalServerError createStanzasinternalServerError(String _value)throws JAXBException {
		return new StanzasinternalServerErrorImpl(_value);
	}

	/**
	 * Element bound to not-authorized in xmpp-stanzas.
	 */
	public StanzasnotAuthorized createStanzasnotAuthorized()throws JAXBException {
		return new StanzasnotAuthorizedImpl();
	}

	/**
	 * String form of the stanza-level not-authorized.
	 */
	public StanzasnotAuthorized createStanzasnotAuthorized(String _value)throws JAXBException {
		return new StanzasnotAuthorizedImpl(_value);
	}

	/**
	 * Element bound to resource in jabber:iq:auth.
	 */
	public Authresource createAuthresource()throws JAXBException {
		return new AuthresourceImpl();
	}

	/**
	 * Resource element built from _value.
	 */
	public Authresource createAuthresource(String _value)throws JAXBException {
		return new AuthresourceImpl(_value);
	}

	/**
	 * Type counterpart of Clientmessage, bound to message in jabber:client.
	 */
	public ClientmessageType createClientmessageType()throws JAXBException {
		return new ClientmessageTypeImpl();
	}

	/**
	 * Type counterpart of MucAdminactor.
	 */
	public MucAdminactorType createMucAdminactorType()throws JAXBException {
		return new MucAdminactorTypeImpl();
	}

	/**
	 * Element bound to internal-server-error in xmpp-streams.
	 */
	public StreamsinternalServerError createStreamsinternalServerError()throws JAXBException {
		return new StreamsinternalServerErrorImpl();
	}

	/**
	 * String form of the stream-level internal-server-error.
	 */
	public StreamsinternalServerError createStreamsinternalServerError(String _value)throws JAXBException {
		return new StreamsinternalServerErrorImpl(_value);
	}

	/**
	 * Nested Last member of RegisterqueryType.
	 */
	public RegisterqueryType.Last createRegisterqueryTypeLast()throws JAXBException {
		return new RegisterqueryTypeImpl.LastImpl();
	}

	/**
	 * Last member with _value given to LastImpl.
	 */
	public RegisterqueryType.Last createRegisterqueryTypeLast(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.LastImpl(_value);
	}

	/**
	 * Element bound to auth in xmpp-sasl. It has only a no-argument factory, unlike Saslresponse
	 * and Saslchallenge.
	 */
	public Saslauth createSaslauth()throws JAXBException {
		return new SaslauthImpl();
	}

	/**
	 * Element bound to failure in xmpp-tls.
	 */
	public Tlsfailure createTlsfailure()throws JAXBException {
		return new TlsfailureImpl();
	}

	/**
	 * TLS failure element created from _value.
	 */
	public Tlsfailure createTlsfailure(String _value)throws JAXBException {
		return new TlsfailureImpl(_value);
	}

	/**
	 * Type counterpart of Discoitemsitem, bound to item in disco#items.
	 */
	public DiscoitemsitemType createDiscoitemsitemType()throws JAXBException {
		return new DiscoitemsitemTypeImpl();
	}

	/**
	 * Type counterpart of Privacyquery, bound to query in jabber:iq:privacy.
	 */
	public PrivacyqueryType createPrivacyqueryType()throws JAXBException {
		return new PrivacyqueryTypeImpl();
	}

	/**
	 * Nested Key member of RegisterqueryType.
	 */
	public RegisterqueryType.Key createRegisterqueryTypeKey()throws JAXBException {
		return new RegisterqueryTypeImpl.KeyImpl();
	}

	/**
	 * Key member with _value passed to KeyImpl unchanged.
	 */
	public RegisterqueryType.Key createRegisterqueryTypeKey(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.KeyImpl(_value);
	}

	/**
	 * Element bound to query in jabber:iq:roster. Its items come from createRosteritem and its
	 * groups from createRostergroup.
	 */
	public Rosterquery createRosterquery()throws JAXBException {
		return new RosterqueryImpl();
	}

	/**
	 * Type counterpart of Dataitem.
	 */
	public DataitemType createDataitemType()throws JAXBException {
		return new DataitemTypeImpl();
	}

	/**
	 * Element bound to vCard in vcard-temp. The only other vcard-temp tag bound here is FN.
	 */
	public VCardvCard createVCardvCard()throws JAXBException {
		return new VCardvCardImpl();
	}

	/**
	 * Nested State member of RegisterqueryType.
	 */
	public RegisterqueryType.State createRegisterqueryTypeState()throws JAXBException {
		return new RegisterqueryTypeImpl.StateImpl();
	}

	/**
	 * State member built from _value.
	 */
	public RegisterqueryType.State createRegisterqueryTypeState(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.StateImpl(_value);
	}

	/**
	 * Type counterpart of Clientpresence, bound to presence in jabber:client.
	 */
	public ClientpresenceType createClientpresenceType()throws JAXBException {
		return new ClientpresenceTypeImpl();
	}

	/**
	 * Element bound to default in jabber:iq:privacy.
	 */
	public Privacydefault createPrivacydefault()throws JAXBException {
		return new PrivacydefaultImpl();
	}

	/**
	 * Type counterpart of Privacylist.
	 */
	public PrivacylistType createPrivacylistType()throws JAXBException {
		return new PrivacylistTypeImpl();
	}

	/**
	 * Element bound to x in jabber:x:oob.
	 */
	public OOBx createOOBx()throws JAXBException {
		return new OOBxImpl();
	}

	/**
	 * Element bound to response in xmpp-sasl.
	 */
	public Saslresponse createSaslresponse()throws JAXBException {
		return new SaslresponseImpl();
	}

	/**
	 * SASL response with _value passed to the constructor as given; this factory applies no
	 * encoding.
	 */
	public Saslresponse createSaslresponse(String _value)throws JAXBException {
		return new SaslresponseImpl(_value);
	}

	/**
	 * Type counterpart of Privacydefault.
	 */
	public PrivacydefaultType createPrivacydefaultType()throws JAXBException {
		return new PrivacydefaultTypeImpl();
	}

	/**
	 * Element bound to undefined-condition in xmpp-streams.
	 */
	public StreamsundefinedCondition createStreamsundefinedCondition()throws JAXBException {
		return new StreamsundefinedConditionImpl();
	}

	/**
	 * String form of the stream-level undefined-condition.
	 */
	public StreamsundefinedCondition createStreamsundefinedCondition(String _value)throws JAXBException {
		return new StreamsundefinedConditionImpl(_value);
	}

	/**
	 * Element bound to paused in the chatstates namespace.
	 */
	public Chatstatespaused createChatstatespaused()throws JAXBException {
		return new ChatstatespausedImpl();
	}

	/**
	 * Paused chat state built from _value.
	 */
	public Chatstatespaused createChatstatespaused(String _value)throws JAXBException {
		return new ChatstatespausedImpl(_value);
	}

	/**
	 * Type counterpart of MucOwnerdestroy, bound to destroy in muc#owner.
	 */
	public MucOwnerdestroyType createMucOwnerdestroyType()throws JAXBException {
		return new MucOwnerdestroyTypeImpl();
	}

	/**
	 * Element bound to mechanisms in xmpp-sasl. MechanismsType, made separately, has no tag.
	 */
	public Saslmechanisms createSaslmechanisms()throws JAXBException {
		return new SaslmechanismsImpl();
	}

	/**
	 * Element bound to iq in jabber:client.
	 */
	public Clientiq createClientiq()throws JAXBException {
		return new ClientiqImpl();
	}

	/**
	 * Element bound to composing in the chatstates namespace.
	 */
	public Chatstatescomposing createChatstatescomposing()throws JAXBException {
		return new ChatstatescomposingImpl();
	}

	/**
	 * Composing chat state with _value passed through.
	 */
	public Chatstatescomposing createChatstatescomposing(String _value)throws JAXBException {
		return new ChatstatescomposingImpl(_value);
	}

	/**
	 * Element bound to error in jabber:client. The etherx streams error tag maps to Streamserror
	 * instead.
	 */
	public Clienterror createClienterror()throws JAXBException {
		return new ClienterrorImpl();
	}

	/**
	 * Nested Date member of RegisterqueryType.
	 */
	public RegisterqueryType.Date createRegisterqueryTypeDate()throws JAXBException {
		return new RegisterqueryTypeImpl.DateImpl();
	}

	/**
	 * Date member with _value passed as a String; nothing here parses it as a date.
	 */
	public RegisterqueryType.Date createRegisterqueryTypeDate(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.DateImpl(_value);
	}

	/**
	 * Element bound to active in the chatstates namespace. The jabber:iq:privacy namespace binds
	 * active to Privacyactive instead.
	 */
	public Chatstatesactive createChatstatesactive()throws JAXBException {
		return new ChatstatesactiveImpl();
	}

	/**
	 * Active chat state built from _value.
	 */
	public Chatstatesactive createChatstatesactive(String _value)throws JAXBException {
		return new ChatstatesactiveImpl(_value);
	}

	/**
	 * Element bound to body in jabber:client, created with no content and no String overload.
	 */
	public Clientbody createClientbody()throws JAXBException {
		return new ClientbodyImpl();
	}

	/**
	 * Nested City member of RegisterqueryType.
	 */
	public RegisterqueryType.City createRegisterqueryTypeCity()throws JAXBException {
		return new RegisterqueryTypeImpl.CityImpl();
	}

	/**
	 * City member with _value given to CityImpl.
	 */
	public RegisterqueryType.City createRegisterqueryTypeCity(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.CityImpl(_value);
	}

	/**
	 * Element bound to query in muc#admin.
	 */
	public MucAdminquery createMucAdminquery()throws JAXBException {
		return new MucAdminqueryImpl();
	}

	/**
	 * Element bound to feature in disco#info.
	 */
	public Discoinfofeature createDiscoinfofeature()throws JAXBException {
		return new DiscoinfofeatureImpl();
	}

	/**
	 * Password member nested in MucUserxType, one of three distinct nested Password interfaces
	 * alongside those in MucUserinviteType and RegisterqueryType.
	 */
	public MucUserxType.Password createMucUserxTypePassword()throws JAXBException {
		return new MucUserxTypeImpl.PasswordImpl();
	}

	/**
	 * MucUserxType password built from _value.
	 */
	public MucUserxType.Password createMucUserxTypePassword(String _value)throws JAXBException {
		return new MucUserxTypeImpl.PasswordImpl(_value);
	}

	/**
	 * Type counterpart of Eventx, bound to x in jabber:x:event.
	 */
	public EventxType createEventxType()throws JAXBException {
		return new EventxTypeImpl();
	}

	/**
	 * Type counterpart of MucUserinvite. Its nested Password member is made by
	 * createMucUserinviteTypePassword.
	 */
	public MucUserinviteType createMucUserinviteType()throws JAXBException {
		return new MucUserinviteTypeImpl();
	}

	/**
	 * Element bound to boost-mc in google:roster.
	 */
	public GoogleRosterboostMc createGoogleRosterboostMc()throws JAXBException {
		return new GoogleRosterboostMcImpl();
	}

	/**
	 * Type counterpart of Capsc.
	 */
	public CapscType createCapscType()throws JAXBException {
		return new CapscTypeImpl();
	}

	/**
	 * Element bound to bind in xmpp-bind.
	 */
	public Bind createBind()throws JAXBException {
		return new BindImpl();
	}

	/**
	 * Element bound to x in google:nosave.
	 */
	public GoogleNoSavex createGoogleNoSavex()throws JAXBException {
		return new GoogleNoSavexImpl();
	}

	/**
	 * Element bound to bad-request in xmpp-stanzas.
	 */
	public StanzasbadRequest createStanzasbadRequest()throws JAXBException {
		return new StanzasbadRequestImpl();
	}

	/**
	 * String form of bad-request.
	 */
	public StanzasbadRequest createStanzasbadRequest(String _value)throws JAXBException {
		return new StanzasbadRequestImpl(_value);
	}

	/**
	 * Element bound to remote-server-not-found in xmpp-stanzas.
	 */
	public StanzasremoteServerNotFound createStanzasremoteServerNotFound()throws JAXBException {
		return new StanzasremoteServerNotFoundImpl();
	}

	/**
	 * String form of remote-server-not-found.
	 */
	public StanzasremoteServerNotFound createStanzasremoteServerNotFound(String _value)throws JAXBException {
		return new StanzasremoteServerNotFoundImpl(_value);
	}

	/**
	 * Nested Remove member of RegisterqueryType.
	 */
	public RegisterqueryType.Remove createRegisterqueryTypeRemove()throws JAXBException {
		return new RegisterqueryTypeImpl.RemoveImpl();
	}

	/**
	 * Remove member built from _value.
	 */
	public RegisterqueryType.Remove createRegisterqueryTypeRemove(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.RemoveImpl(_value);
	}

	/**
	 * Type counterpart of GoogleSubscribeinvitation.
	 */
	public GoogleSubscribeinvitationType createGoogleSubscribeinvitationType()throws JAXBException {
		return new GoogleSubscribeinvitationTypeImpl();
	}

	/**
	 * Element bound to item in jabber:iq:privacy.
	 */
	public Privacyitem createPrivacyitem()throws JAXBException {
		return new PrivacyitemImpl();
	}

	/**
	 * Element bound to undefined-condition in xmpp-stanzas. The stream-level element is
	 * StreamsundefinedCondition.
	 */
	public StanzasundefinedCondition createStanzasundefinedCondition()throws JAXBException {
		return new StanzasundefinedConditionImpl();
	}

	/**
	 * String form of the stanza-level undefined-condition.
	 */
	public StanzasundefinedCondition createStanzasundefinedCondition(String _value)throws JAXBException {
		return new StanzasundefinedConditionImpl(_value);
	}

	/**
	 * Element bound to decline in muc#user.
	 */
	public MucUserdecline createMucUserdecline()throws JAXBException {
		return new MucUserdeclineImpl();
	}

	/**
	 * Element bound to feature-not-implemented in xmpp-stanzas.
	 */
	public StanzasfeatureNotImplemented createStanzasfeatureNotImplemented()throws JAXBException {
		return new StanzasfeatureNotImplementedImpl();
	}

	/**
	 * String form of feature-not-implemented.
	 */
	public StanzasfeatureNotImplemented createStanzasfeatureNotImplemented(String _value)throws JAXBException {
		return new StanzasfeatureNotImplementedImpl(_value);
	}

	/**
	 * Element bound to invalid-namespace in xmpp-streams.
	 */
	public StreamsinvalidNamespace createStreamsinvalidNamespace()throws JAXBException {
		return new StreamsinvalidNamespaceImpl();
	}

	/**
	 * String form of invalid-namespace.
	 */
	public StreamsinvalidNamespace createStreamsinvalidNamespace(String _value)throws JAXBException {
		return new StreamsinvalidNamespaceImpl(_value);
	}

	/**
	 * Type counterpart of Streamsstream. It is registered in defaultImplementations only, with no
	 * tag.
	 */
	public StreamsstreamType createStreamsstreamType()throws JAXBException {
		return new StreamsstreamTypeImpl();
	}

	/**
	 * Element bound to x in the plain muc namespace.
	 */
	public Mucx createMucx()throws JAXBException {
		return new MucxImpl();
	}

	/**
	 * Type counterpart of Dataoption.
	 */
	public DataoptionType createDataoptionType()throws JAXBException {
		return new DataoptionTypeImpl();
	}

	/**
	 * Element bound to stream in the etherx streams namespace, with no String overload.
	 */
	public Streamsstream createStreamsstream() throws JAXBException {
	    return new StreamsstreamImpl();
	}

	/**
	 * Password member nested in MucUserinviteType. It is a different interface from the one in
	 * MucUserxType.
	 */
	public MucUserinviteType.Password createMucUserinviteTypePassword()throws JAXBException {
		return new MucUserinviteTypeImpl.PasswordImpl();
	}

	/**
	 * Invite password built from _value.
	 */
	public MucUserinviteType.Password createMucUserinviteTypePassword(String _value)throws JAXBException {
		return new MucUserinviteTypeImpl.PasswordImpl(_value);
	}

	/**
	 * Type counterpart of MucUserx. Its nested Password member is made by
	 * createMucUserxTypePassword.
	 */
	public MucUserxType createMucUserxType()throws JAXBException {
		return new MucUserxTypeImpl();
	}

	/**
	 * Element bound to redirect in xmpp-stanzas.
	 */
	public Stanzasredirect createStanzasredirect()throws JAXBException {
		return new StanzasredirectImpl();
	}

	/**
	 * String form of redirect.
	 */
	public Stanzasredirect createStanzasredirect(String _value)throws JAXBException {
		return new StanzasredirectImpl(_value);
	}

	/**
	 * Nested Url member of RegisterqueryType.
	 */
	public RegisterqueryType.Url createRegisterqueryTypeUrl()throws JAXBException {
		return new RegisterqueryTypeImpl.UrlImpl();
	}

	/**
	 * Url member with _value passed unchanged; nothing here checks its syntax.
	 */
	public RegisterqueryType.Url createRegisterqueryTypeUrl(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.UrlImpl(_value);
	}

	/**
	 * Element bound to bad-namespace-prefix in xmpp-streams.
	 */
	public StreamsbadNamespacePrefix createStreamsbadNamespacePrefix()throws JAXBException {
		return new StreamsbadNamespacePrefixImpl();
	}

	/**
	 * String form of bad-namespace-prefix.
	 */
	public StreamsbadNamespacePrefix createStreamsbadNamespacePrefix(String _value)throws JAXBException {
		return new StreamsbadNamespacePrefixImpl(_value);
	}

	/**
	 * Type counterpart of Bind.
	 */
	public BindType createBindType()throws JAXBException {
		return new BindTypeImpl();
	}

	/**
	 * Element bound to text in xmpp-streams. Like Stanzastext, it has only a no-argument factory.
	 */
	public Streamstext createStreamstext() throws JAXBException {
	    return new StreamstextImpl();
	}

	/**
	 * Type counterpart of MucAdminquery.
	 */
	public MucAdminqueryType createMucAdminqueryType()throws JAXBException {
		return new MucAdminqueryTypeImpl();
	}

	/**
	 * Element bound to status in jabber:client, with no String overload.
	 */
	public Clientstatus createClientstatus()throws JAXBException {
		return new ClientstatusImpl();
	}

	/**
	 * Password member nested in RegisterqueryType. It is separate from Authpassword, used by
	 * jabber:iq:auth.
	 */
	public RegisterqueryType.Password createRegisterqueryTypePassword()throws JAXBException {
		return new RegisterqueryTypeImpl.PasswordImpl();
	}

	/**
	 * Registration password built from _value.
	 */
	public RegisterqueryType.Password createRegisterqueryTypePassword(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.PasswordImpl(_value);
	}

	/**
	 * Element bound to invalid-xml in xmpp-streams.
	 */
	public StreamsinvalidXml createStreamsinvalidXml()throws JAXBException {
		return new StreamsinvalidXmlImpl();
	}

	/**
	 * String form of invalid-xml.
	 */
	public StreamsinvalidXml createStreamsinvalidXml(String _value)throws JAXBException {
		return new StreamsinvalidXmlImpl(_value);
	}

	/**
	 * Nested Phone member of RegisterqueryType.
	 */
	public RegisterqueryType.Phone createRegisterqueryTypePhone()throws JAXBException {
		return new RegisterqueryTypeImpl.PhoneImpl();
	}

	/**
	 * Phone member built from _value.
	 */
	public RegisterqueryType.Phone createRegisterqueryTypePhone(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.PhoneImpl(_value);
	}

	/**
	 * Type counterpart of Clientstatus.
	 */
	public ClientstatusType createClientstatusType()throws JAXBException {
		return new ClientstatusTypeImpl();
	}

	/**
	 * Element bound to item in google:nosave.
	 */
	public GoogleNoSaveitem createGoogleNoSaveitem()throws JAXBException {
		return new GoogleNoSaveitemImpl();
	}

	/**
	 * Type counterpart of Datafield, bound to field in jabber:x:data.
	 */
	public DatafieldType createDatafieldType()throws JAXBException {
		return new DatafieldTypeImpl();
	}

	/**
	 * Element bound to password in jabber:iq:auth.
	 */
	public Authpassword createAuthpassword()throws JAXBException {
		return new AuthpasswordImpl();
	}

	/**
	 * Auth password with _value passed to AuthpasswordImpl unchanged.
	 */
	public Authpassword createAuthpassword(String _value)throws JAXBException {
		return new AuthpasswordImpl(_value);
	}

	/**
	 * Element bound to connection-timeout in xmpp-streams.
	 */
	public StreamsconnectionTimeout createStreamsconnectionTimeout()throws JAXBException {
		return new StreamsconnectionTimeoutImpl();
	}

	/**
	 * String form of connection-timeout.
	 */
	public StreamsconnectionTimeout createStreamsconnectionTimeout(String _value)throws JAXBException {
		return new StreamsconnectionTimeoutImpl(_value);
	}

	/**
	 * Type counterpart of Discoinfofeature.
	 */
	public DiscoinfofeatureType createDiscoinfofeatureType()throws JAXBException {
		return new DiscoinfofeatureTypeImpl();
	}

	/**
	 * Element bound to starttls in xmpp-tls. It has no String overload, unlike Tlsproceed and
	 * Tlsfailure.
	 */
	public Tlsstarttls createTlsstarttls()throws JAXBException {
		return new TlsstarttlsImpl();
	}

	/**
	 * Element bound to message in jabber:client.
	 */
	public Clientmessage createClientmessage()throws JAXBException {
		return new ClientmessageImpl();
	}

	/**
	 * Element bound to conflict in xmpp-streams.
	 */
	public Streamsconflict createStreamsconflict()throws JAXBException {
		return new StreamsconflictImpl();
	}

	/**
	 * String form of the stream-level conflict.
	 */
	public Streamsconflict createStreamsconflict(String _value)throws JAXBException {
		return new StreamsconflictImpl(_value);
	}

	/**
	 * Element bound to bad-format in xmpp-streams.
	 */
	public StreamsbadFormat createStreamsbadFormat()throws JAXBException {
		return new StreamsbadFormatImpl();
	}

	/**
	 * String form of bad-format.
	 */
	public StreamsbadFormat createStreamsbadFormat(String _value)throws JAXBException {
		return new StreamsbadFormatImpl(_value);
	}

	/**
	 * Element bound to destroy in muc#user. The muc#owner destroy tag maps to MucOwnerdestroy
	 * instead.
	 */
	public MucUserdestroy createMucUserdestroy()throws JAXBException {
		return new MucUserdestroyImpl();
	}

	/**
	 * Element bound to invalid-from in xmpp-streams.
	 */
	public StreamsinvalidFrom createStreamsinvalidFrom()throws JAXBException {
		return new StreamsinvalidFromImpl();
	}

	/**
	 * String form of invalid-from.
	 */
	public StreamsinvalidFrom createStreamsinvalidFrom(String _value)throws JAXBException {
		return new StreamsinvalidFromImpl(_value);
	}

	/**
	 * Type counterpart of Streamserror.
	 */
	public StreamserrorType createStreamserrorType()throws JAXBException {
		return new StreamserrorTypeImpl();
	}

	/**
	 * Element bound to query in disco#info.
	 */
	public Discoinfoquery createDiscoinfoquery()throws JAXBException {
		return new DiscoinfoqueryImpl();
	}

	/**
	 * Element bound to session in xmpp-session.
	 */
	public Session createSession()throws JAXBException {
		return new SessionImpl();
	}

	/**
	 * Session element built from _value.
	 */
	public Session createSession(String _value)throws JAXBException {
		return new SessionImpl(_value);
	}

	/**
	 * Element bound to item in muc#admin.
	 */
	public MucAdminitem createMucAdminitem()throws JAXBException {
		return new MucAdminitemImpl();
	}

	/**
	 * Element bound to x in jabber:x:data.
	 */
	public Datax createDatax()throws JAXBException {
		return new DataxImpl();
	}

	/**
	 * Element bound to thread in jabber:client.
	 */
	public Clientthread createClientthread()throws JAXBException {
		return new ClientthreadImpl();
	}

	/**
	 * Thread element with _value given to ClientthreadImpl.
	 */
	public Clientthread createClientthread(String _value)throws JAXBException {
		return new ClientthreadImpl(_value);
	}

	/**
	 * Nested Misc member of RegisterqueryType.
	 */
	public RegisterqueryType.Misc createRegisterqueryTypeMisc()throws JAXBException {
		return new RegisterqueryTypeImpl.MiscImpl();
	}

	/**
	 * Misc member built from _value.
	 */
	public RegisterqueryType.Misc createRegisterqueryTypeMisc(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.MiscImpl(_value);
	}

	/**
	 * Type counterpart of Clientiq.
	 */
	public ClientiqType createClientiqType()throws JAXBException {
		return new ClientiqTypeImpl();
	}

	/**
	 * Element bound to reason in muc#user. The muc#admin reason tag maps to MucAdminreason
	 * instead.
	 */
	public MucUserreason createMucUserreason()throws JAXBException {
		return new MucUserreasonImpl();
	}

	/**
	 * MUC user reason built from _value.
	 */
	public MucUserreason createMucUserreason(String _value)throws JAXBException {
		return new MucUserreasonImpl(_value);
	}

	/**
	 * Type counterpart of Rosteritem, bound to item in jabber:iq:roster.
	 */
	public RosteritemType createRosteritemType()throws JAXBException {
		return new RosteritemTypeImpl();
	}

	/**
	 * Nested Nick member of RegisterqueryType.
	 */
	public RegisterqueryType.Nick createRegisterqueryTypeNick()throws JAXBException {
		return new RegisterqueryTypeImpl.NickImpl();
	}

	/**
	 * Nick member built from _value.
	 */
	public RegisterqueryType.Nick createRegisterqueryTypeNick(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.NickImpl(_value);
	}

	/**
	 * Nested Address member of RegisterqueryType.
	 */
	public RegisterqueryType.Address createRegisterqueryTypeAddress()throws JAXBException {
		return new RegisterqueryTypeImpl.AddressImpl();
	}

	/**
	 * Address member with _value passed unchanged.
	 */
	public RegisterqueryType.Address createRegisterqueryTypeAddress(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.AddressImpl(_value);
	}

	/**
	 * Element bound to not-acceptable in xmpp-stanzas.
	 */
	public StanzasnotAcceptable createStanzasnotAcceptable()throws JAXBException {
		return new StanzasnotAcceptableImpl();
	}

	/**
	 * String form of not-acceptable.
	 */
	public StanzasnotAcceptable createStanzasnotAcceptable(String _value)throws JAXBException {
		return new StanzasnotAcceptableImpl(_value);
	}

	/**
	 * Element bound to item in disco#items.
	 */
	public Discoitemsitem createDiscoitemsitem()throws JAXBException {
		return new DiscoitemsitemImpl();
	}

	/**
	 * Element bound to failure in xmpp-sasl. It has only a no-argument factory.
	 */
	public Saslfailure createSaslfailure()throws JAXBException {
		return new SaslfailureImpl();
	}

	/**
	 * Type counterpart of Privacyitem.
	 */
	public PrivacyitemType createPrivacyitemType()throws JAXBException {
		return new PrivacyitemTypeImpl();
	}

	/**
	 * Type counterpart of Clientbody.
	 */
	public ClientbodyType createClientbodyType()throws JAXBException {
		return new ClientbodyTypeImpl();
	}

	/**
	 * Type counterpart of Datareported.
	 */
	public DatareportedType createDatareportedType()throws JAXBException {
		return new DatareportedTypeImpl();
	}

	/**
	 * Type counterpart of GoogleNoSavequery.
	 */
	public GoogleNoSavequeryType createGoogleNoSavequeryType()throws JAXBException {
		return new GoogleNoSavequeryTypeImpl();
	}

	/**
	 * Nested Email member of RegisterqueryType.
	 */
	public RegisterqueryType.Email createRegisterqueryTypeEmail()throws JAXBException {
		return new RegisterqueryTypeImpl.EmailImpl();
	}

	/**
	 * Email member with _value passed as given; nothing here checks its format.
	 */
	public RegisterqueryType.Email createRegisterqueryTypeEmail(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.EmailImpl(_value);
	}

	/**
	 * Type counterpart of Clienterror.
	 */
	public ClienterrorType createClienterrorType()throws JAXBException {
		return new ClienterrorTypeImpl();
	}

	/**
	 * Element bound to query in disco#items.
	 */
	public Discoitemsquery createDiscoitemsquery()throws JAXBException {
		return new DiscoitemsqueryImpl();
	}

	/**
	 * Element bound to inactive in the chatstates namespace.
	 */
	public Chatstatesinactive createChatstatesinactive()throws JAXBException {
		return new ChatstatesinactiveImpl();
	}

	/**
	 * Inactive chat state built from _value.
	 */
	public Chatstatesinactive createChatstatesinactive(String _value)throws JAXBException {
		return new ChatstatesinactiveImpl(_value);
	}

	/**
	 * Type counterpart of MucUseritem, bound to item in muc#user.
	 */
	public MucUseritemType createMucUseritemType()throws JAXBException {
		return new MucUseritemTypeImpl();
	}

	/**
	 * Nested Text member of RegisterqueryType. It is unrelated to the Streamstext and Stanzastext
	 * elements.
	 */
	public RegisterqueryType.Text createRegisterqueryTypeText()throws JAXBException {
		return new RegisterqueryTypeImpl.TextImpl();
	}

	/**
	 * Text member built from _value.
	 */
	public RegisterqueryType.Text createRegisterqueryTypeText(String _value)throws JAXBException {
		return new RegisterqueryTypeImpl.TextImpl(_value);
	}

	/**
	 * Element bound to continue in muc#user.
	 */
	public MucUsercontinue createMucUsercontinue()throws JAXBException {
		return new MucUsercontinueImpl();
	}

	/**
	 * Continue element with _value passed to MucUsercontinueImpl.
	 */
	public MucUsercontinue createMucUsercontinue(String _value)throws JAXBException {
		return new MucUsercontinueImpl(_value);
	}

	/**
	 * Type counterpart of Datax.
	 */
	public DataxType createDataxType()throws JAXBException {
		return new DataxTypeImpl();
	}

	/**
	 * Type counterpart of Mucx.
	 */
	public MucxType createMucxType()throws JAXBException {
		return new MucxTypeImpl();
	}

	/**
	 * Element bound to restricted-xml in xmpp-streams.
	 */
	public StreamsrestrictedXml createStreamsrestrictedXml()throws JAXBException {
		return new StreamsrestrictedXmlImpl();
	}

	/**
	 * String form of restricted-xml.
	 */
	public StreamsrestrictedXml createStreamsrestrictedXml(String _value)throws JAXBException {
		return new StreamsrestrictedXmlImpl(_value);
	}

	/**
	 * Element bound to field in jabber:x:data.
	 */
	public Datafield createDatafield()throws JAXBException {
		return new DatafieldImpl();
	}

	/**
	 * Element bound to conflict in xmpp-stanzas.
	 */
	public Stanzasconflict createStanzasconflict()throws JAXBException {
		return new StanzasconflictImpl();
	}

	/**
	 * String form of the stanza-level conflict.
	 */
	public Stanzasconflict createStanzasconflict(String _value)throws JAXBException {
		return new StanzasconflictImpl(_value);
	}

	/**
	 * Element bound to priority in jabber:client.
	 */
	public Clientpriority createClientpriority()throws JAXBException {
		return new ClientpriorityImpl();
	}

	/**
	 * The only factory here that takes a byte. Because of the parameter type, the value is limited
	 * to -128 through 127 before ClientpriorityImpl sees it; for example, an int 200 would need an
	 * explicit cast and would arrive as -56.
	 */
	public Clientpriority createClientpriority(byte _value)throws JAXBException {
		return new ClientpriorityImpl(_value);
	}

	/**
	 * Type counterpart of MucUserstatus.
	 */
	public MucUserstatusType createMucUserstatusType()throws JAXBException {
		return new MucUserstatusTypeImpl();
	}

	/**
	 * Element bound to abort in xmpp-sasl.
	 */
	public Saslabort createSaslabort()throws JAXBException {
		return new SaslabortImpl();
	}

	/**
	 * SASL abort built from _value.
	 */
	public Saslabort createSaslabort(String _value)throws JAXBException {
		return new SaslabortImpl(_value);
	}

	/**
	 * Type counterpart of Privacyactive.
	 */
	public PrivacyactiveType createPrivacyactiveType()throws JAXBException {
		return new PrivacyactiveTypeImpl();
	}

	/**
	 * Element bound to active in jabber:iq:privacy.
	 */
	public Privacyactive createPrivacyactive()throws JAXBException {
		return new PrivacyactiveImpl();
	}

	/**
	 * Element bound to xml-not-well-formed in xmpp-streams.
	 */
	public StreamsxmlNotWellFormed createStreamsxmlNotWellFormed()throws JAXBException {
		return new StreamsxmlNotWellFormedImpl();
	}

	/**
	 * String form of xml-not-well-formed.
	 */
	public StreamsxmlNotWellFormed createStreamsxmlNotWellFormed(String _value)throws JAXBException {
		return new StreamsxmlNotWellFormedImpl(_value);
	}

	/**
	 * Element bound to forbidden in xmpp-stanzas.
	 */
	public Stanzasforbidden createStanzasforbidden()throws JAXBException {
		return new StanzasforbiddenImpl();
	}

	/**
	 * String form of forbidden.
	 */
	public Stanzasforbidden createStanzasforbidden(String _value)throws JAXBException {
		return new StanzasforbiddenImpl(_value);
	}

	/**
	 * Element bound to jid-malformed in xmpp-stanzas.
	 */
	public StanzasjidMalformed createStanzasjidMalformed()throws JAXBException {
		return new StanzasjidMalformedImpl();
	}

	/**
	 * String form of jid-malformed.
	 */
	public StanzasjidMalformed createStanzasjidMalformed(String _value)throws JAXBException {
		return new StanzasjidMalformedImpl(_value);
	}

	/**
	 * Type counterpart of MucUserdestroy.
	 */
	public MucUserdestroyType createMucUserdestroyType()throws JAXBException {
		return new MucUserdestroyTypeImpl();
	}

	/**
	 * Type counterpart of Streamstext. It has no tag of its own.
	 */
	public StreamstextType createStreamstextType()throws JAXBException {
		return new StreamstextTypeImpl();
	}

	/**
	 * Element bound to digest in jabber:iq:auth.
	 */
	public Authdigest createAuthdigest()throws JAXBException {
		return new AuthdigestImpl();
	}

	/**
	 * Digest element with _value passed as given; no hashing happens in this factory.
	 */
	public Authdigest createAuthdigest(String _value)throws JAXBException {
		return new AuthdigestImpl(_value);
	}

	/**
	 * Element bound to registration-required in xmpp-stanzas.
	 */
	public StanzasregistrationRequired createStanzasregistrationRequired()throws JAXBException {
		return new StanzasregistrationRequiredImpl();
	}

	/**
	 * String form of registration-required.
	 */
	public StanzasregistrationRequired createStanzasregistrationRequired(String _value)throws JAXBException {
		return new StanzasregistrationRequiredImpl(_value);
	}

	/**
	 * Element bound to unexpected-request in xmpp-stanzas.
	 */
	public StanzasunexpectedRequest createStanzasunexpectedRequest()throws JAXBException {
		return new StanzasunexpectedRequestImpl();
	}

	/**
	 * String form of unexpected-request.
	 */
	public StanzasunexpectedRequest createStanzasunexpectedRequest(String _value)throws JAXBException {
		return new StanzasunexpectedRequestImpl(_value);
	}

	/**
	 * Element bound to item-not-found in xmpp-stanzas.
	 */
	public StanzasitemNotFound createStanzasitemNotFound()throws JAXBException {
		return new StanzasitemNotFoundImpl();
	}

	/**
	 * String form of item-not-found.
	 */
	public StanzasitemNotFound createStanzasitemNotFound(String _value)throws JAXBException {
		return new StanzasitemNotFoundImpl(_value);
	}

	/**
	 * Element bound to item in muc#user.
	 */
	public MucUseritem createMucUseritem()throws JAXBException {
		return new MucUseritemImpl();
	}

	/**
	 * Element bound to value in jabber:x:data.
	 */
	public Datavalue createDatavalue()throws JAXBException {
		return new DatavalueImpl();
	}

	/**
	 * Data value built from _value.
	 */
	public Datavalue createDatavalue(String _value)throws JAXBException {
		return new DatavalueImpl(_value);
	}

	/**
	 * Element bound to unsupported-encoding in xmpp-streams.
	 */
	public StreamsunsupportedEncoding createStreamsunsupportedEncoding()throws JAXBException {
		return new StreamsunsupportedEncodingImpl();
	}

	/**
	 * String form of unsupported-encoding.
	 */
	public StreamsunsupportedEncoding createStreamsunsupportedEncoding(String _value)throws JAXBException {
		return new StreamsunsupportedEncodingImpl(_value);
	}

	/**
	 * Type counterpart of VCardvCard.
	 */
	public VCardType createVCardType()throws JAXBException {
		return new VCardTypeImpl();
	}

	/**
	 * Type counterpart of OOBx.
	 */
	public OOBxType createOOBxType()throws JAXBException {
		return new OOBxTypeImpl();
	}

	/**
	 * Element bound to item in jabber:iq:roster.
	 */
	public Rosteritem createRosteritem()throws JAXBException {
		return new RosteritemImpl();
	}

	/**
	 * Element bound to query in jabber:iq:auth. Its children come from createAuthusername,
	 * createAuthpassword, createAuthdigest and createAuthresource.
	 */
	public Authquery createAuthquery()throws JAXBException {
		return new AuthqueryImpl();
	}

	/**
	 * Element bound to unsupported-version in xmpp-streams.
	 */
	public StreamsunsupportedVersion createStreamsunsupportedVersion()throws JAXBException {
		return new StreamsunsupportedVersionImpl();
	}

	/**
	 * String form of unsupported-version.
	 */
	public StreamsunsupportedVersion createStreamsunsupportedVersion(String _value)throws JAXBException {
		return new StreamsunsupportedVersionImpl(_value);
	}

	/**
	 * Element bound to actor in muc#user.
	 */
	public MucUseractor createMucUseractor()throws JAXBException {
		return new MucUseractorImpl();
	}

	/**
	 * MechanismsType appears only in defaultImplementations. The tagged element is Saslmechanisms.
	 */
	public MechanismsType createMechanismsType()throws JAXBException {
		return new MechanismsTypeImpl();
	}

	/**
	 * Element bound to query in muc#owner.
	 */
	public MucOwnerquery createMucOwnerquery()throws JAXBException {
		return new MucOwnerqueryImpl();
	}

	/**
	 * Element bound to identity in disco#info.
	 */
	public Discoinfoidentity createDiscoinfoidentity()throws JAXBException {
		return new DiscoinfoidentityImpl();
	}

	/**
	 * Element bound to resource-constraint in xmpp-stanzas.
	 */
	public StanzasresourceConstraint createStanzasresourceConstraint()throws JAXBException {
		return new StanzasresourceConstraintImpl();
	}

	/**
	 * String form of the stanza-level resource-constraint.
	 */
	public StanzasresourceConstraint createStanzasresourceConstraint(String _value)throws JAXBException {
		return new StanzasresourceConstraintImpl(_value);
	}

	/**
	 * Type counterpart of Rosterquery.
	 */
	public RosterqueryType createRosterqueryType()throws JAXBException {
		return new RosterqueryTypeImpl();
	}

	/**
	 * Element bound to recipient-unavailable in xmpp-stanzas.
	 */
	public StanzasrecipientUnavailable createStanzasrecipientUnavailable()throws JAXBException {
		return new StanzasrecipientUnavailableImpl();
	}

	/**
	 * String form of recipient-unavailable.
	 */
	public StanzasrecipientUnavailable createStanzasrecipientUnavailable(String _value)throws JAXBException {
		return new StanzasrecipientUnavailableImpl(_value);
	}

	/**
	 * Element bound to reason in muc#admin.
	 */
	public MucAdminreason createMucAdminreason()throws JAXBException {
		return new MucAdminreasonImpl();
	}

	/**
	 * MUC admin reason built from _value.
	 */
	public MucAdminreason createMucAdminreason(String _value)throws JAXBException {
		return new MucAdminreasonImpl(_value);
	}

	/**
	 * Element bound to presence in jabber:client.
	 */
	public Clientpresence createClientpresence()throws JAXBException {
		return new ClientpresenceImpl();
	}

	/**
	 * Element bound to destroy in muc#owner.
	 */
	public MucOwnerdestroy createMucOwnerdestroy()throws JAXBException {
		return new MucOwnerdestroyImpl();
	}

	/**
	 * Type behind Registerquery. Its nested members have the separate createRegisterqueryType
	 * factories above, and its own defaultImplementations key is separate from theirs.
	 */
	public RegisterqueryType createRegisterqueryType()throws JAXBException {
		return new RegisterqueryTypeImpl();
	}

	/**
	 * Element bound to invites-remaining in google:roster.
	 */
	public GoogleRosterinvitesRemaining createGoogleRosterinvitesRemaining()throws JAXBException {
		return new GoogleRosterinvitesRemainingImpl();
	}

	/**
	 * The only factory here that takes a BigInteger, so any integer size passes through to
	 * GoogleRosterinvitesRemainingImpl with no range limit applied by this method.
	 */
	public GoogleRosterinvitesRemaining createGoogleRosterinvitesRemaining(BigInteger _value)throws JAXBException {
		return new GoogleRosterinvitesRemainingImpl(_value);
	}

	/**
	 * Element bound to query in jabber:iq:privacy.
	 */
	public Privacyquery createPrivacyquery()throws JAXBException {
		return new PrivacyqueryImpl();
	}

	/**
	 * Type counterpart of GoogleRosterboostMc.
	 */
	public GoogleRosterboostMcType createGoogleRosterboostMcType()throws JAXBException {
		return new GoogleRosterboostMcTypeImpl();
	}

	/**
	 * Type counterpart of GoogleNoSavex.
	 */
	public GoogleNoSavexType createGoogleNoSavexType()throws JAXBException {
		return new GoogleNoSavexTypeImpl();
	}

	/**
	 * Element bound to challenge in xmpp-sasl.
	 */
	public Saslchallenge createSaslchallenge()throws JAXBException {
		return new SaslchallengeImpl();
	}

	/**
	 * SASL challenge with _value passed as given.
	 */
	public Saslchallenge createSaslchallenge(String _value)throws JAXBException {
		return new SaslchallengeImpl(_value);
	}

	/**
	 * Element bound to x in jabber:x:event.
	 */
	public Eventx createEventx()throws JAXBException {
		return new EventxImpl();
	}

	/**
	 * Element bound to unsupported-stanza-type in xmpp-streams. Despite its name ending in Type,
	 * it is a tagged element interface, not a schema type.
	 */
	public StreamsunsupportedStanzaType createStreamsunsupportedStanzaType()throws JAXBException {
		return new StreamsunsupportedStanzaTypeImpl();
	}

	/**
	 * String form of unsupported-stanza-type.
	 */
	public StreamsunsupportedStanzaType createStreamsunsupportedStanzaType(String _value)throws JAXBException {
		return new StreamsunsupportedStanzaTypeImpl(_value);
	}

	/**
	 * Element bound to group in jabber:iq:roster.
	 */
	public Rostergroup createRostergroup()throws JAXBException {
		return new RostergroupImpl();
	}

	/**
	 * Roster group built from _value.
	 */
	public Rostergroup createRostergroup(String _value)throws JAXBException {
		return new RostergroupImpl(_value);
	}

	/**
	 * Type counterpart of MucUserdecline.
	 */
	public MucUserdeclineType createMucUserdeclineType()throws JAXBException {
		return new MucUserdeclineTypeImpl();
	}

	/**
	 * Element bound to payment-required in xmpp-stanzas.
	 */
	public StanzaspaymentRequired createStanzaspaymentRequired()throws JAXBException {
		return new StanzaspaymentRequiredImpl();
	}

	/**
	 * String form of payment-required.
	 */
	public StanzaspaymentRequired createStanzaspaymentRequired(String _value)throws JAXBException {
		return new StanzaspaymentRequiredImpl(_value);
	}

	/**
	 * Element bound to features in the etherx streams namespace. Its type, FeaturesType, is made
	 * separately.
	 */
	public Streamsfeatures createStreamsfeatures()throws JAXBException {
		return new StreamsfeaturesImpl();
	}

	/**
	 * FeaturesType has no tag. Streams features are looked up through Streamsfeatures instead.
	 */
	public FeaturesType createFeaturesType()throws JAXBException {
		return new FeaturesTypeImpl();
	}

	static {
		//populate the default implementation map
		defaultImplementations.put(net.rim.protocol.jabber.AuthqueryType.class,"net.rim.protocol.jabber.impl.AuthqueryTypeImpl");
		// The entries track the create methods above, in the same order and naming the same
		// implementation classes those methods construct. HashMap keeps no order, so the order of
		// the puts matters only if a key were put twice, in which case the later value would
		// replace the earlier one.
		defaultImplementations.put(net.rim.protocol.jabber.Datareported.class,"net.rim.protocol.jabber.impl.DatareportedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.SaslfailureType.class,"net.rim.protocol.jabber.impl.SaslfailureTypeImpl");
		// Nested interfaces are keyed by their own Class object. RegisterqueryType.First.class is
		// therefore a separate key from RegisterqueryType.class, which is added near the end.
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.First.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.FirstImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientsubjectType.class,"net.rim.protocol.jabber.impl.ClientsubjectTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsseeOtherHost.class,"net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StarttlsType.class,"net.rim.protocol.jabber.impl.StarttlsTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleSubscribeinvitation.class,"net.rim.protocol.jabber.impl.GoogleSubscribeinvitationImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamshostGone.class,"net.rim.protocol.jabber.impl.StreamshostGoneImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DiscoinfoqueryType.class,"net.rim.protocol.jabber.impl.DiscoinfoqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasremoteServerTimeout.class,"net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DiscoinfoidentityType.class,"net.rim.protocol.jabber.impl.DiscoinfoidentityTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Dataitem.class,"net.rim.protocol.jabber.impl.DataitemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Privacylist.class,"net.rim.protocol.jabber.impl.PrivacylistImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Authusername.class,"net.rim.protocol.jabber.impl.AuthusernameImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsremoteConnectionFailed.class,"net.rim.protocol.jabber.impl.StreamsremoteConnectionFailedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Username.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.UsernameImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminactor.class,"net.rim.protocol.jabber.impl.MucAdminactorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Stanzastext.class,"net.rim.protocol.jabber.impl.StanzastextImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsnotAuthorized.class,"net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUseractorType.class,"net.rim.protocol.jabber.impl.MucUseractorTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucOwnerqueryType.class,"net.rim.protocol.jabber.impl.MucOwnerqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Stanzasgone.class,"net.rim.protocol.jabber.impl.StanzasgoneImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamssystemShutdown.class,"net.rim.protocol.jabber.impl.StreamssystemShutdownImpl");
		defaultImplementations.put(net.rim.protocol.jabber.VCardFN.class,"net.rim.protocol.jabber.impl.VCardFNImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzastextType.class,"net.rim.protocol.jabber.impl.StanzastextTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasnotAllowed.class,"net.rim.protocol.jabber.impl.StanzasnotAllowedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsresourceConstraint.class,"net.rim.protocol.jabber.impl.StreamsresourceConstraintImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsimproperAddressing.class,"net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzassubscriptionRequired.class,"net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Zip.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.ZipImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserinvite.class,"net.rim.protocol.jabber.impl.MucUserinviteImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Name.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.NameImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DiscoitemsqueryType.class,"net.rim.protocol.jabber.impl.DiscoitemsqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserx.class,"net.rim.protocol.jabber.impl.MucUserxImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Registered.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.RegisteredImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserstatus.class,"net.rim.protocol.jabber.impl.MucUserstatusImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSaveitemType.class,"net.rim.protocol.jabber.impl.GoogleNoSaveitemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Capsc.class,"net.rim.protocol.jabber.impl.CapscImpl");
		defaultImplementations.put(net.rim.protocol.jabber.AuthType.class,"net.rim.protocol.jabber.impl.AuthTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasserviceUnavailable.class,"net.rim.protocol.jabber.impl.StanzasserviceUnavailableImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Registerquery.class,"net.rim.protocol.jabber.impl.RegisterqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Dataoption.class,"net.rim.protocol.jabber.impl.DataoptionImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Chatstatesgone.class,"net.rim.protocol.jabber.impl.ChatstatesgoneImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamshostUnknown.class,"net.rim.protocol.jabber.impl.StreamshostUnknownImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Streamserror.class,"net.rim.protocol.jabber.impl.StreamserrorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminitemType.class,"net.rim.protocol.jabber.impl.MucAdminitemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Instructions.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.InstructionsImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsinvalidId.class,"net.rim.protocol.jabber.impl.StreamsinvalidIdImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Tlsproceed.class,"net.rim.protocol.jabber.impl.TlsproceedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientshow.class,"net.rim.protocol.jabber.impl.ClientshowImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSavequery.class,"net.rim.protocol.jabber.impl.GoogleNoSavequeryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslsuccess.class,"net.rim.protocol.jabber.impl.SaslsuccessImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamspolicyViolation.class,"net.rim.protocol.jabber.impl.StreamspolicyViolationImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientsubject.class,"net.rim.protocol.jabber.impl.ClientsubjectImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasinternalServerError.class,"net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasnotAuthorized.class,"net.rim.protocol.jabber.impl.StanzasnotAuthorizedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Authresource.class,"net.rim.protocol.jabber.impl.AuthresourceImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientmessageType.class,"net.rim.protocol.jabber.impl.ClientmessageTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminactorType.class,"net.rim.protocol.jabber.impl.MucAdminactorTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsinternalServerError.class,"net.rim.protocol.jabber.impl.StreamsinternalServerErrorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Last.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.LastImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslauth.class,"net.rim.protocol.jabber.impl.SaslauthImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Tlsfailure.class,"net.rim.protocol.jabber.impl.TlsfailureImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DiscoitemsitemType.class,"net.rim.protocol.jabber.impl.DiscoitemsitemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.PrivacyqueryType.class,"net.rim.protocol.jabber.impl.PrivacyqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Key.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.KeyImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Rosterquery.class,"net.rim.protocol.jabber.impl.RosterqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DataitemType.class,"net.rim.protocol.jabber.impl.DataitemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.VCardvCard.class,"net.rim.protocol.jabber.impl.VCardvCardImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.State.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.StateImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientpresenceType.class,"net.rim.protocol.jabber.impl.ClientpresenceTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Privacydefault.class,"net.rim.protocol.jabber.impl.PrivacydefaultImpl");
		defaultImplementations.put(net.rim.protocol.jabber.PrivacylistType.class,"net.rim.protocol.jabber.impl.PrivacylistTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.OOBx.class,"net.rim.protocol.jabber.impl.OOBxImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslresponse.class,"net.rim.protocol.jabber.impl.SaslresponseImpl");
		defaultImplementations.put(net.rim.protocol.jabber.PrivacydefaultType.class,"net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsundefinedCondition.class,"net.rim.protocol.jabber.impl.StreamsundefinedConditionImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Chatstatespaused.class,"net.rim.protocol.jabber.impl.ChatstatespausedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucOwnerdestroyType.class,"net.rim.protocol.jabber.impl.MucOwnerdestroyTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslmechanisms.class,"net.rim.protocol.jabber.impl.SaslmechanismsImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientiq.class,"net.rim.protocol.jabber.impl.ClientiqImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Chatstatescomposing.class,"net.rim.protocol.jabber.impl.ChatstatescomposingImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clienterror.class,"net.rim.protocol.jabber.impl.ClienterrorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Date.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.DateImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Chatstatesactive.class,"net.rim.protocol.jabber.impl.ChatstatesactiveImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientbody.class,"net.rim.protocol.jabber.impl.ClientbodyImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.City.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.CityImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminquery.class,"net.rim.protocol.jabber.impl.MucAdminqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Discoinfofeature.class,"net.rim.protocol.jabber.impl.DiscoinfofeatureImpl");
		// Three distinct nested Password interfaces get three separate keys: this one under
		// MucUserxType, one under MucUserinviteType and one under RegisterqueryType.
		defaultImplementations.put(net.rim.protocol.jabber.MucUserxType.Password.class,"net.rim.protocol.jabber.impl.MucUserxTypeImpl.PasswordImpl");
		defaultImplementations.put(net.rim.protocol.jabber.EventxType.class,"net.rim.protocol.jabber.impl.EventxTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserinviteType.class,"net.rim.protocol.jabber.impl.MucUserinviteTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleRosterboostMc.class,"net.rim.protocol.jabber.impl.GoogleRosterboostMcImpl");
		defaultImplementations.put(net.rim.protocol.jabber.CapscType.class,"net.rim.protocol.jabber.impl.CapscTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Bind.class,"net.rim.protocol.jabber.impl.BindImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSavex.class,"net.rim.protocol.jabber.impl.GoogleNoSavexImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasbadRequest.class,"net.rim.protocol.jabber.impl.StanzasbadRequestImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasremoteServerNotFound.class,"net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Remove.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.RemoveImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleSubscribeinvitationType.class,"net.rim.protocol.jabber.impl.GoogleSubscribeinvitationTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Privacyitem.class,"net.rim.protocol.jabber.impl.PrivacyitemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasundefinedCondition.class,"net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserdecline.class,"net.rim.protocol.jabber.impl.MucUserdeclineImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasfeatureNotImplemented.class,"net.rim.protocol.jabber.impl.StanzasfeatureNotImplementedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsinvalidNamespace.class,"net.rim.protocol.jabber.impl.StreamsinvalidNamespaceImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsstreamType.class,"net.rim.protocol.jabber.impl.StreamsstreamTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Mucx.class,"net.rim.protocol.jabber.impl.MucxImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DataoptionType.class,"net.rim.protocol.jabber.impl.DataoptionTypeImpl");
		// Streamsstream and StreamsstreamType are separate keys with separate implementation
		// names, matching createStreamsstream and createStreamsstreamType.
		defaultImplementations.put(net.rim.protocol.jabber.Streamsstream.class,"net.rim.protocol.jabber.impl.StreamsstreamImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserinviteType.Password.class,"net.rim.protocol.jabber.impl.MucUserinviteTypeImpl.PasswordImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserxType.class,"net.rim.protocol.jabber.impl.MucUserxTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Stanzasredirect.class,"net.rim.protocol.jabber.impl.StanzasredirectImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Url.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.UrlImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsbadNamespacePrefix.class,"net.rim.protocol.jabber.impl.StreamsbadNamespacePrefixImpl");
		defaultImplementations.put(net.rim.protocol.jabber.BindType.class,"net.rim.protocol.jabber.impl.BindTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Streamstext.class,"net.rim.protocol.jabber.impl.StreamstextImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminqueryType.class,"net.rim.protocol.jabber.impl.MucAdminqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientstatus.class,"net.rim.protocol.jabber.impl.ClientstatusImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Password.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.PasswordImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsinvalidXml.class,"net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Phone.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.PhoneImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientstatusType.class,"net.rim.protocol.jabber.impl.ClientstatusTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSaveitem.class,"net.rim.protocol.jabber.impl.GoogleNoSaveitemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DatafieldType.class,"net.rim.protocol.jabber.impl.DatafieldTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Authpassword.class,"net.rim.protocol.jabber.impl.AuthpasswordImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsconnectionTimeout.class,"net.rim.protocol.jabber.impl.StreamsconnectionTimeoutImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DiscoinfofeatureType.class,"net.rim.protocol.jabber.impl.DiscoinfofeatureTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Tlsstarttls.class,"net.rim.protocol.jabber.impl.TlsstarttlsImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientmessage.class,"net.rim.protocol.jabber.impl.ClientmessageImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Streamsconflict.class,"net.rim.protocol.jabber.impl.StreamsconflictImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsbadFormat.class,"net.rim.protocol.jabber.impl.StreamsbadFormatImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserdestroy.class,"net.rim.protocol.jabber.impl.MucUserdestroyImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsinvalidFrom.class,"net.rim.protocol.jabber.impl.StreamsinvalidFromImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamserrorType.class,"net.rim.protocol.jabber.impl.StreamserrorTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Discoinfoquery.class,"net.rim.protocol.jabber.impl.DiscoinfoqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Session.class,"net.rim.protocol.jabber.impl.SessionImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminitem.class,"net.rim.protocol.jabber.impl.MucAdminitemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Datax.class,"net.rim.protocol.jabber.impl.DataxImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientthread.class,"net.rim.protocol.jabber.impl.ClientthreadImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Misc.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.MiscImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientiqType.class,"net.rim.protocol.jabber.impl.ClientiqTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserreason.class,"net.rim.protocol.jabber.impl.MucUserreasonImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RosteritemType.class,"net.rim.protocol.jabber.impl.RosteritemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Nick.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.NickImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Address.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.AddressImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasnotAcceptable.class,"net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Discoitemsitem.class,"net.rim.protocol.jabber.impl.DiscoitemsitemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslfailure.class,"net.rim.protocol.jabber.impl.SaslfailureImpl");
		defaultImplementations.put(net.rim.protocol.jabber.PrivacyitemType.class,"net.rim.protocol.jabber.impl.PrivacyitemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClientbodyType.class,"net.rim.protocol.jabber.impl.ClientbodyTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DatareportedType.class,"net.rim.protocol.jabber.impl.DatareportedTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSavequeryType.class,"net.rim.protocol.jabber.impl.GoogleNoSavequeryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Email.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.EmailImpl");
		defaultImplementations.put(net.rim.protocol.jabber.ClienterrorType.class,"net.rim.protocol.jabber.impl.ClienterrorTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Discoitemsquery.class,"net.rim.protocol.jabber.impl.DiscoitemsqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Chatstatesinactive.class,"net.rim.protocol.jabber.impl.ChatstatesinactiveImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUseritemType.class,"net.rim.protocol.jabber.impl.MucUseritemTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.Text.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl.TextImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUsercontinue.class,"net.rim.protocol.jabber.impl.MucUsercontinueImpl");
		defaultImplementations.put(net.rim.protocol.jabber.DataxType.class,"net.rim.protocol.jabber.impl.DataxTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucxType.class,"net.rim.protocol.jabber.impl.MucxTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsrestrictedXml.class,"net.rim.protocol.jabber.impl.StreamsrestrictedXmlImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Datafield.class,"net.rim.protocol.jabber.impl.DatafieldImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Stanzasconflict.class,"net.rim.protocol.jabber.impl.StanzasconflictImpl");
		// Names the implementation whose one-argument constructor createClientpriority feeds a
		// byte rather than a String.
		defaultImplementations.put(net.rim.protocol.jabber.Clientpriority.class,"net.rim.protocol.jabber.impl.ClientpriorityImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserstatusType.class,"net.rim.protocol.jabber.impl.MucUserstatusTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslabort.class,"net.rim.protocol.jabber.impl.SaslabortImpl");
		defaultImplementations.put(net.rim.protocol.jabber.PrivacyactiveType.class,"net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Privacyactive.class,"net.rim.protocol.jabber.impl.PrivacyactiveImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsxmlNotWellFormed.class,"net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Stanzasforbidden.class,"net.rim.protocol.jabber.impl.StanzasforbiddenImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasjidMalformed.class,"net.rim.protocol.jabber.impl.StanzasjidMalformedImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserdestroyType.class,"net.rim.protocol.jabber.impl.MucUserdestroyTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamstextType.class,"net.rim.protocol.jabber.impl.StreamstextTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Authdigest.class,"net.rim.protocol.jabber.impl.AuthdigestImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasregistrationRequired.class,"net.rim.protocol.jabber.impl.StanzasregistrationRequiredImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasunexpectedRequest.class,"net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasitemNotFound.class,"net.rim.protocol.jabber.impl.StanzasitemNotFoundImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUseritem.class,"net.rim.protocol.jabber.impl.MucUseritemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Datavalue.class,"net.rim.protocol.jabber.impl.DatavalueImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsunsupportedEncoding.class,"net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl");
		defaultImplementations.put(net.rim.protocol.jabber.VCardType.class,"net.rim.protocol.jabber.impl.VCardTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.OOBxType.class,"net.rim.protocol.jabber.impl.OOBxTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Rosteritem.class,"net.rim.protocol.jabber.impl.RosteritemImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Authquery.class,"net.rim.protocol.jabber.impl.AuthqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsunsupportedVersion.class,"net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUseractor.class,"net.rim.protocol.jabber.impl.MucUseractorImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MechanismsType.class,"net.rim.protocol.jabber.impl.MechanismsTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucOwnerquery.class,"net.rim.protocol.jabber.impl.MucOwnerqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Discoinfoidentity.class,"net.rim.protocol.jabber.impl.DiscoinfoidentityImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasresourceConstraint.class,"net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RosterqueryType.class,"net.rim.protocol.jabber.impl.RosterqueryTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzasrecipientUnavailable.class,"net.rim.protocol.jabber.impl.StanzasrecipientUnavailableImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucAdminreason.class,"net.rim.protocol.jabber.impl.MucAdminreasonImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Clientpresence.class,"net.rim.protocol.jabber.impl.ClientpresenceImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucOwnerdestroy.class,"net.rim.protocol.jabber.impl.MucOwnerdestroyImpl");
		defaultImplementations.put(net.rim.protocol.jabber.RegisterqueryType.class,"net.rim.protocol.jabber.impl.RegisterqueryTypeImpl");
		// Names the implementation that createGoogleRosterinvitesRemaining builds from a
		// BigInteger.
		defaultImplementations.put(net.rim.protocol.jabber.GoogleRosterinvitesRemaining.class,"net.rim.protocol.jabber.impl.GoogleRosterinvitesRemainingImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Privacyquery.class,"net.rim.protocol.jabber.impl.PrivacyqueryImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleRosterboostMcType.class,"net.rim.protocol.jabber.impl.GoogleRosterboostMcTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.GoogleNoSavexType.class,"net.rim.protocol.jabber.impl.GoogleNoSavexTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Saslchallenge.class,"net.rim.protocol.jabber.impl.SaslchallengeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Eventx.class,"net.rim.protocol.jabber.impl.EventxImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StreamsunsupportedStanzaType.class,"net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Rostergroup.class,"net.rim.protocol.jabber.impl.RostergroupImpl");
		defaultImplementations.put(net.rim.protocol.jabber.MucUserdeclineType.class,"net.rim.protocol.jabber.impl.MucUserdeclineTypeImpl");
		defaultImplementations.put(net.rim.protocol.jabber.StanzaspaymentRequired.class,"net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl");
		defaultImplementations.put(net.rim.protocol.jabber.Streamsfeatures.class,"net.rim.protocol.jabber.impl.StreamsfeaturesImpl");
		// Final entry. The map now holds 210 pairs, below the 384-entry threshold that the initial
		// capacity of 281 produces.
		defaultImplementations.put(net.rim.protocol.jabber.FeaturesType.class,"net.rim.protocol.jabber.impl.FeaturesTypeImpl");

		//populate the root tagname map
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","policy-violation"),net.rim.protocol.jabber.StreamspolicyViolation.class);
		// The rootTagMap puts begin on the line above. Each key is a QName, whose equality
		// compares both namespace URI and local name, so one local name in two namespaces yields
		// two distinct keys. Lookup does not depend on the order of these puts.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-tls","starttls"),net.rim.protocol.jabber.Tlsstarttls.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","jid-malformed"),net.rim.protocol.jabber.StanzasjidMalformed.class);
		// The local name x is bound in six namespaces: muc here, plus google:nosave,
		// jabber:x:event, jabber:x:oob, muc#user and jabber:x:data, each to its own interface.
		rootTagMap.put(new QName("http://jabber.org/protocol/muc","x"),net.rim.protocol.jabber.Mucx.class);
		// Stream-level resource-constraint. The xmpp-stanzas key with the same local name maps to
		// StanzasresourceConstraint.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","resource-constraint"),net.rim.protocol.jabber.StreamsresourceConstraint.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#owner","destroy"),net.rim.protocol.jabber.MucOwnerdestroy.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","item-not-found"),net.rim.protocol.jabber.StanzasitemNotFound.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#owner","query"),net.rim.protocol.jabber.MucOwnerquery.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","unexpected-request"),net.rim.protocol.jabber.StanzasunexpectedRequest.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/chatstates","composing"),net.rim.protocol.jabber.Chatstatescomposing.class);
		rootTagMap.put(new QName("google:nosave","x"),net.rim.protocol.jabber.GoogleNoSavex.class);
		rootTagMap.put(new QName("jabber:client","status"),net.rim.protocol.jabber.Clientstatus.class);
		rootTagMap.put(new QName("jabber:iq:auth","query"),net.rim.protocol.jabber.Authquery.class);
		rootTagMap.put(new QName("jabber:x:data","option"),net.rim.protocol.jabber.Dataoption.class);
		rootTagMap.put(new QName("jabber:client","presence"),net.rim.protocol.jabber.Clientpresence.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","remote-server-timeout"),net.rim.protocol.jabber.StanzasremoteServerTimeout.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","bad-format"),net.rim.protocol.jabber.StreamsbadFormat.class);
		rootTagMap.put(new QName("jabber:client","show"),net.rim.protocol.jabber.Clientshow.class);
		// text in xmpp-streams maps to Streamstext; text in xmpp-stanzas, further down, maps to
		// Stanzastext.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","text"),net.rim.protocol.jabber.Streamstext.class);
		rootTagMap.put(new QName("jabber:client","message"),net.rim.protocol.jabber.Clientmessage.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","abort"),net.rim.protocol.jabber.Saslabort.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","redirect"),net.rim.protocol.jabber.Stanzasredirect.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","invite"),net.rim.protocol.jabber.MucUserinvite.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","connection-timeout"),net.rim.protocol.jabber.StreamsconnectionTimeout.class);
		// conflict is bound twice: this xmpp-stanzas key goes to Stanzasconflict, and the
		// xmpp-streams key two lines down goes to Streamsconflict.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","conflict"),net.rim.protocol.jabber.Stanzasconflict.class);
		rootTagMap.put(new QName("jabber:client","body"),net.rim.protocol.jabber.Clientbody.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","conflict"),net.rim.protocol.jabber.Streamsconflict.class);
		rootTagMap.put(new QName("jabber:iq:auth","password"),net.rim.protocol.jabber.Authpassword.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/disco#items","item"),net.rim.protocol.jabber.Discoitemsitem.class);
		rootTagMap.put(new QName("jabber:iq:privacy","list"),net.rim.protocol.jabber.Privacylist.class);
		rootTagMap.put(new QName("jabber:iq:auth","username"),net.rim.protocol.jabber.Authusername.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","not-allowed"),net.rim.protocol.jabber.StanzasnotAllowed.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","registration-required"),net.rim.protocol.jabber.StanzasregistrationRequired.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","internal-server-error"),net.rim.protocol.jabber.StanzasinternalServerError.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/caps","c"),net.rim.protocol.jabber.Capsc.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","invalid-namespace"),net.rim.protocol.jabber.StreamsinvalidNamespace.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","failure"),net.rim.protocol.jabber.Saslfailure.class);
		rootTagMap.put(new QName("jabber:x:data","field"),net.rim.protocol.jabber.Datafield.class);
		rootTagMap.put(new QName("jabber:iq:privacy","item"),net.rim.protocol.jabber.Privacyitem.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-tls","failure"),net.rim.protocol.jabber.Tlsfailure.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","subscription-required"),net.rim.protocol.jabber.StanzassubscriptionRequired.class);
		rootTagMap.put(new QName("google:nosave","item"),net.rim.protocol.jabber.GoogleNoSaveitem.class);
		// gone in the chatstates namespace maps to Chatstatesgone. gone in xmpp-stanzas maps to
		// Stanzasgone.
		rootTagMap.put(new QName("http://jabber.org/protocol/chatstates","gone"),net.rim.protocol.jabber.Chatstatesgone.class);
		rootTagMap.put(new QName("jabber:iq:register","query"),net.rim.protocol.jabber.Registerquery.class);
		rootTagMap.put(new QName("google:subscribe","invitation"),net.rim.protocol.jabber.GoogleSubscribeinvitation.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-bind","bind"),net.rim.protocol.jabber.Bind.class);
		rootTagMap.put(new QName("jabber:iq:privacy","query"),net.rim.protocol.jabber.Privacyquery.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","not-authorized"),net.rim.protocol.jabber.StreamsnotAuthorized.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","auth"),net.rim.protocol.jabber.Saslauth.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-tls","proceed"),net.rim.protocol.jabber.Tlsproceed.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","restricted-xml"),net.rim.protocol.jabber.StreamsrestrictedXml.class);
		// One of three keys in the etherx streams namespace, together with stream and error.
		rootTagMap.put(new QName("http://etherx.jabber.org/streams","features"),net.rim.protocol.jabber.Streamsfeatures.class);
		rootTagMap.put(new QName("jabber:x:data","item"),net.rim.protocol.jabber.Dataitem.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","actor"),net.rim.protocol.jabber.MucUseractor.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","recipient-unavailable"),net.rim.protocol.jabber.StanzasrecipientUnavailable.class);
		rootTagMap.put(new QName("jabber:x:event","x"),net.rim.protocol.jabber.Eventx.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","forbidden"),net.rim.protocol.jabber.Stanzasforbidden.class);
		rootTagMap.put(new QName("jabber:iq:roster","query"),net.rim.protocol.jabber.Rosterquery.class);
		rootTagMap.put(new QName("jabber:x:data","value"),net.rim.protocol.jabber.Datavalue.class);
		rootTagMap.put(new QName("google:nosave","query"),net.rim.protocol.jabber.GoogleNoSavequery.class);
		rootTagMap.put(new QName("jabber:client","iq"),net.rim.protocol.jabber.Clientiq.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","response"),net.rim.protocol.jabber.Saslresponse.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","challenge"),net.rim.protocol.jabber.Saslchallenge.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","destroy"),net.rim.protocol.jabber.MucUserdestroy.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","mechanisms"),net.rim.protocol.jabber.Saslmechanisms.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","invalid-id"),net.rim.protocol.jabber.StreamsinvalidId.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","continue"),net.rim.protocol.jabber.MucUsercontinue.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/chatstates","inactive"),net.rim.protocol.jabber.Chatstatesinactive.class);
		rootTagMap.put(new QName("jabber:iq:privacy","active"),net.rim.protocol.jabber.Privacyactive.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","improper-addressing"),net.rim.protocol.jabber.StreamsimproperAddressing.class);
		// invites-remaining maps to the element whose factory also accepts a BigInteger.
		rootTagMap.put(new QName("google:roster","invites-remaining"),net.rim.protocol.jabber.GoogleRosterinvitesRemaining.class);
		rootTagMap.put(new QName("jabber:client","subject"),net.rim.protocol.jabber.Clientsubject.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","resource-constraint"),net.rim.protocol.jabber.StanzasresourceConstraint.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","decline"),net.rim.protocol.jabber.MucUserdecline.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","status"),net.rim.protocol.jabber.MucUserstatus.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/chatstates","active"),net.rim.protocol.jabber.Chatstatesactive.class);
		rootTagMap.put(new QName("jabber:x:oob","x"),net.rim.protocol.jabber.OOBx.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-sasl","success"),net.rim.protocol.jabber.Saslsuccess.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","payment-required"),net.rim.protocol.jabber.StanzaspaymentRequired.class);
		rootTagMap.put(new QName("jabber:iq:privacy","default"),net.rim.protocol.jabber.Privacydefault.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#admin","item"),net.rim.protocol.jabber.MucAdminitem.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#admin","actor"),net.rim.protocol.jabber.MucAdminactor.class);
		rootTagMap.put(new QName("jabber:iq:auth","digest"),net.rim.protocol.jabber.Authdigest.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","not-authorized"),net.rim.protocol.jabber.StanzasnotAuthorized.class);
		rootTagMap.put(new QName("vcard-temp","vCard"),net.rim.protocol.jabber.VCardvCard.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","xml-not-well-formed"),net.rim.protocol.jabber.StreamsxmlNotWellFormed.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","undefined-condition"),net.rim.protocol.jabber.StreamsundefinedCondition.class);
		// The only key in the xmpp-session namespace.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-session","session"),net.rim.protocol.jabber.Session.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","system-shutdown"),net.rim.protocol.jabber.StreamssystemShutdown.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","gone"),net.rim.protocol.jabber.Stanzasgone.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","feature-not-implemented"),net.rim.protocol.jabber.StanzasfeatureNotImplemented.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","remote-server-not-found"),net.rim.protocol.jabber.StanzasremoteServerNotFound.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/disco#info","identity"),net.rim.protocol.jabber.Discoinfoidentity.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","item"),net.rim.protocol.jabber.MucUseritem.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#admin","query"),net.rim.protocol.jabber.MucAdminquery.class);
		rootTagMap.put(new QName("vcard-temp","FN"),net.rim.protocol.jabber.VCardFN.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/disco#info","query"),net.rim.protocol.jabber.Discoinfoquery.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","unsupported-version"),net.rim.protocol.jabber.StreamsunsupportedVersion.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","bad-request"),net.rim.protocol.jabber.StanzasbadRequest.class);
		rootTagMap.put(new QName("jabber:iq:roster","item"),net.rim.protocol.jabber.Rosteritem.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","text"),net.rim.protocol.jabber.Stanzastext.class);
		rootTagMap.put(new QName("google:roster","boost-mc"),net.rim.protocol.jabber.GoogleRosterboostMc.class);
		// error in jabber:client maps to Clienterror. The stream-level error key in the etherx
		// streams namespace maps to Streamserror.
		rootTagMap.put(new QName("jabber:client","error"),net.rim.protocol.jabber.Clienterror.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","undefined-condition"),net.rim.protocol.jabber.StanzasundefinedCondition.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#admin","reason"),net.rim.protocol.jabber.MucAdminreason.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","remote-connection-failed"),net.rim.protocol.jabber.StreamsremoteConnectionFailed.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/disco#items","query"),net.rim.protocol.jabber.Discoitemsquery.class);
		// The stream tag maps to Streamsstream. Its type, StreamsstreamType, has no key here.
		rootTagMap.put(new QName("http://etherx.jabber.org/streams","stream"),net.rim.protocol.jabber.Streamsstream.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/chatstates","paused"),net.rim.protocol.jabber.Chatstatespaused.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","host-gone"),net.rim.protocol.jabber.StreamshostGone.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","not-acceptable"),net.rim.protocol.jabber.StanzasnotAcceptable.class);
		rootTagMap.put(new QName("jabber:client","thread"),net.rim.protocol.jabber.Clientthread.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","unsupported-stanza-type"),net.rim.protocol.jabber.StreamsunsupportedStanzaType.class);
		rootTagMap.put(new QName("jabber:x:data","reported"),net.rim.protocol.jabber.Datareported.class);
		rootTagMap.put(new QName("jabber:iq:auth","resource"),net.rim.protocol.jabber.Authresource.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","internal-server-error"),net.rim.protocol.jabber.StreamsinternalServerError.class);
		rootTagMap.put(new QName("jabber:iq:roster","group"),net.rim.protocol.jabber.Rostergroup.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","unsupported-encoding"),net.rim.protocol.jabber.StreamsunsupportedEncoding.class);
		rootTagMap.put(new QName("http://etherx.jabber.org/streams","error"),net.rim.protocol.jabber.Streamserror.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","x"),net.rim.protocol.jabber.MucUserx.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/disco#info","feature"),net.rim.protocol.jabber.Discoinfofeature.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","host-unknown"),net.rim.protocol.jabber.StreamshostUnknown.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-stanzas","service-unavailable"),net.rim.protocol.jabber.StanzasserviceUnavailable.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","bad-namespace-prefix"),net.rim.protocol.jabber.StreamsbadNamespacePrefix.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","see-other-host"),net.rim.protocol.jabber.StreamsseeOtherHost.class);
		// priority maps to Clientpriority, the only element whose factory takes a byte.
		rootTagMap.put(new QName("jabber:client","priority"),net.rim.protocol.jabber.Clientpriority.class);
		rootTagMap.put(new QName("http://jabber.org/protocol/muc#user","reason"),net.rim.protocol.jabber.MucUserreason.class);
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","invalid-xml"),net.rim.protocol.jabber.StreamsinvalidXml.class);
		rootTagMap.put(new QName("jabber:x:data","x"),net.rim.protocol.jabber.Datax.class);
		// Last rootTagMap entry. It brings the map to 130 keys and, after four doublings, to 256
		// buckets with a threshold of 192.
		rootTagMap.put(new QName("urn:ietf:params:xml:ns:xmpp-streams","invalid-from"),net.rim.protocol.jabber.StreamsinvalidFrom.class);
	}// static
}// end of ObjectFactory
