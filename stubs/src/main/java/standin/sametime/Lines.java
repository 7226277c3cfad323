/*
 * Part of the Sametime stand-ins: the line protocol that the toolkit stand-in (com.lotus.sametime.*)
 * and the community server stand-in speak. One message a line, tab-separated fields, with \, tab,
 * newline and carriage return escaped; a null field is sent empty.
 */
package standin.sametime;

import java.util.ArrayList;
import java.util.List;

public final class Lines {

    private Lines() {
    }

    /** The line, ending in a newline, that carries the fields. */
    public static String line(String[] fields) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0)
                b.append('\t');
            String s = fields[i] == null ? "" : fields[i];
            for (int j = 0; j < s.length(); j++) {
                char c = s.charAt(j);
                b.append(c == '\\' ? "\\\\" : c == '\t' ? "\\t" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
            }
        }
        return b.append('\n').toString();
    }

    /** The fields of a line read without its newline. */
    public static String[] split(String line) {
        List fields = new ArrayList();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\t') {
                fields.add(b.toString());
                b.setLength(0);
            } else if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                b.append(c);
            }
        }
        fields.add(b.toString());
        return (String[]) fields.toArray(new String[0]);
    }
}
