/*
 * Holds one mutable boolean flag, starting false, alongside the PollingThread passed in as its
 * fixed owner.
 */
package net.rim.protocol.iplayer.thread;

/**
 * Holds flag
 *
 */
final class FlagHolder{
	private boolean value;
	final PollingThread owner;
	FlagHolder(PollingThread owner){
		this.owner = owner;
		value = false;
	}
	public final void setValue(boolean value){
		this.value=value;
	}
	public final boolean getValue(){
		return value;
	}
	
}
