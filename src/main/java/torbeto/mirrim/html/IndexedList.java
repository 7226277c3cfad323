/*
 * Extends IndexedBase with helpers that read or remove the last element and measure an element's
 * distance from the end, all built on the base's size, get, remove and indexOf.
 */
package torbeto.mirrim.html;

public class IndexedList extends IndexedBase {
	
	// -------------------------------------------------------------------------
	// Construction
	
	public IndexedList() {
	}
	
	public IndexedList(int capacity) {
		super(capacity);
	}
	
	// -------------------------------------------------------------------------
	// Public interface
	
	public int validateIndex(int idx) throws IndexOutOfBoundsException {
		checkIndex(idx);
		return idx;
	}
	
	public int removeLast() throws IndexOutOfBoundsException 
	{
		final int idx = size() - 1, 
				v = get(idx);
		remove(idx);
		return v;
	}
	
	public int peekLast() throws IndexOutOfBoundsException 
	{
		final int idx = size() - 1, 
				v = get(idx);
		return v;
	}
	
	public int distanceFromEnd(final int element) throws IndexOutOfBoundsException 
	{
		final int idx = indexOf(element);
		// With size 5 and the element at index 3, this returns 2, so the last element gives 1, not
		// 0.
		return idx < 0 ? -1 : size() - idx;
	}
}
