/*
 * Callbacks reporting, by tag and address, whether a delivery succeeded, failed or expired.
 */
package net.rim.ippp.gme.delivery;

public interface DeliveryListener {
    public void onDelivered(int tag, String deliveryAddress);
    public void onFailed(int tag, String deliveryAddress);
    public void onExpired(int tag, String deliveryAddress);
}
