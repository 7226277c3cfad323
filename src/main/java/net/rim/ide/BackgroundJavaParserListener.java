/*
 * Receives either the parse result or the file that failed and its error.
 */
package net.rim.ide;

import java.io.File;

/**
 * Receives the results of the background Java parser.
 */
interface BackgroundJavaParserListener
{
    void parseDone(JavaBrowseInfo browseInfo);

    void parseFailed(File file, Throwable e);
}
