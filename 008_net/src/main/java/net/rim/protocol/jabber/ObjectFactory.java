/*
 * Supplies the JAXB binding for Jabber/XMPP streams, stanza errors, SASL, TLS, roster, privacy,
 * event and muc#user elements. A static block fills two lookup maps. One maps each content
 * interface to the name of its implementation class. The other maps each XML element QName to the
 * interface bound to it, and both are wrapped in one GrammarInfo that every instance passes to
 * DefaultJAXBContextImpl. newInstance, getProperty and setProperty only forward to that
 * superclass, while the create methods build implementation objects directly with new: a
 * no-argument form per interface and, for many, a second form that hands a String (a byte for
 * Clientpriority) to the implementation constructor. The maps and the create methods name the
 * implementation classes separately, so adding or renaming a binding means editing the class-name
 * entry, the element entry where one exists, and the factory methods together.
 */
package net.rim.protocol.jabber;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

import net.rim.protocol.jabber.impl.JAXBVersion;
import net.rim.utility.jaxbruntime.DefaultJAXBContextImpl;
import net.rim.utility.jaxbruntime.GrammarInfo;
import net.rim.utility.jaxbruntime.GrammarInfoImpl;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated.
 * 
 */
public class ObjectFactory extends DefaultJAXBContextImpl {

    /**
     * Maps each content interface Class to the binary name of its implementation, stored as a
     * String rather than a Class. Requested capacity 168 at load factor 0.75 gives a threshold of
     * 126, just above the 125 entries put below, so filling it needs no resize; java.util.HashMap
     * rounds the table up to a power of two anyway. The raw type means nothing checks that keys
     * are Class objects or values are Strings.
     */
    private static HashMap implClassNames = new HashMap(168, 0.75f);
    /**
     * Maps element QNames (namespace URI plus local name) to the interface bound to that element.
     * It is created in the static block with HashMap's default capacity, so the 91 puts there grow
     * it through several resizes while the class loads.
     */
    private static HashMap elementTypes;
    /**
     * Built once in the static block from the two maps and handed to the superclass by every
     * constructor call, so all ObjectFactory instances share this one object and the maps it was
     * given.
     */
    public static final GrammarInfo grammarInfo;
    /**
     * Publishes the JAXBVersion class from the impl package as a constant; a class literal does
     * not by itself run that class's static initializer.
     */
    public static final Class jaxbVersionClass = JAXBVersion.class;

    static {
        // Assigned here rather than at its declaration so it is non-null when the next line uses
        // it; static initializers run in text order, and implClassNames already got its map from
        // its field initializer above.
        elementTypes = new HashMap();
        // The GrammarInfoImpl receives both maps while they are still empty; the puts that follow
        // add to those same map objects, which the static fields keep referencing. Class
        // initialization finishes this whole block before the constructor below can run, so an
        // instance never sees a partly filled map.
        grammarInfo = new GrammarInfoImpl(elementTypes, implClassNames, ObjectFactory.class);
        // Values are binary class names, so a nested class is written with '$' (see the Password
        // entry). HashMap.put replaces on a repeated key, so listing one interface twice would
        // silently keep only the later name. Each NON-NLS marker flags one literal on its line as
        // not for translation.
        implClassNames.put(StreamsinvalidId.class, "net.rim.protocol.jabber.impl.StreamsinvalidIdImpl"); //$NON-NLS-1$
        implClassNames.put(Saslfailure.class, "net.rim.protocol.jabber.impl.SaslfailureImpl"); //$NON-NLS-1$
        implClassNames.put(StarttlsType.class, "net.rim.protocol.jabber.impl.StarttlsTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Privacyquery.class, "net.rim.protocol.jabber.impl.PrivacyqueryImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsresourceConstraint.class, "net.rim.protocol.jabber.impl.StreamsresourceConstraintImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsrestrictedXml.class, "net.rim.protocol.jabber.impl.StreamsrestrictedXmlImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserdeclineType.class, "net.rim.protocol.jabber.impl.MucUserdeclineTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasbadRequest.class, "net.rim.protocol.jabber.impl.StanzasbadRequestImpl"); //$NON-NLS-1$
        implClassNames.put(StanzassubscriptionRequired.class, "net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl"); //$NON-NLS-1$
        implClassNames.put(Saslauth.class, "net.rim.protocol.jabber.impl.SaslauthImpl"); //$NON-NLS-1$
        implClassNames.put(Privacyactive.class, "net.rim.protocol.jabber.impl.PrivacyactiveImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsseeOtherHost.class, "net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl"); //$NON-NLS-1$
        // Interfaces ending in Type, like this one, have entries only here and none in
        // elementTypes; the element-bound interface for subject in jabber:client is Clientsubject,
        // registered further down.
        implClassNames.put(ClientsubjectType.class, "net.rim.protocol.jabber.impl.ClientsubjectTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamserrorType.class, "net.rim.protocol.jabber.impl.StreamserrorTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasinternalServerError.class, "net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserdestroyType.class, "net.rim.protocol.jabber.impl.MucUserdestroyTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamspolicyViolation.class, "net.rim.protocol.jabber.impl.StreamspolicyViolationImpl"); //$NON-NLS-1$
        implClassNames.put(Privacyitem.class, "net.rim.protocol.jabber.impl.PrivacyitemImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserdestroy.class, "net.rim.protocol.jabber.impl.MucUserdestroyImpl"); //$NON-NLS-1$
        implClassNames.put(StreamstextType.class, "net.rim.protocol.jabber.impl.StreamstextTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasunexpectedRequest.class, "net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl"); //$NON-NLS-1$
        implClassNames.put(Eventx.class, "net.rim.protocol.jabber.impl.EventxImpl"); //$NON-NLS-1$
        implClassNames.put(Saslsuccess.class, "net.rim.protocol.jabber.impl.SaslsuccessImpl"); //$NON-NLS-1$
        // ClientiqType and Clientiq are separate keys with separate implementation classes; only
        // Clientiq is paired with an element name, iq in jabber:client.
        implClassNames.put(ClientiqType.class, "net.rim.protocol.jabber.impl.ClientiqTypeImpl"); //$NON-NLS-1$
        implClassNames.put(BindType.class, "net.rim.protocol.jabber.impl.BindTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsunsupportedVersion.class, "net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl"); //$NON-NLS-1$
        implClassNames.put(Session.class, "net.rim.protocol.jabber.impl.SessionImpl"); //$NON-NLS-1$
        implClassNames.put(StreamshostUnknown.class, "net.rim.protocol.jabber.impl.StreamshostUnknownImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserreason.class, "net.rim.protocol.jabber.impl.MucUserreasonImpl"); //$NON-NLS-1$
        implClassNames.put(Bind.class, "net.rim.protocol.jabber.impl.BindImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserinviteType.class, "net.rim.protocol.jabber.impl.MucUserinviteTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Streamsconflict.class, "net.rim.protocol.jabber.impl.StreamsconflictImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserdecline.class, "net.rim.protocol.jabber.impl.MucUserdeclineImpl"); //$NON-NLS-1$
        implClassNames.put(Stanzasforbidden.class, "net.rim.protocol.jabber.impl.StanzasforbiddenImpl"); //$NON-NLS-1$
        implClassNames.put(Clienterror.class, "net.rim.protocol.jabber.impl.ClienterrorImpl"); //$NON-NLS-1$
        implClassNames.put(AuthType.class, "net.rim.protocol.jabber.impl.AuthTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Privacylist.class, "net.rim.protocol.jabber.impl.PrivacylistImpl"); //$NON-NLS-1$
        implClassNames.put(Rostergroup.class, "net.rim.protocol.jabber.impl.RostergroupImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsstreamType.class, "net.rim.protocol.jabber.impl.StreamsstreamTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Clientshow.class, "net.rim.protocol.jabber.impl.ClientshowImpl"); //$NON-NLS-1$
        implClassNames.put(Stanzastext.class, "net.rim.protocol.jabber.impl.StanzastextImpl"); //$NON-NLS-1$
        implClassNames.put(PrivacyitemType.class, "net.rim.protocol.jabber.impl.PrivacyitemTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Stanzasconflict.class, "net.rim.protocol.jabber.impl.StanzasconflictImpl"); //$NON-NLS-1$
        implClassNames.put(Streamsstream.class, "net.rim.protocol.jabber.impl.StreamsstreamImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserx.class, "net.rim.protocol.jabber.impl.MucUserxImpl"); //$NON-NLS-1$
        implClassNames.put(EventxType.class, "net.rim.protocol.jabber.impl.EventxTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasitemNotFound.class, "net.rim.protocol.jabber.impl.StanzasitemNotFoundImpl"); //$NON-NLS-1$
        implClassNames.put(Authquery.class, "net.rim.protocol.jabber.impl.AuthqueryImpl"); //$NON-NLS-1$
        implClassNames.put(StanzastextType.class, "net.rim.protocol.jabber.impl.StanzastextTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Clientstatus.class, "net.rim.protocol.jabber.impl.ClientstatusImpl"); //$NON-NLS-1$
        implClassNames.put(Tlsproceed.class, "net.rim.protocol.jabber.impl.TlsproceedImpl"); //$NON-NLS-1$
        implClassNames.put(Rosteritem.class, "net.rim.protocol.jabber.impl.RosteritemImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasresourceConstraint.class, "net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl"); //$NON-NLS-1$
        implClassNames.put(Stanzasredirect.class, "net.rim.protocol.jabber.impl.StanzasredirectImpl"); //$NON-NLS-1$
        implClassNames.put(MucUseractor.class, "net.rim.protocol.jabber.impl.MucUseractorImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsinvalidXml.class, "net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl"); //$NON-NLS-1$
        implClassNames.put(MucUseractorType.class, "net.rim.protocol.jabber.impl.MucUseractorTypeImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserxType.class, "net.rim.protocol.jabber.impl.MucUserxTypeImpl"); //$NON-NLS-1$
        implClassNames.put(MucUseritemType.class, "net.rim.protocol.jabber.impl.MucUseritemTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasjidMalformed.class, "net.rim.protocol.jabber.impl.StanzasjidMalformedImpl"); //$NON-NLS-1$
        implClassNames.put(Clientsubject.class, "net.rim.protocol.jabber.impl.ClientsubjectImpl"); //$NON-NLS-1$
        implClassNames.put(RosterqueryType.class, "net.rim.protocol.jabber.impl.RosterqueryTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasnotAllowed.class, "net.rim.protocol.jabber.impl.StanzasnotAllowedImpl"); //$NON-NLS-1$
        implClassNames.put(ClientstatusType.class, "net.rim.protocol.jabber.impl.ClientstatusTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsinternalServerError.class, "net.rim.protocol.jabber.impl.StreamsinternalServerErrorImpl"); //$NON-NLS-1$
        implClassNames.put(PrivacyactiveType.class, "net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Streamserror.class, "net.rim.protocol.jabber.impl.StreamserrorImpl"); //$NON-NLS-1$
        implClassNames.put(Clientiq.class, "net.rim.protocol.jabber.impl.ClientiqImpl"); //$NON-NLS-1$
        implClassNames.put(Streamstext.class, "net.rim.protocol.jabber.impl.StreamstextImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserstatus.class, "net.rim.protocol.jabber.impl.MucUserstatusImpl"); //$NON-NLS-1$
        implClassNames.put(Streamsfeatures.class, "net.rim.protocol.jabber.impl.StreamsfeaturesImpl"); //$NON-NLS-1$
        implClassNames.put(MucUsercontinue.class, "net.rim.protocol.jabber.impl.MucUsercontinueImpl"); //$NON-NLS-1$
        implClassNames.put(Privacydefault.class, "net.rim.protocol.jabber.impl.PrivacydefaultImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasserviceUnavailable.class, "net.rim.protocol.jabber.impl.StanzasserviceUnavailableImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasfeatureNotImplemented.class, "net.rim.protocol.jabber.impl.StanzasfeatureNotImplementedImpl"); //$NON-NLS-1$
        implClassNames.put(Tlsfailure.class, "net.rim.protocol.jabber.impl.TlsfailureImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsunsupportedStanzaType.class, "net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl"); //$NON-NLS-1$
        implClassNames.put(FeaturesType.class, "net.rim.protocol.jabber.impl.FeaturesTypeImpl"); //$NON-NLS-1$
        implClassNames.put(ClientmessageType.class, "net.rim.protocol.jabber.impl.ClientmessageTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Saslresponse.class, "net.rim.protocol.jabber.impl.SaslresponseImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasrecipientUnavailable.class, "net.rim.protocol.jabber.impl.StanzasrecipientUnavailableImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserinvite.class, "net.rim.protocol.jabber.impl.MucUserinviteImpl"); //$NON-NLS-1$
        implClassNames.put(StanzaspaymentRequired.class, "net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl"); //$NON-NLS-1$
        // Key for a nested interface: MucUserxType.Password maps to
        // MucUserxTypeImpl$_PasswordImpl, the binary spelling that Class.forName expects. The
        // create methods for it use the source spelling MucUserxTypeImpl._PasswordImpl instead, so
        // keep both in step when renaming.
        implClassNames.put(MucUserxType.Password.class, "net.rim.protocol.jabber.impl.MucUserxTypeImpl$_PasswordImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsbadFormat.class, "net.rim.protocol.jabber.impl.StreamsbadFormatImpl"); //$NON-NLS-1$
        implClassNames.put(StreamshostGone.class, "net.rim.protocol.jabber.impl.StreamshostGoneImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsnotAuthorized.class, "net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl"); //$NON-NLS-1$
        implClassNames.put(StreamssystemShutdown.class, "net.rim.protocol.jabber.impl.StreamssystemShutdownImpl"); //$NON-NLS-1$
        implClassNames.put(MechanismsType.class, "net.rim.protocol.jabber.impl.MechanismsTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasundefinedCondition.class, "net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasnotAcceptable.class, "net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl"); //$NON-NLS-1$
        implClassNames.put(Clientthread.class, "net.rim.protocol.jabber.impl.ClientthreadImpl"); //$NON-NLS-1$
        implClassNames.put(Rosterquery.class, "net.rim.protocol.jabber.impl.RosterqueryImpl"); //$NON-NLS-1$
        implClassNames.put(Clientmessage.class, "net.rim.protocol.jabber.impl.ClientmessageImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsinvalidFrom.class, "net.rim.protocol.jabber.impl.StreamsinvalidFromImpl"); //$NON-NLS-1$
        implClassNames.put(Clientbody.class, "net.rim.protocol.jabber.impl.ClientbodyImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsconnectionTimeout.class, "net.rim.protocol.jabber.impl.StreamsconnectionTimeoutImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsunsupportedEncoding.class, "net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl"); //$NON-NLS-1$
        implClassNames.put(ClienterrorType.class, "net.rim.protocol.jabber.impl.ClienterrorTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsxmlNotWellFormed.class, "net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl"); //$NON-NLS-1$
        implClassNames.put(MucUserstatusType.class, "net.rim.protocol.jabber.impl.MucUserstatusTypeImpl"); //$NON-NLS-1$
        implClassNames.put(PrivacydefaultType.class, "net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl"); //$NON-NLS-1$
        implClassNames.put(AuthqueryType.class, "net.rim.protocol.jabber.impl.AuthqueryTypeImpl"); //$NON-NLS-1$
        implClassNames.put(RosteritemType.class, "net.rim.protocol.jabber.impl.RosteritemTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsundefinedCondition.class, "net.rim.protocol.jabber.impl.StreamsundefinedConditionImpl"); //$NON-NLS-1$
        implClassNames.put(Clientpriority.class, "net.rim.protocol.jabber.impl.ClientpriorityImpl"); //$NON-NLS-1$
        implClassNames.put(Clientpresence.class, "net.rim.protocol.jabber.impl.ClientpresenceImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsinvalidNamespace.class, "net.rim.protocol.jabber.impl.StreamsinvalidNamespaceImpl"); //$NON-NLS-1$
        implClassNames.put(ClientpresenceType.class, "net.rim.protocol.jabber.impl.ClientpresenceTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasremoteServerTimeout.class, "net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsimproperAddressing.class, "net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl"); //$NON-NLS-1$
        implClassNames.put(Saslabort.class, "net.rim.protocol.jabber.impl.SaslabortImpl"); //$NON-NLS-1$
        implClassNames.put(Saslmechanisms.class, "net.rim.protocol.jabber.impl.SaslmechanismsImpl"); //$NON-NLS-1$
        implClassNames.put(SaslfailureType.class, "net.rim.protocol.jabber.impl.SaslfailureTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasregistrationRequired.class, "net.rim.protocol.jabber.impl.StanzasregistrationRequiredImpl"); //$NON-NLS-1$
        implClassNames.put(Tlsstarttls.class, "net.rim.protocol.jabber.impl.TlsstarttlsImpl"); //$NON-NLS-1$
        implClassNames.put(PrivacyqueryType.class, "net.rim.protocol.jabber.impl.PrivacyqueryTypeImpl"); //$NON-NLS-1$
        implClassNames.put(PrivacylistType.class, "net.rim.protocol.jabber.impl.PrivacylistTypeImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsbadNamespacePrefix.class, "net.rim.protocol.jabber.impl.StreamsbadNamespacePrefixImpl"); //$NON-NLS-1$
        implClassNames.put(ClientbodyType.class, "net.rim.protocol.jabber.impl.ClientbodyTypeImpl"); //$NON-NLS-1$
        implClassNames.put(Stanzasgone.class, "net.rim.protocol.jabber.impl.StanzasgoneImpl"); //$NON-NLS-1$
        implClassNames.put(StreamsremoteConnectionFailed.class, "net.rim.protocol.jabber.impl.StreamsremoteConnectionFailedImpl"); //$NON-NLS-1$
        implClassNames.put(StanzasremoteServerNotFound.class, "net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl"); //$NON-NLS-1$
        implClassNames.put(MucUseritem.class, "net.rim.protocol.jabber.impl.MucUseritemImpl"); //$NON-NLS-1$
        // Last of the 125 interface entries. 34 of them, the interfaces ending in Type plus
        // MucUserxType.Password, get no QName below, which leaves the element map with 91 entries.
        implClassNames.put(Saslchallenge.class, "net.rim.protocol.jabber.impl.SaslchallengeImpl"); //$NON-NLS-1$
        // Keys are javax.xml.namespace.QName, whose equals and hashCode compare namespace URI and
        // local part but not prefix. So one local name may appear under several namespaces without
        // one entry replacing another, and a prefix never affects lookup.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "response" ), Saslresponse.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-tls", "starttls" ), Tlsstarttls.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "policy-violation" ), StreamspolicyViolation.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "jid-malformed" ), StanzasjidMalformed.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "challenge" ), Saslchallenge.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "destroy" ), MucUserdestroy.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "mechanisms" ), Saslmechanisms.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "resource-constraint" ), StreamsresourceConstraint.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "invalid-id" ), StreamsinvalidId.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "continue" ), MucUsercontinue.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "item-not-found" ), StanzasitemNotFound.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:privacy", "active" ), Privacyactive.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "improper-addressing" ), StreamsimproperAddressing.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // subject here is in jabber:client; all jabber:client entries (subject, status, presence,
        // show, message, body, error, thread, priority, iq) share this same URI string.
        elementTypes.put( new QName( "jabber:client", "subject" ), Clientsubject.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "unexpected-request" ), StanzasunexpectedRequest.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "resource-constraint" ), StanzasresourceConstraint.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "decline" ), MucUserdecline.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // status appears twice in this map: here under jabber:client for Clientstatus, and on the
        // next line under muc#user for MucUserstatus; both survive because the namespaces differ.
        elementTypes.put( new QName( "jabber:client", "status" ), Clientstatus.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "status" ), MucUserstatus.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // query is bound three times, under jabber:iq:auth (Authquery), jabber:iq:roster
        // (Rosterquery) and jabber:iq:privacy (Privacyquery), each to a different interface.
        elementTypes.put( new QName( "jabber:iq:auth", "query" ), Authquery.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "presence" ), Clientpresence.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "remote-server-timeout" ), StanzasremoteServerTimeout.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "success" ), Saslsuccess.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "bad-format" ), StreamsbadFormat.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "payment-required" ), StanzaspaymentRequired.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:privacy", "default" ), Privacydefault.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "show" ), Clientshow.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // text in the xmpp-streams URN maps to Streamstext; the same local name under the
        // xmpp-stanzas URN maps to Stanzastext further down.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "text" ), Streamstext.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "message" ), Clientmessage.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "abort" ), Saslabort.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "undefined-condition" ), StreamsundefinedCondition.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "xml-not-well-formed" ), StreamsxmlNotWellFormed.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // session has its own xmpp-session namespace; it is the only entry using that URI.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-session", "session" ), Session.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "invite" ), MucUserinvite.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "redirect" ), Stanzasredirect.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "system-shutdown" ), StreamssystemShutdown.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // conflict under xmpp-stanzas maps to Stanzasconflict, while conflict under xmpp-streams a
        // few lines down maps to Streamsconflict; mixing up the namespace selects the other
        // interface.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "conflict" ), Stanzasconflict.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "connection-timeout" ), StreamsconnectionTimeout.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "body" ), Clientbody.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "conflict" ), Streamsconflict.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "gone" ), Stanzasgone.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "feature-not-implemented" ), StanzasfeatureNotImplemented.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "remote-server-not-found" ), StanzasremoteServerNotFound.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:privacy", "list" ), Privacylist.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // item is bound three times: muc#user to MucUseritem, jabber:iq:roster to Rosteritem and
        // jabber:iq:privacy to Privacyitem.
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "item" ), MucUseritem.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "not-allowed" ), StanzasnotAllowed.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "bad-request" ), StanzasbadRequest.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "unsupported-version" ), StreamsunsupportedVersion.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:roster", "item" ), Rosteritem.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "text" ), Stanzastext.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "internal-server-error" ), StanzasinternalServerError.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "registration-required" ), StanzasregistrationRequired.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "invalid-namespace" ), StreamsinvalidNamespace.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "undefined-condition" ), StanzasundefinedCondition.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "error" ), Clienterror.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // failure under xmpp-sasl maps to Saslfailure; failure under xmpp-tls maps to Tlsfailure a
        // few lines below.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "failure" ), Saslfailure.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "remote-connection-failed" ), StreamsremoteConnectionFailed.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:privacy", "item" ), Privacyitem.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://etherx.jabber.org/streams", "stream" ), Streamsstream.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "not-acceptable" ), StanzasnotAcceptable.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-tls", "failure" ), Tlsfailure.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "host-gone" ), StreamshostGone.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "thread" ), Clientthread.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "subscription-required" ), StanzassubscriptionRequired.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "unsupported-stanza-type" ), StreamsunsupportedStanzaType.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "internal-server-error" ), StreamsinternalServerError.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // bind is the only entry in the xmpp-bind namespace; BindType, keyed in implClassNames,
        // has no element entry.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-bind", "bind" ), Bind.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:roster", "group" ), Rostergroup.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:privacy", "query" ), Privacyquery.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "not-authorized" ), StreamsnotAuthorized.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "unsupported-encoding" ), StreamsunsupportedEncoding.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-tls", "proceed" ), Tlsproceed.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-sasl", "auth" ), Saslauth.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "restricted-xml" ), StreamsrestrictedXml.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://etherx.jabber.org/streams", "features" ), Streamsfeatures.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://etherx.jabber.org/streams", "error" ), Streamserror.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "actor" ), MucUseractor.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // x in muc#user maps to MucUserx, and x in jabber:x:event maps to Eventx a few lines
        // below; both coexist because the namespaces differ.
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "x" ), MucUserx.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "host-unknown" ), StreamshostUnknown.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "service-unavailable" ), StanzasserviceUnavailable.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "bad-namespace-prefix" ), StreamsbadNamespacePrefix.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "recipient-unavailable" ), StanzasrecipientUnavailable.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:x:event", "x" ), Eventx.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "priority" ), Clientpriority.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "see-other-host" ), StreamsseeOtherHost.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-stanzas", "forbidden" ), Stanzasforbidden.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "invalid-xml" ), StreamsinvalidXml.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "http://jabber.org/protocol/muc#user", "reason" ), MucUserreason.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:iq:roster", "query" ), Rosterquery.class ); //$NON-NLS-1$ //$NON-NLS-2$
        elementTypes.put( new QName( "jabber:client", "iq" ), Clientiq.class ); //$NON-NLS-1$ //$NON-NLS-2$
        // Last element pairing. HashMap.put replaces on a repeated key, so a new line reusing an
        // existing namespace and local name would silently drop the earlier interface.
        elementTypes.put( new QName( "urn:ietf:params:xml:ns:xmpp-streams", "invalid-from" ), StreamsinvalidFrom.class ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Class initialization completes the static block before this runs, so grammarInfo is already
     * built and both maps are full.
     */
    public ObjectFactory() {
        // Every instance passes the same static grammarInfo, so any two instances start from
        // identical binding data.
        super(grammarInfo);
    }

    /**
     * Create a new instance of the specified Java program element interface
     * 
     * @param javaContentInterface Java content interface
     */
    @Override
    public Object newInstance(Class javaContentInterface) throws JAXBException {
        // Pure delegation to DefaultJAXBContextImpl, which was built with grammarInfo; the result
        // and any JAXBException come from there. The create methods below build implementations
        // with new and do not pass through this method.
        return super.newInstance(javaContentInterface);
    }

    /**
     * Get the specified property. This method can only be used to get provider
     * specific properties. Attempting to get an undefined property will result
     * in a PropertyException being thrown.
     * 
     * @param name the name of the property to retrieve
     */
    @Override
    public Object getProperty(String name) throws PropertyException {
        // Forwards unchanged; which names are accepted and when PropertyException is thrown is
        // decided entirely by the superclass.
        return super.getProperty(name);
    }

    /**
     * Set the specified property. This method can only be used to set provider
     * specific properties. Attempting to set an undefined property will result
     * in a PropertyException being thrown.
     * 
     * @param name the name of the property to set
     * @param value the value of the property to be set
     */
    @Override
    public void setProperty(String name, Object value) throws PropertyException {
        // Forwards name and value unchanged to the superclass, which decides validity and any
        // PropertyException.
        super.setProperty(name, value);
    }

    /**
     * @see StreamsinvalidId
     * @return StreamsinvalidId instance
     */
    public StreamsinvalidId createStreamsInvalidId() throws JAXBException {
        // Builds a new StreamsinvalidIdImpl each call with new, not through newInstance or its
        // implClassNames entry, so changing that mapping does not change what this returns;
        // elementTypes pairs the interface with invalid-id in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsinvalidIdImpl();
    }

    /**
     * @see StreamsinvalidId
     * @return StreamsinvalidId instance
     */
    public StreamsinvalidId createStreamsInvalidId(String value) throws JAXBException {
        // Same class as the no-argument form; the String goes straight to the StreamsinvalidIdImpl
        // constructor, and nothing here checks it, so null or an empty string is passed on as
        // given.
        return new net.rim.protocol.jabber.impl.StreamsinvalidIdImpl(value);
    }

    /**
     * @see Saslfailure
     * @return Saslfailure instance
     */
    public Saslfailure createSaslFailure() throws JAXBException {
        // Saslfailure is paired with failure in the xmpp-sasl URN; Tlsfailure uses the same local
        // name under xmpp-tls, so choose by namespace, not by the word failure.
        return new net.rim.protocol.jabber.impl.SaslfailureImpl();
    }

    /**
     * @see StarttlsType
     * @return StarttlsType instance
     */
    public StarttlsType createStarttlsType() throws JAXBException {
        // StarttlsType has no element pairing; the interface paired with starttls in the xmpp-tls
        // URN is Tlsstarttls, built by createTlsStarttls.
        return new net.rim.protocol.jabber.impl.StarttlsTypeImpl();
    }

    /**
     * @see Privacyquery
     * @return Privacyquery instance
     */
    public Privacyquery createPrivacyQuery() throws JAXBException {
        // Privacyquery is paired with query in jabber:iq:privacy; Authquery and Rosterquery share
        // that local name in other namespaces and are not interchangeable.
        return new net.rim.protocol.jabber.impl.PrivacyqueryImpl();
    }

    /**
     * @see StreamsresourceConstraint
     * @return StreamsresourceConstraint instance
     */
    public StreamsresourceConstraint createStreamsResourceConstraint() throws JAXBException {
        // The streams form of resource-constraint; StanzasresourceConstraint is paired with the
        // same local name under xmpp-stanzas and has its own factories further down.
        return new net.rim.protocol.jabber.impl.StreamsresourceConstraintImpl();
    }

    /**
     * @see StreamsresourceConstraint
     * @return StreamsresourceConstraint instance
     */
    public StreamsresourceConstraint createStreamsResourceConstraint(String value) throws JAXBException {
        // The value is forwarded untouched to StreamsresourceConstraintImpl(String); its meaning
        // is decided by that constructor.
        return new net.rim.protocol.jabber.impl.StreamsresourceConstraintImpl(value);
    }

    /**
     * @see StreamsrestrictedXml
     * @return StreamsrestrictedXml instance
     */
    public StreamsrestrictedXml createStreamsRestrictedXml() throws JAXBException {
        // Paired with restricted-xml in the xmpp-streams URN; a fresh object per call, nothing
        // cached or shared between callers.
        return new net.rim.protocol.jabber.impl.StreamsrestrictedXmlImpl();
    }

    /**
     * @see StreamsrestrictedXml
     * @return StreamsrestrictedXml instance
     */
    public StreamsrestrictedXml createStreamsRestrictedXml(String value) throws JAXBException {
        // Like every String overload here, it only forwards the argument to the implementation
        // constructor.
        return new net.rim.protocol.jabber.impl.StreamsrestrictedXmlImpl(value);
    }

    /**
     * @see MucUserdeclineType
     * @return MucUserdeclineType instance
     */
    public MucUserdeclineType createMucUserDeclineType() throws JAXBException {
        // MucUserdeclineType appears only in implClassNames; decline in muc#user is paired with
        // MucUserdecline, built by createMucUserDecline.
        return new net.rim.protocol.jabber.impl.MucUserdeclineTypeImpl();
    }

    /**
     * @see StanzasbadRequest
     * @return StanzasbadRequest instance
     */
    public StanzasbadRequest createStanzasBadRequest() throws JAXBException {
        // Paired with bad-request in the xmpp-stanzas URN; the streams namespace has no
        // bad-request entry, only bad-format and bad-namespace-prefix.
        return new net.rim.protocol.jabber.impl.StanzasbadRequestImpl();
    }

    /**
     * @see StanzasbadRequest
     * @return StanzasbadRequest instance
     */
    public StanzasbadRequest createStanzasBadRequest(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasbadRequestImpl(value);
    }

    /**
     * @see StanzassubscriptionRequired
     * @return StanzassubscriptionRequired instance
     */
    public StanzassubscriptionRequired createStanzasSubscriptionRequired() throws JAXBException {
        // Paired with subscription-required under xmpp-stanzas; it has no streams counterpart in
        // elementTypes.
        return new net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl();
    }

    /**
     * @see StanzassubscriptionRequired
     * @return StanzassubscriptionRequired instance
     */
    public StanzassubscriptionRequired createStanzasSubscriptionRequired(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzassubscriptionRequiredImpl(value);
    }

    /**
     * @see Saslauth
     * @return Saslauth instance
     */
    public Saslauth createSaslAuth() throws JAXBException {
        // Saslauth is paired with auth in xmpp-sasl; AuthType has no element pairing, and
        // Authquery belongs to jabber:iq:auth.
        return new net.rim.protocol.jabber.impl.SaslauthImpl();
    }

    /**
     * @see Privacyactive
     * @return Privacyactive instance
     */
    public Privacyactive createPrivacyActive() throws JAXBException {
        // Privacyactive is paired with active in jabber:iq:privacy; PrivacyactiveType, from
        // createPrivacyActiveType, has no element pairing.
        return new net.rim.protocol.jabber.impl.PrivacyactiveImpl();
    }

    /**
     * @see StreamsseeOtherHost
     * @return StreamsseeOtherHost instance
     */
    public StreamsseeOtherHost createStreamsSeeOtherHost() throws JAXBException {
        // Paired with see-other-host in the xmpp-streams URN; there is no stanza-level entry with
        // that name.
        return new net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl();
    }

    /**
     * @see StreamsseeOtherHost
     * @return StreamsseeOtherHost instance
     */
    public StreamsseeOtherHost createStreamsSeeOtherHost(String value) throws JAXBException {
        // Forwarded to StreamsseeOtherHostImpl(String) without inspection; validation, if any, is
        // left to the implementation.
        return new net.rim.protocol.jabber.impl.StreamsseeOtherHostImpl(value);
    }

    /**
     * @see ClientsubjectType
     * @return ClientsubjectType instance
     */
    public ClientsubjectType createClientSubjectType() throws JAXBException {
        // ClientsubjectType has no element pairing; for the subject element in jabber:client use
        // createClientSubject.
        return new net.rim.protocol.jabber.impl.ClientsubjectTypeImpl();
    }

    /**
     * @see StreamserrorType
     * @return StreamserrorType instance
     */
    public StreamserrorType createStreamsErrorType() throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamserrorTypeImpl();
    }

    /**
     * @see StanzasinternalServerError
     * @return StanzasinternalServerError instance
     */
    public StanzasinternalServerError createStanzasInternalServerError() throws JAXBException {
        // Stanza-level internal-server-error; StreamsinternalServerError is paired with the same
        // local name in xmpp-streams, so the two factories yield different interfaces.
        return new net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl();
    }

    /**
     * @see StanzasinternalServerError
     * @return StanzasinternalServerError instance
     */
    public StanzasinternalServerError createStanzasInternalServerError(String value) throws JAXBException {
        // The String is passed to StanzasinternalServerErrorImpl(String) as given, with no
        // trimming or null check here.
        return new net.rim.protocol.jabber.impl.StanzasinternalServerErrorImpl(value);
    }

    /**
     * @see MucUserdestroyType
     * @return MucUserdestroyType instance
     */
    public MucUserdestroyType createMucUserDestroyType() throws JAXBException {
        // MucUserdestroyType has no element pairing; destroy in muc#user is paired with
        // MucUserdestroy.
        return new net.rim.protocol.jabber.impl.MucUserdestroyTypeImpl();
    }

    /**
     * @see StreamspolicyViolation
     * @return StreamspolicyViolation instance
     */
    public StreamspolicyViolation createStreamsPolicyViolation() throws JAXBException {
        // Paired with policy-violation in the xmpp-streams URN, the only namespace that binds this
        // local name.
        return new net.rim.protocol.jabber.impl.StreamspolicyViolationImpl();
    }

    /**
     * @see StreamspolicyViolation
     * @return StreamspolicyViolation instance
     */
    public StreamspolicyViolation createStreamsPolicyViolation(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamspolicyViolationImpl(value);
    }

    /**
     * @see Privacyitem
     * @return Privacyitem instance
     */
    public Privacyitem createPrivacyItem() throws JAXBException {
        // Privacyitem is paired with item in jabber:iq:privacy; item in jabber:iq:roster and
        // muc#user map to Rosteritem and MucUseritem.
        return new net.rim.protocol.jabber.impl.PrivacyitemImpl();
    }

    /**
     * @see MucUserdestroy
     * @return MucUserdestroy instance
     */
    public MucUserdestroy createMucUserDestroy() throws JAXBException {
        // Paired with destroy in the muc#user namespace; MucUserdestroyType is the unpaired
        // interface of similar name.
        return new net.rim.protocol.jabber.impl.MucUserdestroyImpl();
    }

    /**
     * @see StreamstextType
     * @return StreamstextType instance
     */
    public StreamstextType createStreamsTextType() throws JAXBException {
        // StreamstextType has no element pairing; text in xmpp-streams is paired with Streamstext,
        // built by createStreamsText.
        return new net.rim.protocol.jabber.impl.StreamstextTypeImpl();
    }

    /**
     * @see StanzasunexpectedRequest
     * @return StanzasunexpectedRequest instance
     */
    public StanzasunexpectedRequest createStanzasUnexpectedRequest() throws JAXBException {
        // Paired with unexpected-request under xmpp-stanzas; a new instance on every call.
        return new net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl();
    }

    /**
     * @see StanzasunexpectedRequest
     * @return StanzasunexpectedRequest instance
     */
    public StanzasunexpectedRequest createStanzasUnexpectedRequest(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasunexpectedRequestImpl(value);
    }

    /**
     * @see Eventx
     * @return Eventx instance
     */
    public Eventx createEventx() throws JAXBException {
        // Eventx is paired with x in jabber:x:event; MucUserx is paired with x in muc#user, so the
        // two are distinct despite the shared local name.
        return new net.rim.protocol.jabber.impl.EventxImpl();
    }

    /**
     * @see Saslsuccess
     * @return Saslsuccess instance
     */
    public Saslsuccess createSaslSuccess() throws JAXBException {
        // Paired with success in the xmpp-sasl URN; the overload below accepts a String for the
        // implementation constructor.
        return new net.rim.protocol.jabber.impl.SaslsuccessImpl();
    }

    /**
     * @see Saslsuccess
     * @return Saslsuccess instance
     */
    public Saslsuccess createSaslSuccess(String value) throws JAXBException {
        // Forwarded unchanged to SaslsuccessImpl(String).
        return new net.rim.protocol.jabber.impl.SaslsuccessImpl(value);
    }

    /**
     * @see ClientiqType
     * @return ClientiqType instance
     */
    public ClientiqType createClientIqType() throws JAXBException {
        // ClientiqType has no element pairing; iq in jabber:client is paired with Clientiq, from
        // createClientIq.
        return new net.rim.protocol.jabber.impl.ClientiqTypeImpl();
    }

    /**
     * @see BindType
     * @return BindType instance
     */
    public BindType createBindType() throws JAXBException {
        // BindType has no element pairing; bind in xmpp-bind is paired with Bind, from createBind.
        return new net.rim.protocol.jabber.impl.BindTypeImpl();
    }

    /**
     * @see StreamsunsupportedVersion
     * @return StreamsunsupportedVersion instance
     */
    public StreamsunsupportedVersion createStreamsUnsupportedVersion() throws JAXBException {
        // Paired with unsupported-version in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl();
    }

    /**
     * @see StreamsunsupportedVersion
     * @return StreamsunsupportedVersion instance
     */
    public StreamsunsupportedVersion createStreamsUnsupportedVersion(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsunsupportedVersionImpl(value);
    }

    /**
     * @see Session
     * @return Session instance
     */
    public Session createSession() throws JAXBException {
        // Paired with session in the xmpp-session namespace, the only entry there.
        return new net.rim.protocol.jabber.impl.SessionImpl();
    }

    /**
     * @see Session
     * @return Session instance
     */
    public Session createSession(String value) throws JAXBException {
        // The String goes to SessionImpl(String) as given; nothing here checks it.
        return new net.rim.protocol.jabber.impl.SessionImpl(value);
    }

    /**
     * @see StreamshostUnknown
     * @return StreamshostUnknown instance
     */
    public StreamshostUnknown createStreamsHostUnknown() throws JAXBException {
        // Paired with host-unknown in xmpp-streams; host-gone is a separate condition built by
        // createStreamsHostGone.
        return new net.rim.protocol.jabber.impl.StreamshostUnknownImpl();
    }

    /**
     * @see StreamshostUnknown
     * @return StreamshostUnknown instance
     */
    public StreamshostUnknown createStreamsHostUnknown(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamshostUnknownImpl(value);
    }

    /**
     * @see MucUserreason
     * @return MucUserreason instance
     */
    public MucUserreason createMucUserReason() throws JAXBException {
        // Paired with reason in the muc#user namespace; the String overload below forwards text to
        // MucUserreasonImpl.
        return new net.rim.protocol.jabber.impl.MucUserreasonImpl();
    }

    /**
     * @see MucUserreason
     * @return MucUserreason instance
     */
    public MucUserreason createMucUserReason(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.MucUserreasonImpl(value);
    }

    /**
     * @see Bind
     * @return Bind instance
     */
    public Bind createBind() throws JAXBException {
        // Paired with bind in the xmpp-bind namespace; a fresh BindImpl each call.
        return new net.rim.protocol.jabber.impl.BindImpl();
    }

    /**
     * @see MucUserinviteType
     * @return MucUserinviteType instance
     */
    public MucUserinviteType createMucUserInviteType() throws JAXBException {
        // MucUserinviteType has no element pairing; invite in muc#user is paired with
        // MucUserinvite, from createMucUserInvite.
        return new net.rim.protocol.jabber.impl.MucUserinviteTypeImpl();
    }

    /**
     * @see Streamsconflict
     * @return Streamsconflict instance
     */
    public Streamsconflict createStreamsConflict() throws JAXBException {
        // Streamsconflict is paired with conflict under xmpp-streams, Stanzasconflict with
        // conflict under xmpp-stanzas; pick by the namespace the element must carry.
        return new net.rim.protocol.jabber.impl.StreamsconflictImpl();
    }

    /**
     * @see Streamsconflict
     * @return Streamsconflict instance
     */
    public Streamsconflict createStreamsConflict(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsconflictImpl(value);
    }

    /**
     * @see MucUserdecline
     * @return MucUserdecline instance
     */
    public MucUserdecline createMucUserDecline() throws JAXBException {
        // Paired with decline in the muc#user namespace.
        return new net.rim.protocol.jabber.impl.MucUserdeclineImpl();
    }

    /**
     * @see Stanzasforbidden
     * @return Stanzasforbidden instance
     */
    public Stanzasforbidden createStanzasForbidden() throws JAXBException {
        // Paired with forbidden under xmpp-stanzas; streams has no forbidden entry.
        return new net.rim.protocol.jabber.impl.StanzasforbiddenImpl();
    }

    /**
     * @see Stanzasforbidden
     * @return Stanzasforbidden instance
     */
    public Stanzasforbidden createStanzasForbidden(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasforbiddenImpl(value);
    }

    /**
     * @see Clienterror
     * @return Clienterror instance
     */
    public Clienterror createClientError() throws JAXBException {
        return new net.rim.protocol.jabber.impl.ClienterrorImpl();
    }

    /**
     * @see AuthType
     * @return AuthType instance
     */
    public AuthType createAuthType() throws JAXBException {
        // AuthType has no element pairing; auth in xmpp-sasl maps to Saslauth instead.
        return new net.rim.protocol.jabber.impl.AuthTypeImpl();
    }

    /**
     * @see Privacylist
     * @return Privacylist instance
     */
    public Privacylist createPrivacyList() throws JAXBException {
        // Paired with list in jabber:iq:privacy; PrivacylistType, from createPrivacyListType, has
        // no element pairing.
        return new net.rim.protocol.jabber.impl.PrivacylistImpl();
    }

    /**
     * @see Rostergroup
     * @return Rostergroup instance
     */
    public Rostergroup createRosterGroup() throws JAXBException {
        // Paired with group in jabber:iq:roster; the overload below forwards a String to
        // RostergroupImpl.
        return new net.rim.protocol.jabber.impl.RostergroupImpl();
    }

    /**
     * @see Rostergroup
     * @return Rostergroup instance
     */
    public Rostergroup createRosterGroup(String value) throws JAXBException {
        // The String is forwarded unchanged; RostergroupImpl(String) decides what it holds.
        return new net.rim.protocol.jabber.impl.RostergroupImpl(value);
    }

    /**
     * @see StreamsstreamType
     * @return StreamsstreamType instance
     */
    public StreamsstreamType createStreamsStreamType() throws JAXBException {
        // StreamsstreamType has no element pairing; the stream element is paired with
        // Streamsstream, from createStreamsStream.
        return new net.rim.protocol.jabber.impl.StreamsstreamTypeImpl();
    }

    /**
     * @see Clientshow
     * @return Clientshow instance
     */
    public Clientshow createClientShow() throws JAXBException {
        // Paired with show in jabber:client.
        return new net.rim.protocol.jabber.impl.ClientshowImpl();
    }

    /**
     * @see Clientshow
     * @return Clientshow instance
     */
    public Clientshow createClientShow(String value) throws JAXBException {
        // Forwarded as given to ClientshowImpl(String); no check against a set of allowed values
        // happens here.
        return new net.rim.protocol.jabber.impl.ClientshowImpl(value);
    }

    /**
     * @see Stanzastext
     * @return Stanzastext instance
     */
    public Stanzastext createStanzasText() throws JAXBException {
        // Stanzastext is paired with text under xmpp-stanzas; Streamstext is paired with text
        // under xmpp-streams.
        return new net.rim.protocol.jabber.impl.StanzastextImpl();
    }

    /**
     * @see PrivacyitemType
     * @return PrivacyitemType instance
     */
    public PrivacyitemType createPrivacyItemType() throws JAXBException {
        // PrivacyitemType has no element pairing; item in jabber:iq:privacy is paired with
        // Privacyitem.
        return new net.rim.protocol.jabber.impl.PrivacyitemTypeImpl();
    }

    /**
     * @see Stanzasconflict
     * @return Stanzasconflict instance
     */
    public Stanzasconflict createStanzasConflict() throws JAXBException {
        // Paired with conflict under xmpp-stanzas; see createStreamsConflict for the streams form.
        return new net.rim.protocol.jabber.impl.StanzasconflictImpl();
    }

    /**
     * @see Stanzasconflict
     * @return Stanzasconflict instance
     */
    public Stanzasconflict createStanzasConflict(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasconflictImpl(value);
    }

    /**
     * @see Streamsstream
     * @return Streamsstream instance
     */
    public Streamsstream createStreamsStream() throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsstreamImpl();
    }

    /**
     * @see MucUserx
     * @return MucUserx instance
     */
    public MucUserx createMucUserx() throws JAXBException {
        // Paired with x in muc#user; MucUserxType and its nested Password have separate factories.
        return new net.rim.protocol.jabber.impl.MucUserxImpl();
    }

    /**
     * @see EventxType
     * @return EventxType instance
     */
    public EventxType createEventxType() throws JAXBException {
        // EventxType has no element pairing; x in jabber:x:event is paired with Eventx.
        return new net.rim.protocol.jabber.impl.EventxTypeImpl();
    }

    /**
     * @see StanzasitemNotFound
     * @return StanzasitemNotFound instance
     */
    public StanzasitemNotFound createStanzasItemNotFound() throws JAXBException {
        // Paired with item-not-found under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasitemNotFoundImpl();
    }

    /**
     * @see StanzasitemNotFound
     * @return StanzasitemNotFound instance
     */
    public StanzasitemNotFound createStanzasItemNotFound(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasitemNotFoundImpl(value);
    }

    /**
     * @see Authquery
     * @return Authquery instance
     */
    public Authquery createAuthquery() throws JAXBException {
        // Paired with query in jabber:iq:auth; AuthqueryType, from createAuthqueryType, has no
        // element pairing.
        return new net.rim.protocol.jabber.impl.AuthqueryImpl();
    }

    /**
     * @see StanzastextType
     * @return StanzastextType instance
     */
    public StanzastextType createStanzasTextType() throws JAXBException {
        // StanzastextType has no element pairing; text under xmpp-stanzas is paired with
        // Stanzastext.
        return new net.rim.protocol.jabber.impl.StanzastextTypeImpl();
    }

    /**
     * @see Clientstatus
     * @return Clientstatus instance
     */
    public Clientstatus createClientStatus() throws JAXBException {
        // Clientstatus is paired with status in jabber:client; MucUserstatus uses status in
        // muc#user.
        return new net.rim.protocol.jabber.impl.ClientstatusImpl();
    }

    /**
     * @see Tlsproceed
     * @return Tlsproceed instance
     */
    public Tlsproceed createTlsProceed() throws JAXBException {
        // Paired with proceed in the xmpp-tls URN.
        return new net.rim.protocol.jabber.impl.TlsproceedImpl();
    }

    /**
     * @see Tlsproceed
     * @return Tlsproceed instance
     */
    public Tlsproceed createTlsProceed(String value) throws JAXBException {
        // Forwarded unchanged to TlsproceedImpl(String).
        return new net.rim.protocol.jabber.impl.TlsproceedImpl(value);
    }

    /**
     * @see Rosteritem
     * @return Rosteritem instance
     */
    public Rosteritem createRosterItem() throws JAXBException {
        // Paired with item in jabber:iq:roster; RosteritemType, from createRosterItemType, has no
        // element pairing.
        return new net.rim.protocol.jabber.impl.RosteritemImpl();
    }

    /**
     * @see StanzasresourceConstraint
     * @return StanzasresourceConstraint instance
     */
    public StanzasresourceConstraint createStanzasResourceConstraint() throws JAXBException {
        // Stanza form of resource-constraint, under xmpp-stanzas; the streams form has its own
        // factories.
        return new net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl();
    }

    /**
     * @see StanzasresourceConstraint
     * @return StanzasresourceConstraint instance
     */
    public StanzasresourceConstraint createStanzasResourceConstraint(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasresourceConstraintImpl(value);
    }

    /**
     * @see Stanzasredirect
     * @return Stanzasredirect instance
     */
    public Stanzasredirect createStanzasRedirect() throws JAXBException {
        // Paired with redirect under xmpp-stanzas; the overload below forwards a String to
        // StanzasredirectImpl.
        return new net.rim.protocol.jabber.impl.StanzasredirectImpl();
    }

    /**
     * @see Stanzasredirect
     * @return Stanzasredirect instance
     */
    public Stanzasredirect createStanzasRedirect(String value) throws JAXBException {
        // The String is passed on as given; nothing here parses or checks it.
        return new net.rim.protocol.jabber.impl.StanzasredirectImpl(value);
    }

    /**
     * @see MucUseractor
     * @return MucUseractor instance
     */
    public MucUseractor createMucUserActor() throws JAXBException {
        // Paired with actor in the muc#user namespace; MucUseractorType has no element pairing.
        return new net.rim.protocol.jabber.impl.MucUseractorImpl();
    }

    /**
     * @see StreamsinvalidXml
     * @return StreamsinvalidXml instance
     */
    public StreamsinvalidXml createStreamsInvalidXml() throws JAXBException {
        // Paired with invalid-xml in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl();
    }

    /**
     * @see StreamsinvalidXml
     * @return StreamsinvalidXml instance
     */
    public StreamsinvalidXml createStreamsInvalidXml(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsinvalidXmlImpl(value);
    }

    /**
     * @see MucUseractorType
     * @return MucUseractorType instance
     */
    public MucUseractorType createMucUserActorType() throws JAXBException {
        // MucUseractorType has no element pairing; actor in muc#user is paired with MucUseractor.
        return new net.rim.protocol.jabber.impl.MucUseractorTypeImpl();
    }

    /**
     * @see MucUserxType
     * @return MucUserxType instance
     */
    public MucUserxType createMucUserxType() throws JAXBException {
        // MucUserxType has no element pairing; x in muc#user is paired with MucUserx.
        return new net.rim.protocol.jabber.impl.MucUserxTypeImpl();
    }

    /**
     * @see MucUseritemType
     * @return MucUseritemType instance
     */
    public MucUseritemType createMucUserItemType() throws JAXBException {
        // MucUseritemType has no element pairing; item in muc#user is paired with MucUseritem.
        return new net.rim.protocol.jabber.impl.MucUseritemTypeImpl();
    }

    /**
     * @see StanzasjidMalformed
     * @return StanzasjidMalformed instance
     */
    public StanzasjidMalformed createStanzasJidMalformed() throws JAXBException {
        // Paired with jid-malformed under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasjidMalformedImpl();
    }

    /**
     * @see StanzasjidMalformed
     * @return StanzasjidMalformed instance
     */
    public StanzasjidMalformed createStanzasJidMalformed(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasjidMalformedImpl(value);
    }

    /**
     * @see Clientsubject
     * @return Clientsubject instance
     */
    public Clientsubject createClientSubject() throws JAXBException {
        // Paired with subject in jabber:client; ClientsubjectType is the unpaired interface.
        return new net.rim.protocol.jabber.impl.ClientsubjectImpl();
    }

    /**
     * @see RosterqueryType
     * @return RosterqueryType instance
     */
    public RosterqueryType createRosterQueryType() throws JAXBException {
        // RosterqueryType has no element pairing; query in jabber:iq:roster is paired with
        // Rosterquery.
        return new net.rim.protocol.jabber.impl.RosterqueryTypeImpl();
    }

    /**
     * @see StanzasnotAllowed
     * @return StanzasnotAllowed instance
     */
    public StanzasnotAllowed createStanzasNotAllowed() throws JAXBException {
        // Paired with not-allowed under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasnotAllowedImpl();
    }

    /**
     * @see StanzasnotAllowed
     * @return StanzasnotAllowed instance
     */
    public StanzasnotAllowed createStanzasNotAllowed(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasnotAllowedImpl(value);
    }

    /**
     * @see ClientstatusType
     * @return ClientstatusType instance
     */
    public ClientstatusType createClientStatusType() throws JAXBException {
        // ClientstatusType has no element pairing; status in jabber:client is paired with
        // Clientstatus.
        return new net.rim.protocol.jabber.impl.ClientstatusTypeImpl();
    }

    /**
     * @see StreamsinternalServerError
     * @return StreamsinternalServerError instance
     */
    public StreamsinternalServerError createStreamsInternalServerError() throws JAXBException {
        // Streams form of internal-server-error; the stanza form is built by
        // createStanzasInternalServerError.
        return new net.rim.protocol.jabber.impl.StreamsinternalServerErrorImpl();
    }

    /**
     * @see StreamsinternalServerError
     * @return StreamsinternalServerError instance
     */
    public StreamsinternalServerError createStreamsInternalServerError(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsinternalServerErrorImpl(value);
    }

    /**
     * @see PrivacyactiveType
     * @return PrivacyactiveType instance
     */
    public PrivacyactiveType createPrivacyActiveType() throws JAXBException {
        // PrivacyactiveType has no element pairing; active in jabber:iq:privacy is paired with
        // Privacyactive.
        return new net.rim.protocol.jabber.impl.PrivacyactiveTypeImpl();
    }

    /**
     * @see Streamserror
     * @return Streamserror instance
     */
    public Streamserror createStreamsError() throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamserrorImpl();
    }

    /**
     * @see Clientiq
     * @return Clientiq instance
     */
    public Clientiq createClientIq() throws JAXBException {
        // Paired with iq in jabber:client; a fresh ClientiqImpl per call.
        return new net.rim.protocol.jabber.impl.ClientiqImpl();
    }

    /**
     * @see Streamstext
     * @return Streamstext instance
     */
    public Streamstext createStreamsText() throws JAXBException {
        // Paired with text in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamstextImpl();
    }

    /**
     * @see MucUserstatus
     * @return MucUserstatus instance
     */
    public MucUserstatus createMucUserStatus() throws JAXBException {
        // Paired with status in muc#user, distinct from jabber:client status.
        return new net.rim.protocol.jabber.impl.MucUserstatusImpl();
    }

    /**
     * @see Streamsfeatures
     * @return Streamsfeatures instance
     */
    public Streamsfeatures createStreamsFeatures() throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsfeaturesImpl();
    }

    /**
     * @see MucUsercontinue
     * @return MucUsercontinue instance
     */
    public MucUsercontinue createMucUserContinue() throws JAXBException {
        // Paired with continue in the muc#user namespace.
        return new net.rim.protocol.jabber.impl.MucUsercontinueImpl();
    }

    /**
     * @see MucUsercontinue
     * @return MucUsercontinue instance
     */
    public MucUsercontinue createMucUserContinue(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.MucUsercontinueImpl(value);
    }

    /**
     * @see Privacydefault
     * @return Privacydefault instance
     */
    public Privacydefault createPrivacyDefault() throws JAXBException {
        // Paired with default in jabber:iq:privacy; PrivacydefaultType has no element pairing.
        return new net.rim.protocol.jabber.impl.PrivacydefaultImpl();
    }

    /**
     * @see StanzasserviceUnavailable
     * @return StanzasserviceUnavailable instance
     */
    public StanzasserviceUnavailable createStanzasServiceUnavailable() throws JAXBException {
        // Paired with service-unavailable under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasserviceUnavailableImpl();
    }

    /**
     * @see StanzasserviceUnavailable
     * @return StanzasserviceUnavailable instance
     */
    public StanzasserviceUnavailable createStanzasServiceUnavailable(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasserviceUnavailableImpl(value);
    }

    /**
     * @see StanzasfeatureNotImplemented
     * @return StanzasfeatureNotImplemented instance
     */
    public StanzasfeatureNotImplemented createStanzasFeatureNotImplemented() throws JAXBException {
        // Paired with feature-not-implemented under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasfeatureNotImplementedImpl();
    }

    /**
     * @see StanzasfeatureNotImplemented
     * @return StanzasfeatureNotImplemented instance
     */
    public StanzasfeatureNotImplemented createStanzasFeatureNotImplemented(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasfeatureNotImplementedImpl(value);
    }

    /**
     * @see Tlsfailure
     * @return Tlsfailure instance
     */
    public Tlsfailure createTlsFailure() throws JAXBException {
        // Paired with failure in xmpp-tls; Saslfailure uses failure in xmpp-sasl.
        return new net.rim.protocol.jabber.impl.TlsfailureImpl();
    }

    /**
     * @see Tlsfailure
     * @return Tlsfailure instance
     */
    public Tlsfailure createTlsFailure(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.TlsfailureImpl(value);
    }

    /**
     * @see StreamsunsupportedStanzaType
     * @return StreamsunsupportedStanzaType instance
     */
    public StreamsunsupportedStanzaType createStreamsUnsupportedStanzaType() throws JAXBException {
        // Paired with unsupported-stanza-type in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl();
    }

    /**
     * @see StreamsunsupportedStanzaType
     * @return StreamsunsupportedStanzaType instance
     */
    public StreamsunsupportedStanzaType createStreamsUnsupportedStanzaType(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsunsupportedStanzaTypeImpl(value);
    }

    /**
     * @see FeaturesType
     * @return FeaturesType instance
     */
    public FeaturesType createFeaturesType() throws JAXBException {
        // FeaturesType has no element pairing; features is paired with Streamsfeatures.
        return new net.rim.protocol.jabber.impl.FeaturesTypeImpl();
    }

    /**
     * @see ClientmessageType
     * @return ClientmessageType instance
     */
    public ClientmessageType createClientMessageType() throws JAXBException {
        // ClientmessageType has no element pairing; message in jabber:client is paired with
        // Clientmessage.
        return new net.rim.protocol.jabber.impl.ClientmessageTypeImpl();
    }

    /**
     * @see Saslresponse
     * @return Saslresponse instance
     */
    public Saslresponse createSaslResponse() throws JAXBException {
        // Paired with response in the xmpp-sasl URN.
        return new net.rim.protocol.jabber.impl.SaslresponseImpl();
    }

    /**
     * @see Saslresponse
     * @return Saslresponse instance
     */
    public Saslresponse createSaslResponse(String value) throws JAXBException {
        // The String goes unchanged to SaslresponseImpl(String); nothing here inspects it.
        return new net.rim.protocol.jabber.impl.SaslresponseImpl(value);
    }

    /**
     * @see StanzasrecipientUnavailable
     * @return StanzasrecipientUnavailable instance
     */
    public StanzasrecipientUnavailable createStanzasRecipientUnavailable() throws JAXBException {
        // Paired with recipient-unavailable under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasrecipientUnavailableImpl();
    }

    /**
     * @see StanzasrecipientUnavailable
     * @return StanzasrecipientUnavailable instance
     */
    public StanzasrecipientUnavailable createStanzasRecipientUnavailable(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasrecipientUnavailableImpl(value);
    }

    /**
     * @see MucUserinvite
     * @return MucUserinvite instance
     */
    public MucUserinvite createMucUserInvite() throws JAXBException {
        // Paired with invite in muc#user; MucUserinviteType has no element pairing.
        return new net.rim.protocol.jabber.impl.MucUserinviteImpl();
    }

    /**
     * @see StanzaspaymentRequired
     * @return StanzaspaymentRequired instance
     */
    public StanzaspaymentRequired createStanzasPaymentRequired() throws JAXBException {
        // Paired with payment-required under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl();
    }

    /**
     * @see StanzaspaymentRequired
     * @return StanzaspaymentRequired instance
     */
    public StanzaspaymentRequired createStanzasPaymentRequired(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzaspaymentRequiredImpl(value);
    }

    /**
     * @see MucUserxType.Password
     * @return Password instance
     */
    public MucUserxType.Password createMucUserxTypePassword() throws JAXBException {
        // Builds the nested implementation by its source name MucUserxTypeImpl._PasswordImpl;
        // implClassNames records the same class in binary form with '$'. Password has no element
        // pairing.
        return new net.rim.protocol.jabber.impl.MucUserxTypeImpl._PasswordImpl();
    }

    /**
     * @see MucUserxType.Password
     * @return Password instance
     */
    public MucUserxType.Password createMucUserxTypePassword(String value) throws JAXBException {
        // The String is forwarded to the nested _PasswordImpl constructor as given.
        return new net.rim.protocol.jabber.impl.MucUserxTypeImpl._PasswordImpl(value);
    }

    /**
     * @see StreamsbadFormat
     * @return StreamsbadFormat instance
     */
    public StreamsbadFormat createStreamsBadFormat() throws JAXBException {
        // Paired with bad-format in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsbadFormatImpl();
    }

    /**
     * @see StreamsbadFormat
     * @return StreamsbadFormat instance
     */
    public StreamsbadFormat createStreamsBadFormat(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsbadFormatImpl(value);
    }

    /**
     * @see StreamshostGone
     * @return StreamshostGone instance
     */
    public StreamshostGone createStreamsHostGone() throws JAXBException {
        // Paired with host-gone in xmpp-streams; host-unknown is built by
        // createStreamsHostUnknown.
        return new net.rim.protocol.jabber.impl.StreamshostGoneImpl();
    }

    /**
     * @see StreamshostGone
     * @return StreamshostGone instance
     */
    public StreamshostGone createStreamsHostGone(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamshostGoneImpl(value);
    }

    /**
     * @see StreamsnotAuthorized
     * @return StreamsnotAuthorized instance
     */
    public StreamsnotAuthorized createStreamsNotAuthorized() throws JAXBException {
        // Paired with not-authorized in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl();
    }

    /**
     * @see StreamsnotAuthorized
     * @return StreamsnotAuthorized instance
     */
    public StreamsnotAuthorized createStreamsNotAuthorized(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsnotAuthorizedImpl(value);
    }

    /**
     * @see StreamssystemShutdown
     * @return StreamssystemShutdown instance
     */
    public StreamssystemShutdown createStreamsSystemShutdown() throws JAXBException {
        // Paired with system-shutdown in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamssystemShutdownImpl();
    }

    /**
     * @see StreamssystemShutdown
     * @return StreamssystemShutdown instance
     */
    public StreamssystemShutdown createStreamsSystemShutdown(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamssystemShutdownImpl(value);
    }

    /**
     * @see MechanismsType
     * @return MechanismsType instance
     */
    public MechanismsType createMechanismsType() throws JAXBException {
        // MechanismsType has no element pairing; mechanisms in xmpp-sasl is paired with
        // Saslmechanisms.
        return new net.rim.protocol.jabber.impl.MechanismsTypeImpl();
    }

    /**
     * @see StanzasundefinedCondition
     * @return StanzasundefinedCondition instance
     */
    public StanzasundefinedCondition createStanzasUndefinedCondition() throws JAXBException {
        // Stanza form of undefined-condition; the streams form is built by
        // createStreamsUndefinedCondition.
        return new net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl();
    }

    /**
     * @see StanzasundefinedCondition
     * @return StanzasundefinedCondition instance
     */
    public StanzasundefinedCondition createStanzasUndefinedCondition(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasundefinedConditionImpl(value);
    }

    /**
     * @see StanzasnotAcceptable
     * @return StanzasnotAcceptable instance
     */
    public StanzasnotAcceptable createStanzasNotAcceptable() throws JAXBException {
        // Paired with not-acceptable under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl();
    }

    /**
     * @see StanzasnotAcceptable
     * @return StanzasnotAcceptable instance
     */
    public StanzasnotAcceptable createStanzasNotAcceptable(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasnotAcceptableImpl(value);
    }

    /**
     * @see Clientthread
     * @return Clientthread instance
     */
    public Clientthread createClientThread() throws JAXBException {
        // Paired with thread in jabber:client.
        return new net.rim.protocol.jabber.impl.ClientthreadImpl();
    }

    /**
     * @see Clientthread
     * @return Clientthread instance
     */
    public Clientthread createClientThread(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.ClientthreadImpl(value);
    }

    /**
     * @see Rosterquery
     * @return Rosterquery instance
     */
    public Rosterquery createRosterQuery() throws JAXBException {
        // Paired with query in jabber:iq:roster; RosterqueryType has no element pairing.
        return new net.rim.protocol.jabber.impl.RosterqueryImpl();
    }

    /**
     * @see Clientmessage
     * @return Clientmessage instance
     */
    public Clientmessage createClientMessage() throws JAXBException {
        // Paired with message in jabber:client; ClientmessageType has no element pairing.
        return new net.rim.protocol.jabber.impl.ClientmessageImpl();
    }

    /**
     * @see StreamsinvalidFrom
     * @return StreamsinvalidFrom instance
     */
    public StreamsinvalidFrom createStreamsInvalidFrom() throws JAXBException {
        // Paired with invalid-from in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsinvalidFromImpl();
    }

    /**
     * @see StreamsinvalidFrom
     * @return StreamsinvalidFrom instance
     */
    public StreamsinvalidFrom createStreamsInvalidFrom(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsinvalidFromImpl(value);
    }

    /**
     * @see Clientbody
     * @return Clientbody instance
     */
    public Clientbody createClientBody() throws JAXBException {
        // Paired with body in jabber:client; ClientbodyType has no element pairing.
        return new net.rim.protocol.jabber.impl.ClientbodyImpl();
    }

    /**
     * @see StreamsconnectionTimeout
     * @return StreamsconnectionTimeout instance
     */
    public StreamsconnectionTimeout createStreamsConnectionTimeout() throws JAXBException {
        // Paired with connection-timeout in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsconnectionTimeoutImpl();
    }

    /**
     * @see StreamsconnectionTimeout
     * @return StreamsconnectionTimeout instance
     */
    public StreamsconnectionTimeout createStreamsConnectionTimeout(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsconnectionTimeoutImpl(value);
    }

    /**
     * @see StreamsunsupportedEncoding
     * @return StreamsunsupportedEncoding instance
     */
    public StreamsunsupportedEncoding createStreamsUnsupportedEncoding() throws JAXBException {
        // Paired with unsupported-encoding in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl();
    }

    /**
     * @see StreamsunsupportedEncoding
     * @return StreamsunsupportedEncoding instance
     */
    public StreamsunsupportedEncoding createStreamsUnsupportedEncoding(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsunsupportedEncodingImpl(value);
    }

    /**
     * @see ClienterrorType
     * @return ClienterrorType instance
     */
    public ClienterrorType createClientErrorType() throws JAXBException {
        // ClienterrorType has no element pairing; error in jabber:client is paired with
        // Clienterror.
        return new net.rim.protocol.jabber.impl.ClienterrorTypeImpl();
    }

    /**
     * @see StreamsxmlNotWellFormed
     * @return StreamsxmlNotWellFormed instance
     */
    public StreamsxmlNotWellFormed createStreamsXmlNotWellFormed() throws JAXBException {
        // Paired with xml-not-well-formed in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl();
    }

    /**
     * @see StreamsxmlNotWellFormed
     * @return StreamsxmlNotWellFormed instance
     */
    public StreamsxmlNotWellFormed createStreamsXmlNotWellFormed(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsxmlNotWellFormedImpl(value);
    }

    /**
     * @see MucUserstatusType
     * @return MucUserstatusType instance
     */
    public MucUserstatusType createMucUserStatusType() throws JAXBException {
        // MucUserstatusType has no element pairing; status in muc#user is paired with
        // MucUserstatus.
        return new net.rim.protocol.jabber.impl.MucUserstatusTypeImpl();
    }

    /**
     * @see PrivacydefaultType
     * @return PrivacydefaultType instance
     */
    public PrivacydefaultType createPrivacyDefaultType() throws JAXBException {
        // PrivacydefaultType has no element pairing; default in jabber:iq:privacy is paired with
        // Privacydefault.
        return new net.rim.protocol.jabber.impl.PrivacydefaultTypeImpl();
    }

    /**
     * @see AuthqueryType
     * @return AuthqueryType instance
     */
    public AuthqueryType createAuthqueryType() throws JAXBException {
        // AuthqueryType has no element pairing; query in jabber:iq:auth is paired with Authquery.
        return new net.rim.protocol.jabber.impl.AuthqueryTypeImpl();
    }

    /**
     * @see RosteritemType
     * @return RosteritemType instance
     */
    public RosteritemType createRosterItemType() throws JAXBException {
        // RosteritemType has no element pairing; item in jabber:iq:roster is paired with
        // Rosteritem.
        return new net.rim.protocol.jabber.impl.RosteritemTypeImpl();
    }

    /**
     * @see StreamsundefinedCondition
     * @return StreamsundefinedCondition instance
     */
    public StreamsundefinedCondition createStreamsUndefinedCondition() throws JAXBException {
        // Streams form of undefined-condition, paired under the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsundefinedConditionImpl();
    }

    /**
     * @see StreamsundefinedCondition
     * @return StreamsundefinedCondition instance
     */
    public StreamsundefinedCondition createStreamsUndefinedCondition(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsundefinedConditionImpl(value);
    }

    /**
     * @see Clientpriority
     * @return Clientpriority instance
     */
    public Clientpriority createClientPriority() throws JAXBException {
        // Paired with priority in jabber:client; the overload below takes a byte rather than a
        // String.
        return new net.rim.protocol.jabber.impl.ClientpriorityImpl();
    }

    /**
     * @see Clientpriority
     * @return Clientpriority instance
     */
    public Clientpriority createClientPriority(byte priority) throws JAXBException {
        // The parameter is a Java byte, so only -128 to 127 fit; a caller narrowing an int must
        // cast, and (byte) 200 arrives as -56 (200 - 256) without any error.
        return new net.rim.protocol.jabber.impl.ClientpriorityImpl(priority);
    }

    /**
     * @see Clientpresence
     * @return Clientpresence instance
     */
    public Clientpresence createClientPresence() throws JAXBException {
        // Paired with presence in jabber:client; ClientpresenceType has no element pairing.
        return new net.rim.protocol.jabber.impl.ClientpresenceImpl();
    }

    /**
     * @see StreamsinvalidNamespace
     * @return StreamsinvalidNamespace instance
     */
    public StreamsinvalidNamespace createStreamsInvalidNamespace() throws JAXBException {
        // Paired with invalid-namespace in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsinvalidNamespaceImpl();
    }

    /**
     * @see StreamsinvalidNamespace
     * @return StreamsinvalidNamespace instance
     */
    public StreamsinvalidNamespace createStreamsInvalidNamespace(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsinvalidNamespaceImpl(value);
    }

    /**
     * @see ClientpresenceType
     * @return ClientpresenceType instance
     */
    public ClientpresenceType createClientPresenceType() throws JAXBException {
        // ClientpresenceType has no element pairing; presence in jabber:client is paired with
        // Clientpresence.
        return new net.rim.protocol.jabber.impl.ClientpresenceTypeImpl();
    }

    /**
     * @see StanzasremoteServerTimeout
     * @return StanzasremoteServerTimeout instance
     */
    public StanzasremoteServerTimeout createStanzasRemoteServerTimeout() throws JAXBException {
        // Paired with remote-server-timeout under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl();
    }

    /**
     * @see StanzasremoteServerTimeout
     * @return StanzasremoteServerTimeout instance
     */
    public StanzasremoteServerTimeout createStanzasRemoteServerTimeout(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasremoteServerTimeoutImpl(value);
    }

    /**
     * @see StreamsimproperAddressing
     * @return StreamsimproperAddressing instance
     */
    public StreamsimproperAddressing createStreamsImproperAddressing() throws JAXBException {
        // Paired with improper-addressing in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl();
    }

    /**
     * @see StreamsimproperAddressing
     * @return StreamsimproperAddressing instance
     */
    public StreamsimproperAddressing createStreamsImproperAddressing(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsimproperAddressingImpl(value);
    }

    /**
     * @see Saslabort
     * @return Saslabort instance
     */
    public Saslabort createSaslAbort() throws JAXBException {
        // Paired with abort in the xmpp-sasl URN.
        return new net.rim.protocol.jabber.impl.SaslabortImpl();
    }

    /**
     * @see Saslabort
     * @return Saslabort instance
     */
    public Saslabort createSaslAbort(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.SaslabortImpl(value);
    }

    /**
     * @see Saslmechanisms
     * @return Saslmechanisms instance
     */
    public Saslmechanisms createSaslMechanisms() throws JAXBException {
        // Paired with mechanisms in the xmpp-sasl URN.
        return new net.rim.protocol.jabber.impl.SaslmechanismsImpl();
    }

    /**
     * @see SaslfailureType
     * @return SaslfailureType instance
     */
    public SaslfailureType createSaslFailureType() throws JAXBException {
        // SaslfailureType has no element pairing; failure in xmpp-sasl is paired with Saslfailure.
        return new net.rim.protocol.jabber.impl.SaslfailureTypeImpl();
    }

    /**
     * @see StanzasregistrationRequired
     * @return StanzasregistrationRequired instance
     */
    public StanzasregistrationRequired createStanzasRegistrationRequired() throws JAXBException {
        // Paired with registration-required under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasregistrationRequiredImpl();
    }

    /**
     * @see StanzasregistrationRequired
     * @return StanzasregistrationRequired instance
     */
    public StanzasregistrationRequired createStanzasRegistrationRequired(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasregistrationRequiredImpl(value);
    }

    /**
     * @see Tlsstarttls
     * @return Tlsstarttls instance
     */
    public Tlsstarttls createTlsStarttls() throws JAXBException {
        // Paired with starttls in the xmpp-tls URN; StarttlsType has no element pairing.
        return new net.rim.protocol.jabber.impl.TlsstarttlsImpl();
    }

    /**
     * @see PrivacyqueryType
     * @return PrivacyqueryType instance
     */
    public PrivacyqueryType createPrivacyQueryType() throws JAXBException {
        // PrivacyqueryType has no element pairing; query in jabber:iq:privacy is paired with
        // Privacyquery.
        return new net.rim.protocol.jabber.impl.PrivacyqueryTypeImpl();
    }

    /**
     * @see PrivacylistType
     * @return PrivacylistType instance
     */
    public PrivacylistType createPrivacyListType() throws JAXBException {
        // PrivacylistType has no element pairing; list in jabber:iq:privacy is paired with
        // Privacylist.
        return new net.rim.protocol.jabber.impl.PrivacylistTypeImpl();
    }

    /**
     * @see StreamsbadNamespacePrefix
     * @return StreamsbadNamespacePrefix instance
     */
    public StreamsbadNamespacePrefix createStreamsBadNamespacePrefix() throws JAXBException {
        // Paired with bad-namespace-prefix in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsbadNamespacePrefixImpl();
    }

    /**
     * @see StreamsbadNamespacePrefix
     * @return StreamsbadNamespacePrefix instance
     */
    public StreamsbadNamespacePrefix createStreamsBadNamespacePrefix(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsbadNamespacePrefixImpl(value);
    }

    /**
     * @see ClientbodyType
     * @return ClientbodyType instance
     */
    public ClientbodyType createClientBodyType() throws JAXBException {
        // ClientbodyType has no element pairing; body in jabber:client is paired with Clientbody.
        return new net.rim.protocol.jabber.impl.ClientbodyTypeImpl();
    }

    /**
     * @see Stanzasgone
     * @return Stanzasgone instance
     */
    public Stanzasgone createStanzasGone() throws JAXBException {
        // Paired with gone under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasgoneImpl();
    }

    /**
     * @see Stanzasgone
     * @return Stanzasgone instance
     */
    public Stanzasgone createStanzasGone(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasgoneImpl(value);
    }

    /**
     * @see StreamsremoteConnectionFailed
     * @return StreamsremoteConnectionFailed instance
     */
    public StreamsremoteConnectionFailed createStreamsRemoteConnectionFailed() throws JAXBException {
        // Paired with remote-connection-failed in the xmpp-streams URN.
        return new net.rim.protocol.jabber.impl.StreamsremoteConnectionFailedImpl();
    }

    /**
     * @see StreamsremoteConnectionFailed
     * @return StreamsremoteConnectionFailed instance
     */
    public StreamsremoteConnectionFailed createStreamsRemoteConnectionFailed(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StreamsremoteConnectionFailedImpl(value);
    }

    /**
     * @see StanzasremoteServerNotFound
     * @return StanzasremoteServerNotFound instance
     */
    public StanzasremoteServerNotFound createStanzasRemoteServerNotFound() throws JAXBException {
        // Paired with remote-server-not-found under xmpp-stanzas.
        return new net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl();
    }

    /**
     * @see StanzasremoteServerNotFound
     * @return StanzasremoteServerNotFound instance
     */
    public StanzasremoteServerNotFound createStanzasRemoteServerNotFound(String value) throws JAXBException {
        return new net.rim.protocol.jabber.impl.StanzasremoteServerNotFoundImpl(value);
    }

    /**
     * @see MucUseritem
     * @return MucUseritem instance
     */
    public MucUseritem createMucUserItem() throws JAXBException {
        // Paired with item in muc#user; MucUseritemType has no element pairing.
        return new net.rim.protocol.jabber.impl.MucUseritemImpl();
    }

    /**
     * @see Saslchallenge
     * @return Saslchallenge instance
     */
    public Saslchallenge createSaslChallenge() throws JAXBException {
        // Paired with challenge in the xmpp-sasl URN.
        return new net.rim.protocol.jabber.impl.SaslchallengeImpl();
    }

    /**
     * @see Saslchallenge
     * @return Saslchallenge instance
     */
    public Saslchallenge createSaslChallenge(String value) throws JAXBException {
        // Forwarded unchanged to SaslchallengeImpl(String), the same pass-through every String
        // overload here performs.
        return new net.rim.protocol.jabber.impl.SaslchallengeImpl(value);
    }
}
