/*
 * Reports the largest size a stage handles and the size it can take at present.
 */
package net.rim.utility.buffer2;

public interface SizeProvider {
	
	int maxSize();
	int availableSize();
}
