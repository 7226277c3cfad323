/*
 * Predicate over int values; accept returns one boolean per value.
 */
package torbeto.mirrim.mirrimhtml;

public abstract interface IntFilter
{
	public abstract boolean accept(int value);
}
