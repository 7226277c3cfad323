/*
 * An empty public class that declares no fields, constructors or methods.
 */
package net.rim.protocol.http.content.transcoder.wmls;

public class ScriptPlaceholder
{
}
