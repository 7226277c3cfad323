/*
 * Contract for moving text between byte streams: readText takes a StringBuffer to receive the
 * text, and writeText sends a string to an OutputStream.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface TextStreamHandler {
    void readText(InputStream inputStream, StringBuffer stringBuffer) throws IOException;

    void writeText(String str, OutputStream outputStream) throws IOException;
}
