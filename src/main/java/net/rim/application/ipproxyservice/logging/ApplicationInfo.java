/*
 * A single public static field shared by the whole process; it holds null until it is assigned.
 */
package net.rim.application.ipproxyservice.logging;

/**
 * The name the application logs under (the layer of its log lines); the main class sets it
 * first thing in initialize().
 */
public class ApplicationInfo
{
    public static String applicationName;
}
