/*
 * Concrete parser with no members of its own; everything is inherited.
 */
package org.apache.xerces.parsers;

public class DOMParser extends AbstractDOMParser {
}
