/*
 * Stand-in for the binding class the messaging service's schema generates (the schema classes are
 * served by no registry): the elements and values the gateway reads and writes, for JAXB.
 */
package com.live.schemas.mws._2006._10.messaging;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "Call")
    public JAXBElement<Call> createCall(Call value) {
        return new JAXBElement<Call>(new QName("http://schemas.live.com/mws/2006/10/messaging", "Call"), Call.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "MessageRequest")
    public JAXBElement<MessageRequest> createMessageRequest(MessageRequest value) {
        return new JAXBElement<MessageRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "MessageRequest"), MessageRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "InviteRequest")
    public JAXBElement<MspInviteRequest> createInviteRequest(MspInviteRequest value) {
        return new JAXBElement<MspInviteRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "InviteRequest"), MspInviteRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "RegisterRequest")
    public JAXBElement<RegisterRequest> createRegisterRequest(RegisterRequest value) {
        return new JAXBElement<RegisterRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "RegisterRequest"), RegisterRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "RegisterResponse")
    public JAXBElement<RegisterResponse> createRegisterResponse(RegisterResponse value) {
        return new JAXBElement<RegisterResponse>(new QName("http://schemas.live.com/mws/2006/10/messaging", "RegisterResponse"), RegisterResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ByeRequest")
    public JAXBElement<ByeRequest> createByeRequest(ByeRequest value) {
        return new JAXBElement<ByeRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ByeRequest"), ByeRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ReferRequest")
    public JAXBElement<ReferRequest> createReferRequest(ReferRequest value) {
        return new JAXBElement<ReferRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ReferRequest"), ReferRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferInviteRequest")
    public JAXBElement<ObjectTransferInviteRequest> createObjectTransferInviteRequest(ObjectTransferInviteRequest value) {
        return new JAXBElement<ObjectTransferInviteRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferInviteRequest"), ObjectTransferInviteRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferInviteResponse")
    public JAXBElement<ObjectTransferInviteResponse> createObjectTransferInviteResponse(ObjectTransferInviteResponse value) {
        return new JAXBElement<ObjectTransferInviteResponse>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferInviteResponse"), ObjectTransferInviteResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferRequest")
    public JAXBElement<ObjectTransferRequest> createObjectTransferRequest(ObjectTransferRequest value) {
        return new JAXBElement<ObjectTransferRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferRequest"), ObjectTransferRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferResponse")
    public JAXBElement<ObjectTransferResponse> createObjectTransferResponse(ObjectTransferResponse value) {
        return new JAXBElement<ObjectTransferResponse>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferResponse"), ObjectTransferResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferCancelRequest")
    public JAXBElement<ObjectTransferCancelRequest> createObjectTransferCancelRequest(ObjectTransferCancelRequest value) {
        return new JAXBElement<ObjectTransferCancelRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferCancelRequest"), ObjectTransferCancelRequest.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "ObjectTransferCancelResponse")
    public JAXBElement<ObjectTransferCancelResponse> createObjectTransferCancelResponse(ObjectTransferCancelResponse value) {
        return new JAXBElement<ObjectTransferCancelResponse>(new QName("http://schemas.live.com/mws/2006/10/messaging", "ObjectTransferCancelResponse"), ObjectTransferCancelResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://schemas.live.com/mws/2006/10/messaging", name = "PageMessageRequest")
    public JAXBElement<PageMessageRequest> createPageMessageRequest(PageMessageRequest value) {
        return new JAXBElement<PageMessageRequest>(new QName("http://schemas.live.com/mws/2006/10/messaging", "PageMessageRequest"), PageMessageRequest.class, null, value);
    }
}
