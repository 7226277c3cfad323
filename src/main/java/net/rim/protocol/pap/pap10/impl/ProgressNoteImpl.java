/*
 * Binds the progress-note element, which carries three string attributes, time, stage and note,
 * and no child content. serializeBody writes time and note only when set, and writes stage in
 * every case. The nested Unmarshaller fills the fields from parse events as a state machine. It
 * takes the attributes in the fixed order time, note, stage, either from the attribute set pushed
 * at the start tag or from separate attribute events. The closing tag is accepted only in state
 * 10, which is reached after stage has been stored.
 */
package net.rim.protocol.pap.pap10.impl;

import net.rim.protocol.pap.pap10.ProgressNote;

/**
 * The public fields are written directly by the nested Unmarshaller, and the runtime interfaces
 * let the element be marshalled, unmarshalled and validated.
 */
public class ProgressNoteImpl implements ProgressNote, com.sun.xml.bind.RIElement, com.sun.xml.bind.JAXBObject, net.rim.utility.jaxbruntime.UnmarshallableObject, net.rim.utility.jaxbruntime.XMLSerializable, net.rim.utility.jaxbruntime.ValidatableObject
{
	/**
	 * Left null when time is absent, and serializeBody then omits the attribute.
	 */
	public String time;

	/**
	 * serializeBody writes stage with no null check, unlike time and note, and unmarshalling
	 * reaches state 10 only after storing it.
	 */
	public String stage;

	/**
	 * Optional like time; null means the attribute is omitted on output.
	 */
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

	/**
	 * Returns the same interface class as getPrimaryInterface.
	 */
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

	public java.lang.String getStage()
	{
		return this.stage;
	}

	public void setStage(java.lang.String value)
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

	/**
	 * Each call returns a fresh handler in state 0 that writes into this object.
	 */
	public net.rim.utility.jaxbruntime.UnmarshallingEventHandler createUnmarshaller(net.rim.utility.jaxbruntime.UnmarshallingContext context)
	{
		return new Unmarshaller(this, context);
	}

	/**
	 * With no child content, the URI phase is empty and endAttributes is followed at once by
	 * endElement.
	 */
	public void serializeBody(net.rim.utility.jaxbruntime.XMLSerializer context) throws org.xml.sax.SAXException
	{
		context.startElement("", "progress-note");
		context.endNamespaceDecls();
		// Attributes are written in the order time, note, stage. Each conversion failure goes to
		// the runtime's print handler instead of being thrown.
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

	/**
	 * The grammar is deserialized on the first call and cached in the static field, and each call
	 * wraps it in a new declaration.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator()
	{
		if (ProgressNoteImpl.schemaFragmentGrammar == null) {
			ProgressNoteImpl.schemaFragmentGrammar = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(ProgressNoteImpl.schemaFragmentGrammar);
	}

	/**
	 * Shared by all instances, and null until createRawValidator first runs.
	 */
	private static com.sun.msv.grammar.Grammar schemaFragmentGrammar;

    // States: 0 before the element, 1/4/7 look up the time/note/stage attributes,
    // 2-3, 5-6 and 8-9 read them as attribute events, 10 after the attributes, 11 done.
    public static class Unmarshaller extends net.rim.utility.jaxbruntime.AbstractUnmarshallingEventHandlerImpl
    {
    	/**
    	 * Starts in state 0, expecting the progress-note start tag.
    	 */
    	public Unmarshaller(net.rim.protocol.pap.pap10.impl.ProgressNoteImpl bean, net.rim.utility.jaxbruntime.UnmarshallingContext context)
    	{
    		super(context, "------------");
    		this.bean = bean;
    	}

    	/**
    	 * Resumes at the given state instead of 0.
    	 */
    	public Unmarshaller(net.rim.protocol.pap.pap10.impl.ProgressNoteImpl bean, net.rim.utility.jaxbruntime.UnmarshallingContext context, int cookie)
    	{
    		this(bean, context);
    		this.state = cookie;
    	}

    	public java.lang.Object owner()
    	{
    		return bean;
    	}

    	/**
    	 * The ProgressNoteImpl being filled; every parse method writes into it.
    	 */
    	public final net.rim.protocol.pap.pap10.impl.ProgressNoteImpl bean;

    	/**
    	 * Pending attributes are drained when the next event arrives. Example: for <progress-note
    	 * time="t" stage="s"> followed by another start tag, state 1 eats time and moves to 4,
    	 * note is absent so the state moves to 7, and stage is eaten so it moves to 10. State 10
    	 * has no case here, so the tag goes to the base class.
    	 */
    	@Override
    	public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts) throws org.xml.sax.SAXException
    	{
    		int ai = 0;
    		do {
    			switch (state) {
    				case (0):
    					// == on names relies on the context passing interned strings.
    					if ((((("progress-note" == ___local) && ("" == ___uri))))) {
    						// The attributes remain on the context for states 1, 4 and 7 to look
    						// up by name, and popAttributes in state 10 of leaveElement balances
    						// this.
    						context.pushAttributes(__atts, false);
    						state = 1;
    						return;
    					}
    					break;
    				case (1):
    					ai = (context.getAttribute("", "time"));
    					if (ai >= 0) {
    						parseTime(context.eatAttribute(ai));
    						state = 4;
    						continue;
    					}
    					state = 4;
    					continue;
    				case (4):
    					ai = (context.getAttribute("", "note"));
    					if (ai >= 0) {
    						parseNote(context.eatAttribute(ai));
    						state = 7;
    						continue;
    					}
    					state = 7;
    					continue;
    				case (7):
    					ai = (context.getAttribute("", "stage"));
    					if (ai >= 0) {
    						parseStage(context.eatAttribute(ai));
    						state = 10;
    						continue;
    					}
    					// Without stage the event goes to the base class with the state left at 7.
    					break;
    				case 11:
    					// After the element has closed, events are returned to the parent handler.
    					revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
    					return;
    				default:
    					break;
    			}
    			super.enterElement(___uri, ___local, ___qname, __atts);
    			return;
    		}
    		while (true);
    	}

    	/**
    	 * replace turns each tab, CR and LF into a space without trimming. A conversion failure is
    	 * reported through handleParseConversionException and leaves time as it was.
    	 */
    	private void parseTime(java.lang.String value) throws org.xml.sax.SAXException
    	{
    		try {
    			bean.time = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseStage(java.lang.String value) throws org.xml.sax.SAXException
    	{
    		try {
    			bean.stage = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	private void parseNote(java.lang.String value) throws org.xml.sax.SAXException
    	{
    		try {
    			bean.note = com.sun.xml.bind.WhiteSpaceProcessor.replace(value);
    		} catch (java.lang.Exception e) {
    			handleParseConversionException(e);
    		}
    	}

    	/**
    	 * For an empty element such as <progress-note stage="s"/>, the end tag arrives in state 1.
    	 * The loop drains time, note and stage to reach state 10, and the next pass matches the
    	 * tag.
    	 */
    	@Override
    	public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    	{
    		int ai = 0;
    		do {
    			switch (state) {
    				case (1):
    					ai = (context.getAttribute("", "time"));
    					if (ai >= 0) {
    						parseTime(context.eatAttribute(ai));
    						state = 4;
    						continue;
    					}
    					state = 4;
    					continue;
    				case (4):
    					ai = (context.getAttribute("", "note"));
    					if (ai >= 0) {
    						parseNote(context.eatAttribute(ai));
    						state = 7;
    						continue;
    					}
    					state = 7;
    					continue;
    				case (7):
    					ai = (context.getAttribute("", "stage"));
    					if (ai >= 0) {
    						parseStage(context.eatAttribute(ai));
    						state = 10;
    						continue;
    					}
    					break;
    				case 10:
    					if ((((("progress-note" == ___local) && ("" == ___uri))))) {
    						context.popAttributes();
    						state = 11;
    						return;
    					}
    					break;
    				case 11:
    					revertToParentFromLeaveElement(___uri, ___local, ___qname);
    					return;
    				default:
    					break;
    			}
    			super.leaveElement(___uri, ___local, ___qname);
    			return;
    		}
    		while (true);
    	}

    	/**
    	 * A matching name moves to the state that waits for its value: 2, 5 or 8. A miss on time
    	 * or note skips to the next lookup, but a miss on stage goes to the base class.
    	 */
    	@Override
    	public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    	{
    		do {
    			switch (state) {
    				case (1):
    					if ((((("time" == ___local) && ("" == ___uri))))) {
    						state = 2;
    						return;
    					}
    					state = 4;
    					continue;
    				case (4):
    					if ((((("note" == ___local) && ("" == ___uri))))) {
    						state = 5;
    						return;
    					}
    					state = 7;
    					continue;
    				case (7):
    					if ((((("stage" == ___local) && ("" == ___uri))))) {
    						state = 8;
    						return;
    					}
    					break;
    				case 11:
    					revertToParentFromEnterAttribute(___uri, ___local, ___qname);
    					return;
    				default:
    					break;
    			}
    			super.enterAttribute(___uri, ___local, ___qname);
    			return;
    		}
    		while (true);
    	}

    	/**
    	 * States 3, 6 and 9 close an attribute whose value was stored as text and move to the next
    	 * lookup state. The lookup states drain pending attributes first, as in enterElement.
    	 */
    	@Override
    	public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname) throws org.xml.sax.SAXException
    	{
    		int ai = 0;
    		do {
    			switch (state) {
    				case (1):
    					ai = (context.getAttribute("", "time"));
    					if (ai >= 0) {
    						parseTime(context.eatAttribute(ai));
    						state = 4;
    						continue;
    					}
    					state = 4;
    					continue;
    				case 3:
    					if ((((("time" == ___local) && ("" == ___uri))))) {
    						state = 4;
    						return;
    					}
    					break;
    				case (4):
    					ai = (context.getAttribute("", "note"));
    					if (ai >= 0) {
    						parseNote(context.eatAttribute(ai));
    						state = 7;
    						continue;
    					}
    					state = 7;
    					continue;
    				case 6:
    					if ((((("note" == ___local) && ("" == ___uri))))) {
    						state = 7;
    						return;
    					}
    					break;
    				case (7):
    					ai = (context.getAttribute("", "stage"));
    					if (ai >= 0) {
    						parseStage(context.eatAttribute(ai));
    						state = 10;
    						continue;
    					}
    					break;
    				case 9:
    					if ((((("stage" == ___local) && ("" == ___uri))))) {
    						state = 10;
    						return;
    					}
    					break;
    				case 11:
    					revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
    					return;
    				default:
    					break;
    			}
    			super.leaveAttribute(___uri, ___local, ___qname);
    			return;
    		}
    		while (true);
    	}

    	/**
    	 * States 2, 5 and 8 store the attribute value delivered as text and then wait for the
    	 * matching leaveAttribute in 3, 6 or 9.
    	 */
    	@Override
    	public void handleText(java.lang.String value) throws org.xml.sax.SAXException
    	{
    		try {
    			int ai = 0;
    			do {
    				switch (state) {
    					case (1):
    						ai = (context.getAttribute("", "time"));
    						if (ai >= 0) {
    							parseTime(context.eatAttribute(ai));
    							state = 4;
    							continue;
    						}
    						state = 4;
    						continue;
    					case 2:
    						parseTime(value);
    						state = 3;
    						return;
    					case (4):
    						ai = (context.getAttribute("", "note"));
    						if (ai >= 0) {
    							parseNote(context.eatAttribute(ai));
    							state = 7;
    							continue;
    						}
    						state = 7;
    						continue;
    					case 5:
    						parseNote(value);
    						state = 6;
    						return;
    					case (7):
    						ai = (context.getAttribute("", "stage"));
    						if (ai >= 0) {
    							parseStage(context.eatAttribute(ai));
    							state = 10;
    							continue;
    						}
    						// Here a missing stage drops the text and keeps state 7 instead of
    						// calling the base class.
    						return;
    					case 8:
    						parseStage(value);
    						state = 9;
    						return;
    					case 11:
    						revertToParentFromText(value);
    						return;
    					default:
    						return;
    				}
    			}
    			while (true);
    		} catch (java.lang.RuntimeException e) {
    			handleUnexpectedTextException(value, e);
    		}
    	}
    }

}
