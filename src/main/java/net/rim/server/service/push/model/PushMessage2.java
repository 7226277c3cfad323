package net.rim.server.service.push.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * Holds the state of one push request. Destinations are keyed by the lower-cased pin, so pins that
 * differ only in case share one entry.
 */
public class PushMessage2 implements Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Delimiter used between the pin and the push message id.
	 */
	public static final String DELIMITER = "&!!&";

	// Timer Constants in milliseconds
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long THIRTY_MINUTES = 30 * ONE_MINUTE;
	private static final long TWO_HOURS = 120 * ONE_MINUTE;
	private static final long EIGHT_HOURS = 480 * ONE_MINUTE;
	/**
	 * 24 * 60 * 60,000 ms = 86,400,000 ms; SEVEN_DAYS is 604,800,000 ms.
	 */
	private static final long ONE_DAY = 24 * 60 * ONE_MINUTE;
	private static final long SEVEN_DAYS = 7 * ONE_DAY;

	/**
	 * Delivery status of this message.
	 */
	PushDeliveryStatus status = null;

	/**
	 * Push Message Id.
	 */
	private String id = null;

	/**
	 * Time at which the push message was enqueued.
	 */
	private Date enqueuedTime = null;

	/**
	 * Maps each lower-cased pin to its {@link PushTarget PushTarget}.
	 */
	private Map destinations = null;

	/**
	 * Port number.
	 */
	private int destPort = 0;

	/**
	 * Reliability mode of the message.
	 */
	private PushErrorSource reliabilityMode = PushErrorSource.TRANSPORT;

	/**
	 * The time after which the push should be considered expired.
	 */
	private Date deliverBefore = null;

	/**
	 * Scheduled Delivery.
	 */
	private Date scheduledTime = null;

	/**
	 * The PushResponseCode value.
	 */
	private PushResponseCode error = null;

	/**
	 * Specifies whether the message is a push or cancel.
	 */
	private PushRequestType messageType = PushRequestType.PUSH;

	/**
	 * Delivery notification flag.
	 */
	private boolean notify = false;

	/**
	 * Push Message priority.
	 */
	private int priority = 0;

	/**
	 * Offset in milliseconds subtracted from the enqueued time when the
	 * message is logged.
	 */
	private long ageOffset = 0;

	private String tag = "";

	/**
	 * Payload of the message.
	 */
	private PushPayload payload = null;

	/**
	 * The number of attempts made to deliver this message.
	 */
	private int attempts;

	/**
	 * Age offset getter.
	 */
	public long getAgeOffset() {
		return this.ageOffset;
	}

	/**
	 * Age offset setter.
	 */
	public void setAgeOffset(long ageOffset) {
		this.ageOffset = ageOffset;
	}

	/**
	 * Number of current attempts getter.
	 */
	public int getAttempts() {
		return this.attempts;
	}

	/**
	 * Number of current attempts setter.
	 */
	public void setAttempts(int i) {
		this.attempts = i;
	}

	/**
	 * Priority getter.
	 */
	public int getPriority() {
		return this.priority;
	}

	/**
	 * Priority setter.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Push message Id getter.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Push message Id setter.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Enqueued time getter.
	 */
	public Date getEnqueuedTime() {
		return this.enqueuedTime;
	}

	/**
	 * Enqueued time setter.
	 */
	public void setEnqueuedTime(Date enqueuedTime) {
		this.enqueuedTime = enqueuedTime;
	}

	/**
	 * Delivery deadline time getter.
	 */
	public Date getDeliverBefore() {
		return this.deliverBefore;
	}

	/**
	 * Delivery deadline time setter.
	 */
	public void setDeliverBefore(Date deliverBefore) {
		this.deliverBefore = deliverBefore;
	}

	/**
	 * Scheduled Delivery getter.
	 */
	public Date getScheduledTime() {
		return this.scheduledTime;
	}

	/**
	 * Scheduled Delivery setter.
	 */
	public void setScheduledTime(Date scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	/**
	 * Collection of {@link PushTarget PushTarget} containing context
	 * specific to each of the targets.
	 */
	public Map getDestinations() {
		return this.destinations;
	}

	/**
	 * Returns an unordered set of destination pins.
	 */
	public Set getDestinationIds() {
		// Returns the map's own key set view, so removing a pin from it removes that destination.
		if (destinations == null)
			return null;
		else
			return destinations.keySet();
	}

	/**
	 * Returns the destination pins as a comma separated string.
	 */
	public String getDestinationsString() {
		if (destinations == null)
			return null;

		if (destinations.isEmpty())
			return "";

		if (destinations.size() == 1)
			return (String) destinations.keySet().iterator().next();
		else {

			// Pin order follows the map's iteration order, which a HashMap does not fix;
			// {"a1","b2"} may give "a1,b2" or "b2,a1".
			Iterator it = destinations.keySet().iterator();
			// Assume each string is around 8 bytes long
			StringBuilder sb = new StringBuilder(destinations.size() * 8);
			sb.append((String) it.next());

			while (it.hasNext()) {
				sb.append(",").append((String) it.next());
			}
			return sb.toString();
		}
	}

	/**
	 * Destinations setter.
	 */
	public void setDestinations(Map targets) {
		this.destinations = targets;
	}

	/**
	 * @param targetSet
	 *            set of pins, optionally including port numbers e.g.
	 *            123xc12:838 where 838 is the port number.
	 */
	public void setDestinationSet(Set targetSet) {
		// Replaces any existing destinations. A null set throws NullPointerException. An empty pin
		// is kept here, unlike in addDestinationList.
		Map destinations = new HashMap(targetSet.size());
		// For each target, split into pin and port
		for (Iterator it = targetSet.iterator(); it.hasNext();) {
			String element = (String) it.next();
			// "123xc12:838" gives pin "123xc12" and port "838". Text after a second colon is
			// dropped.
			String[] temp = element.split(":");
			String pin = temp[0];
			String port = (temp.length > 1) ? temp[1] : null;
			// Pins equal when lower-cased collapse to one entry, and the last one iterated wins.
			// The target keeps the original case.
			destinations.put(pin.toLowerCase(), new PushTarget(pin, port));
		}
		this.destinations = destinations;
	}

	/**
	 * Comma separated list of target PIN's.
	 */
	public void setDestinationList(String destList) {
		addDestinationList(destList, false);
	}

	/**
	 * Comma separated list of target PIN's.
	 * 
	 * @param acked
	 *            whether to flag the target pins as 'acked' or not.
	 */
	public void addDestinationList(String destList, boolean acked) {
		// split drops trailing empty entries. Empty entries in the middle, as in "a,,b", are
		// skipped by the length check below.
		String[] parts = destList.split(",");
		Map destinations = new HashMap(parts.length);

		for (String element : parts) {
			String[] temp = element.split(":");
			String pin = temp[0];
			String port = (temp.length > 1) ? temp[1] : null;
			if (pin.length() != 0) {
				PushTarget pt = new PushTarget(pin, port);
				pt.setAcked(acked);
				destinations.put(pin.toLowerCase(), pt);
			}
		} // end for
		// Merges rather than replaces. An existing pin is overwritten, including its acked flag.
		if (this.destinations == null) {
			this.destinations = destinations;
		} else {
			this.destinations.putAll(destinations);
		}
	}

	/**
	 * Port number.
	 */
	public int getDestPort() {
		return this.destPort;
	}

	/**
	 * Port number.
	 */
	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}

	/**
	 * ReliabilityMode getter.
	 */
	public PushErrorSource getReliabilityMode() {
		return this.reliabilityMode;
	}

	/**
	 * ReliabilityMode setter.
	 */
	public void setReliabilityModeValue(PushErrorSource reliabilityMode) {
		this.reliabilityMode = reliabilityMode;
	}

	/**
	 * MessageType getter.
	 */
	public PushRequestType getMessageType() {
		return (this.messageType);
	}

	/**
	 * MessageTypeValue setter.
	 */
	public void setMessageTypeValue(PushRequestType messageType) {
		this.messageType = messageType;
	}

	/**
	 * MessageType setter: 1 is a cancel, 0 a push; other values are ignored.
	 */
	public void setType(int type) {
		if (type == 1) {
			this.messageType = PushRequestType.CANCEL;
		} else if (type == 0) {
			this.messageType = PushRequestType.PUSH;
		}
	}

	/**
	 * Sets the ReliabilityMode value.
	 */
	public void setReliabilityModeId(int reliabilityMode) {
		// Every value other than 1, including negative ones, selects TRANSPORT.
		switch (reliabilityMode) {
		case 0:
			setReliabilityModeValue(PushErrorSource.TRANSPORT);
			break;
		case 1:
			setReliabilityModeValue(PushErrorSource.APPLICATION);
			break;
		default:
			setReliabilityModeValue(PushErrorSource.TRANSPORT);
			break;
		}
	}

	/**
	 * Delivery notification flag getter.
	 */
	public boolean isNotify() {
		return this.notify;
	}

	/**
	 * Delivery notification flag setter.
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	/**
	 * Internal payload packaging getter.
	 */
	public PushPayload getPayload() {
		return (this.payload);
	}

	/**
	 * Internal payload packaging setter.
	 */
	public void setPayload(PushPayload payload) {
		this.payload = payload;
	}

	/**
	 * PayloadType getter.
	 */
	public PayloadType getPayloadType() {
		if (this.payload == null) {
			return null;
		} else {
			return this.payload.getPayloadType();
		}
	}

	/**
	 * PushErrorCode getter.
	 */
	public PushResponseCode getError() {
		return this.error;
	}

	/**
	 * PushErrorCode setter.
	 */
	public void setError(PushResponseCode error) {
		this.error = error;
	}

	/**
	 * Returns true if this message has a valid error set.
	 */
	public boolean hasError() {
		if (this.error == null || this.error.equals(PushResponseCode.OK)) {
			return false;
		} else
			return true;
	}

	/**
	 * DeliveryStatus getter.
	 */
	public PushDeliveryStatus getStatus() {
		return this.status;
	}

	/**
	 * DeliveryStatus setter.
	 */
	public void setStatus(PushDeliveryStatus status) {
		this.status = status;
	}

	/**
	 * Returns false only if the stored device coverage record says the
	 * device is not covered.
	 */
	public static boolean isDeviceCovered(String esn) {

		// A missing record or missing data counts as covered. Data that is not a Boolean throws
		// ClassCastException at the cast below.
		DeviceStorageRecord record = DeviceStorage.getDeviceStorageFor(esn).get(
				"DeviceCoverage");

		if (record == null) {
			return true;
		}

		if (record.getData() == null) {
			return true;
		}

		return ((Boolean) record.getData()).booleanValue();
	}

	/**
	 * Fills the given empty maps and set from the destinations of this
	 * message.
	 */
	public void fillDeliveryMaps(HashMap PinsAwaitingEvents,
			HashMap MapOfGuidsAndPins, HashSet ackedPins) {
		// All three collections must be non-null and empty. Otherwise nothing is filled and the
		// caller is not told.
		if (destinations != null && PinsAwaitingEvents != null
				&& PinsAwaitingEvents.isEmpty() && MapOfGuidsAndPins != null
				&& MapOfGuidsAndPins.isEmpty() && ackedPins != null
				&& ackedPins.isEmpty()) {
			Iterator it = destinations.values().iterator();

			while (it.hasNext()) {
				PushTarget target = (PushTarget) it.next();

				// Keys are target.getPin() in its original case, not the lower-cased map key.
				PinsAwaitingEvents.put(target.getPin(), target.withPrefix(id));
				MapOfGuidsAndPins.put(target.getPin(), target.getGuid());
				if (target.isAcked())
					ackedPins.add(target.getPin());

			} // end while
		} // end if
		return;
	}

	/**
	 * Map of destination pin to the target's value prefixed with this
	 * message's id.
	 */
	public HashMap getDestinationEvents() {
		HashMap map = new HashMap();
		// Requires destinations to be set; a null map throws NullPointerException here.
		Iterator it = destinations.values().iterator();

		while (it.hasNext()) {
			PushTarget target = (PushTarget) it.next();
			map.put(target.getPin(), target.withPrefix(id));
		}
		return map;
	}

	/**
	 * Debug Format for push messages.
	 */
	@Override
	public String toString() {
		// Requires enqueuedTime to be non-null. The payload excerpt is added only when logging
		// level 100 is enabled.
		StringBuilder strb = new StringBuilder(256);

		// ID
		strb.append("id=").append(id).append("|");

		// Type
		strb.append("type=").append(messageType).append("|");

		// status
		if (status != null)
			strb.append("status=").append(status).append("|");

		// deliver before
		if (deliverBefore != null)
			strb.append("deliverBefore=").append(deliverBefore.toString()).append(
					"|");

		// reliability Mode
		if (reliabilityMode != null)
			strb.append("reliabilityMode=").append(reliabilityMode).append("|");

		// enqueue time
		strb.append("timeEnqueued(ms)=").append(
				(enqueuedTime.getTime() - ageOffset)).append("|");

		// Number of devices
		strb.append("noOfDevices=");
		if (destinations != null && destinations.size() > 0) {
			strb.append(destinations.size()).append("|");
		} else {
			strb.append(0).append("|");
		}

		// Payload
		if (payload != null) {
			strb.append("payloadType=").append(getPayloadType()).append("|");
			strb.append("contentLength=").append(payload.getContentLength());
			if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
				byte[] output = payload.getContent();
				strb.append("|payload=");
				if (output != null && output.length > 0) {
					// At most the first 20 bytes are kept, so a 50-byte payload shows 20. If
					// contentLength exceeds the array, copyOfRange pads the copy with zero bytes.
					// The bytes are decoded with the platform default charset.
					output = Arrays.copyOfRange(output, 0, Math.min(payload
							.getContentLength(), 20));
					strb.append(new String(output));
				} else {
					strb.append("null");
				}

			}
		} else {
			strb.append("payload=null");
		}

		return strb.toString();
	}

	/**
	 * Tag getter.
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public PushTarget getDestination(String address) {
		// The address is lower-cased to match the stored keys, so any case finds the pin.
		PushTarget rc = (PushTarget) this.destinations.get(address == null ? null : address.toLowerCase());
		return rc;
	}

	/**
	 * Simple method to determine if a given
	 * {@link PushDeliveryStatus PushDeliveryStatus} value represents a
	 * terminal/final state.
	 * 
	 * @return true if the specified status is a final state.
	 */
	public static final boolean isFinalStatus(PushDeliveryStatus status) {
		// Only these four statuses are final. SENT, RETURNED, RETRY, EXPIRED and DELAYED are not.
		return (PushDeliveryStatus.FAILED.equals(status)
				|| PushDeliveryStatus.CONFIRMED.equals(status)
				|| PushDeliveryStatus.CANCELLED.equals(status) || PushDeliveryStatus.PORT_CLOSED
				.equals(status));
	}

	/**
	 * Converts an id to a PushDeliveryStatus including local extensions
	 * 
	 * @param id
	 *            a valid PushDeliveryStatus id
	 * @return a valid PushDeliveryStatus
	 */
	public static final PushDeliveryStatus statusFromId(int id) {
		PushDeliveryStatus val = null;

		// The ids run from 1 to 9. Zero, negative numbers and anything above 9 throw.
		switch (id) {
		case 1:
			val = PushDeliveryStatus.SENT;
			break;
		case 2:
			val = PushDeliveryStatus.RETURNED;
			break;
		case 3:
			val = PushDeliveryStatus.CONFIRMED;
			break;
		case 4:
			val = PushDeliveryStatus.RETRY;
			break;
		case 5:
			val = PushDeliveryStatus.EXPIRED;
			break;
		case 6:
			val = PushDeliveryStatus.DELAYED;
			break;
		case 7:
			val = PushDeliveryStatus.FAILED;
			break;
		case 8:
			val = PushDeliveryStatus.CANCELLED;
			break;
		case 9:
			val = PushDeliveryStatus.PORT_CLOSED;
			break;
		default:
			throw new IllegalArgumentException("Unknown State ID (" + id + ")");
		}

		return val;
	}

	/**
	 * Returns true if this message is expired, false otherwise.
	 * 
	 * @return true if the deliver-before time has been reached.
	 */
	public boolean isExpired() {
		// A message is expired when deliverBefore equals now or is earlier. A null deliverBefore
		// throws NullPointerException.
		return this.getDeliverBefore().compareTo(
				new Date(System.currentTimeMillis())) <= 0;
	}

	/**
	 * Converts a reliability mode integer value to a ReliabilityMode
	 * enumeration.
	 */
	public static final PushErrorSource reliabilityModeFromValue(int value) {
		// Matches against each constant's value field, not against the ordinal.
		if (value == PushErrorSource.TRANSPORT.value) {
			return PushErrorSource.TRANSPORT;
		} else if (value == PushErrorSource.APPLICATION.value) {
			return PushErrorSource.APPLICATION;
		}

		throw new IllegalArgumentException("ReliabilityMode: Unknown Value "
				+ value);
	}

	public static final String statusToKey(PushDeliveryStatus status) {
		// The default also covers null, SENT, DELAYED and CANCELLED, which have no key of their
		// own.
		String sResult = "PushPinsFailed";
		if (PushDeliveryStatus.CONFIRMED == status)
			sResult = "PushPinsConfirmed";
		else if (PushDeliveryStatus.FAILED == status)
			sResult = "PushPinsFailed";
		else if (PushDeliveryStatus.RETURNED == status)
			sResult = "PushPinsReturned";
		else if (PushDeliveryStatus.RETRY == status)
			sResult = "PushPinsRetry";
		else if (PushDeliveryStatus.EXPIRED == status)
			sResult = "PushPinsExpired";
		else if (PushDeliveryStatus.PORT_CLOSED == status)
			sResult = "PushPinsPortClosed";

		return sResult;
	}

	/**
	 * Returns the age bucket key for a message that reached its final state,
	 * or null when the enqueued time is unknown.
	 */
	public static final String finalStateAgeKey(PushMessage2 message) {
		// An enqueued time of -1 is treated the same as no time.
		if (message.getEnqueuedTime() == null
				|| message.getEnqueuedTime().getTime() == -1) {
			return null;
		}

		long age = System.currentTimeMillis()
				- message.getEnqueuedTime().getTime();

		final String diff1In1Min = "PushPinsFinalStateIn1Min";
		final String diff1Min2Hr = "PushPinsFinalStateFrm1MinTo2Hrs";
		final String diff2Hr8Hr = "PushPinsFinalStateFrm2HrsTo8Hrs";
		final String diff8Hr24Hr = "PushPinsFinalStateFrm8HrsTo24Hrs";
		final String diffMoreThan24Hr = "PushPinsFinalStateMoreThan1Day";

		String sResult = diffMoreThan24Hr;

		// Upper bounds are inclusive: an age of 60,000 ms falls in the first bucket and 60,001 ms
		// in the next. A negative age, from an enqueued time in the future, also lands in the
		// first bucket.
		if (age <= ONE_MINUTE) {
			sResult = diff1In1Min;
		} else if (ONE_MINUTE < age && age <= TWO_HOURS) {
			sResult = diff1Min2Hr;
		} else if (TWO_HOURS < age && age <= EIGHT_HOURS) {
			sResult = diff2Hr8Hr;
		} else if (EIGHT_HOURS < age && age <= ONE_DAY) {
			sResult = diff8Hr24Hr;
		}

		return sResult;
	}

	/**
	 * Returns the age bucket key for an expired message, or null when the
	 * enqueued time is unknown.
	 */
	public static final String expiredAgeKey(PushMessage2 message) {
		if (message.getEnqueuedTime() == null
				|| message.getEnqueuedTime().getTime() == -1) {
			return null;
		}

		long age = System.currentTimeMillis()
				- message.getEnqueuedTime().getTime();

		final String diffLess30Min = "PushPinsExpiredLess30Min";
		final String diff30Min8Hr = "PushPinsExpiredFrm30MinTo8Hrs";
		final String diff8Hr24Hr = "PushPinsExpiredFrm8HrsTo24Hrs";
		final String diff1DayTo7Days = "PushPinsExpiredFrom1DayTo7Days";
		final String diffMoreThan7Days = "PushPinsExpiredMoreThan7Days";

		String sResult = diffMoreThan7Days;

		// Same inclusive bounds. An age of 3 days (259,200,000 ms) gives the 1-to-7-days key, and
		// anything over 604,800,000 ms gives the last key.
		if (age <= THIRTY_MINUTES) {
			sResult = diffLess30Min;
		} else if (THIRTY_MINUTES < age && age <= EIGHT_HOURS) {
			sResult = diff30Min8Hr;
		} else if (EIGHT_HOURS < age && age <= ONE_DAY) {
			sResult = diff8Hr24Hr;
		} else if (ONE_DAY < age && age <= SEVEN_DAYS) {
			sResult = diff1DayTo7Days;
		}

		return sResult;
	}

}
