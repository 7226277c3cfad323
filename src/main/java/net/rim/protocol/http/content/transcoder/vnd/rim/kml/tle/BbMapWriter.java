/*
 * Encodes a KML feature tree into a binary map: run() builds everything in a buffer and copies it
 * to the output stream in one write at the end. The root, stream, style tables, entry count,
 * optional clip and format version are set first, and the root must be a Folder. Below format
 * version 5.0 the map holds a layer dictionary with one default folder, then the root's direct
 * points grouped into square grid cells; from 5.0 up it holds a text header, the selected styles
 * and the whole feature tree. A shared tick counter and sticky abort flag let each writing loop
 * stop at the time limit.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.Transcoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.IntPairBuffer;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.BoundingBox;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Feature;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Folder;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.GroundOverlay;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.LineString;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.NetworkLink;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Point;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Polygon;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.model2.Segment;
import net.rim.shared.service.log.LogService;

/**
 * Map writer class.
 */
public class BbMapWriter
{
    /** Kml tree root. */
    protected Feature root;
    
    /** Style map: maps style names to style objects. */
    protected HashMap styleMap;


    /** Indexed style map: maps style indexes to style object names. */
    protected HashMap indexToKey;

    /** Output stream. */
    private OutputStream out;
 
    /**
     * Clip window in the same scaled units as the world bounds below; read only by isInsideClip,
     * which the grid layout consults only after setClip has turned clipping on.
     */
    private int clipMinX;
    private int clipMinY;
    private int clipMaxX;
    private int clipMaxY;
    /**
     * Stays false until setClip is called, and nothing in this class turns it back off.
     */
    private boolean clipEnabled;
    
    /** Map bounds. */
    private int mapMinX;
    private int mapMinY;
    private int mapMaxX;
    private int mapMaxY;
    
    /** Map world bounds. */
    private int worldMinX = -180 * 100000;
    /**
     * With worldMinX, these hold the longitude and latitude limits at the 100000 scale Segment
     * applies, so -180 degrees is -18000000; isInsideClip rejects anything outside them and run
     * shrinks them by one degree when the root has no bounds.
     */
    private int worldMinY = -90 * 100000;
    private int worldMaxX = 180 * 100000;
    private int worldMaxY = 90 * 100000;
    
    /** The grid cell size. */
    private int gridSize = 5000;
    
    /** The output buffer. */
    private BinaryStream buffer;

    /** Number of encoded items. */
    private int pointCount;
    /**
     * Each counter rises once per feature written; folderCount also counts folders skipped for
     * having no bounds.
     */
    private int lineCount;
    private int polygonCount;
    private int linkCount;
    private int overlayCount;
    private int folderCount;
    private int pageCount;
    /**
     * Number of style indexes writeStyles looks up, from 1 to entryCount inclusive.
     */
    private int entryCount;
    
    /** The start time (nanoTime). */
    private long startNanos;
    
    /** Abort flag. */
    private boolean aborted;
    
    /** Time limit (in miliseconds). */
    private double timeLimitMs;
    
    /** The time checking divider. */
    private int tickCount;
    /**
     * Chooses the layout in run: below versionThreshold the grid layout, at or above it the
     * document layout with header, styles and feature tree. It stays 0.0, and so selects the grid
     * layout, unless setFormatVersion is called.
     */
    private double formatVersion;
    private final double versionThreshold = 5.0d;
    /**
     * Text written, length first, at the start of the document layout, encoded with charset.
     */
    private String header;
    private String charset;

    /**
     * Constructor.
     */
    public BbMapWriter()
    {
        header = "BBMap TLE 1.0";
        charset = "UTF-8";
        tickCount = 0;
        // The limit comes from the transcoder's timeout; setTimeLimitMs replaces it.
        timeLimitMs = Transcoder.getTimeoutPeriod();
        // Elapsed time counts from construction, so work done between here and run uses up the
        // limit unless setStartNanos moves the start.
        startNanos = System.nanoTime();
        buffer = new BinaryStream();
        formatVersion = 0.0;        
    }
    
    /**
     * run reads this root's bounds, name, desc and time and casts it to Folder to reach its
     * children, so it must be set, and be a Folder, before run.
     */
    public void setRoot(Feature root)
    {
        this.root = root;
    }
    
    /**
     * Keys are style names and values are style records of the model package's Feature type, read
     * through their selected, index, icon, style and metadata fields.
     */
    public void setStyleMap(HashMap styleMap)
    {
        this.styleMap = styleMap;
    }

    /**
     * Keys are style indexes as Integer objects starting at 1, matching the autoboxed loop + 1
     * lookup in writeStyles.
     */
    public void setIndexToKey(HashMap indexToKey)
    {
        this.indexToKey = indexToKey;
    }

    /**
     * run writes the whole encoded buffer to this stream in one call at the end.
     */
    public void setStream(OutputStream out)
    {
        this.out = out;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public void setEntryCount(int entryCount)
    {
        this.entryCount = entryCount;
    }

    /**
     * The window is applied only to the grid layout's points; features written by writeFeatures
     * are never clipped.
     */
    public void setClip(int minX, int minY, int maxX, int maxY)
    {
        clipMinX = minX;
        clipMinY = minY;
        clipMaxX = maxX;
        clipMaxY = maxY;
        
        clipEnabled = true;
    }
    
    /**
     * A point passes only if it lies inside the world bounds and inside the clip window on both
     * axes, with every bound itself counted as inside.
     */
    private boolean isInsideClip(int x, int y)
    {
        if (!(x >= worldMinX) || !(x <= worldMaxX) || !(y >= worldMinY) || !(y <= worldMaxY))
            return false;
            
        // A normal range has its minimum below its maximum and keeps only values between them.
        if (clipMinX < clipMaxX)
        {
            if (x < clipMinX || x > clipMaxX)
                return false;
        }
        else
        {
            // Wrapped range: outside lies between the maximum and the minimum.
            if (x > clipMaxX && x < clipMinX)
                return false;
        }
        
        // Same test for y; when clipMinY is not below clipMaxY the range wraps and only values
        // strictly between clipMaxY and clipMinY fail, so equal bounds let every y through.
        if (clipMinY < clipMaxY)
        {
            if (y < clipMinY || y > clipMaxY)
                return false;
        }
        else
        {
            if (y > clipMaxY && y < clipMinY)
                return false;
        }
                
        return true;
    }
    
    /**
     * Main executor.
     */
    public void run()
    {
        // Use the world bounds, less a margin, if no bounds set.
        if (root.bounds != null) 
        {
            // The map extent comes from the root's bounds, which Folder.addChild grows from the
            // bounds of each child added.
            mapMinX = root.bounds.minX;
            mapMinY = root.bounds.minY;
            mapMaxX = root.bounds.maxX;
            mapMaxY = root.bounds.maxY;
        }
        else
        {
            // Without root bounds the map spans the world less one degree on each side: x from
            // -17900000 to 17900000 and y from -8900000 to 8900000.
            final int margin = 1 * 100000;
            mapMinX = worldMinX + margin;
            mapMinY = worldMinY + margin;
            mapMaxX = worldMaxX - margin;
            mapMaxY = worldMaxY - margin;
        }
        
        // Each layout opens its outermost block here; the returned value is handed to endTag only
        // after everything else is written, so the block encloses all the content.
        int mapBlock;
        if (formatVersion < versionThreshold)
        {
            // Create new map block.
            mapBlock = 
                NoOpKmlGeometryHandler.writeMap(
                    buffer, mapMinX, mapMinY, mapMaxX - mapMinX, mapMaxY - mapMinY, null, null);            
        }
        else
        {
            try
            {
                // The header goes out as a compressed length followed by its bytes; if the charset
                // is refused, the error is logged and the document block follows with no header.
                byte[] dump = header.getBytes(charset);
                buffer.writeCompressedInt(dump.length);
                buffer.write(dump);
            }
            catch (UnsupportedEncodingException e)
            {
                TranscoderLogger.log(
                        LogService.LEVEL_INFO,
                        "KMLTC",
                        "UTF-8 Encoding Error");
            }
            
            // Create new map block.
            mapBlock = 
                NoOpKmlHandler.writeDocumentOpen(
                    buffer, 
                    root.name, 
                    root.desc, 
                    mapMinX, 
                    mapMinY, 
                    mapMaxX - mapMinX, 
                    mapMaxY - mapMinY,
                    root.time);
        }
        
        // The extent is logged as origin plus width and height, the same form passed to the map
        // block.
        TranscoderLogger.log(
                LogService.LEVEL_INFO,
                "KMLTC",
                "Map x=" + mapMinX + " y=" + mapMinY +
                " w=" + (mapMaxX - mapMinX) + 
                " h=" + (mapMaxY - mapMinY));
                                    
        // Default test.	
        boolean normalFlag = true;
        if (normalFlag)
        {
            if (formatVersion < versionThreshold)
            {
                // Open group block.
                int groupBlock;
                // In the grid layout the layer dictionary holds only the default folder and is
                // closed before the grid cells follow.
                groupBlock = NoOpKmlPlacemarkHandler.writeLayerDictionary(buffer, "", 0);
                
                // Write default folder.
                writeDefaultFolder();
                
                // Close group block.
                NoOpKmlPlacemarkHandler.endTag(buffer, groupBlock);
            }
            else
            {
                // Write styles.
                writeStyles();
            }
            
            // Check time limit.
            if (checkTimeLimit(0))
                return;
            
            // The checkTimeLimit(0) call above reads the clock on every call; if the limit has
            // already passed, run returns without closing the map block or writing anything to the
            // stream. A later abort inside writeGridPoints or writeFeatures still reaches the
            // close and write below, so a partial map is output.
            if (formatVersion < versionThreshold)
            {
                // Write grid points.
                writeGridPoints();
            }
            else
            {
                // Write folders recursively.
                writeFeatures(((Folder) root).firstChild);            
            }
        }
        
        // Close map block
        NoOpKmlPlacemarkHandler.endTag(buffer, mapBlock);
        
        // Write the buffer to output stream.
        try
        {
            // An IOException here is only logged, so run gives its caller no sign of a failed
            // write.
            out.write(buffer.toArray());            
        }
        catch (IOException e)
        {
            TranscoderLogger.log(
                    LogService.LEVEL_INFO,
                    "KMLTC",
                    "data buffer writing Error");            
        }
    }

    /**
     * Default folder for grid points.
     */
    private void writeDefaultFolder()
    {
        // Folder block
        int folderBlock;
        // Writes a layer whose arguments are all literal values; it carries no feature data and is
        // the only folder placed in the grid layout's layer dictionary.
        folderBlock = NoOpKmlPlacemarkHandler.writeLayer(buffer, 
            1, 
            "", 
            "", 
            -1,
            -1, 
            -1, 
            -1);
        
        // Write style.
        NoOpKmlPlacemarkHandler.writeLayerInfo(
            buffer, 
            -1, 
            0, 
            14, 
            1, 
            16777215, 
            1, 
            16777215, 
            255, 
            0, 
            -1, 
            -1, 
            -1, 
            1, 
            -1, 
            null);
        
        // End folder block
        NoOpKmlPlacemarkHandler.endTag(buffer, folderBlock);      
    }

    /**
     * Write styles.
     */
    private void writeStyles()
    {
        // Each index is turned into a key through indexToKey and the key into a style record
        // through styleMap. Indexes with no key or record, and records not marked selected, are
        // skipped, so only styles in use are written.
        for (int loop = 0; loop < entryCount; loop++)                   
        {
            // Map style index to key.
            String key = (String) indexToKey.get(loop + 1);
            
            // Collect styles in use.
            net.rim.protocol.http.content.transcoder.vnd.rim.kml.model.Feature visitedStyle =
                (net.rim.protocol.http.content.transcoder.vnd.rim.kml.model.Feature) styleMap.get(key);                
                        
            // Each selected style becomes one block tagged with its own index, holding up to three
            // optional parts in fixed order: icon, line, then label.
            if (visitedStyle != null && visitedStyle.selected)
            {
                int child = NoOpKmlHandler.writeFolderOpen(buffer, visitedStyle.index);
                
                // Icon.
                if ((visitedStyle.icon != null)) 
                {
                    NoOpKmlHandler.writeIcon(buffer, visitedStyle.icon.drawOrder, visitedStyle.icon.url, visitedStyle.icon.hotspotX, visitedStyle.icon.hotspotY);
                }
                
                // Line.
                if (visitedStyle.style != null) 
                {
                    NoOpKmlHandler.writeCell(buffer, visitedStyle.style.width, visitedStyle.style.color, visitedStyle.style.type, visitedStyle.style.alpha);
                }
                
                // Label style.
                if (visitedStyle.metadata != null) 
                {
                    NoOpKmlHandler.writeText(buffer, visitedStyle.metadata.color, visitedStyle.metadata.alpha, visitedStyle.metadata.url);
                }
                
                // Close style block.
                NoOpKmlHandler.endTag(buffer, child);                
            }
        }
    }

    /**
     * Write folder recursively.
     */
    private void writeFeatures(Feature start)
    {
        // Walks a sibling chain, writing each feature in order and descending into folders, so the
        // output nests as the tree does.
        Feature child = start;
        
        // checkTimeLimit(10) reads the clock about every eleventh call; once aborted is set every
        // call returns true, so after a nested call stops, each enclosing level closes its open
        // folder block and returns at its next iteration.
        while (child != null)
        {
            // Check time limit.
            if (checkTimeLimit(10))
                return;
            
            if (child instanceof Folder)
            {
                Folder folder = (Folder) child;
                
                // A folder with no bounds, such as one whose added children all lacked bounds, is
                // skipped together with its children but is still counted. Folder width and height
                // are written one larger than the spread, so a folder around a single point gets 1
                // by 1 rather than 0 by 0.
                if (folder.bounds != null)
                {
                    // Create folder.
                    int folderBlock;
                    folderBlock = NoOpKmlHandler.writeStyleOpen(buffer, 
                        -1, 
                        folder.name, 
                        folder.desc, 
                        folder.bounds.minX,
                        folder.bounds.minY, 
                        folder.bounds.maxX - folder.bounds.minX + 1, 
                        folder.bounds.maxY - folder.bounds.minY + 1,
                        folder.styleIndex, 
                        folder.time, 
                        folder.visibility);

                    // Write all children recursively.
                    writeFeatures(folder.firstChild);
                    
                    // Close folder block.
                    NoOpKmlHandler.endTag(buffer, folderBlock);
                }
                
                folderCount++;
            }
            else if (child instanceof Point)
            {
                // Write point.
                Point point = (Point) child;
                // Points are written with a single call and, unlike lines and polygons, open no
                // block that needs closing.
                NoOpKmlHandler.writeTrack(
                  buffer, 
                  -1, 
                  point.name, 
                  point.desc, 
                  point.style, 
                  point.posX, 
                  point.posY,
                  null,
                  null, 
                  null,
                  null,
                  point.time,
                  point.visibility);
                  
                // Increment point count.
                pointCount++;
            }
            else if (child instanceof LineString)
            {
                // Write line.
                LineString line = (LineString) child;
                
                // Lines must have non-null bounds, read here directly; unlike folders, their width
                // and height are the plain spread with nothing added.
                int lineBlock =
                    NoOpKmlHandler.writePlacemarkOpen(
                      buffer, 
                      -1, 
                      line.name, 
                      line.desc, 
                      line.bounds.minX, 
                      line.bounds.minY, 
                      line.bounds.maxX - line.bounds.minX,
                      line.bounds.maxY - line.bounds.minY,
                      line.style,
                      line.time,
                      line.visibility);
                
                // Only the first segmentCount entries are used, since the array may hold empty
                // trailing slots left by its grow step.
                int segmentCount = line.segmentCount;
                Segment [] segments = line.segments;
                
                for(int i = 0; i < segmentCount; i++)
                {
                    Segment seg = segments[i];
                    IntPairBuffer xBufLink = new IntPairBuffer();
                    IntPairBuffer yBufLink = new IntPairBuffer();
                    // Each segment is delta-encoded: the first coordinate is absolute and each
                    // later one is its difference from the previous, so x values 100, 130, 125 go
                    // out as 100, 30, -5. A segment must hold at least one coordinate, since index
                    // 0 is always read.
                    xBufLink.add( seg.scaledX[0] );
                    yBufLink.add( seg.scaledY[0] );            
                    int nLen =  seg.scaledX.length;                
                    for (int j=1; j<nLen; j++)
                    {
                        xBufLink.add( seg.scaledX[j] - seg.scaledX[j-1] );
                        yBufLink.add( seg.scaledY[j] - seg.scaledY[j-1] );
                    }   
                    xBufLink.end();
                    yBufLink.end();
                    
                    // Both buffers are finished before this call, which also takes the segment's
                    // own box as origin plus width and height.
                    NoOpKmlHandler.writeBounds(buffer, xBufLink, yBufLink, seg.minX, seg.minY, seg.maxX-seg.minX, seg.maxY-seg.minY);
                }      
                
                NoOpKmlHandler.endTag(buffer, lineBlock);
                
                // Increment line count.
                lineCount++;
            }
            else if (child instanceof Polygon)
            {
                // Write polygon.
                Polygon polygon = (Polygon) child;
                
                // Polygons use the same layout as lines, one delta-encoded coordinate record per
                // segment inside an enclosing block, opened by a different writer.
                int polygonBlock =
                    NoOpKmlHandler.writeGeometryOpen(
                      buffer, 
                      -1, 
                      polygon.name, 
                      polygon.desc, 
                      polygon.bounds.minX, 
                      polygon.bounds.minY, 
                      polygon.bounds.maxX - polygon.bounds.minX,
                      polygon.bounds.maxY - polygon.bounds.minY,
                      polygon.style,
                      polygon.time,
                      polygon.visibility);
                
                int segmentCount = polygon.segmentCount;
                Segment [] segments = polygon.segments;
                
                for(int i = 0; i < segmentCount; i++)
                {
                    Segment seg = segments[i];
                    IntPairBuffer xBufLink = new IntPairBuffer();
                    IntPairBuffer yBufLink = new IntPairBuffer();
                    xBufLink.add(seg.scaledX[0]);
                    yBufLink.add(seg.scaledY[0]);            
                    int nLen =  seg.scaledX.length;                
                    for (int j = 1; j < nLen; j++)
                    {
                        xBufLink.add(seg.scaledX[j] - seg.scaledX[j-1]);
                        yBufLink.add(seg.scaledY[j] - seg.scaledY[j-1]);
                    }   
                    xBufLink.end();
                    yBufLink.end();
                    
                    NoOpKmlHandler.writeBounds(buffer, xBufLink, yBufLink, seg.minX, seg.minY, seg.maxX-seg.minX, seg.maxY-seg.minY);
                }      
                
                NoOpKmlHandler.endTag(buffer, polygonBlock);
                
                // Increment polygon count.
                polygonCount++;
            }
            else if (child instanceof GroundOverlay)
            {
                GroundOverlay polygon = (GroundOverlay) child;
                
                // An overlay without bounds gets an empty box at the origin and visibility 0; this
                // changes the model object itself, so any later reader sees those values too.
                if (polygon.bounds == null)
                {
                    polygon.bounds = new BoundingBox(0, 0, 0, 0);
                    polygon.visibility = 0;
                }
                
                NoOpKmlHandler.writePoint(
                      buffer, 
                      -1, 
                      polygon.name, 
                      polygon.desc, 
                      polygon.bounds.minX, 
                      polygon.bounds.minY, 
                      polygon.bounds.maxX - polygon.bounds.minX,
                      polygon.bounds.maxY - polygon.bounds.minY,
                      polygon.url,
                      polygon.time,
                      polygon.visibility);
                      
                // Increment count.
                linkCount++;
            }
            else if (child instanceof NetworkLink)
            {
                NetworkLink polygon = (NetworkLink) child;
                
                // Network links get the same fallback as overlays when they lack bounds.
                if (polygon.bounds == null)
                {
                    polygon.bounds = new BoundingBox(0, 0, 0, 0);
                    polygon.visibility = 0;
                }
                
                NoOpKmlHandler.writePolygon(
                      buffer, 
                      -1, 
                      polygon.name, 
                      polygon.desc, 
                      polygon.bounds.minX, 
                      polygon.bounds.minY, 
                      polygon.bounds.maxX - polygon.bounds.minX,
                      polygon.bounds.maxY - polygon.bounds.minY,
                      polygon.url,
                      polygon.time,
                      polygon.visibility);
                      
                // Increment count.
                overlayCount++;
            }    
            
            // Next feature.
            child = child.nextSibling;
        }
    }

    /**
     * Write point data to the map grid.
     */
    private void writeGridPoints()
    {
        // Check time limit.
        if (checkTimeLimit(1))
        {
            aborted = true;
            return;
        }

        // Grid information.
        Vector batches = new Vector();
 
        // Root folder.
        Feature feature = ((Folder) root).firstChild;
            
        // Classify features into grid cells.
        while (feature != null)
        {
            // Only the root's direct children are grouped, and only the Points among them; nested
            // folders and other features are passed over.
            if (feature instanceof Point)
            {
                // Get point data.
                Point point = (Point) feature;
                int x = point.posX;
                int y = point.posY;
                
                if ((clipEnabled) && !isInsideClip(x, y))
                {
                    // This point is outside of the visible part of the world, so
                    // it is obvously not visible in this map.
                    
                    // Next point.
                    feature = feature.nextSibling;
                    continue;
                }
                
                // Calculate the point indicating the start of the grid.
                if (x % gridSize != 0)
                {
                    // Snaps down to the cell origin. Integer division truncates toward zero, so
                    // negatives step back one cell first: -7300 becomes -12300, then -10000. Exact
                    // multiples are left unchanged.
                    if (x < 0)
                        x -= gridSize;
                    x = (x / gridSize) * gridSize;
                }
                    
                if (y % gridSize != 0)
                {
                    if (y < 0)
                        y -= gridSize;
                    y = (y / gridSize) * gridSize;
                }
                
                // Check if the point falls within a grid that already exists.
                boolean added = true;
                
                // A batch matches when the snapped point lies inside its cell, with startIndex as
                // the cell's x origin and endIndex as its y origin. The search scans every cell
                // for every point, so grouping costs points times cells.
                for (int loop = 0; loop < batches.size(); loop++)
                {
                    Batch batch = (Batch) batches.elementAt(loop);
                    
                    if (x >= batch.startIndex &&
                        x < batch.startIndex + gridSize &&
                        y >= batch.endIndex &&
                        y < batch.endIndex + gridSize)
                    {
                        batch.add(point);
                        added = false;
                    }
                }
                
                // added stays true only when no cell matched, so each distinct cell origin gets
                // exactly one batch, kept in first-seen order. A timeout during grouping returns
                // before any cell is written.
                if (added)
                {
                    // New grid need to be created.
                    Batch batch = new Batch(this, x, y);
                    batch.add(point);
                    batches.addElement(batch);
                }
                
                // Check time limit.
                if (checkTimeLimit(5))
                    return;
                    
                // Next point.
                feature = feature.nextSibling;                
            }
            else
            {
                // Only consider points for now.
                feature = feature.nextSibling;
            }
        }

        // Process the points in each grid.
        for (int loop = 0; loop < batches.size(); loop++)
        {
            // Each cell becomes a gridSize-square block at its origin, holding one layer and then
            // one entry per point, in the order the points were grouped.
            Batch batch = (Batch) batches.elementAt(loop);
            
            // Create new grid block.
            int gridBlock = 
                NoOpKmlGeometryHandler.writeMaplet(buffer, 
                    batch.startIndex, 
                    batch.endIndex, 
                    gridSize, 
                    gridSize, 
                    0);

            
            // Create new folder.
            int folderBlock;
            folderBlock = NoOpKmlGeometryHandler.writeLayer(buffer, 
                1, 
                "", 
                "", 
                -1,
                -1, 
                -1, 
                -1);
            
            // Write out each point in grid.                
            for (int innerloop = 0; innerloop < batch.items.size(); innerloop++)
            {
                // Create new placemark block.
                int placemarkBlock = 
                    NoOpKmlGeometryHandler.writeDentry(buffer, 0, 0, gridSize, gridSize, 0);
                
                // Get point.
                Point point = (Point) batch.items.elementAt(innerloop);
                
                // Construct coordinate pairs.
                IntPairBuffer xBufPoint = new IntPairBuffer();
                IntPairBuffer yBufPoint = new IntPairBuffer();
                
                // Coordinates are stored relative to the cell origin: a point at (123456, -7300)
                // lies in the cell at (120000, -10000) and is written as (3456, 2700), so offsets
                // always fall between 0 and gridSize - 1.
                xBufPoint.add(point.posX - batch.startIndex);
                yBufPoint.add(point.posY - batch.endIndex);
                
                xBufPoint.end();
                yBufPoint.end();
                
                NoOpKmlGeometryHandler.writePois(buffer, xBufPoint, yBufPoint, null, null, point.name, point.desc, null, null);
                
                // Close placemark block.
                NoOpKmlGeometryHandler.endTag(buffer, placemarkBlock);
                
                // Increase the point counter.
                pointCount++;

                // Check time limit.
                if (checkTimeLimit(5))
                {
                    // On timeout the open folder and cell blocks are closed before returning,
                    // keeping the nesting balanced; the remaining points and cells are dropped.
                    NoOpKmlGeometryHandler.endTag(buffer, folderBlock);
                    NoOpKmlGeometryHandler.endTag(buffer, gridBlock);
                    return;
                }
            }
            
            // Close folder block.
            NoOpKmlGeometryHandler.endTag(buffer, folderBlock);
            
            // Close grid block.
            NoOpKmlGeometryHandler.endTag(buffer, gridBlock);
        }
    }

    /**
     * Get the number of points.
     */
    public int getPointCount()
    {
        return pointCount;
    }

    /**
     * Get the line count.
     */
    public int getLineCount()
    {
        return lineCount;
    }

    /**
     * Set the start time.
     */
    public void setStartNanos(long startNanos)
    {
        // Replaces the construction time as the zero point for the time limit.
        this.startNanos = startNanos;
    }

    /**
     * Set the processing time limit.
     */
    public void setTimeLimitMs(double timeLimitMs)
    {
        // Compared with elapsed milliseconds in checkTimeLimit, but only when the tick count
        // passes its limit, so the actual stop can come some calls after the limit is reached.
        this.timeLimitMs = timeLimitMs;
    }

    /**
     * Check if processing was aborted because of the time limit.
     */
    public boolean isAborted()
    {
        // True once any time check found the limit passed; output written by run after that point
        // is partial.
        return aborted;
    }

    /**
     * Set the BbMap format version.
     */
    public void setFormatVersion(double formatVersion)
    {
        // Must be set before run; values below 5.0, including the default 0.0, select the grid
        // layout.
        this.formatVersion = formatVersion;
    }
    
    /**
     * Checks the time limit. The limit will be checked every time
     * the tick counter exceeds the specified number.
     */
    private boolean checkTimeLimit(int tickLimit)
    {
        // Increase number of ticks.
        tickCount++;
        
        // Check time limit.
        if (tickCount > tickLimit)
        {
            // The clock is read only when the shared tickCount passes tickLimit, and then the
            // count restarts: with tickLimit 10 that is every eleventh call, with 0 every call.
            // Different callers pass different limits to the same counter, so the spacing also
            // depends on what ran before.
            tickCount = 0;
            double deltaMs = (System.nanoTime() - startNanos) / 1E6;
            if (deltaMs > timeLimitMs)
            {
                // aborted is never cleared, so once set every later call returns true whatever the
                // tick count.
                aborted = true;
            }
        }
        
        return aborted;
    }
}
