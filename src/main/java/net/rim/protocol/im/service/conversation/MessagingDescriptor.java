/*
 * Singleton descriptor of the "messaging" service under the "sip" prefix, plus the request,
 * response and notification descriptors and qualified names built from it. Every static constant
 * passes INSTANCE to its constructor or reads its URI, so all of them depend on INSTANCE being
 * created first.
 */
package net.rim.protocol.im.service.conversation;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.session.CoreConstants;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.session.ServiceNotification;
import net.rim.protocol.im.service.session.ServiceRequest;
import net.rim.protocol.im.service.session.ServiceResponse;
import net.rim.protocol.im.service.sync.SyncConstants;

public class MessagingDescriptor extends ServiceDescriptor {
	private static final String NAME = "messaging";
	private static final String PREFIX = "sip";
	/**
	 * Declared above the descriptor constants because Java runs static initializers in text order;
	 * placed lower, the constants would be built with a null INSTANCE.
	 */
	private static final MessagingDescriptor INSTANCE = new MessagingDescriptor();

	public static MessagingDescriptor getInstance() {
		return INSTANCE;
	}

	/**
	 * The only request built with extra arguments: null and SyncConstants.DATA_SET_CHANGES.
	 */
	public static final ServiceRequest SYNC = new ServiceRequest(INSTANCE,
			"Sync", null, SyncConstants.DATA_SET_CHANGES);
	public static final ServiceRequest REGISTER = new ServiceRequest(INSTANCE,
			"Register");
	public static final ServiceRequest INVITE = new ServiceRequest(INSTANCE,
			"Invite");
	public static final ServiceRequest REFER = new ServiceRequest(INSTANCE,
			"Refer");
	public static final ServiceRequest MESSAGE = new ServiceRequest(INSTANCE,
			"Message");
	public static final ServiceRequest PAGE_MESSAGE = new ServiceRequest(
			INSTANCE, "PageMessage");
	public static final ServiceRequest OBJECT_TRANSFER_INVITE = new ServiceRequest(
			INSTANCE, "ObjectTransferInvite");
	public static final ServiceRequest OBJECT_TRANSFER = new ServiceRequest(
			INSTANCE, "ObjectTransfer");
	public static final ServiceRequest OBJECT_TRANSFER_CANCEL = new ServiceRequest(
			INSTANCE, "ObjectTransferCancel");
	public static final ServiceRequest BYE = new ServiceRequest(INSTANCE, "Bye");
	public static final ServiceRequest POLL = new ServiceRequest(INSTANCE, "Poll");
	public static final ServiceRequest LONG_POLL = new ServiceRequest(INSTANCE, "LongPoll");
	public static final ServiceRequest CONTACT_LIST = new ServiceRequest(INSTANCE, "ContactList");

	/**
	 * Responses reuse the request names, so a name alone does not tell a request from its
	 * response; the descriptor type does.
	 */
	public static final ServiceResponse INVITE_RESPONSE = new ServiceResponse(
			INSTANCE, "Invite");
	public static final ServiceResponse REFER_RESPONSE = new ServiceResponse(
			INSTANCE, "Refer");
	public static final ServiceResponse MESSAGE_RESPONSE = new ServiceResponse(
			INSTANCE, "Message");
	public static final ServiceResponse OBJECT_TRANSFER_INVITE_RESPONSE = new ServiceResponse(
			INSTANCE, "ObjectTransferInvite");
	public static final ServiceResponse OBJECT_TRANSFER_RESPONSE = new ServiceResponse(
			INSTANCE, "ObjectTransfer");
	public static final ServiceResponse OBJECT_TRANSFER_CANCEL_RESPONSE = new ServiceResponse(
			INSTANCE, "ObjectTransferCancel");
	public static final ServiceResponse BYE_RESPONSE = new ServiceResponse(
			INSTANCE, "Bye");

	/**
	 * Uses the shared notification QName from CoreConstants rather than one under this service's
	 * URI.
	 */
	public static final ServiceNotification NOTIFICATION = new ServiceNotification(
			INSTANCE, "Notification", CoreConstants.NOTIFICATION_QNAME);
	/**
	 * Only CALL_QNAME carries the sip prefix; the two body names use the service URI with no
	 * prefix.
	 */
	public static final QName CALL_QNAME = new QName(INSTANCE.getUri(), "Call",
			PREFIX);
	public static final QName MESSAGE_BODY_QNAME = new QName(
			INSTANCE.getUri(), "MessageBody");
	public static final QName PAGE_MESSAGE_BODY_QNAME = new QName(INSTANCE
			.getUri(), "PageMessageBody");

	/**
	 * 0x708 is 1800.
	 */
	public static final int TIMEOUT_SECONDS = 0x708;

	public final static String USER_OFFLINE = "UserOffline";

	/**
	 * Private, so getInstance is the only way to reach the descriptor.
	 */
	private MessagingDescriptor() {
		super(NAME, PREFIX);
	}
}
