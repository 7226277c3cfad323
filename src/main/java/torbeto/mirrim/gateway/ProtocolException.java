package torbeto.mirrim.gateway;

/**
 * Checked exception without a message.
 */

public class ProtocolException extends Exception {

}
