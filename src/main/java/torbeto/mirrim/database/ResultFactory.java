/*
 * Supplies a Result through a static method that always returns null.
 */
package torbeto.mirrim.database;

public class ResultFactory
{
  public static Result createNullResult()
  {
    try {
      return null; } catch (IllegalArgumentException iae) {
      throw iae; } catch (NullPointerException npe) {
      throw npe;
    }
  }
}
