/*
 * Wraps text as a principal whose name, string form, equality and hash all come from that text, so
 * it can match a String or NamedString holding the same characters.
 */
package torbeto.mirrim.protocol;

public class NamedString extends AbstractPrincipal
{
	String text;

	public NamedString(String text)
	{
		this.text=text;
	}

	@Override
    public boolean equals(Object obj)
    {
		// Matches itself, another NamedString or a String with equal text.
		if(obj==this)
			return true;
		if(obj instanceof NamedString)
			return text.equals(((NamedString)obj).text);
		return obj instanceof String?text.equals(obj):false;
	}

	@Override
    public int hashCode()
    {
		// Uses the text's own hash, so it agrees with a matching String; null text hashes to 0.
		return text==null?0:text.hashCode();
	}

	@Override
    public String toString()
    {
		return getName();
	}

	public String getName()
	{
		return text;
	}
}
