/*
 * Registers the pap20 content interfaces with the JAXB runtime base class and creates their
 * implementations. A static block fills two tables. One maps each interface to the name of its
 * impl class, and the other maps each unqualified XML element name to its interface. Both go into
 * one static GrammarInfoImpl, which each ObjectFactory passes to DefaultJAXBContextImpl in its
 * constructor. The typed create methods bypass those tables and call each impl constructor
 * directly. Adding an element type therefore means adding an entry to both maps and writing its
 * own create method.
 */
package net.rim.protocol.pap.pap20;

import java.util.HashMap;

import javax.xml.bind.JAXBException;
import javax.xml.bind.PropertyException;
import javax.xml.namespace.QName;

public class ObjectFactory extends net.rim.utility.jaxbruntime.DefaultJAXBContextImpl {

	/**
	 * Maps each interface Class to its fully qualified impl class name, 18 entries in all. HashMap
	 * rounds the requested capacity of 25 up to 32, whose 0.75 load threshold of 24 holds all 18
	 * entries without a resize.
	 */
	private static HashMap implClassNames = new HashMap( 25, ( float ) 0.75 );
	/**
	 * Maps each element QName to its content interface, also 18 entries. At the default capacity
	 * of 16 the threshold is 12, so this map resizes once, on the thirteenth put in the static
	 * block.
	 */
	private static HashMap elementClasses = new HashMap();
	/**
	 * Static initializers run in source order. Both maps above therefore already exist but are
	 * still empty when GrammarInfoImpl is built here, and the static block below fills them
	 * afterwards. If this field were declared above the two maps, it would receive null instead of
	 * the map objects.
	 */
	public final static net.rim.utility.jaxbruntime.GrammarInfo grammarInfo = new net.rim.utility.jaxbruntime.GrammarInfoImpl( elementClasses, implClassNames, ObjectFactory.class );
	/**
	 * Public class-literal constant for the impl package's JAXBVersion; nothing else in this class
	 * reads it.
	 */
	public final static Class jaxbVersionClass = net.rim.protocol.pap.pap20.impl.JAXBVersion.class;

	// Content interfaces to implementation class names, and element names to content interfaces
	static {
		implClassNames.put( net.rim.protocol.pap.pap20.ResponseResult.class, "net.rim.protocol.pap.pap20.impl.ResponseResultImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.ResultnotificationMessage.class, "net.rim.protocol.pap.pap20.impl.ResultnotificationMessageImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.Address.class, "net.rim.protocol.pap.pap20.impl.AddressImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.CancelResponse.class, "net.rim.protocol.pap.pap20.impl.CancelResponseImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.PushMessage.class, "net.rim.protocol.pap.pap20.impl.PushMessageImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.CancelMessage.class, "net.rim.protocol.pap.pap20.impl.CancelMessageImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.StatusqueryResult.class, "net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.CancelResult.class, "net.rim.protocol.pap.pap20.impl.CancelResultImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.StatusqueryMessage.class, "net.rim.protocol.pap.pap20.impl.StatusqueryMessageImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.ProgressNote.class, "net.rim.protocol.pap.pap20.impl.ProgressNoteImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.PushResponse.class, "net.rim.protocol.pap.pap20.impl.PushResponseImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.Pap.class, "net.rim.protocol.pap.pap20.impl.PapImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.StatusqueryResponse.class, "net.rim.protocol.pap.pap20.impl.StatusqueryResponseImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.CcqResponse.class, "net.rim.protocol.pap.pap20.impl.CcqResponseImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.QualityOfService.class, "net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.CcqMessage.class, "net.rim.protocol.pap.pap20.impl.CcqMessageImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.ResultnotificationResponse.class, "net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl" );
		implClassNames.put( net.rim.protocol.pap.pap20.BadmessageResponse.class, "net.rim.protocol.pap.pap20.impl.BadmessageResponseImpl" );
		// Every QName here uses the empty namespace URI, and QName equality compares the URI as
		// well as the local part. A lookup therefore matches only an element with no namespace:
		// "push-message" with no namespace matches, but the same local name in any namespace does
		// not.
		elementClasses.put( new QName( "", "progress-note" ), net.rim.protocol.pap.pap20.ProgressNote.class );
		elementClasses.put( new QName( "", "push-response" ), net.rim.protocol.pap.pap20.PushResponse.class );
		elementClasses.put( new QName( "", "address" ), net.rim.protocol.pap.pap20.Address.class );
		elementClasses.put( new QName( "", "cancel-result" ), net.rim.protocol.pap.pap20.CancelResult.class );
		elementClasses.put( new QName( "", "response-result" ), net.rim.protocol.pap.pap20.ResponseResult.class );
		elementClasses.put( new QName( "", "cancel-response" ), net.rim.protocol.pap.pap20.CancelResponse.class );
		elementClasses.put( new QName( "", "pap" ), net.rim.protocol.pap.pap20.Pap.class );
		elementClasses.put( new QName( "", "statusquery-result" ), net.rim.protocol.pap.pap20.StatusqueryResult.class );
		elementClasses.put( new QName( "", "resultnotification-response" ), net.rim.protocol.pap.pap20.ResultnotificationResponse.class );
		elementClasses.put( new QName( "", "push-message" ), net.rim.protocol.pap.pap20.PushMessage.class );
		elementClasses.put( new QName( "", "cancel-message" ), net.rim.protocol.pap.pap20.CancelMessage.class );
		elementClasses.put( new QName( "", "badmessage-response" ), net.rim.protocol.pap.pap20.BadmessageResponse.class );
		elementClasses.put( new QName( "", "statusquery-response" ), net.rim.protocol.pap.pap20.StatusqueryResponse.class );
		elementClasses.put( new QName( "", "statusquery-message" ), net.rim.protocol.pap.pap20.StatusqueryMessage.class );
		elementClasses.put( new QName( "", "resultnotification-message" ), net.rim.protocol.pap.pap20.ResultnotificationMessage.class );
		elementClasses.put( new QName( "", "quality-of-service" ), net.rim.protocol.pap.pap20.QualityOfService.class );
		elementClasses.put( new QName( "", "ccq-response" ), net.rim.protocol.pap.pap20.CcqResponse.class );
		elementClasses.put( new QName( "", "ccq-message" ), net.rim.protocol.pap.pap20.CcqMessage.class );
	}

	/**
	 * Every instance hands the same static grammarInfo to the superclass, so all factories share
	 * one pair of tables.
	 */
	public ObjectFactory() {
		super( grammarInfo );
	}

	/**
	 * Delegates unchanged to DefaultJAXBContextImpl, and so do getProperty and setProperty below.
	 * Any JAXBException or PropertyException comes from the superclass.
	 */
	public Object newInstance( Class javaContentInterface ) throws JAXBException {
		return super.newInstance( javaContentInterface );
	}

	public Object getProperty( String name ) throws PropertyException {
		return super.getProperty( name );
	}

	public void setProperty( String name, Object value ) throws PropertyException {
		super.setProperty( name, value );
	}

	/**
	 * Constructs the impl class directly with new, without using implClassNames or newInstance.
	 * This method and the ResponseResult entry in the map are therefore kept in step only by hand,
	 * and the same holds for every create method below.
	 */
	public net.rim.protocol.pap.pap20.ResponseResult createResponseResult() {
		return new net.rim.protocol.pap.pap20.impl.ResponseResultImpl();
	}

	public net.rim.protocol.pap.pap20.ResultnotificationMessage createResultnotificationMessage() {
		return new net.rim.protocol.pap.pap20.impl.ResultnotificationMessageImpl();
	}

	public net.rim.protocol.pap.pap20.Address createAddress() {
		return new net.rim.protocol.pap.pap20.impl.AddressImpl();
	}

	public net.rim.protocol.pap.pap20.CancelResponse createCancelResponse() {
		return new net.rim.protocol.pap.pap20.impl.CancelResponseImpl();
	}

	public net.rim.protocol.pap.pap20.PushMessage createPushMessage() {
		return new net.rim.protocol.pap.pap20.impl.PushMessageImpl();
	}

	public net.rim.protocol.pap.pap20.CancelMessage createCancelMessage() {
		return new net.rim.protocol.pap.pap20.impl.CancelMessageImpl();
	}

	public net.rim.protocol.pap.pap20.StatusqueryResult createStatusqueryResult() {
		return new net.rim.protocol.pap.pap20.impl.StatusqueryResultImpl();
	}

	public net.rim.protocol.pap.pap20.CancelResult createCancelResult() {
		return new net.rim.protocol.pap.pap20.impl.CancelResultImpl();
	}

	public net.rim.protocol.pap.pap20.StatusqueryMessage createStatusqueryMessage() {
		return new net.rim.protocol.pap.pap20.impl.StatusqueryMessageImpl();
	}

	public net.rim.protocol.pap.pap20.ProgressNote createProgressNote() {
		return new net.rim.protocol.pap.pap20.impl.ProgressNoteImpl();
	}

	public net.rim.protocol.pap.pap20.PushResponse createPushResponse() {
		return new net.rim.protocol.pap.pap20.impl.PushResponseImpl();
	}

	/**
	 * The payload of the returned Pap is typed only as Object, so this factory sets no constraint
	 * on what it may hold.
	 */
	public net.rim.protocol.pap.pap20.Pap createPap() {
		return new net.rim.protocol.pap.pap20.impl.PapImpl();
	}

	public net.rim.protocol.pap.pap20.StatusqueryResponse createStatusqueryResponse() {
		return new net.rim.protocol.pap.pap20.impl.StatusqueryResponseImpl();
	}

	public net.rim.protocol.pap.pap20.CcqResponse createCcqResponse() {
		return new net.rim.protocol.pap.pap20.impl.CcqResponseImpl();
	}

	public net.rim.protocol.pap.pap20.QualityOfService createQualityOfService() {
		return new net.rim.protocol.pap.pap20.impl.QualityOfServiceImpl();
	}

	public net.rim.protocol.pap.pap20.CcqMessage createCcqMessage() {
		return new net.rim.protocol.pap.pap20.impl.CcqMessageImpl();
	}

	public net.rim.protocol.pap.pap20.ResultnotificationResponse createResultnotificationResponse() {
		return new net.rim.protocol.pap.pap20.impl.ResultnotificationResponseImpl();
	}

	/**
	 * Last of 18 create methods, one for each interface in implClassNames. If these methods and
	 * the map entries ever differ in count, some type was only partly registered.
	 */
	public net.rim.protocol.pap.pap20.BadmessageResponse createBadmessageResponse() {
		return new net.rim.protocol.pap.pap20.impl.BadmessageResponseImpl();
	}
}
