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
		// Matches only a String with equal text, never another NamedString.
		return obj instanceof String?text.equals(obj):false;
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
