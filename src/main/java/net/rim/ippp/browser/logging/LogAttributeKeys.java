/*
 * Adds no members; it gives this package the keys and values it inherits from HandlerResources.
 */
package net.rim.ippp.browser.logging;

import net.rim.ippp.logging6.HandlerResources;

public class LogAttributeKeys extends HandlerResources
{
}
