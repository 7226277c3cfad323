/*
 * Adds nothing to Thread; with no Runnable given, a started instance's run returns at once.
 */
package torbeto.mirrim.database;

public class IdleThread extends Thread {
	
}
