package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * compiler and test driver
 */
public class WmlCompiler {
    // test compilation
    public static void main(String[] args) {
        // Arguments are the input file or "-" for standard input, the output file, and the number
        // of timed rounds. A failure after args[0] is read prints the input name and Failed.
        try {
            String filename = args[0];
            byte[] inputArray = null;

            // read data into a byte array
            if ("-".equals(filename)) {
                // Standard input is read in 512-byte chunks until end of stream.
                ByteArrayOutputStream inputStream = new ByteArrayOutputStream(1024);
                byte[] inputBuffer = new byte[512];
                while (true) {
                    int numRead = System.in.read(inputBuffer, 0, inputBuffer.length);
                    if (numRead == -1)
                        break;
                    inputStream.write(inputBuffer, 0, numRead);
                } // while
                inputArray = inputStream.toByteArray();
            }

            else {
                FileInputStream inputStream = new FileInputStream(filename);
                inputArray = new byte [inputStream.available()];
                inputStream.read(inputArray);
                inputStream.close();
            } // if..else

            // args[2] sets how many timed rounds are averaged.
            byte[] outputArray = WmlCompiler.compileTimed(inputArray, Integer.parseInt(args[2]), false, filename);

            // write data from a byte array
            FileOutputStream outputStream = new FileOutputStream(args[1]);
            outputStream.write(outputArray);
            outputStream.close();
        } catch (Throwable t) {
            System.out.println(args[0] + "\tFailed");
            return;
        } // try..catch
    } // main

    /**
     * compiles WML
     *
     * @param   inputArray  a byte array containing WML text
     *
     * @return  outputArray a byte array containing compiled WML
     */
    public static byte[] compile(byte[] inputArray) throws IOException {
        // Runs one round and prints nothing.
        return compileTimed(inputArray, 1, true, null);
    } // compile

    /**
     * compiles WML and optionally logs timing information
     *
     * @param   inputArray  a byte array containing WML text
     *
     * @return  outputArray a byte array containing compiled WML
     */
    private static byte[] compileTimed(byte[] inputArray, int rounds, boolean isCompile, String filename) throws IOException {
        long startTime;
        long stopTime;
        long totalTime = 0;
        String charset = "UTF-8";
        ByteArrayOutputStream outputStream = null;
        int retry;
        int retryCount = 3;

        // handle charset retries
        for (retry = 0; retry < retryCount; ++retry) {
            // Starts from UTF-8. Each CharsetRetryException switches the charset and restarts,
            // with at most three attempts.
            outputStream = new ByteArrayOutputStream(1024); // start with 1k buffer, enlarge as needed
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(inputArray), charset);
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            URL url = new URL("http://nohost/");
            try {
                WmlTranscoder2 generator = new WmlTranscoder2(reader, dataOutputStream, url, charset, false, true);
                generator.transcode();
                break;
            } catch (WmlEncodingException e) {
                charset = e.getEncoding();
            } finally {
                // Closed in finally so every attempt releases its streams. The byte buffer stays
                // readable after close.
                dataOutputStream.close();
                reader.close();
            } // try..finally
        } // for

        // time the compile operation
        for (retry = 0; retry < rounds; ++retry) {
            outputStream = new ByteArrayOutputStream(1024); // start with 1k buffer, enlarge as needed
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(inputArray), charset);
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            URL url = new URL("http://nohost/");
            WmlTranscoder2 generator;

            // Collecting before the clock starts makes it less likely that garbage from earlier
            // rounds is collected inside the measured span.
            System.gc();

            startTime = System.currentTimeMillis();
            generator = new WmlTranscoder2(reader, dataOutputStream, url, charset, false, false);
            generator.transcode();
            stopTime = System.currentTimeMillis();

            totalTime += (stopTime - startTime);

            dataOutputStream.flush();
            dataOutputStream.close();
        } // for

        if (!isCompile) {
            // Prints the mean milliseconds per round, so 300 ms over 3 rounds prints 100.0.
            System.out.println("  " + filename + "\tSucceed\t" + ((double) totalTime / rounds));
        } // if

        return outputStream.toByteArray();
    } // compileTimed
} // WmlCompiler
