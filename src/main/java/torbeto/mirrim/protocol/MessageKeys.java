package torbeto.mirrim.protocol;

/**
 * <p>
 * The keys used to identify message fields and their values.
 * </p>
 */
public class MessageKeys extends EventFieldNames {

    /**
	 * <p>
	 * The TYPE key.
	 * </p>
	 */
	public static final String KEY_TYPE = "TYPE";
	
	
    /**
	 * <p>
	 * The Error value.
	 * </p>
	 */
	public static final String ERROR_TYPE_VALUE = "Error";
	
	
	/**
	 * A mutable static field, so one value is shared by every user.
	 */
	public static String typeValue;

}
