/*
 * Abstract Setting that adds an isActive query for subclasses to answer.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

public abstract class BaseSetting implements Setting {
    public abstract boolean isActive();
}
