/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.namespace.QName;

/**
 * Creates the binding objects of the CWA schema and the request, response and container member elements.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NS = "http://schemas.microsoft.com/2006/09/rtc/cwa";

    public CwaRequests createCwaRequests() {
        return new CwaRequests();
    }

    public CwaRequests.Conference createCwaRequestsConference() {
        return new CwaRequests.Conference();
    }

    public CwaLogonRequestType createCwaLogonRequestType() {
        return new CwaLogonRequestType();
    }

    public CwaInitiateSessionRequestType createCwaInitiateSessionRequestType() {
        return new CwaInitiateSessionRequestType();
    }

    public CwaRequestBaseType createCwaRequestBaseType() {
        return new CwaRequestBaseType();
    }

    public CwaAddGroupRequestType createCwaAddGroupRequestType() {
        return new CwaAddGroupRequestType();
    }

    public CwaAddGroupRequestType.Group createCwaAddGroupRequestTypeGroup() {
        return new CwaAddGroupRequestType.Group();
    }

    public CwaDeleteGroupRequestType createCwaDeleteGroupRequestType() {
        return new CwaDeleteGroupRequestType();
    }

    public CwaGroupIdType createCwaGroupIdType() {
        return new CwaGroupIdType();
    }

    public CwaUpdateGroupRequestType createCwaUpdateGroupRequestType() {
        return new CwaUpdateGroupRequestType();
    }

    public CwaGroupType createCwaGroupType() {
        return new CwaGroupType();
    }

    public CwaContactRequestType createCwaContactRequestType() {
        return new CwaContactRequestType();
    }

    public CwaContactType createCwaContactType() {
        return new CwaContactType();
    }

    public CwaUriRequestType createCwaUriRequestType() {
        return new CwaUriRequestType();
    }

    public CwaUriListRequestType createCwaUriListRequestType() {
        return new CwaUriListRequestType();
    }

    public CwaUriListType createCwaUriListType() {
        return new CwaUriListType();
    }

    public CwaUpdateContainerRequestType createCwaUpdateContainerRequestType() {
        return new CwaUpdateContainerRequestType();
    }

    public CwaUpdateContainerRequestType.Container createCwaUpdateContainerRequestTypeContainer() {
        return new CwaUpdateContainerRequestType.Container();
    }

    public CwaContainerMemberType createCwaContainerMemberType() {
        return new CwaContainerMemberType();
    }

    public CwaInitiateImSessionType createCwaInitiateImSessionType() {
        return new CwaInitiateImSessionType();
    }

    public CwaMessageType createCwaMessageType() {
        return new CwaMessageType();
    }

    public CwaVoIPTerminateType createCwaVoIPTerminateType() {
        return new CwaVoIPTerminateType();
    }

    public CwaResponses createCwaResponses() {
        return new CwaResponses();
    }

    public CwaEvents createCwaEvents() {
        return new CwaEvents();
    }

    @XmlElementDecl(namespace = NS, name = "logon", scope = CwaRequests.class)
    public JAXBElement<CwaLogonRequestType> createCwaRequestsLogon(CwaLogonRequestType value) {
        return new JAXBElement<CwaLogonRequestType>(new QName(NS, "logon"), CwaLogonRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "initiateSession", scope = CwaRequests.class)
    public JAXBElement<CwaInitiateSessionRequestType> createCwaRequestsInitiateSession(CwaInitiateSessionRequestType value) {
        return new JAXBElement<CwaInitiateSessionRequestType>(new QName(NS, "initiateSession"), CwaInitiateSessionRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "terminateSession", scope = CwaRequests.class)
    public JAXBElement<CwaRequestBaseType> createCwaRequestsTerminateSession(CwaRequestBaseType value) {
        return new JAXBElement<CwaRequestBaseType>(new QName(NS, "terminateSession"), CwaRequestBaseType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "addGroup", scope = CwaRequests.class)
    public JAXBElement<CwaAddGroupRequestType> createCwaRequestsAddGroup(CwaAddGroupRequestType value) {
        return new JAXBElement<CwaAddGroupRequestType>(new QName(NS, "addGroup"), CwaAddGroupRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "deleteGroup", scope = CwaRequests.class)
    public JAXBElement<CwaDeleteGroupRequestType> createCwaRequestsDeleteGroup(CwaDeleteGroupRequestType value) {
        return new JAXBElement<CwaDeleteGroupRequestType>(new QName(NS, "deleteGroup"), CwaDeleteGroupRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "updateGroup", scope = CwaRequests.class)
    public JAXBElement<CwaUpdateGroupRequestType> createCwaRequestsUpdateGroup(CwaUpdateGroupRequestType value) {
        return new JAXBElement<CwaUpdateGroupRequestType>(new QName(NS, "updateGroup"), CwaUpdateGroupRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "addContact", scope = CwaRequests.class)
    public JAXBElement<CwaContactRequestType> createCwaRequestsAddContact(CwaContactRequestType value) {
        return new JAXBElement<CwaContactRequestType>(new QName(NS, "addContact"), CwaContactRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "updateContact", scope = CwaRequests.class)
    public JAXBElement<CwaContactRequestType> createCwaRequestsUpdateContact(CwaContactRequestType value) {
        return new JAXBElement<CwaContactRequestType>(new QName(NS, "updateContact"), CwaContactRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "deleteContact", scope = CwaRequests.class)
    public JAXBElement<CwaUriRequestType> createCwaRequestsDeleteContact(CwaUriRequestType value) {
        return new JAXBElement<CwaUriRequestType>(new QName(NS, "deleteContact"), CwaUriRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "acknowledgeSubscriber", scope = CwaRequests.class)
    public JAXBElement<CwaUriRequestType> createCwaRequestsAcknowledgeSubscriber(CwaUriRequestType value) {
        return new JAXBElement<CwaUriRequestType>(new QName(NS, "acknowledgeSubscriber"), CwaUriRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "subscribePresence", scope = CwaRequests.class)
    public JAXBElement<CwaUriListRequestType> createCwaRequestsSubscribePresence(CwaUriListRequestType value) {
        return new JAXBElement<CwaUriListRequestType>(new QName(NS, "subscribePresence"), CwaUriListRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "unSubscribePresence", scope = CwaRequests.class)
    public JAXBElement<CwaUriListRequestType> createCwaRequestsUnSubscribePresence(CwaUriListRequestType value) {
        return new JAXBElement<CwaUriListRequestType>(new QName(NS, "unSubscribePresence"), CwaUriListRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "queryPresence", scope = CwaRequests.class)
    public JAXBElement<CwaUriListRequestType> createCwaRequestsQueryPresence(CwaUriListRequestType value) {
        return new JAXBElement<CwaUriListRequestType>(new QName(NS, "queryPresence"), CwaUriListRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "updateContainer", scope = CwaRequests.class)
    public JAXBElement<CwaUpdateContainerRequestType> createCwaRequestsUpdateContainer(CwaUpdateContainerRequestType value) {
        return new JAXBElement<CwaUpdateContainerRequestType>(new QName(NS, "updateContainer"), CwaUpdateContainerRequestType.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "conference", scope = CwaRequests.class)
    public JAXBElement<CwaRequests.Conference> createCwaRequestsConference(CwaRequests.Conference value) {
        return new JAXBElement<CwaRequests.Conference>(new QName(NS, "conference"), CwaRequests.Conference.class, CwaRequests.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "addMember", scope = CwaUpdateContainerRequestType.Container.class)
    public JAXBElement<CwaContainerMemberType> createCwaUpdateContainerRequestTypeContainerAddMember(CwaContainerMemberType value) {
        return new JAXBElement<CwaContainerMemberType>(new QName(NS, "addMember"), CwaContainerMemberType.class, CwaUpdateContainerRequestType.Container.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "deleteMember", scope = CwaUpdateContainerRequestType.Container.class)
    public JAXBElement<CwaContainerMemberType> createCwaUpdateContainerRequestTypeContainerDeleteMember(CwaContainerMemberType value) {
        return new JAXBElement<CwaContainerMemberType>(new QName(NS, "deleteMember"), CwaContainerMemberType.class, CwaUpdateContainerRequestType.Container.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "requestSucceeded", scope = CwaResponses.class)
    public JAXBElement<CwaRequestSucceededType> createCwaResponsesRequestSucceeded(CwaRequestSucceededType value) {
        return new JAXBElement<CwaRequestSucceededType>(new QName(NS, "requestSucceeded"), CwaRequestSucceededType.class, CwaResponses.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "requestAccepted", scope = CwaResponses.class)
    public JAXBElement<CwaRequestAcceptedType> createCwaResponsesRequestAccepted(CwaRequestAcceptedType value) {
        return new JAXBElement<CwaRequestAcceptedType>(new QName(NS, "requestAccepted"), CwaRequestAcceptedType.class, CwaResponses.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "requestFailed", scope = CwaResponses.class)
    public JAXBElement<CwaRequestFailedResponseType> createCwaResponsesRequestFailed(CwaRequestFailedResponseType value) {
        return new JAXBElement<CwaRequestFailedResponseType>(new QName(NS, "requestFailed"), CwaRequestFailedResponseType.class, CwaResponses.class, value);
    }
}
