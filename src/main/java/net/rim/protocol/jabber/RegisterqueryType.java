/*
 * Exposes one raw content list and declares a set of nested element types for registration fields,
 * such as username, password, email and address. Each nested type extends Element and holds a
 * single string through getValue and setValue. The outer interface has no typed accessor for any
 * of these fields; its only method is getContent, so values are read and written by walking that
 * list.
 */
package net.rim.protocol.jabber;

import java.util.List;

import javax.xml.bind.Element;

public interface RegisterqueryType {


    /**
     * Raw List with no setter that can hold several kinds of entry, so a reader has to test each
     * entry with instanceof against the nested types before casting.
     */
    public List getContent();

    /**
     * Member types of an interface are implicitly public and static, so code outside refers to
     * this one as RegisterqueryType.Zip; every sibling below follows the same single string value
     * pattern.
     */
    public interface Zip
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    /**
     * Holds one string value; the same pattern as Zip.
     */
    public interface Username
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Url
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Text
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface State
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Remove
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Registered
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Phone
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    /**
     * This nested Password is separate from the string password accessors in MucxType, so the two
     * types are not interchangeable.
     */
    public interface Password
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Nick
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Name
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Misc
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Last
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Key
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Instructions
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface First
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Email
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    /**
     * Inside this interface and any class implementing it, the simple name Date resolves to this
     * nested type rather than java.util.Date, so a date class has to be written with its full name
     * there.
     */
    public interface Date
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface City
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

    public interface Address
		extends Element
	{

		public String getValue();

		public void setValue(String value);

	}

}
