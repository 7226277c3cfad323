/*
 * Contract reporting a minimum, maximum and current size as ints.
 */
package torbeto.mirrim.protocol;

public interface Measurable {

	public int getMinSize();

	public int getMaxSize();

	public int getSize();
}
