/*
 * Holds the state of one push message for one target: status, recipients, deadline, confirmation,
 * the original and resolved address, aliases and any error. The static helpers build a qualified
 * MDS name (group, a space, agent, then a fixed domain suffix) and strip it back to the group part
 * for display. mergeFrom folds another record into this one by status precedence, appended
 * recipients and the later deadline. resolveAddress derives the push address from the original
 * address, and isValidAddress then checks it as a PIN, an RFC 822 address or a group. setError
 * also overwrites the status.
 */
package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.web.push.delivery.pap.PushAddressParser;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushRejectedException;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushResultException;
import net.rim.ippp.proxy.core.common.util.PinParser;

public class MessageRecord {

	public static String makeMdsAddress(String aGroupname, String aAgentName) {
		return aGroupname + " " + aAgentName + "@ppg.push.example";
	}

	public static String stripMdsSuffix(String aMdsName) {
		if (aMdsName.endsWith("@ppg.push.example")) {
			int pos = aMdsName.lastIndexOf(' ');
			if (pos != -1) {
				return aMdsName.substring(0, pos);
			}
		}
		return aMdsName;
	}

	private boolean acknowledged = false;
	private String correlationId = null;
	private Date timestamp       = null;
	private String description   = null;
	private String origin        = null;
	private boolean dispatched   = false;
	/**
	 * Statuses are plain strings; mergeFrom ranks them by comparing against fixed literals.
	 */
	private String status        = "unknown";
	private List<String> recipients    = null;
	private Date deadline        = null;
	private String confirmation  = null;
	private boolean finalized    = false;
	private String token         = null;
	private String mdsName       = null;
	private String address       = null;
	private String originalAddress = null; // the original target address
	private List<String> aliases = null; // the immediate alias(es) used to resolve the targetAddress
	private boolean failed         = false;
	/**
	 * Set only through setError, which also replaces status.
	 */
	private PushResultException error = null;
	private boolean expedited      = false;
	private boolean watched        = false;

	/**
	 * When the statuses differ, the stronger one wins in this order: rejected, cancelled,
	 * undeliverable, timeout, expired, aborted, unknown, pending. For example, "pending" merged
	 * with "timeout" gives "timeout". If neither status is in that list, this record's status
	 * stays.
	 */
	public void mergeFrom(MessageRecord other) {
		if (!getStatus().equals(other.getStatus())) {
			if (status.equals("rejected") || other.getStatus().equals("rejected")) {
				status = "rejected";
			}
			else if (status.equals("cancelled") || other.getStatus().equals("cancelled")) {
				status = "cancelled";
			}
			else if (status.equals("undeliverable") || other.getStatus().equals("undeliverable")) {
				status = "undeliverable";
			}
			else if (status.equals("timeout") || other.getStatus().equals("timeout")) {
				status = "timeout";
			}
			else if (status.equals("expired") || other.getStatus().equals("expired")) {
				status = "expired";
			}
			else if (status.equals("aborted") || other.getStatus().equals("aborted")) {
				status = "aborted";
			}
			else if (status.equals("unknown") || other.getStatus().equals("unknown")) {
				status = "unknown";
			}
			else if (status.equals("pending") || other.getStatus().equals("pending")) {
				status = "pending";
			}
		}
		// Recipients are appended, not de-duplicated. A null list on either side adds nothing.
		if (other.getRecipients() != null) {
			if (recipients == null) {
				recipients = new ArrayList<String>();
			}
			recipients.addAll(other.getRecipients());
		}
		// Keeps the later deadline, so 1000 ms against 2000 ms keeps 2000. Confirmation stays
		// "confirmed" only if both records were confirmed; otherwise it becomes "unconfirmed".
		if (deadline != null && other.getDeadline() != null)
		{
			deadline = (deadline.getTime() > other.getDeadline().getTime()) ? deadline : other.getDeadline();
			confirmation = (confirmation.equals("confirmed") && other.getConfirmation().equals("confirmed")) ? "confirmed" : "unconfirmed";
		}
		else // if one or the other is null then both will be null after the merge
		{
			deadline = null;
			confirmation = null;
		}
	}

	public synchronized void qualifyMdsName() {
		if (mdsName != null && !mdsName.endsWith("@ppg.push.example")) {
			mdsName = makeMdsAddress(mdsName, address);
		}
	}

	/**
	 * Tries three forms in turn and returns true on the first that succeeds: a PIN, where a
	 * NumberFormatException means not a PIN; then an RFC 822 address that must both parse and pass
	 * validate(); and last a group address.
	 */
	public boolean isValidAddress()
	{
		try
		{
			PinParser.parse(address);
			return true;
		}
		catch(NumberFormatException e) { ; }
		try
		{
			InternetAddress rfcAddr = new InternetAddress(address);
			rfcAddr.validate();
			return true;
		}
		catch(AddressException e) { ; }
		
		return isGroupAddress();
	}

	public boolean isGroupAddress()
	{
		// A leading "$" marks a group address; a null address is never a group.
		return (address != null) ? address.startsWith("$") : false;
	}

	/**
	 * Gives the group part of a qualified name, or the name unchanged if it is unqualified.
	 */
	public synchronized String getDisplayName()
	{
		return stripMdsSuffix(mdsName);
	}

	public synchronized Date getTimestamp() {
		return timestamp;
	}

	public synchronized void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public synchronized String getCorrelationId() {
		return correlationId;
	}

	public synchronized void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public synchronized void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	public synchronized boolean isAcknowledged() {
		return acknowledged;
	}

	public synchronized void setDescription(String aDescription) {
		this.description = aDescription;
	}

	public synchronized String getDescription() {
		return description;
	}

	public void setDispatched(boolean dispatched) {
		this.dispatched = dispatched;
	}

	public boolean isDispatched() {
		return dispatched;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOrigin() {
		return origin;
	}

	public void setMdsName(String mdsName) {
		this.mdsName = mdsName;
	}

	public synchronized String getMdsName()
	{
		return mdsName;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public synchronized String getStatus() {
		return status;
	}

	public synchronized void setStatus(String status) {
		this.status = status;
	}

	public synchronized List<String> getRecipients()
	{
		return recipients;
	}

	public synchronized void addRecipient(String recipient)
	{
		if (recipients == null)
		{
			recipients = new ArrayList<String>();
		}
		recipients.add(recipient);
	}
	
	public synchronized void setRecipients(List<String> recipients)
	{
		this.recipients = recipients;
	}

	public synchronized boolean hasMdsRecipient()
	{
		// Compares each recipient, ignoring case, against the configured "MDSName" property. Both
		// that property and the recipients list must be non-null.
		String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
		for (String recipient : recipients)
		{
			if (mdsName.equalsIgnoreCase(recipient))
			{
				return true;
			}
		}
		return false;
	}

	public synchronized Date getDeadline() {
		return deadline;
	}

	public synchronized void setDeadline(Date aDeadline) {
		this.deadline = aDeadline;
	}

	public synchronized void setFinalized(boolean finalized) {
		this.finalized = finalized;
	}

	public synchronized boolean isFinalized() {
		return finalized;
	}

	public synchronized void setToken(String token) {
		this.token = token;
	}

	public synchronized String getToken() {
		return token;
	}

	// Sets the original target address
	public synchronized void setOriginalAddress(String value) {
		originalAddress = value;
	}

	// Resolves the push address from the original target address
	public synchronized void resolveAddress() throws PushRejectedException
	{
		// Any PushRejectedException from the parser propagates before setAddress runs, so the
		// previous address is kept. A null original address clears the address instead.
		if (originalAddress != null)
		{
			PushAddressParser parser = new PushAddressParser(originalAddress);
			setAddress(parser.getPushAddress());
		}
		else
		{
			setAddress(null);
		}
	}
	
	public synchronized String getOriginalAddress() {
		return originalAddress;
	}

	// Returns the list of aliases
	public synchronized List<String> getAliases() {
		return aliases;
	}

	// Updates the list of aliases
	public synchronized void setAliases(List<String> value) {
		aliases = value;
	}

	// Returns the immediate alias, if any, that identifies the target
	public synchronized String getFirstAlias() {
		// A null list and an empty list both give null.
		if (aliases != null && aliases.size() != 0) {
			return aliases.get(0);
		}
		return null;
	}

	// Adds the specified string alias
	public synchronized void addAlias(String value) {
		if (aliases == null) {
			// Created lazily on the first add, so getAliases returns null until then.
			aliases = new ArrayList<String>(1);
		}
		aliases.add(value);
	}

	public synchronized String getConfirmation() {
		return confirmation;
	}

	public synchronized void setConfirmation(String aConfirmation) {
		this.confirmation = aConfirmation;
	}

	public synchronized void setFailed(boolean value) {
		this.failed = value;
	}

	public synchronized boolean isFailed() {
		return this.failed;
	}

	public synchronized void setError(Throwable t) {
		// Wraps the throwable and takes the status the wrapper resolves to. Passing null clears
		// only the error; the status stays as it was.
		if (t != null) {
			error = new PushResultException(t);
			status = error.resolveStatus();
		}
		else {
			error = null;
		}
	}

	public synchronized PushResultException getError() {
		return error;
	}
	
	public void setExpedited(boolean value) {
		this.expedited = value;
	}
	
	public boolean isExpedited() {
		return expedited;
	}

	public boolean isWatched() {
		return watched;
	}

	public void setWatched(boolean value) {
		watched = value;
	}

}
