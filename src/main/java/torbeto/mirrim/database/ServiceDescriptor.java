/*
 * ServiceNameAttribute of type 50 named "ServiceDescription"; both constructors pass their byte
 * payload or description text straight to the superclass.
 */
package torbeto.mirrim.database;

public class ServiceDescriptor extends ServiceNameAttribute {
	public ServiceDescriptor(byte[] aPayload) {
		super(aPayload);
	}

	public ServiceDescriptor(String aServiceDescription) throws Throwable {
		super(aServiceDescription);
	}

	/**
	 * Each call returns a new Integer.
	 */
	protected Integer getType() {
		try {
			return new Integer(50);
		} catch (IndexOutOfBoundsException ex) {
			throw ex;
		} catch (IllegalArgumentException ex) {
			throw ex;
		}
	}

	public String getName() {
		try {
			return "ServiceDescription";
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
}
