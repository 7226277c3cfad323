/*
 * Builds the FIND transcoder command: setPattern keeps a search pattern in the inherited value
 * table and a flags integer in this object, and writeToStream emits a BBASCMD document whose CP
 * part holds one PTN element, with the flags in its F attribute, followed by a BR element that is
 * written even when no BR value was put.
 */
package net.rim.protocol.file.content.transcoder.command;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import net.rim.ippp.web.encoding.WebEncoding;

public class FindCommand extends TranscoderCommand {
    @Override
    public String getName() {
        return "FIND";
    }

    public void setPattern(String pattern, int flags) {
        put("PTN", pattern);
        this.flags = flags;
    }

    @Override
    public void writeToStream(OutputStream os) throws IOException {
        PrintWriter pw = new PrintWriter(os);
        pw.println("<BBASCMD>");
        writeElement(pw, "CD", getName());
        pw.println("<CP>");
        pw.print("<PTN U=\"1\" F=\"");
        pw.print(flags);
        pw.print("\">");
        // Pushes the buffered header into os first, so the pattern bytes written straight to os
        // land after it.
        pw.flush();
        // The pattern goes out as escaped UTF-8 bytes
        String pattern = (String) get("PTN");
        os.write(WebEncoding.escapeXml(pattern).getBytes("UTF-8"));
        os.flush();
        pw.println("</PTN>");
        writeOptionalElement(pw, "BR", true);
        pw.println("</CP>");
        pw.println("</BBASCMD>");
        pw.flush();
    }

    private int flags;
}
