package torbeto.mirrim.mir;

/**
 * 
 * This class holds a single shared setting value.
 *
 */
public class DefaultSettings extends ConstantsBase {
  /* Used to hold the setting */
  public static String lastValue;
}
