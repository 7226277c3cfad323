package net.rim.http.parser;

import net.rim.utility.io.buffer.ByteWriter;

/**
 * The WritableParserState interface represents a parser state that writes to a ByteWriter.
 */
public interface WritableParserState extends ParserState
{
  /**
   * Writes the current output of this state.
   * @param writer The writer to write to.
   */
  void writeTo(ByteWriter writer);
}
