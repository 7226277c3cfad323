/*
 * Stores attribute type 40 bytes, taken as given or from the string's default-charset bytes with
 * no terminator. A null or empty string leaves the value null.
 */
package net.rim.ippp.protocol.attribute;

public class ServiceHrtAttribute extends Attribute2{

	  public byte[] value;

	  public ServiceHrtAttribute(byte[] value) {
	    this.value = value;
	  }

	  public ServiceHrtAttribute(String id) throws Throwable {
		    if ((id != null) && (!id.equals(""))) {
		      this.value = id.getBytes();
		    }
		}

	  @Override
	  public byte[] getValue() {
	    return value;
	  }

	  @Override
	  public Integer getTypeCode() {
	    return new Integer(40);
	  }

	  @Override
	  public String getAttributeName() {
	    return "ServiceHRT";
	  }

	}
