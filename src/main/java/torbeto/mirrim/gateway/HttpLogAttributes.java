/*
 * Declares a LogAttributes subclass that adds no members of its own.
 */
package torbeto.mirrim.gateway;

import net.rim.utility.logging.attribute.LogAttributes;

public class HttpLogAttributes extends LogAttributes
{
}
