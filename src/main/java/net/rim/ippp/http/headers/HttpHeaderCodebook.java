/*
 * Defines shared string constants: names of codebook elements and attributes, plus the three
 * value-type names Integer, Text-value and Date. Fields of an interface are always public, static
 * and final, so any class can read them as HttpHeaderCodebook.nameAttr without implementing it.
 */
package net.rim.ippp.http.headers;

public interface HttpHeaderCodebook
{
	public final static String codebookName = "HttpHeaderCodebook";

	public final static String versionElement = "version";

	public final static String headersElement = "headers";
	
	public final static String headerElement = "header";
	
	public final static String valueTypesElement = "valueTypes";
		
	public final static String escapedTextTypeElement = "escapedTextType"; 

	public final static String escapeValueElement = "escapeValue";
	
	public final static String messageLineElement = "messageLine";
	
	public final static String nameAttr = "name";
	
	public final static String valueTypeAttr = "valueType";
	
	public final static String valueAttr = "value";
	
	public final static String codeAttr = "code";

	public final static String caseSensitiveAttr = "caseSensitive";
		
	/**
	 * These three strings name value types rather than elements or attributes, and comparing them
	 * with equals is case-sensitive.
	 */
	public final static String integerType = "Integer";
	
	public final static String textValueType = "Text-value";
	
	public final static String dateType = "Date";
	
	public final static String countAttr = "count";
	
	public final static String valuesElement = "values";
	
	public final static String mappingElement = "mapping";
	
	public final static String deviceElement = "device";
	
	public final static String compressionElement = "compression";
	
	public final static String mappingCountAttr = "mappingCount";
	
}
