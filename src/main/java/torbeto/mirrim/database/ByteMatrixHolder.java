/*
 * Wraps a two-dimensional byte array; getMatrix returns the very reference passed to the
 * constructor, so changes are shared.
 */
package torbeto.mirrim.database;

class ByteMatrixHolder {
	byte[][] matrix;

	public ByteMatrixHolder(byte[][] aMatrix) {
		this.matrix = aMatrix;
	}
	public byte[][] getMatrix() {
		try {
			return this.matrix;
		} catch (IllegalArgumentException ex) {
			throw ex;
		} catch (NullPointerException ex) {
			throw ex;
		}
	}
}
