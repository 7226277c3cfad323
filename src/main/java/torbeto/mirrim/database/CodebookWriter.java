/*
 * Declares the operations of a codebook writer. Begin calls open the headers section or one named
 * header, and write calls emit versions, values, counts, codes, flags, escapes, message lines and
 * mappings. Three queries expose the outcome. Each begin and write method throws the checked
 * ServerException, so every caller must handle or declare it.
 */
package torbeto.mirrim.database;

public interface CodebookWriter
{
	/**
	 * The only call that takes a level as an int; its other arguments are strings.
	 */
	void writeHeader(String argName, String argType, String argDesc, String argmethod, String argMode, int argLevel) throws ServerException;
	/**
	 * Takes no arguments, unlike beginHeader, which names the header it opens.
	 */
	void beginHeaders() throws ServerException;
	void writeValues(String contentType, boolean multiValued, String recordCount) throws ServerException;
	void beginHeader(String headerName) throws ServerException;
	void writeCaseSensitive(String contentType, boolean caseSensitive, String sourceName) throws ServerException;
	void writeMessageLine(String headerName, String messageLine) throws ServerException;
	void writeValueType(String contentType, String contentType1, String valueType, String contentType2, String outputData) throws ServerException;
	void writeCount(String contentType, String reallocateVecFn, String countValue) throws ServerException;
	void writeTextValue(String headerName, String parameterType) throws ServerException;
	void writeFlag(String headerName, boolean mapValue) throws ServerException;
	/**
	 * The one write call that takes a boolean first and an int type code before the name.
	 */
	void writeCode(boolean countVal, int type, String localName) throws ServerException;
	void writeEscape(String contentType, String contentType1, String parameterType) throws ServerException;
	void writeVersion(String headBookVersion) throws ServerException;
	void writeMapping(String headerName, String mapValue, String headerName2, String outputData) throws ServerException;
	void writeTypedValue(String headerName, String valueType, String value, String code, String outputData) throws ServerException;
	/**
	 * Array forms of writeTypedValue: writeValueArray passes many values for one header, and
	 * writeNamedValues passes many names.
	 */
	void writeValueArray(String headerName, String valueType, String[] values, String code, String outputData) throws ServerException;
	void writeNamedValues(String[] names, String headerName, String valueType, String code, String outputData) throws ServerException;
	void writeFlaggedValues(String[] values, String headerName, boolean flag, String outputData) throws ServerException;
	void writeValueSet(String[] values, String headerName, String valueType) throws ServerException;
	/**
	 * These three queries, unlike every other member here, declare no ServerException.
	 */
	ResultHandle getResult();
	boolean isComplete();
	boolean isFailed();
}
