package net.rim.utility.httpcompression;

/**
 * A task that refreshes data downloaded from the update server each time it runs.
 */
interface Updatable
{
}
