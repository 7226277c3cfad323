/*
 * A mutable bean of three strings with no checks: any name, value or modifiable text, including
 * null, is stored as given. The fields are protected, so subclasses can set them directly.
 */
package net.rim.protocol.bbsip.config;

/**
 * Plain holder of one configuration item: its name, its value and whether the user may change it
 * ("yes" or "no").
 */
public class AppConfig {
	protected String name;
	protected String value;
	protected String modifiable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getModifiable() {
		return modifiable;
	}

	public void setModifiable(String modifiable) {
		this.modifiable = modifiable;
	}
}
