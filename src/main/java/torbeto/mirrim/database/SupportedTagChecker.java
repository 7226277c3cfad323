/*
 * Contract that reports whether the implementation supports a given integer tag.
 */
package torbeto.mirrim.database;

public interface SupportedTagChecker {
	//
	// SupportedTagChecker Implementation
	//
	public boolean supportsTag(int tag);
}
