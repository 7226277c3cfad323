/*
 * Class with no fields or behavior; only its instances and type exist.
 */
package torbeto.mirrim.database;

public class EmptyHolder
{
    public EmptyHolder() {
    }
}
