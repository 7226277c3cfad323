/*
 * Holds string constants that name the keys, element names and value-type labels of the codebook
 * called HttpHeaderCodebook. Because they are interface fields, they are implicitly public static
 * final, and any class can read them by name or inherit them.
 */
package torbeto.mirrim.gateway;

public interface CodebookKeys
{

public static final  String codebookName = "HttpHeaderCodebook";
public static final  String versionKey = "version";
public static final  String headersKey = "headers";
public static final  String headerKey = "header";
public static final  String valueTypesKey = "valueTypes";
public static final  String escapedTextTypeKey = "escapedTextType";
public static final  String escapeValueKey = "escapeValue";
public static final  String messageLineKey = "messageLine";
public static final  String nameKey = "name";
public static final  String valueTypeKey = "valueType";
public static final  String valueKey = "value";
public static final  String codeKey = "code";
public static final  String caseSensitiveKey = "caseSensitive";
/**
 * integerType, textValueType and dateType label value types rather than keys; the key names resume
 * with countKey.
 */
public static final  String integerType = "Integer";
public static final  String textValueType = "Text-value";
public static final  String dateType = "Date";
public static final  String countKey = "count";
public static final  String valuesKey = "values";
public static final  String mappingKey = "mapping";
public static final  String deviceKey = "device";
public static final  String compressionKey = "compression";
public static final  String mappingCountKey = "mappingCount";
}
