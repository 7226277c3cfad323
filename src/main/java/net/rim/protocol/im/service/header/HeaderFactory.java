package net.rim.protocol.im.service.header;

/**
 * Creates instances of the extension headers supported by the protocol on
 * request.  This class uses the factory pattern.
 */
public class HeaderFactory {
	/**
	 * Indicates the type code of the highest supported extension header type.
	 */
	private static final int MAX_TYPE = 17;
	
	/**
	 * Array storing the factory for each supported header type code.
	 */
	private static final HeaderCreator[] factories = new HeaderCreator[MAX_TYPE + 1];

	/**
	 * Singleton instance of the factory used by the application.
	 */
	private static final HeaderFactory INSTANCE = new HeaderFactory();

	static {
		// The slot index is the header type code. MAX_TYPE must be at least the highest index
		// filled here.
		factories[2] = new VcidHeaderFactory();
		factories[3] = new DidHeaderFactory();
		factories[4] = new TimedHeaderFactory();
		factories[5] = new PaddingHeaderFactory();
		factories[6] = new ProxyUrlHeaderFactory();
		factories[7] = new CirHeaderFactory();
		factories[8] = new CapabilityHeaderFactory();
		factories[9] = new DataHeaderFactory();
		factories[16] = new NumberHeaderFactory();
		factories[17] = new Type17HeaderFactory();
	}

	/**
	 * Retrieves the singleton instance of this factory.
	 */
	public static HeaderFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates an extension header for the type code.
	 * @param type the type code for the header to create.
	 * @return a new <code>ExtensionHeader</code> instance.
	 * @throws IllegalArgumentException if the type code is not one of the
	 * supported header types.
	 */
	public ExtensionHeader createHeader(short type) {
		ExtensionHeader header = null;
		// Codes 0 to 17 are looked up in the table. Empty slots 0, 1 and 10 to 15 are rejected
		// like unknown codes.
		if ((0 <= type) && (type < factories.length)) {
			HeaderCreator factory = factories[type];
			if (factory == null) {
				throw new IllegalArgumentException("Unsupported header type: "
					+ type);
			}
			header = factory.create();
		} else if (type == 254) {
			// 254 is the only code above the table that is accepted. Negative codes and all others
			// throw.
			header = new SessionHeader();
		} else {
			throw new IllegalArgumentException("Unsupported header type: "
				+ type);
		}
		return header;
	}
}
