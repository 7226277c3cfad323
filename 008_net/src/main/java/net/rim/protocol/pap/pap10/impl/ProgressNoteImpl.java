package net.rim.protocol.pap.pap10.impl;

import net.rim.protocol.pap.pap10.ProgressNote;

public class ProgressNoteImpl implements ProgressNote, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
	public String time;

	public String stage;

	public String note;

	public final static java.lang.Class version = (net.rim.protocol.pap.pap10.impl.JAXBVersion.class);

	public java.lang.String ____jaxb_ri____getNamespaceURI()
	{
		return "";
	}

	public java.lang.String ____jaxb_ri____getLocalName()
	{
		return "progress-note";
	}

	private static final java.lang.Class getProgressNoteClass()
	{
		return net.rim.protocol.pap.pap10.ProgressNote.class;
	}

	public java.lang.String getTime()
	{
		return this.time;
	}

	public void setTime(java.lang.String value)
	{
		this.time = value;
	}

	public java.lang.String getStatus()
	{
		return this.stage;
	}

	public void setStatus(java.lang.String value)
	{
		this.stage = value;
	}

	public java.lang.String getNote()
	{
		return this.note;
	}

	public void setNote(java.lang.String value)
	{
		this.note = value;
	}

	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
	{
		return new net.rim.protocol.pap.pap10.impl.ProgressNoteImpl$Unmarshaller(this, context);
	}

	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
	{
		context.startElement("", "progress-note");
		context.endNamespaceDecls();
		if (this.time != null) {
			context.startAttribute("", "time");
			try {
				context.text(this.time, "Time");
			} catch (Exception e) {
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		if (this.note != null) {
			context.startAttribute("", "note");
			try {
				context.text(this.note, "Note");
			} catch (Exception e) {
				net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		context.startAttribute("", "stage");
		try {
			context.text(this.stage, "Stage");
		} catch (Exception e) {
			net.rim.utility.jaxbruntime.Util.handlePrintConversionException(this, e, context);
		}
		context.endAttribute();
		context.endAttributes();
		context.endElement();
	}

	public void serializeAttributes(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
	{
	}

	public void serializeURIs(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
	{
	}

	public java.lang.Class getPrimaryInterface()
	{
		return (net.rim.protocol.pap.pap10.ProgressNote.class);
	}

	public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
	{
		if (ProgressNoteImpl.schemaFragmentGrammar == null) {
			ProgressNoteImpl.schemaFragmentGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(ProgressNoteImpl.schemaFragmentGrammar);
	}

	private static com.sun.msv.grammar.Grammar schemaFragmentGrammar;
}
