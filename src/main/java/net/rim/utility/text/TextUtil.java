package net.rim.utility.text;

import java.util.Locale;

/**
 *
 * Class to perform case correct operations in Turkish locale.
 */
public class TextUtil {

  /**
   * A fixed locale keeps case mapping independent of the JVM default. Under a Turkish default, "I"
   * lowercases to a dotless i.
   */
  private static final Locale locale = Locale.ENGLISH;

  /**
   *  Compares a string with another ignoring case
   */
  public static boolean equalsIgnoreCaseLocale(String first, String other) {
    // Throws NullPointerException if either argument is null. This matches hashCodeIgnoreCase, so
    // strings that compare equal here also hash equally.
    return toLowerCaseEnglish(first).equals(toLowerCaseEnglish(other));
  }

  /**
   * Converts a string to English lower case, no matter what locale is set
   * @param str The string to convert
   * @return String in lower case
   */
  public static String toLowerCaseEnglish(String str) {
    return str.toLowerCase(locale);
  }

  /**
   * Converts a string to English upper case, no matter what locale is set
   * @param str The string to convert
   * @return String in upper case
   */
  public static String toUpperCaseEnglish(String str) {
    return str.toUpperCase(locale);
  }

  /**
   * Produces a hash code that ignores case, using the ENGLISH locale rather
   * than the default.
   * @param str The string to hash
   * @return hash code of the English lower case string
   */
  public static int hashCodeIgnoreCase(String str) {
    return toLowerCaseEnglish(str).hashCode();
  }

  public static void main(String[] args) {
    // This test checks that when the locale is set to Turkish using defaults produces
    // a different hashcode but using internals keeps same hashcode

    Locale.setDefault(new Locale("tr", "TR"));
    String s1 = new String("SRPuid");
    String s2 = new String("SRPuId");

    // With the default set to tr-TR, "SRPuId" lowercases to a dotless form, so these hashes are
    // expected to differ. Equal hashes mean the Turkish default did not take effect.
    if (s1.toLowerCase().hashCode() == s2.toLowerCase().hashCode()) {
      System.err.println("Default check produced same hashcode in Turkish locale");
      System.exit(-1);
    }

    if (toLowerCaseEnglish(s1).hashCode() != toLowerCaseEnglish(s2).hashCode()) {
      System.err.println("Internal check produced different hashcode in Turkish locale");
      System.exit(-1);
    }

    if (!equalsIgnoreCaseLocale(s1, s2)) {
      System.err.println("Internal check failed to match strings in Turkish locale");
      System.exit(-1);
    }

    System.out.println("Success");
  }
}
