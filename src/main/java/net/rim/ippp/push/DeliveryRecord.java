package net.rim.ippp.push;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.codec.NumericId;
import net.rim.web.server.service.push.PushDeliveryException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushSubscriptionException;
import net.rim.ippp.wappush.WapPushAddress;

/**
 * PushDelivery information, used to communicate submittal result to client.
 * Updated with failure information once delivery is completed.
 * 
 */
public class DeliveryRecord {

	private String emailAddress;

	private boolean ready = false;

	private String sender = null;

	private Date submitDate = null;

	private String messageId = null;

	private String subject = null;

	private boolean expedited = false;

	private String status = "unknown";

	private List recipients = null;

	private Date completedDate = null;

	private String confirmation = null;

	private boolean acknowledged = false;

	private String tag = null;

	private String recipient = null;

	private String encodedBody = null;

	private List aliases = null;

	private boolean expanded = false;

	private PushDeliveryException error = null;

	private boolean suppressed = false;

	/**
	 * Given an email address and a prefix, generate a PPG email address.
	 * 
	 * @param appName
	 *            name of client application
	 * @param appKey
	 *            unique identifier
	 * @return full email address in PPG form
	 */
	public static String toPpgAddress(String appName, String appKey) {
		return appName + ' ' + appKey + "@pushgateway.example";
	}

	/**
	 * Strip the PPG email suffix if its there.
	 * 
	 * @param ppgAddress
	 *            what to strip
	 * @return the address part
	 */
	public static String stripPpgSuffix(String ppgAddress) {
		if (ppgAddress.endsWith("@pushgateway.example")) {
			int at = ppgAddress.lastIndexOf(' ');
			if (at != -1) {
				return ppgAddress.substring(0, at);
			}
		}
		return ppgAddress;
	}

	/**
	 * Merge the information on the status knowing that we are only capable of
	 * notifying one delivery status. Rule is to choose the most negative status
	 * (failure first).
	 * 
	 * @param merged
	 */
	public void mergeStatus(DeliveryRecord merged) {
		// Precedence, most negative first: rejected, cancelled, undeliverable, timeout, expired,
		// aborted, unknown, pending. Equal statuses, or two different ones both outside this list,
		// leave this record's status unchanged.
		if (!getStatus().equals(merged.getStatus())) {
			if (status.equals("rejected")
					|| merged.getStatus().equals("rejected"))
				status = "rejected";
			else if (status.equals("cancelled")
					|| merged.getStatus().equals("cancelled"))
				status = "cancelled";
			else if (status.equals("undeliverable")
					|| merged.getStatus().equals(
							"undeliverable"))
				status = "undeliverable";
			else if (status.equals("timeout")
					|| merged.getStatus().equals("timeout"))
				status = "timeout";
			else if (status.equals("expired")
					|| merged.getStatus().equals("expired"))
				status = "expired";
			else if (status.equals("aborted")
					|| merged.getStatus().equals("aborted"))
				status = "aborted";
			else if (status.equals("unknown")
					|| merged.getStatus().equals("unknown"))
				status = "unknown";
			else if (status.equals("pending")
					|| merged.getStatus().equals("pending"))
				status = "pending";
		}

		// The recipients of both records build up in this record's list.
		if (merged.getRecipients() != null) {
			if (recipients == null) {
				recipients = new ArrayList();
			}
			recipients.addAll(merged.getRecipients());
		}

		// The result counts as completed only when both records are. The later date wins, and
		// confirmation stays "confirmed" only if both are confirmed. Otherwise date and
		// confirmation are cleared.
		if (completedDate != null && merged.getCompletedDate() != null) {
			completedDate = (completedDate.getTime() > merged
					.getCompletedDate().getTime() ? completedDate : merged
					.getCompletedDate());
			confirmation = (confirmation
					.equals("confirmed") && merged
					.getConfirmation().equals(
							"confirmed") ? "confirmed"
					: "unconfirmed");
		} else {
			completedDate = null;
			confirmation = null;
		}
	}

	/**
	 * Make sure the email address is a PPG email address, qualifying it if
	 * necessary.
	 */
	public synchronized void qualifyAddress() {
		// An address that already has the suffix is left alone, so repeated calls do not append it
		// twice. The recipient becomes the key part.
		if (emailAddress != null && !emailAddress.endsWith("@pushgateway.example")) {
			emailAddress = toPpgAddress(emailAddress, recipient);
		}
	}

	/** Checks if recipient is a numeric PIN or a valid email address. */
	public boolean isValidAddress() {
		// Checks run in order: numeric PIN, then email syntax, then group ID; the first match
		// returns true.
		try {
			NumericId.parseId(recipient);
			return true;
		} catch (NumberFormatException ex) {
			// not a valid PIN id
		}

		try {
			new InternetAddress(recipient).validate();
			return true;
		} catch (AddressException ex2) {
			// not a valid email address
		}
		return isGroupAddress();
	}

	/**
	 * Whether recipient is a Group ID.
	 * 
	 * @return true if it is a Group ID, false otherwise.
	 */
	public boolean isGroupAddress() {
		// Group IDs start with "$"; a null recipient is not a group.
		return recipient != null ? recipient.startsWith("$") : false;
	}

	/**
	 * Get the bare client specified email address.
	 * 
	 * @return
	 */
	public synchronized String getBareAddress() {
		return stripPpgSuffix(emailAddress);
	}

	public synchronized Date getSubmitDate() {
		return submitDate;
	}

	public synchronized void setSubmitDate(Date submitDate) {
		this.submitDate = submitDate;
	}

	public synchronized String getSender() {
		return sender;
	}

	public synchronized void setSender(String sender) {
		this.sender = sender;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
	}

	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public synchronized String getMessageId() {
		return messageId;
	}

	public void setExpedited(boolean expedited) {
		this.expedited = expedited;
	}

	public boolean isExpedited() {
		return expedited;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public synchronized String getEmailAddress() {
		return emailAddress;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getRecipient() {
		return recipient;
	}

	public synchronized String getStatus() {
		return status;
	}

	public synchronized void setStatus(String status) {
		this.status = status;
	}

	public synchronized List getRecipients() {
		return recipients;
	}

	/**
	 * Add to list of recipients.
	 * 
	 * @param recipient
	 */
	public synchronized void addRecipient(String recipient) {
		// The list is created lazily; getRecipients returns null until a recipient is added or a
		// list is set.
		if (recipients == null) {
			recipients = new ArrayList();
		}
		recipients.add(recipient);
	}

	public synchronized void setRecipients(List recipients) {
		this.recipients = recipients;
	}

	/**
	 * Return true if the recipients list contains the BES
	 * 
	 * @return
	 */
	public synchronized boolean isBesRecipient() {
		String besName = RimPublicProperties.getInstance().getProperty(
				"BESName");
		Iterator ite = recipients.iterator();
		while (ite.hasNext()) {
			if (besName.equalsIgnoreCase((String) ite.next()))
				return true;
		}
		return false;
	}

	public synchronized Date getCompletedDate() {
		return completedDate;
	}

	public synchronized void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public synchronized void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public synchronized boolean isAcknowledged() {
		return acknowledged;
	}

	public synchronized void setTag(String tag) {
		this.tag = tag;
	}

	public synchronized String getTag() {
		return tag;
	}

	/**
	 * Extract recipient information from body assuming it is wapPush address.
	 * 
	 * @throws PushSubscriptionException
	 */
	public synchronized void decodeBody() throws PushSubscriptionException {
		if (encodedBody != null) {
			WapPushAddress address = new WapPushAddress(encodedBody);
			setRecipient(address.getAddress());
		} else {
			// With no encoded body, the recipient is cleared rather than kept.
			setRecipient(null);
		}
	}

	public synchronized String getEncodedBody() {
		return encodedBody;
	}

	public synchronized List getAliases() {
		return aliases;
	}

	public synchronized void setAliases(List aliases) {
		this.aliases = aliases;
	}

	public synchronized String getFirstAlias() {
		// Returns null both for a missing alias list and for an empty one.
		if (aliases == null || aliases.size() == 0)
			return null;
		return (String) aliases.get(0);
	}

	/** Adds an alias. */
	public synchronized void addAlias(String alias) {
		if (aliases == null) {
			// Capacity 1 because a single alias is expected.
			aliases = new ArrayList(1);
		}
		aliases.add(alias);
	}

	public synchronized String getConfirmation() {
		return this.confirmation;
	}

	public synchronized void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public synchronized boolean isExpanded() {
		return expanded;
	}

	public synchronized void setEncodedBody(String body) {
		this.encodedBody = body;
	}

	public synchronized void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * Set an error.
	 * 
	 * @param error
	 */
	public synchronized void setError(Throwable error) {
		if (error != null) {
			// The error's code replaces the status; clearing the error leaves the status as it is.
			this.error = new PushDeliveryException(error);
			status = this.error.getErrorCode();
		} else {
			this.error = null;
		}
	}

	public synchronized PushDeliveryException getError() {
		return error;
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public boolean isSuppressed() {
		return suppressed;
	}
}
