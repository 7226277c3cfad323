/*
 * Builds the PAP 2.0 JAXB objects that PapRequestHandler marshals as replies: push, cancel, status
 * query, ccq and badmessage responses, result notifications, and the nested results, QoS and
 * address elements they carry. Every builder draws on one static ObjectFactory, and all except
 * buildAddress throw ConfigException when that factory is null. Nested pieces are built first and
 * then handed to the response builders. For example, buildAddress and buildCancelResult feed
 * buildCancelResponse, and buildQualityOfService and buildStatusQueryResult feed
 * buildStatusQueryResponse. Every top-level Pap gets the same fixed name and carries the built
 * element as its payload.
 */
package net.rim.ippp.pap.handler;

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

public class PapMessages extends PapProtocolBase {

    /**
     * All the static builders share this field, and the class keeps no other state.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();

    /**
     * Constructs a Pap message encapsulating a PushResponse.
     */
    public static final Pap buildPushResponse(String pushStatus, String pushId, String resultStatus, String resultMessage)
            throws JAXBException, ConfigException {

        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        PushResponse pushResponse = objectFactory.createPushResponse();

        // The caller's result code and detail go into a nested ResponseResult, which is separate
        // from the push status set on the response itself.
        ResponseResult responseResult = objectFactory.createResponseResult();
        responseResult.setStatus(resultStatus);
        responseResult.setMessage(resultMessage);
        pushResponse.setResponseResult(responseResult);
        pushResponse.setRequestId(pushId);

        pushResponse.setStatus(pushStatus);
        // The response message always carries the server name from IPProxyServiceApplication. The
        // detail always carries the current time formatted by PapHandlerBase.formatDate, whatever
        // the caller passed.
        pushResponse.setMessage(IPProxyServiceApplication.getBESName());
        pushResponse.setDetail(PapHandlerBase.formatDate(new Date()));

        Pap pap = objectFactory.createPap();
        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(pushResponse);

        return pap;
    }

    /**
     * Constructs a Pap message encapsulating a CancelResponse.
     */
    public static final Pap buildCancelResponse(String pushId, List/* CancelResult */cancelResult)
            throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }
        CancelResponse cancelResponse = objectFactory.createCancelResponse();
        cancelResponse.setRequestId(pushId);

        // A null list leaves the response with no items. Otherwise the elements are appended to
        // the list the response holds, so adding to or removing from the caller's list afterwards
        // does not change the response.
        if (cancelResult != null) {
            List itemsToAdd = cancelResponse.getItems();
            itemsToAdd.addAll(cancelResult);
        }

        Pap pap = objectFactory.createPap();
        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(cancelResponse);

        return pap;
    }

    /**
     * Constructs the result of a cancel request.
     * 
     * @param items
     *            the push addresses of cancel requests that this result applies to
     */
    public static final CancelResult buildCancelResult(List/* Address */items, String status, String message)
            throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        CancelResult cancelResult = objectFactory.createCancelResult();
        // Null handling is the same as in buildCancelResponse. cancelPushes passes a one-address
        // list per destination, or all cancel addresses after a failure.
        if (items != null) {
            List destinationsToAdd = cancelResult.getItems();
            destinationsToAdd.addAll(items);
        }

        cancelResult.setStatus(status);
        cancelResult.setMessage(message);

        return cancelResult;
    }

    /**
     * Returns the PAP result notification message encapsulating the Address, QoS, detail, push id, source, reason,
     * status, target, priority, and timestamp.
     */
    public static final Pap buildResultNotification(Address address, QualityOfService qos, String detail, String pushId,
            String source, String reason, String status, String target, String priority, String timestamp)
            throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        // Each argument is copied onto the message unchanged; nothing is checked or defaulted, so
        // null arguments stay null.
        ResultnotificationMessage resultNotificationMessage = objectFactory.createResultnotificationMessage();
        resultNotificationMessage.setAddress(address);
        resultNotificationMessage.setQualityOfService(qos);
        resultNotificationMessage.setDetail(detail);
        resultNotificationMessage.setRequestId(pushId);
        resultNotificationMessage.setSource(source);
        resultNotificationMessage.setReason(reason);
        resultNotificationMessage.setStatus(status);
        resultNotificationMessage.setTarget(target);
        resultNotificationMessage.setPriority(priority);
        resultNotificationMessage.setTimestamp(timestamp);

        Pap pap = objectFactory.createPap();

        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(resultNotificationMessage);

        return pap;
    }

    /**
     * Constructs a Pap message encapsulating a StatusQueryResponse.
     */
    public static final Pap buildStatusQueryResponse(String pushId, List/* StatusQueryResult */statusQueryResult)
            throws JAXBException, ConfigException {

        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }
        StatusqueryResponse statusQueryResponse = objectFactory.createStatusqueryResponse();
        statusQueryResponse.setRequestId(pushId);

        // A null or empty result list gives a response with no items.
        if (statusQueryResult != null) {
            List destinationsToAdd = statusQueryResponse.getItems();
            destinationsToAdd.addAll(statusQueryResult);
        }

        Pap pap = objectFactory.createPap();
        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(statusQueryResponse);

        return pap;
    }

    /**
     * Constructs the result of a status query request.
     * 
     * @param items
     *            the push addresses that this result applies to
     */
    public static final StatusqueryResult buildStatusQueryResult(List/* Address */items, QualityOfService qosOverridden,
            String pushId, String status, String message, String detail) throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }
        StatusqueryResult statusQueryResult = objectFactory.createStatusqueryResult();
        // A null or empty address list gives a result with no addresses. PapRequestHandler passes
        // the message's addresses here, which may be empty, when it reports an unknown push id.
        if (items != null) {
            List destinationsToAdd = statusQueryResult.getItems();
            destinationsToAdd.addAll(items);
        }
        // A null QoS means the result has no QoS element. PapRequestHandler passes a QoS only when
        // a delivery record has a confirmation value.
        statusQueryResult.setQualityOfService(qosOverridden);
        statusQueryResult.setRequestId(pushId);
        statusQueryResult.setStatus(status);
        statusQueryResult.setMessage(message);
        statusQueryResult.setDetail(detail);

        return statusQueryResult;
    }

    /**
     * This QoS element defines the push message parameters for delivery of the push message.
     */
    public static final QualityOfService buildQualityOfService(String timeout, String reliability, String priority,
            String progress, String linger, String bearer) throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        QualityOfService qos = objectFactory.createQualityOfService();
        // Each argument lands in a setter with a different name: reliability is stored as retry,
        // progress as mode, linger as level and bearer as delay. PapRequestHandler reads
        // reliability back through getRetry when it maps a push.
        qos.setTimeout(timeout);
        qos.setRetry(reliability);
        qos.setPriority(priority);
        qos.setMode(progress);
        qos.setLevel(linger);
        qos.setDelay(bearer);
        return qos;
    }

    /**
     * Returns a PAP ccq message encapsulating an address, detail, pushId, and reason.
     */
    public static final Pap buildCcqResponse(Address address, String detail, String pushId, String reason)
            throws JAXBException, ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        CcqResponse ccqResponse = objectFactory.createCcqResponse();
        ccqResponse.setAddress(address);
        ccqResponse.setDetail(detail);
        // The pushId argument is stored as the response's message, not as a request id.
        // handleControlRequest passes the code 3001 in this position.
        ccqResponse.setMessage(pushId);
        ccqResponse.setReason(reason);

        Pap pap = objectFactory.createPap();
        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(ccqResponse);
        return pap;
    }

    /**
     * Returns a PAP error message encapsulating an error reason, detail, and a message id.
     */
    public static final Pap buildBadMessageResponse(String reason, String detail, String requestId) throws JAXBException,
            ConfigException {
        if (objectFactory == null) {
            throw new ConfigException("ObjectFactory null");
        }

        BadmessageResponse badMessageResponse = objectFactory.createBadmessageResponse();
        badMessageResponse.setReason(reason);
        badMessageResponse.setDetail(detail);
        // Unlike the PAP 1.0 builder, this one stores the identifier as a request id.
        badMessageResponse.setRequestId(requestId);

        Pap pap = objectFactory.createPap();
        pap.setName("Acme Corp. Push Gateway");
        pap.setPayload(badMessageResponse);

        return pap;
    }

    /**
     * Returns a PAP address holding the given address string (i.e. WAPPUSH=...)
     */
    public static final Address buildAddress(String address) throws JAXBException {
        Address addressReturned;
        // This builder skips the factory check and declares no ConfigException, so callers only
        // need to handle JAXBException.
        addressReturned = objectFactory.createAddress();
        addressReturned.setValue(address);
        return addressReturned;
    }
}
