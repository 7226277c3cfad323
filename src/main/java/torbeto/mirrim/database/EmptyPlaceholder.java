/*
 * Class with no fields or behavior; only its instances and type exist.
 */
package torbeto.mirrim.database;

public class EmptyPlaceholder
{
    public EmptyPlaceholder() {
    }
}
