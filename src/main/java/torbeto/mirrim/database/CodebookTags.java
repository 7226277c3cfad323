/*
 * Names the strings of a codebook called HttpHeaderCodebook. They are key names for its parts
 * (version, headers, values, mapping, compression and the like) and the names of its value types.
 * Constants in an interface are implicitly public, static and final, so implementers and callers
 * share one copy.
 */
package torbeto.mirrim.database;

public interface CodebookTags
{
	public static final String codebookName = "HttpHeaderCodebook";
	public static final String versionKey = "version";
	/**
	 * Differs from headerKey only by the trailing s, so a typo swaps the collection key for the
	 * single-header key.
	 */
	public static final String headersKey = "headers";
	public static final String headerKey = "header";
	public static final String nameKey = "name";
	public static final String valueTypeKey = "valueType";
	public static final String valueKey = "value";
	public static final String codeKey = "code";
	public static final String caseSensitiveKey = "caseSensitive";
	public static final String countKey = "count";
	public static final String valuesKey = "values";
	public static final String mappingKey = "mapping";
	public static final String deviceKey = "device";
	public static final String compressionKey = "compression";
	public static final String mappingCountKey = "mappingCount";
	/**
	 * These three are value-type names, not keys: Integer, Text-value and Date.
	 */
	public static final String integerTypeName = "Integer";
	public static final String textValueTypeName = "Text-value";
	public static final String dateTypeName = "Date";
	public static final String valueTypesKey = "valueTypes";
	public static final String escapedTextTypeKey = "escapedTextType";
	public static final String escapeValueKey = "escapeValue";
	public static final String messageLineKey = "messageLine";
}
