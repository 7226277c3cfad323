/*
 * Declares the life cycle and operations of a store of pushes and their per-pin delivery status. A
 * caller configures and starts the store, inserts pushes, moves pins through statuses one push at
 * a time or across every push of a pin, and registers listeners keyed by service and status;
 * pauseDelivery and resumeDelivery bracket times when the changes must wait.
 */
package net.rim.server.service.push.storage;

import java.util.Set;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.model.PushDeliveryStatus;
import net.rim.server.service.push.model.PushMessage2;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.cache.base.CacheException;

/**
 * Keeps the pushes of a push service and the delivery status of each of their pins.
 */
public interface PushStorage {

    void configure(RimPublicProperties properties);

    void start() throws ServiceException2;

    void stop();

    /**
     * Registers a listener for the pins of the named service's pushes that reach the status.
     */
    void registerListener(String serviceName, PushDeliveryStatus status, PushStatusListener listener)
            throws CacheException;

    /**
     * @return false if a push with the same id is stored already
     */
    boolean insertPush(PushMessage2 push) throws CacheException;

    /**
     * Stores the status of the push for all its pins.
     */
    void updatePush(PushMessage2 push) throws CacheException;

    /**
     * Gives the stored push itself, or null for an unknown id.
     */
    PushMessage2 findPush(String pushId) throws CacheException;

    /**
     * Cancels the given pins of the push that are not in a final status.
     *
     * @return the pins cancelled
     */
    Set<String> cancelPins(String pushId, Set pins) throws CacheException;

    /**
     * Sets the status of the pin in every stored push where the pin has no final status.
     */
    void updateStatus(String pin, PushDeliveryStatus status) throws CacheException;

    /**
     * Moves one pin of one push.
     */
    void updateStatus(String pushId, String pin, PushDeliveryStatus status) throws CacheException;

    /**
     * Holds status changes back from the listeners until resumeDelivery.
     */
    void pauseDelivery();

    /**
     * Sends the changes held since pauseDelivery.
     */
    void resumeDelivery();

    int getNumOfPushMessages();

    int getNumOfPins();
}
