package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.pap.MDSPAPAddress;
import net.rim.shared.device.PinUtils;
import net.rim.web.server.service.push.exception.InvalidAddressException;
import net.rim.web.server.service.push.exception.PushException;

/**
 * Status record for one push message, or one destination of it. Most accessors synchronize on the
 * instance.
 */
public class PushMessageInfo {

  public static String rewritePushId(String pushId, String address) {
    return pushId + " " + address + "@ppg.push.example";
  }

  public static String getOriginalPushId(String pushId) {
    // rewritten pushId looks like "<pushId> <address>@ppg.push.example"
    // We want to extract the original "<pushId>"
    if (pushId.endsWith("@ppg.push.example")) {
      int spcIdx = pushId.lastIndexOf(' ');
      if (spcIdx != -1) {
        return pushId.substring(0, spcIdx);
      }
    }
    return pushId;
  }

  /**
   * When true, the PushMessageInfo object is newly created and has not yet been
   * persisted to storage.
   */
  private boolean isNew = false;

  /**
   * The MDS BES which initially received this message
   */
  private String receivingMDS = null;

  /**
   * The time the gateway server received the message delivery request.
   */
  private Date receivedTime = null;

  /**
   * The originator of the push request
   */
  private String pushInitiator = null;

  /**
   * The URL to send Push notifications
   */
  private String notifyUrl = null;

  /**
   * When true, the original request came from the PAP gateway.
   */
  private boolean papRequest = false;

  /**
   * The state of the message. e.g. 'delivered', 'pending', 'aborted'...
   */
  private String messageState = "unknown";

  /**
   * The list of servers that are processing the message.
   */
  private List<String> processingMDSes = null;

  /**
   * The processed time for the message.
   */
  private Date processedTime = null;

  /**
   * The delivery method for the message: 'confirmed' or 'unconfirmed'.
   */
  private String deliveryMethod = null;

  /**
   * Flag that is set if this push message is being cancelled.
   */
  private boolean canceling = false;

  /**
   * The key of the persistent connection that sent the push message.
   */
  private String connectionKey = null;

  /**
   * The address.  This is not set until after the address is parsed.
   */
  private String destination = null;

  /**
   * The PAP address string. e.g. WAPPUSH=12345678/TYPE=PLAIN:
   */
  private String papAddress = null;

  /**
   * The parsed PINs. May be several PINs if using a dissemination list.
   */
  private List<String> PINs = null;

  /**
   * Flag used to identify if this PushMessageInfo is being managed by the MDS-CS.
   * Inactive infos may be evicted from the cache.
   */
  private boolean active = false;

  /**
   * Set if there was a problem servicing the request.
   */
  private PushException error = null;

  /**
   * Indicates the address may reference a coverage group
   */
  private boolean useCoverage = false;

  /**
   * Merges another destination's status into this one. State precedence is rejected, cancelled,
   * undeliverable, timeout, expired, aborted, unknown, pending. If neither state is listed, this
   * state is kept; for example, "delivered" plus "pending" gives "pending".
   */
  public void combine(PushMessageInfo info) {
    // Set message state
    if (!getMessageState().equals(info.getMessageState())) {
      // state don't match, which one has precedence?
      if (messageState.equals("rejected") || info.getMessageState().equals("rejected")) {
        messageState = "rejected";
      } else if (messageState.equals("cancelled") || info.getMessageState().equals("cancelled")) {
        messageState = "cancelled";
      } else if (messageState.equals("undeliverable") || info.getMessageState().equals("undeliverable")) {
        messageState = "undeliverable";
      } else if (messageState.equals("timeout") || info.getMessageState().equals("timeout")) {
        messageState = "timeout";
      } else if (messageState.equals("expired") || info.getMessageState().equals("expired")) {
        messageState = "expired";
      } else if (messageState.equals("aborted") || info.getMessageState().equals("aborted")) {
        messageState = "aborted";
      } else if (messageState.equals("unknown") || info.getMessageState().equals("unknown")) {
        messageState = "unknown";
      } else if (messageState.equals("pending") || info.getMessageState().equals("pending")) {
        messageState = "pending";
      } 
    }

    // Appends without removing duplicate server names.
    if (info.getProcessingMDSes() != null) {
      if (processingMDSes == null) {
        processingMDSes = new ArrayList<String>();
      }
      processingMDSes.addAll(info.getProcessingMDSes());
    }

    if (processedTime != null && info.getProcessedTime() != null) {
      // Keep the latest time
      processedTime = (processedTime.getTime() > info.getProcessedTime().getTime()) ? processedTime : info.getProcessedTime();

      // I.e. 'confirmed + confirmed' -> 'confirmed'
      // 'confirmed + unconfirmed' -> 'unconfirmed'
      deliveryMethod = (deliveryMethod.equals("confirmed") && info.getDeliveryMethod().equals("confirmed"))
        ? "confirmed"
        : "unconfirmed";
    } else {
      // At least one of them doesn't have a time. Don't take any time if there is any 'null' time.
      processedTime = null;
      deliveryMethod = null;
    }
  }

  public synchronized void rewritePushId() {
    // The suffix check makes repeated calls harmless. The current destination is used, so it must
    // be set first.
    if (pushId != null && !pushId.endsWith("@ppg.push.example")) {
      // Make the pushId unique per destination.
      this.pushId = PushMessageInfo.rewritePushId(pushId, destination);
    }
  }

  /**
   * Verify the destination for proper syntax
   * @return true if destination contains a pin or valid e-mail address or is a multicast address.
   */
  public boolean isDestSyntaxValid() {
    // A PIN is tried first, and a NumberFormatException falls back to e-mail validation. A
    // destination failing both is still accepted if it starts with "$".
    boolean isAddressValid = false;
    try {
      net.rim.shared.device.PinUtils.getLongPin(destination);
      isAddressValid = true;
    } catch (NumberFormatException e) {
      try {
        // maybe it's an email
        InternetAddress ia = new InternetAddress(destination);
        ia.validate();
        isAddressValid = true;
      } catch (AddressException ignore) {}
    }
        
    // Multicast?
    return isAddressValid || hasGroupDest();
  }

  public boolean hasGroupDest() {
    // A "$" prefix marks a group (multicast) destination.
    return destination != null && destination.startsWith("$");
  }

  public synchronized String getOriginalPushId() {
    return getOriginalPushId(pushId);
  }

  public synchronized Date getReceivedTime() {
    return receivedTime;
  }

  public synchronized void setReceivedTime(Date receivedTime) {
    this.receivedTime = receivedTime;
  }

  public synchronized String getReceivingMDS() {
    return receivingMDS;
  }

  public synchronized void setReceivingMDS(String receivingMDS) {
    this.receivingMDS = receivingMDS;
  }

  public synchronized void setNew(boolean value) {
    isNew = value;
  }

  public synchronized boolean isNew() {
    return isNew;
  }

  public synchronized void setPushInitiator(String pushInitiator) {
    this.pushInitiator = pushInitiator;
  }

  public synchronized String getPushInitiator() {
    return pushInitiator;
  }

  public void setPapRequest(boolean papRequest) {
    this.papRequest = papRequest;
  }

  public boolean isPapRequest() {
    return papRequest;
  }

  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public String getNotifyUrl() {
    return notifyUrl;
  }

  private String pushId;
  public void setPushId(String pushId) {
    this.pushId = pushId;
  }
  public synchronized String getPushId() {
    return pushId;
  }

  public void setDestination(String destination) {
    this.destination = destination;
  }
  public String getDestination() {
    return destination;
  }

  public synchronized String getMessageState() {
    return messageState;
  }

  public synchronized void setMessageState(String messageState) {
    this.messageState = messageState;
  }

  public synchronized List<String> getProcessingMDSes() {
    return processingMDSes;
  }

  public synchronized void addProcessingMDS(String mdsName) {
    if (processingMDSes == null) {
      processingMDSes = new ArrayList<String>();
    }
    processingMDSes.add(mdsName);
  }

  public synchronized void setProcessingMDSes(List<String> processingMDSes) {
    this.processingMDSes = processingMDSes;
  }

  public synchronized boolean isCurrentMDSProcessing() {
    // check if current MDS is one of the list of processing MDSes
    String currentMDS = RimPublicProperties.getInstance().getProperty("BESName");
    if (processingMDSes == null) {
      return false;
    }
    for (String processingMDS : processingMDSes) {
      // Server names are compared case-insensitively with the BESName property.
      if (currentMDS.equalsIgnoreCase(processingMDS)) {
        return true;
      }
    }
    return false;
  }

  public synchronized Date getProcessedTime() {
    return processedTime;
  }

  public synchronized void setProcessedTime(Date processedTime) {
    this.processedTime = processedTime;
  }

  public synchronized void setCanceling(boolean canceling) {
    this.canceling = canceling;
  }

  public synchronized boolean isCanceling() {
    return canceling;
  }

  public synchronized void setConnectionKey(String connectionKey) {
    this.connectionKey = connectionKey;
  }

  public synchronized String getConnectionKey() {
    return connectionKey;
  }

  public synchronized void setPapAddress(String papAddress) {
    this.papAddress = papAddress;
  }

  public synchronized void parsePapAddress() throws InvalidAddressException {
    // don't parse if address is null.
    if (papAddress != null) {
      MDSPAPAddress address = new MDSPAPAddress(this.papAddress);
      setDestination(address.getDestination());
    } else {
      setDestination(null);
    }
  }

  public synchronized String getPapAddress() {
    return papAddress;
  }

  public synchronized List<String> getPINs() {
    return PINs;
  }

  public synchronized void setPINs(List<String> PINs) {
    this.PINs = PINs;
  }

  public synchronized String getPIN() {
    // Returns the first PIN, or null when there are none.
    return (PINs == null || PINs.size() == 0) ? null : PINs.get(0);
  }

  public synchronized void addPIN(String pin) {
    if (PINs == null) {
      PINs = new ArrayList<String>(1);
    }
    PINs.add(pin);
  }

  public synchronized String getDeliveryMethod() {
    return deliveryMethod;
  }

  public synchronized void setDeliveryMethod(String deliveryMethod) {
    this.deliveryMethod = deliveryMethod;
  }

  public synchronized void setActive(boolean active) {
    this.active = active;
  }

  public synchronized boolean isActive() {
    return active;
  }

  public synchronized void setError(Throwable exception) {
    // A non-null exception also overwrites messageState with the error's state. Null clears only
    // the error and leaves the state.
    if (exception != null) {
      error = new PushException(exception);
      messageState = error.getMessageState();
    } else {
      error = null;
    }
  }

  public synchronized PushException getError() {
    return error;
  }

  public void setUseCoverage(boolean useCoverage) {
   this.useCoverage = useCoverage;
  }

  public boolean getUseCoverage() {
    return this.useCoverage;
   }
}
