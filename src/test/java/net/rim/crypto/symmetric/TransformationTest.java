/*
 * Runs Transformation.main with two Base64 arguments while capturing standard output, then checks
 * three of the printed lines. The middle one must equal a DES/CBC/PKCS5Padding encryption that the
 * test computes itself through the JDK's Cipher, under the bytes decoded from the first argument
 * and an IV of eight zero bytes.
 */
package net.rim.crypto.symmetric;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class TransformationTest
{
    /** Key bytes of 0x80 and above reach the cipher as given. */
    @Test
    public void mainEncryptsUnderTheKeyGiven() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output goes to an autoflushing PrintStream, and the real System.out is put back in
        // finally so a throwing main does not leave later tests writing into the buffer.
        System.setOut(new PrintStream(out, true));
        try
        {
            Transformation.main(new String[] { "iJmqu8zd7v8=", "AAAAAAAAAAA=" });
        }
        finally
        {
            System.setOut(stdout);
        }
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode("iJmqu8zd7v8="), "DES"),
            new IvParameterSpec(new byte[8]));
        String expected = Base64.getEncoder().encodeToString(des.doFinal("password".getBytes("UTF-8")));
        // Splitting on an optional carriage return gives the same indices on either line ending;
        // elements 1 and 3 are not checked.
        String[] lines = out.toString("UTF-8").split("\r?\n");
        assertEquals("cGFzc3dvcmQ=", lines[0]);
        assertEquals(expected, lines[2]);
        assertEquals("cGFzc3dvcmQ=", lines[4]);
    }
}
