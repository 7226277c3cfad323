package net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2;

/**
 * A point feature.
 */
public class Point extends Feature
{
    /** Scaled coordinates. */
    public int posX;
    /**
     * BbMapWriter clips and grids these against world bounds built on the same 100000 scale.
     */
    public int posY;
}
