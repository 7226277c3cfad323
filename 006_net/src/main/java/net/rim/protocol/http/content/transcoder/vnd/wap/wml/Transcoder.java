package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

/**
 * Command-line entry sharing WmlCompiler's arguments: input, output, rounds.
 */
public class Transcoder extends WmlContentTranscoder {
    // compilation entry point
    public static void main(String[] args) {

        WmlCompiler.main(args);

    } // main

} // Transcoder
