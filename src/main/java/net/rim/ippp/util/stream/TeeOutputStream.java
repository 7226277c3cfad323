/*
 * Forwards each write to a target stream after appending the same bytes to an in-memory buffer,
 * which getCopy returns as a new array.
 */
package net.rim.ippp.util.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Functions as a normal OutputStream but maintains a copy of 
 * the written bytes.
 */
public class TeeOutputStream extends OutputStream {

	public ByteArrayOutputStream copy;
	public OutputStream target;

	public TeeOutputStream(OutputStream target) {
		this.target = target;
		copy = new ByteArrayOutputStream();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The copy is written first, so bytes are kept even if the target write throws.
		copy.write(b, off, len);
		target.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		copy.write(b);
		target.write(b);
	}

	@Override
	public void write(int b) throws IOException {
		copy.write(b);
		target.write(b);
	}

	public byte[] getCopy() {
		return copy.toByteArray();
	}

	@Override
	public void flush() throws IOException {
		copy.flush();
		target.flush();
	}

	@Override
	public void close() throws IOException {
		// Only the target is closed; the copy stays readable through getCopy afterwards.
		target.close();
	}

}
