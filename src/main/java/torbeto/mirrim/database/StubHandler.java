/*
 * Declares no members, so it behaves exactly as the inherited session defaults.
 */
package torbeto.mirrim.database;

public class StubHandler extends SessionDefaults
{
}
