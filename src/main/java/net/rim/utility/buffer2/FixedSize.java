/*
 * SizeProvider whose maximum and available sizes are both the constant given at construction.
 */
package net.rim.utility.buffer2;

class FixedSize implements SizeProvider {
	final int size;

	FixedSize(int size) {
		this.size = size;
	}

	@Override
	public int availableSize() {
		return size;
	}

	@Override
	public int maxSize() {
		return size;
	}
}
