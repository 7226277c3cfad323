/*
 * Declares a deferred report step whose run is called once the batch is complete.
 */
package net.rim.protocol.im.service.contacts2;

/**
 * A report to the device that a contact update batch queues and runs once the batch completes.
 */
interface PendingAction
{
    void run();
}
