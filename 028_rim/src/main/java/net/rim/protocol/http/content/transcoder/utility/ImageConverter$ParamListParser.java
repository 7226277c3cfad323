package net.rim.protocol.http.content.transcoder.utility;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;

// parses lines of parameters from an input file
class ImageConverter$ParamListParser {

    /**
     * Static state is shared by all instances. Constructing a parser replaces the reader seen by
     * every getNext caller.
     */
    private static StreamTokenizer tokenizer = null;
    private static FileReader reader = null;

    public ImageConverter$ParamListParser(String thefile) {
        try {
            reader = new FileReader(thefile);
        } catch (java.io.FileNotFoundException e) {
            System.err.println("Could not create file reader from file " + thefile);
            // The reader keeps any earlier value here, so getNext returns null only if no file is
            // open.
            return;
        }
        tokenizer = new StreamTokenizer(reader);
        tokenizer.eolIsSignificant(true);
        tokenizer.wordChars('\57', '\57'); // forward slash
        tokenizer.wordChars('\137', '\137'); // underscore
        tokenizer.wordChars('\55', '\55'); // dash
        tokenizer.wordChars('\52', '\52'); // asterisk
        tokenizer.quoteChar('\"');
    }

    /**
     * Returns the word and quoted tokens of one line. It returns null at end of file; a last
     * line without a trailing newline is still returned. Numbers are parsed by default and are not added.
     */
    public synchronized static String[] getNext() {

        if (reader == null) {
            return null;
        }

        // parse
        int token = -43; // junk value
        ArrayList params = new ArrayList();
        while (token != '\n') {
            try {
                token = tokenizer.nextToken();
            } catch (IOException e) {
                System.err.println("Error parsing parameter list");
                e.printStackTrace();
                return null;
            }
            if (token == -3 || token == '\"') {
                // parse word or quoted string
                params.add(tokenizer.sval);
            }
            // return null if end of file
            if (token == -1) {
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } catch (IOException e) {
                    System.out.println("Error closing image list file");
                }
                if (!params.isEmpty()) {
                    break;
                }
                return null;
            }
            if (token == '\n') {
                break;
            }
        } // while

        // An empty line yields a one-element array holding null, because toArray fills a larger
        // given array and nulls the slot after the end.
        return (String[]) (String[]) params.toArray(new String[1]);

    }

}
