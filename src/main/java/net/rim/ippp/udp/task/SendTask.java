/*
 * Marker task; a message dispatched on it is sent as a datagram, or only counted under load test.
 */
package net.rim.ippp.udp.task;

public class SendTask extends Task
{

}
