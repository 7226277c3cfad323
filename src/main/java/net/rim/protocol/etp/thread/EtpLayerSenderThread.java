package net.rim.protocol.etp.thread;

/**
 * sender thread
 */

public class EtpLayerSenderThread extends Thread
{

}
