/*
 * Positions of the chunked body parser within a size line, chunk data or the CRLF after a chunk.
 */
package net.rim.http.parse;

enum ChunkState {

	SIZE, // Chunk Size digits
	SIZE_LINE_PARAM, // Size line parameters
	SIZE_CR, // Size line looking for \n
	CHUNK, // Actual chunk body
	DONE_CHUNK, // Chunk complete looking for \r
	CHUNK_CR, // Chunk line looking for \n

}
