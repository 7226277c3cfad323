/*
 * Read-only result of one parse, queried by count and index. Classes are read by position, and
 * members of a class by its name with indices from 0 to below the matching count. JavaBrowser
 * drops results marked as coming from debug information when the file already has classes.
 */
package net.rim.ide;

import java.io.File;

/**
 * What a parse of a Java source (or the debug information for it) tells the browser: the
 * package and the classes of a file, and the members of each class.
 */
interface JavaBrowseInfo
{
    boolean isParseGood();

    boolean isFromDebugInfo();

    File getFile();

    String getPackage();

    int getClassCount();

    BrowseClass getClass(int i);

    int getFieldCount(String className);

    BrowseField getField(String className, int i);

    int getConstructorCount(String className);

    BrowseMethod getConstructor(String className, int i);

    int getMethodCount(String className);

    BrowseMethod getMethod(String className, int i);
}
