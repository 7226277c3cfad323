/*
 * Concrete ProxyPlaceholder subclass that declares no members of its own.
 */
package torbeto.mirrim.database;

public class PushBaseImpl
extends ProxyPlaceholder
{
}
