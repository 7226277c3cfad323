/*
 * Base for parse states that share one XmlStreamReaderImpl and form a chain: a nested state is
 * built with the state that created it as its delegate and takes that state's reader. Helpers turn
 * scanner positions into Locations and pass each error to the reader's single pending-error slot
 * instead of throwing. A subclass signals through setUnderflow that it needs more input, and
 * XmlParser reports that as UNDERFLOW.
 */
package net.rim.utility.xml.reader.state;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Position;
import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.xml.location.LocationFactory;

public abstract class AbstractParseState implements ParseState {

	@Override
	public XmlStreamReaderImpl getReader() {
		return reader;
	}

	@Override
	public boolean isUnderflow() {
		return underflow;
	}

	protected AbstractParseState(final ParseState delegate) {
		this.delegate = delegate;
		this.reader = delegate.getReader();
	}

	protected AbstractParseState(final XmlStreamReaderImpl reader) {
		this.reader = reader;
		this.delegate = null;
	}

	protected ParseState getDelegate() {
		return delegate;
	}

	/**
	 * Stays on this state while it is unfinished; once it is done, control returns to the
	 * delegate, or stays here for a root state that has no delegate.
	 */
	protected ParseState resolveNext() {
		if (!isDone()) {
			return this;
		}
		return delegate != null ? delegate : this;
	}

	protected void setUnderflow(final boolean underflow) {
		this.underflow = underflow;
	}

	protected void unexpectedToken(final CharSequence token, final Scanner2 input) {
		reportError(new XMLStreamException("Unexpected token: " + token, toLocation(input.getPosition())));
	}

	protected void unexpectedState(final String message, final Scanner2 input) {
		reportError(new XMLStreamException("Unexpected state: " + message, toLocation(input.getPosition())));
	}

	protected void errorWithCause(final String message, final Throwable cause, final Scanner2 input) {
		reportError(new XMLStreamException(message, locationOf(input), cause));
	}

	protected void errorAtInput(final String message, final Scanner2 input) {
		reportError(new XMLStreamException(message, locationOf(input)));
	}

	protected void errorAt(final String message, final Location location) {
		reportError(new XMLStreamException(message, location));
	}

	/**
	 * recordError keeps only the first error, so later reports from any state sharing this reader
	 * are dropped.
	 */
	protected void reportError(final XMLStreamException e) {
		reader.recordError(e);
	}

	protected Location locationOf(final Scanner2 input) {
		return toLocation(input.getPosition());
	}

	protected Location toLocation(final Position position) {
		return LocationFactory.create(position, getPublicId(), getSystemId());
	}

	/**
	 * Both ids are null here; a subclass can override them to set the ids carried by every
	 * Location this class builds.
	 */
	protected String getPublicId() {
		return null;
	}

	protected String getSystemId() {
		return null;
	}

	private final ParseState delegate;
	private boolean underflow;
	private final XmlStreamReaderImpl reader;
}
