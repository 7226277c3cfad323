/*
 * Writes name/value header pairs to a stream and reads them back. A name found in the fixed string
 * table is replaced by one byte holding its index with the high bit set, and its value goes
 * through that index's own text handler. Other names and their values are handled by the
 * CodecFactory instance. Table names match regardless of case.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StringTableCodec {
    private String[] stringTable;
    private TextStreamHandler[] codecs;
    private Map indexByName;

    protected StringTableCodec(String[] strings, TextStreamHandler[] codecs) {
        this.stringTable = strings;
        this.codecs = codecs;
        this.indexByName = new HashMap();

        // Keys are lowercased to match writeHeader, which lowercases its name before lookup. A
        // repeated table name keeps its last index.
        for (int i = 0; i < this.stringTable.length; ++i) {
            this.indexByName.put(this.stringTable[i].toLowerCase(), new Integer(i));
        }

    }

    public void writeHeader(String name, String value, OutputStream inputStream) throws IOException {
        String header = name.toLowerCase();
        Integer position = (Integer)this.indexByName.get(header);
        if (position == null) {
            TextStreamHandler codec = CodecFactory.getInstance();
            codec.writeText(header, inputStream);
            codec.writeText(value, inputStream);
        } else {
            int i = position;
            TextStreamHandler codec = this.codecs[i];
            // Index 3 is written as 131. The byte round-trips through readHeader only for indexes
            // below 128.
            inputStream.write(i ^ 128);
            codec.writeText(value, inputStream);
        }

    }

    public void readHeader(InputStream inputStream, StringBuffer header, StringBuffer value) throws IOException {
        int index = inputStream.read();
        int i;
        TextStreamHandler codec;
        // A byte of 128 or more is a table index, and the name is read back in its table case. A
        // byte from 1 to 127 is passed to readName for an inline name. A byte of 0, or -1 at end
        // of stream, appends nothing.
        if (index >= 128) {
            i = index ^ 128;
            codec = this.codecs[i];
            header.append(this.stringTable[i]);
            codec.readText(inputStream, value);
        } else if (index > 0) {
            CodecFactory codecFactory = CodecFactory.getInstance();
            codecFactory.readName(inputStream, index, header);
            codecFactory.readText(inputStream, value);
        }
    }
}
