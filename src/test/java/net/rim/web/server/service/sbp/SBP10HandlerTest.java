/*
 * Runs the service-book tool's main on a one-record command document written to a temporary file.
 * It captures standard output and checks that the command record comes out with its byte block in
 * upper case.
 */
package net.rim.web.server.service.sbp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The service-book tool run alone (its own JVM): nothing has looked up the logger's service before. */
public class SBP10HandlerTest
{
    /**
     * Deletes the document after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void commandDocumentConvertsWhenRunAlone() throws Exception
    {
        File doc = tmp.newFile("sb.xml");
        Files.write(doc.toPath(), ("<?xml version=\"1.0\"?><ServiceBook xmlns=\"http://www.blackberry.net\" dataFormatVersion=\"0x30\" "
            + "schemaVersion=\"1.0\"><ServiceRecord name=\"ack\"><Command><ServiceCommand>1</ServiceCommand><CommandFlag>01</CommandFlag>"
            + "<CommandVersion>2</CommandVersion><CommandData><ByteBlock>cafe</ByteBlock></CommandData></Command></ServiceRecord>"
            + "</ServiceBook>").getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // main writes its result to System.out, so output is redirected into a buffer; autoflush
        // pushes each println into it.
        System.setOut(new PrintStream(out, true));
        try
        {
            SBP10Handler.main(new String[] { doc.getPath() });
        }
        finally
        {
            // Restored in finally, so a failing main does not leave standard output redirected for
            // later tests in the JVM.
            System.setOut(stdout);
        }
        String text = out.toString("UTF-8");
        // The input byte block cafe must come back as CAFE; every other element is unchanged.
        assertTrue(text, text.contains("<Command><ServiceCommand>1</ServiceCommand><CommandFlag>01</CommandFlag>"
            + "<CommandVersion>2</CommandVersion><CommandData><ByteBlock>CAFE</ByteBlock></CommandData></Command>"));
    }
}
