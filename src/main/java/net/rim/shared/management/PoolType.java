/*
 * Integer pool type codes: zero for DEFAULT and one for JDBC.
 */
package net.rim.shared.management;

/**
 * Pool Types
 */
public interface PoolType {
    public static final int DEFAULT		= 0;
    public static final int JDBC		= 1;
}
