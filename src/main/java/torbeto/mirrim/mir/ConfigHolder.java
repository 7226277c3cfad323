package torbeto.mirrim.mir;

/**
 * 
 * Holds a single shared configuration value.
 * 
 */
public class ConfigHolder {
  /**
   * The current configuration value.
   */
  public static String currentConfig;
}
