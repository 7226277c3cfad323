package torbeto.mirrim.mir;

public class MirSettings extends ConstantsBase {
    /**
     * Mutable static shared process-wide, and null until something assigns it.
     */
    public static String configValue = null;    
}
