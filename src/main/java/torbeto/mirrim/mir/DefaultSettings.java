package torbeto.mirrim.mir;

import torbeto.mirrim.protocol.EventFieldNames;

/**
 * 
 * This class holds a single shared setting value.
 *
 */
public class DefaultSettings extends EventFieldNames {
  /* Used to hold the setting */
  public static String lastValue;
}
