/*
 * Builds PAP 2.0 JAXB objects for replies and notifications through one shared ObjectFactory. Six
 * builders return a complete Pap envelope, each tagged with PAP_PRODUCT_NAME, which comes from
 * PapConstants through PapMessage. The other four return bare parts (CancelResult,
 * StatusqueryResult, QualityOfService, Address). Callers build those parts first and then pass
 * them in: cancel results go to createCancelResponse, status results to createStatusqueryResponse,
 * and QoS and addresses to the notification and result builders. Every builder except
 * createAddress throws PapException before touching the factory if it is null.
 */
package net.rim.web.server.service.pap;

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

public class Pap20Message extends PapMessage {

    /**
     * One factory serves every static builder for the life of the class. It is created once, when
     * the class loads.
     */
    private static ObjectFactory objFactory = new ObjectFactory();

    /**
     * Code and description go in a nested ResponseResult. Push ID and sender address are echoed
     * from the caller, while this server supplies the sender name and reply time itself.
     */
    public static final Pap createResponseResult(String senderAddr, String pushID,
            String code, String desc) throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        PushResponse pushResponse = objFactory.createPushResponse();

        ResponseResult responseResult = objFactory.createResponseResult();
        responseResult.setCode(code);
        responseResult.setDesc(desc);
        pushResponse.setResponseResult(responseResult);

        pushResponse.setPushId(pushID);
        pushResponse.setSenderAddress(senderAddr);
        pushResponse.setSenderName(IPProxyServiceApplication.getBESName());
        // The reply time is the moment of this call, formatted by PapHandler.getPAPDate.
        pushResponse.setReplyTime(PapHandler.getPAPDate(new Date()));

        // Each envelope built in this class gets the same product name before its content is
        // attached.
        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(pushResponse);

        return pap;
    }

    /**
     * A null list leaves the response with no cancel results. The raw List is appended as given,
     * so its elements should be CancelResult objects such as createCancelResult returns.
     */
    public static final Pap createCancelResponse(String pushID, List cancelResultList)
            throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        CancelResponse cancelResp = objFactory.createCancelResponse();
        cancelResp.setPushId(pushID);

        if( cancelResultList != null ) {
            cancelResp.getCancelResult().addAll(cancelResultList);
        }

        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(cancelResp);

        return pap;
    }

    /**
     * Returns a loose CancelResult rather than an envelope. Addresses, for example from
     * createAddress, are appended to its live address list, and a null list adds none.
     */
    public static final CancelResult createCancelResult(List btAddrList,
            String code, String desc) throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        CancelResult cancelResult = objFactory.createCancelResult();
        if( btAddrList != null ) {
            cancelResult.getAddress().addAll(btAddrList);
        }
        cancelResult.setCode(code);
        cancelResult.setDesc(desc);

        return cancelResult;
    }

    /**
     * Copies each argument into the notification unchanged and stores nulls as given. Qos can come
     * from createQualityOfService and btAddress from createAddress.
     */
    public static final Pap createResultNotificationMessage(Address btAddress,
            QualityOfService qos, String pushID, String senderAddr,
            String senderName, String receivedTime, String eventTime,
            String messageState, String code, String desc)
            throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        ResultnotificationMessage resultNotificationMessage =
            objFactory.createResultnotificationMessage();

        resultNotificationMessage.setAddress(btAddress);
        resultNotificationMessage.setQualityOfService(qos);
        resultNotificationMessage.setPushId(pushID);
        resultNotificationMessage.setSenderAddress(senderAddr);
        resultNotificationMessage.setSenderName(senderName);
        resultNotificationMessage.setReceivedTime(receivedTime);
        resultNotificationMessage.setEventTime(eventTime);
        resultNotificationMessage.setMessageState(messageState);
        resultNotificationMessage.setCode(code);
        resultNotificationMessage.setDesc(desc);

        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(resultNotificationMessage);

        return pap;
    }

    /**
     * Follows the same pattern as createCancelResponse. A null list yields a response with no
     * results; otherwise StatusqueryResult items, such as createStatusqueryResult returns, are
     * appended.
     */
    public static final Pap createStatusqueryResponse(String pushID,
            List statusqueryResultList) throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        StatusqueryResponse statusqueryResp =
            objFactory.createStatusqueryResponse();
        statusqueryResp.setPushId(pushID);

        if( statusqueryResultList != null ) {
            statusqueryResp.getStatusqueryResult()
                           .addAll(statusqueryResultList);
        }

        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(statusqueryResp);

        return pap;
    }

    /**
     * Builds one status entry covering the addresses in btAddrList. It is returned bare so the
     * caller can gather several into createStatusqueryResponse.
     */
    public static final StatusqueryResult createStatusqueryResult(
            List btAddrList, QualityOfService qos, String eventTime,
            String messageState, String code, String desc)
            throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        StatusqueryResult statusqueryResult =
            objFactory.createStatusqueryResult();
        if( btAddrList != null ) {
            statusqueryResult.getAddress().addAll(btAddrList);
        }
        statusqueryResult.setQualityOfService(qos);
        statusqueryResult.setEventTime(eventTime);
        statusqueryResult.setMessageState(messageState);
        statusqueryResult.setCode(code);
        statusqueryResult.setDesc(desc);

        return statusqueryResult;
    }

    /**
     * The six strings are stored unchanged. The result is a part for
     * createResultNotificationMessage and createStatusqueryResult, not a full message.
     */
    public static final QualityOfService createQualityOfService(
            String priority, String deliveryMethod, String network,
            String networkRequired, String bearer, String bearerRequired)
            throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        QualityOfService qos = objFactory.createQualityOfService();
        qos.setPriority(priority);
        qos.setDeliveryMethod(deliveryMethod);
        qos.setNetwork(network);
        qos.setNetworkRequired(networkRequired);
        qos.setBearer(bearer);
        qos.setBearerRequired(bearerRequired);

        return qos;
    }

    /**
     * Wraps a single address, query ID, code and description in a ccq response envelope.
     */
    public static final Pap createCcqResponse(Address btAddress,
            String queryID, String code, String desc) throws JAXBException,
            PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        CcqResponse ccqResponse = objFactory.createCcqResponse();
        ccqResponse.setAddress(btAddress);
        ccqResponse.setQueryId(queryID);
        ccqResponse.setCode(code);
        ccqResponse.setDesc(desc);

        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(ccqResponse);

        return pap;
    }

    /**
     * The fragment is stored exactly as passed; this method does not trim it to
     * BAD_MESSAGE_FRAGMENT_LEN.
     */
    public static final Pap createBadmessageResponse(String code, String desc,
            String badMessageFragment) throws JAXBException, PapException {

        if( objFactory == null) {
            throw new PapException("ObjectFactory null");
        }

        BadmessageResponse badmessageResp =
            objFactory.createBadmessageResponse();
        badmessageResp.setCode(code);
        badmessageResp.setDesc(desc);
        badmessageResp.setBadMessageFragment(badMessageFragment);

        Pap pap = objFactory.createPap();
        pap.setProductName(PAP_PRODUCT_NAME);
        pap.setContent(badmessageResp);

        return pap;
    }

    /**
     * Has no null-factory guard, so it declares only JAXBException. The address string is stored
     * unchanged.
     */
    public static final Address createAddress(String addressValue)
            throws JAXBException {
        Address btAddr = objFactory.createAddress();
        btAddr.setAddressValue(addressValue);
        return btAddr;
    }

}
