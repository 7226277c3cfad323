package net.rim.ippp.proxy.core.web.push.delivery.pap;

import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

import net.rim.protocol.pap.pap20.Address;
import net.rim.protocol.pap.pap20.BadmessageResponse;
import net.rim.protocol.pap.pap20.CancelResponse;
import net.rim.protocol.pap.pap20.CancelResult;
import net.rim.protocol.pap.pap20.CcqResponse;
import net.rim.protocol.pap.pap20.ObjectFactory;
import net.rim.protocol.pap.pap20.Pap;
import net.rim.protocol.pap.pap20.PushResponse;
import net.rim.protocol.pap.pap20.QualityOfService;
import net.rim.protocol.pap.pap20.ResponseResult;
import net.rim.protocol.pap.pap20.ResultnotificationMessage;
import net.rim.protocol.pap.pap20.StatusqueryResponse;
import net.rim.protocol.pap.pap20.StatusqueryResult;

/**
 *	Provides a factory for creating all the elements that will be needed to construct
 *	a fully formed PAP message.  
 */
public class PapMessageFactory extends PapMessageBase
{
	/**
	 * This factory is shared by every builder. Each builder except buildAddress checks it for null
	 * first, so a missing factory becomes PapHandlerException instead of a NullPointerException.
	 */
	private static ObjectFactory objectFactory = new ObjectFactory();

	/**
	 * Creates a complete Pap message from 'PushResponse'.
	 * @param senderAddress The address of the sender responding to the push.
	 * @param pushId The push ID of the push being responded to.
	 * @param responseCode The response code, matches a value in ResponseResult.
	 * @param responseDescription The textual description of the response.
	 * @return a full Pap message.
	 * @throws JAXBException
	 */
	public static final Pap buildPushResponse(
		String senderAddress,
		String pushId,
		String responseCode,
		String responseDescription)
		throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}

		PushResponse response = objectFactory.createPushResponse();
		ResponseResult responseResult = objectFactory.createResponseResult();
		
		// The code is stored as given. Nothing here checks it against the ResponseResult values.
		responseResult.setCode( responseCode );
		responseResult.setDesc( responseDescription );
		
		response.setResponseResult( responseResult );
		response.setPushId( pushId );
		response.setSenderAddress( senderAddress );
		// The sender name always comes from the application, while the sender address comes from
		// the caller.
		response.setSenderName( IPProxyServiceApplication.getMDSName() );
		// The reply time is taken when the message is built and formatted by AddressHelper. The
		// times in result notifications and status results are passed in as already formatted
		// strings.
		response.setReplyTime( AddressHelper.toXmlDate( new Date() ) );

		// Each top-level builder makes a new Pap envelope, sets the product name, then attaches
		// exactly one response entity. The CancelResult, StatusqueryResult, QualityOfService and
		// Address builders return parts to embed in these messages, not whole messages.
		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add push response to pap object
		Pap20PushHandler.addEntity( pap, response );

		return pap;
	}

	/**
	 * Creates a Pap cancel response message from 'CancelResult'.
	 * @param pushId The push ID of the push being responded to.
	 * @param cancelResultList A list of cancel results from a previous cancel
	 * request.
	 * @return a full Pap cancel response message.
	 * @throws JAXBException
	 */
	public static final Pap buildCancelResponse(
		String pushId, 
		List cancelResultList )
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
	
		CancelResponse response = objectFactory.createCancelResponse();
		response.setPushId( pushId );
		
		if( cancelResultList != null )
		{
			// A null list gives a response with no cancel results. The raw List is added
			// unchecked, so its elements must be CancelResult objects, such as those from
			// buildCancelResult.
			response.getCancelResult().addAll( cancelResultList );
		}
	
		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add cancel response to pap object
		Pap20PushHandler.addEntity( pap, response );
		
		return pap;
	}

	/** 
	 * Creates a 'CancelResult'.  Part of a cancel response.
	 * @param effectedAddressList A list of addresses cancelled from
	 * a previous cancel request.
	 * @param responseCode The CancelResult response code from a
	 * previous cancel request.
	 * @param responseDescription The CancelResult response description
	 * from a previous cancel request.
	 * @return the built CancelResult.
	 * @throws JAXBException
	 */
	public static final CancelResult buildCancelResult(
		List effectedAddressList,
		String responseCode,
		String responseDescription)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}

		CancelResult result = objectFactory.createCancelResult();
		
		// Add addresses in List, if given
		if( effectedAddressList != null )
		{
			// A null list leaves the result with no addresses. Elements must be Address objects,
			// such as those from buildAddress.
			result.getAddress().addAll( effectedAddressList );
		}
		
		result.setCode( responseCode );
		result.setDesc( responseDescription );
	
		return result;
	}
	
	/**
	 * Builds a complete PAP message using 'ResultNotificationMessage'.
	 * @param address The address the notification is about.
	 * @param qualityOfService The quality of service of the push.
	 * @param pushId The push ID of the push being reported.
	 * @param senderAddress The address of the sender.
	 * @param senderName The name of the sender.
	 * @param receivedTime The time the push was received.
	 * @param eventTime The time of the reported event.
	 * @param messageState The state of the message.
	 * @param responseCode The response code.
	 * @param responseDescription The textual description of the response.
	 * @return a full Pap message.
	 * @throws JAXBException
	 */
	public static final Pap buildResultNotification(
		Address address,
		QualityOfService qualityOfService,
		String pushId,
		String senderAddress,
		String senderName,
		String receivedTime,
		String eventTime,
		String messageState,
		String responseCode,
		String responseDescription)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		
		// Every field is copied as given, with no validation. Null arguments are passed straight
		// to the setters.
		ResultnotificationMessage notification = objectFactory.createResultnotificationMessage();
		notification.setAddress( address );
		notification.setQualityOfService( qualityOfService );
		notification.setPushId( pushId );
		notification.setSenderAddress( senderAddress );
		notification.setSenderName( senderName );
		notification.setReceivedTime( receivedTime );
		notification.setEventTime( eventTime );
		notification.setMessageState( messageState );
		notification.setCode( responseCode );
		notification.setDesc( responseDescription );

		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add result notification to pap object
		Pap20PushHandler.addEntity( pap, notification );

		return pap;
	}

	/**
	 * Creates a Pap query status response message from 'StatusQueryResult'.
	 * @param pushId The push ID of the status being responded to.
	 * @param statusQueryResultList A list of statuses from a previous
	 * status request.
	 * @return a full Pap message.
	 * @throws JAXBException
	 */
	public static final Pap buildStatusQueryResponse(
		String pushId,
		List statusQueryResultList)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		
		StatusqueryResponse response = objectFactory.createStatusqueryResponse();
		response.setPushId( pushId );

		// Add status query results in List, if given
		if( statusQueryResultList != null )
		{
			// A null list gives a response with no results. Elements must be StatusqueryResult
			// objects, such as those from buildStatusQueryResult.
			response.getStatusqueryResult().addAll( statusQueryResultList );
		}
		
		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add status query response to pap object
		Pap20PushHandler.addEntity( pap, response );
		
		return pap;
	}

	/**
	 * Creates a StatusQueryResult.  Part of a status query response.
	 * @param effectedAddressList A list of addresses from a previous
	 * status query.
	 * @param qualityOfService related to this result.
	 * @param eventTime of this result.
	 * @param messageState of this result.
	 * @param responseCode of this result.
	 * @param responseDescription of this result.
	 * @return the built StatusqueryResult.
	 * @throws JAXBException
	 */
	public static final StatusqueryResult buildStatusQueryResult(
		List effectedAddressList,
		QualityOfService qualityOfService,
		String eventTime,
		String messageState,
		String responseCode,
		String responseDescription)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		
		StatusqueryResult result = objectFactory.createStatusqueryResult();

		// Add addresses in List, if given
		if( effectedAddressList != null )
		{
			// A null list leaves no addresses. Elements must be Address objects.
			result.getAddress().addAll( effectedAddressList );
		}
		result.setQualityOfService( qualityOfService );
		result.setEventTime( eventTime );
		result.setMessageState( messageState );
		result.setCode( responseCode );
		result.setDesc( responseDescription );

		return result;
	}

	/**
	 * Creates a QualityOfService, which indicates what requirements
	 * must be met in order to send a push.
	 * @param priority The priority of the push.
	 * @param requestedAck The delivery method of the push.
	 * @param network The network to push on.
	 * @param networkRequired Whether the network is required.
	 * @param bearer The type of bearer to deliver the push.
	 * @param bearerRequired Whether the bearer is required.
	 * @return A QualityOfService.
	 * @throws JAXBException
	 */
	public static final QualityOfService buildQualityOfService(
		String priority,
		String requestedAck,
		String network,
		String networkRequired,
		String bearer,
		String bearerRequired )
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		

		QualityOfService qualityOfService = objectFactory.createQualityOfService();
		qualityOfService.setPriority( priority );
		// The requestedAck argument is stored as the delivery method. There is no separate field
		// for it.
		qualityOfService.setDeliveryMethod( requestedAck );
		qualityOfService.setNetwork( network );
		qualityOfService.setNetworkRequired( networkRequired );
		qualityOfService.setBearer( bearer );
		qualityOfService.setBearerRequired( bearerRequired );
		return qualityOfService;
	}

	/**
	 * Creates a Pap 'CcqResponse' message.
	 * @param address The address the query is about.
	 * @param queryId The ID of the query being responded to.
	 * @param responseCode The response code.
	 * @param responseDescription The textual description of the response.
	 * @return a full Pap message.
	 * @throws JAXBException
	 */
	public static final Pap buildCcqResponse(
		Address address,
		String queryId,
		String responseCode,
		String responseDescription)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		
		CcqResponse response = objectFactory.createCcqResponse();

		// The address comes in as an Address element, for example from buildAddress, not as a raw
		// string.
		response.setAddress( address );
		response.setQueryId( queryId );
		response.setCode( responseCode );
		response.setDesc( responseDescription );
		
		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add CCQ response to pap object
		Pap20PushHandler.addEntity( pap, response );
		
		return pap;
	}

	/**
	 * Creates Pap 'BadmessageResponse' message.  Indicates that a received
	 * message was bad.
	 * @param responseCode The response code.
	 * @param responseDescription The textual description of the response.
	 * @param badMessageFragment The fragment of the bad message.
	 * @return a full Pap message.
	 * @throws JAXBException
	 */
	public static final Pap buildBadMessageResponse(
		String responseCode,
		String responseDescription,
		String badMessageFragment)
	throws JAXBException, PapHandlerException
	{
		if( objectFactory == null )
		{
			throw new PapHandlerException( "ObjectFactory null" );
		}
		
		BadmessageResponse response = objectFactory.createBadmessageResponse();
		
		response.setCode( responseCode );
		response.setDesc( responseDescription );
		// The fragment is stored as given. Nothing here trims or escapes it.
		response.setBadMessageFragment( badMessageFragment );
		
		Pap pap = objectFactory.createPap();
		pap.setProductName( "Sample Corporation Mobile Data Service" );
		
		// Add bad message response to pap object
		Pap20PushHandler.addEntity( pap, response );
		
		return pap;
	}

	/**
	 * Builds an XML Address. 
	 * @param address The address value. 
	 * @return The Address element.
	 * @throws JAXBException 
	 */
	public static final Address buildAddress(String address)
	throws JAXBException
	{
		// Unlike the other builders, this one does not check objectFactory and cannot throw
		// PapHandlerException.
		Address addr = objectFactory.createAddress();
		addr.setAddressValue(address);
		return addr;
	}

}
