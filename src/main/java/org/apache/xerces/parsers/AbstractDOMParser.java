package org.apache.xerces.parsers;

// Exposes the JDK's internal Xerces DOM parser under the Apache package name.
public abstract class AbstractDOMParser extends com.sun.org.apache.xerces.internal.parsers.DOMParser {
}
