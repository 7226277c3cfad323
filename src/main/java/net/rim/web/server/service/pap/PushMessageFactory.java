/*
 * Builds PAP 2.0 JAXB response documents from plain values through one shared ObjectFactory. Part
 * builders (buildAddress, buildQualityOfService, buildCancelResult, buildStatusQueryResult) return
 * pieces that callers pass into the document builders. Each document builder wraps one response
 * element in a Pap root stamped with PushConstants.SERVICE_NAME and hands both to
 * PapPushService.addEntity. Every builder except buildAddress first checks the factory and, if it
 * is null, throws PapException through sneakyThrow. The class keeps no state besides the factory.
 */
package net.rim.web.server.service.pap;

import java.util.Date;
import java.util.List;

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

public class PushMessageFactory extends PapMessage
{
    /**
     * Create a "PAP Object Factory" object.  This is used to create all the types required
     * for the protocol.
     */
    private static ObjectFactory factory = new ObjectFactory();

    public static final Pap buildPushResponse(String senderAddress, String pushID, String code, String desc)
    {
        if (factory == null)
        {
            // The throw keyword tells the compiler this path ends. sneakyThrow never returns, so
            // the PapException reaches the caller even though no method here declares it.
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        PushResponse pushResponse = factory.createPushResponse();
        ResponseResult responseResult = factory.createResponseResult();
        responseResult.setCode(code);
        responseResult.setDesc(desc);

        pushResponse.setResponseResult(responseResult);
        pushResponse.setPushId(pushID);
        pushResponse.setSenderAddress(senderAddress);

        // The sender name comes from IPProxyServiceApplication, not from the arguments. replyTime
        // is the current time formatted by PapServiceBase.formatTimestamp, so two calls with equal
        // arguments can differ in replyTime.
        String senderName = IPProxyServiceApplication.getMDSName();
        pushResponse.setSenderName(senderName);

        String replyTime = PapServiceBase.formatTimestamp(new Date());
        pushResponse.setReplyTime(replyTime);

        // The root is created only after the response is complete, then tagged with the service
        // name and given the response through addEntity. Every document builder here ends with
        // these same three steps.
        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, pushResponse);

        return papl;
    }

    public static final Pap buildCancelResponse(String pushID, List cancelResults)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        CancelResponse cancelResponse = factory.createCancelResponse();
        cancelResponse.setPushId(pushID);

        // A null list is skipped, leaving the response with no cancel results. Entries, such as
        // those from buildCancelResult, are appended as given.
        if (cancelResults != null)
        {
            cancelResponse.getCancelResult().addAll(cancelResults);
        }

        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, cancelResponse);

        return papl;
    }

    public static final CancelResult buildCancelResult(List addresses, String code, String desc)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        CancelResult cancelResult = factory.createCancelResult();

        // Address objects, such as those from buildAddress, are appended to the result's own
        // address list, and null leaves that list empty. Code and desc are set as passed, so null
        // stays null.
        if (addresses != null)
        {
            cancelResult.getAddress().addAll(addresses);
        }

        cancelResult.setCode(code);
        cancelResult.setDesc(desc);

        return cancelResult;

    }

    public static final Pap buildResultNotification(Address address, QualityOfService qualityOfService, String pushID,
                                                    String senderAddress, String senderName, String receivedTime,
                                                    String eventTime, String messageState, String code, String desc)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        // Every field is copied as passed, with no defaults or checks. Address and
        // qualityOfService can come from buildAddress and buildQualityOfService.
        ResultnotificationMessage msg = factory.createResultnotificationMessage();

        msg.setAddress(address);
        msg.setQualityOfService(qualityOfService);
        msg.setPushId(pushID);
        msg.setSenderAddress(senderAddress);
        msg.setSenderName(senderName);
        msg.setReceivedTime(receivedTime);
        msg.setEventTime(eventTime);
        msg.setMessageState(messageState);
        msg.setCode(code);
        msg.setDesc(desc);

        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, msg);

        return papl;
    }

    public static final Pap buildStatusQueryResponse(String pushID, List results)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        StatusqueryResponse statusqueryResponse = factory.createStatusqueryResponse();
        statusqueryResponse.setPushId(pushID);

        // A null list is skipped. Elements, such as those built by buildStatusQueryResult, are
        // appended as given.
        if (results != null)
        {
            statusqueryResponse.getStatusqueryResult().addAll(results);
        }

        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, statusqueryResponse);

        return papl;
    }

    public static final StatusqueryResult buildStatusQueryResult(List addresses, QualityOfService qualityOfService,
                                                                 String eventTime, String messageState, String code,
                                                                 String desc)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        StatusqueryResult statusqueryResult = factory.createStatusqueryResult();

        if (addresses != null)
        {
            statusqueryResult.getAddress().addAll(addresses);
        }

        // Unlike the address list, a null qualityOfService is not skipped: it is set on the result
        // as null.
        statusqueryResult.setQualityOfService(qualityOfService);
        statusqueryResult.setEventTime(eventTime);
        statusqueryResult.setMessageState(messageState);
        statusqueryResult.setCode(code);
        statusqueryResult.setDesc(desc);

        return statusqueryResult;
    }

    public static final QualityOfService buildQualityOfService(String priority, String deliveryMethod, String network,
                                                               String networkRequired, String bearer,
                                                               String bearerRequired)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        // Each of the six strings is set as passed. None is parsed or checked, so priority and the
        // required flags keep whatever text the caller chose.
        QualityOfService qos = factory.createQualityOfService();
        qos.setPriority(priority);
        qos.setDeliveryMethod(deliveryMethod);
        qos.setNetwork(network);
        qos.setNetworkRequired(networkRequired);
        qos.setBearer(bearer);
        qos.setBearerRequired(bearerRequired);

        return qos;
    }

    public static final Pap buildCcqResponse(Address address, String queryID, String code, String desc)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        // The queried address and query ID are echoed into the response along with the code and
        // desc.
        CcqResponse ccqResponse = factory.createCcqResponse();
        ccqResponse.setAddress(address);
        ccqResponse.setQueryId(queryID);
        ccqResponse.setCode(code);
        ccqResponse.setDesc(desc);

        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, ccqResponse);

        return papl;
    }

    public static final Pap buildBadMessageResponse(String code, String desc, String badMessageFragment)
    {
        if (factory == null)
        {
            throw sneakyThrow(new PapException("ObjectFactory null"));
        }

        // The fragment is stored as given, so the response carries whatever text the caller
        // supplies.
        BadmessageResponse badmessageResponse = factory.createBadmessageResponse();
        badmessageResponse.setCode(code);
        badmessageResponse.setDesc(desc);
        badmessageResponse.setBadMessageFragment(badMessageFragment);

        Pap papl = factory.createPap();
        papl.setProductName(PushConstants.SERVICE_NAME);
        PapPushService.addEntity(papl, badmessageResponse);

        return papl;
    }

    public static final Address buildAddress(String addressValue)
    {
        // Wraps the string in a new Address without checking the factory first.
        Address address = factory.createAddress();
        address.setAddressValue(addressValue);

        return address;
    }

    /**
     * Throws the given exception without the caller having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at runtime, so it never fails. T is inferred as
        // RuntimeException at the call sites, so callers need no throws clause. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
