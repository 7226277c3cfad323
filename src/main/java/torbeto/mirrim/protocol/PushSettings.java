package torbeto.mirrim.protocol;

/**
 * Holder of a shared configuration value.
 */
public class PushSettings
{
    /**
     * Public and not final: any code can reassign it, and the value is shared by every user of
     * this class.
     */
    public static String configValue;
}
