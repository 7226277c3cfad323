/*
 * Integer codes a policy returns from getType; the default policy reports 1.
 */
package net.rim.shared.management;

public interface PolicyTypes {
	public final static int typeNone = 0;
	public final static int typeDefault = 1;
}
