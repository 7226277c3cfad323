/*
 * Thread subclass with no members of its own, so it behaves exactly like a plain Thread.
 */
package net.rim.ippp.core.base.services.notification.threads;

public class IdleThread extends Thread {

}
