/*
 * Declares the contract for the PUSH service: submitting and cancelling pushes, exposing its
 * message store, cache and the delayed and suspended delivery threads, reporting message and
 * device status, and counting queued messages. It also defines shared string constants, and
 * through ProtocolConstants it inherits further protocol constants.
 */
package net.rim.web.server.service.push;

import java.net.HttpURLConnection;

import net.rim.shared.command.CommandResult;
import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.command.PUSHSUBMITCommand;
import net.rim.web.server.service.push.command.PushSubmitResult;
import net.rim.web.server.service.push.exception.DeliveryMethodNotPossibleException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;

/**
 * Defines the Push service interface.
 */
public interface PushService extends Service, ProtocolConstants {

  /**
   * The name of the service.
   */
  public static final String serviceName = "PUSH";

  public static final String RESERVED_PUSH_ID_SUFFIX = "@ppg.rim.com";
  public static final String GROUP_NAME_PREFIX = "$";
  /**
   * Reliability mode values, kept as plain strings.
   */
  public static final String RELIABILITY_MODE_TRANSPORT = "TRANSPORT";
  public static final String RELIABILITY_MODE_APPLICATION_PREFERRED = "APPLICATION-PREFERRED";
  public static final String RELIABILITY_MODE_APPLICATION = "APPLICATION";

  public PushSubmitResult pushSubmit(PUSHSUBMITCommand command) throws ServiceException;
  
  public CommandResult pushCancel(String id, String password, String[] entityIds, HttpRequest request) throws ServiceException;

  public boolean getUseSSL();
  
  public PushMessageStore getMessageStore();

  public PushMessageCache getMessageCache();

  public DelayedDeliveryThread getDelayedDeliveryThread();

  public SuspendedDeliveryThread getSuspendedDeliveryThread();

  /**
   * Signals through the checked DeliveryMethodNotPossibleException when the command's delivery
   * method cannot be used for the given message info.
   */
  public void checkDeliveryMethod(PUSHSUBMITCommand command, PushMessageInfo messageInfo) throws DeliveryMethodNotPossibleException;
  
  public void handleStatus(PushMessageInfo messageInfo, Throwable exception, boolean isOOB);
  
  public void sendNotification(PushMessageInfo messageInfo);
  
  public HttpURLConnection redirect(HttpRequest request, String url, int timeout) throws ServiceException ;

  public void processPendingMessages();

  public void handleDeviceStatus(String pin, boolean active);  
  
  /**
   * Pairs with decrementQueued: SuspendedDeliveryThread.addId calls this before storing an id, so
   * a PushServiceUnavailableException leaves the id unqueued, and processMessages calls
   * decrementQueued once per id it releases.
   */
  public void incrementQueued() throws PushServiceUnavailableException;

  public void decrementQueued();
  
  public boolean isReady();  

}
