package net.rim.protocol.http.content.transcoder.utility;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.common.util.mime.MimeDetector;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;

/**
 * A class to convert a given image to the optimal image size for a given device
 * screen and optimal color depth for a given device.
 *
 */
public final class ImageConverter
{
    /**
     * The default package prefix of the ImageIO plugins to prefer. It can be
     * overridden with the imagioPlugin.reader and imagioPlugin.writer
     * properties.
     */
    private static final String pluginPackagePrefix = "com.sun.imageio.plugins";

    private static Semaphore imageSemaphore;

    /**
     * Static initializer.
     */
    static
    {
        //------------------------------------------
        // Make sure we don't use Disk Cacheing
        //------------------------------------------
        ImageIO.setUseCache( false );
        int maxImageThread = RimPublicProperties.getInstance().getIntProperty( "application.handler.http.image.maxthread", 2 );
        imageSemaphore = new Semaphore( maxImageThread );
        // This is registered once, at class load. Calling register() just forces this initializer
        // to run.
        IIORegistry.getDefaultInstance().registerServiceProvider( new ICOImageReaderSpi() );
    }

    /**
     * Private constructor; all members are static.
     */
    private ImageConverter()
    {
        super();
    }

    /**
     * Static method for the register method.
     */
    public static void register()
    {
        // We don't need to do anything here because it's all in the static
        // block.
    }

    /**
     * The command line usage message.
     */
    private static void usage()
    {
        System.out.println( "ImageConverter [-options]\n" );
        System.out.println( "\t-d  <Destination File>" );
        System.out.println( "\t-s  <Soruce File>" );
        System.out.println( "\t-u  <User profile>" );
        System.out.println( "\t-uv <User profile version>" );
        System.out.println( "\t-w  <Desired Image Width>" );
        System.out.println( "\t-h  <Desired Image Height>" );
        System.out.println( "\t-c  <Image Color Depth>" );
        System.out.println( "\t-t  <Image Input Type>" );
        System.out.println();
        System.out.println( "Example: java ImageConverter -s Afile.jpg -d Bfile.img -w 100 -h 200 -c 16 -t image/jpeg" );
    }

    /**
     * Main Method.
     * @param args - command line arguments
     */
    public static void main( String[] args )
    {
        int desiredWidth = -1;
        int desiredHeight = -1;
        int colorDepth = -1;
        String userProfile = null;
        String userProfileVersion = null;
        String typeFilename = null;
        String destFilename = null;
        String imageInputType = null;

        int x = 0;
        int argLength = args.length;

        // Arguments are read as flag/value pairs. A trailing flag without a value is ignored, an
        // unknown flag skips the argument after it, and an unparseable number leaves -1.
        while ( x + 1 < argLength )
        {
            if ( args[ x ].equals( "-w" ) )
            {
                try
                {
                    desiredWidth = Integer.parseInt( args[ x + 1 ] );
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-h" ) )
            {
                try
                {
                    desiredHeight = Integer.parseInt( args[ x + 1 ] );
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-c" ) )
            {
                try
                {
                    colorDepth = Integer.parseInt( args[ x + 1 ] );
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-u" ) )
            {
                try
                {
                    userProfile = args[ x + 1 ];
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-uv" ) )
            {
                try
                {
                    userProfileVersion = args[ x + 1 ];
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-s" ) )
            {
                try
                {
                    typeFilename = args[ x + 1 ];
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-d" ) )
            {
                try
                {
                    destFilename = args[ x + 1 ];
                }
                catch ( NumberFormatException e )
                {
                }
            }
            else if ( args[ x ].equals( "-t" ) )
            {
                try
                {
                    imageInputType = args[ x + 1 ];
                }
                catch ( NumberFormatException e )
                {
                }
            }
            x += 2;
        }

        if ( imageInputType == null || typeFilename == null || destFilename == null )
        {
            usage();
            return;
        }

        // Either a profile and version, or all of width, height and depth, must be supplied.
        if ( ( userProfile == null || userProfileVersion == null ) && ( colorDepth == -1 || desiredHeight == -1 || desiredWidth == -1 ) )
        {
            usage();
            return;
        }

        try
        {
            transformImage( imageInputType, typeFilename, destFilename, userProfile, userProfileVersion, desiredWidth, desiredHeight, colorDepth );
        }
        catch ( Exception e )
        {
            System.out.println( "Error transforming image" );
            e.printStackTrace();
        }
    }

    /**
     * Transform given image file stream.
     * @param imageType - image type of the source image
     * @param sourceFile - source image file
     * @param userProfile - profile key
     * @param profileVersion - optional profile version
     * @param desiredWidth - optional desired width to scale image
     * @param desiredHeight - optional desired height to scale image
     * @param colorDepth - optional color depth desired
     * @return ImageResult object
     * @throws Exception if an error occurrs
     */
    public static ImageResult transformImage( String imageType, String sourceFile, String userProfile, String profileVersion, int desiredWidth, int desiredHeight, int colorDepth ) throws Exception
    {
        FileInputStream fistream = new FileInputStream( new File( sourceFile ) );
        try
        {
            // Get the profile
            Profile p = Profile.getInstance( userProfile, profileVersion );
            ColorModel rgbColor = ColorModel.getRGBdefault();
            // Get the image reader
            ImageReader reader = getImageReader( imageType );
            if ( reader == null )
            {
                // No reader available for the image type we're given. Can't convert.
                return null;
            }
            // -1 means the value was not given, so the display size comes from the profile.
            if ( desiredHeight == -1 )
            {
                // profile value 6: display height
                desiredHeight = p.getValueAsInt( 6 );
            }
            if ( desiredWidth == -1 )
            {
                // profile value 5: display width
                desiredWidth = p.getValueAsInt( 5 );
            }
            // profile value 1: color support
            boolean bUseJPEG = ( p.getValueAsInt( 1 ) != 0 );
            if ( colorDepth != -1 )
            {
                // An explicit depth overrides the profile. A depth of 1 or 2 gives the dithered
                // black-and-white PNG, and anything above 2, for example 16, takes the colour
                // path.
                bUseJPEG = colorDepth > 2;
            }
            // With no Accept string, animated GIF pass-through and the fallback to the original
            // bytes never apply. That is why null sourceBytes and reportedType are acceptable
            // here.
            return processImage( rgbColor, desiredWidth, desiredHeight, bUseJPEG, null, fistream, null, reader, null );
        }
        finally
        {
            fistream.close();
        }
    }

    /**
     * Instead of getting the image from the proxy/web server, we read it from a
     * local file.
     * @param contentType the mime type. Eg. image/jpeg, image/png, etc..
     * @param sourceFNAme the source filename to read from.
     * @param destFName the destination filename to output the image to.
     * @param userProfile type of device we're sending this to. We need this in
     *            order to determine the dithering, and color depth.
     * @param uservVersion version of the device
     * @param desiredWidth the ideal width of the image we want. We'll rescale
     *            to under this size if we can
     * @param desiredHeight the ideal height of the image we want. We'll rescale
     *            to under this size if we can
     * @param colordepth the ideal color depth of the image.
     * @throws Exception if an error occurs.
     */
    private static void transformImage( String contentType, String sourceFNAme, String destFName, String userProfile, String uservVersion, int desiredWidth, int desiredHeight, int colordepth ) throws Exception
    {
        ImageResult transImage = transformImage( contentType, sourceFNAme, userProfile, uservVersion, desiredWidth, desiredHeight, colordepth );
        // With a null result or empty data, nothing is written and no destination file is created.
        if ( transImage == null )
        {
            return;
        }
        byte[] uncompressedData = transImage.getData();

        // Nothing to write if there is no data
        if ( uncompressedData == null || uncompressedData.length == 0 )
        {
            return;
        }

        // Now write out the image and we're done
        FileOutputStream fostream = new FileOutputStream( new File( destFName ) );
        try
        {
            fostream.write( uncompressedData );
            fostream.flush();
        }
        finally
        {
            fostream.close();
        }
    }

    /**
     * Uses the plugin package prefix property setting to select the proper
     * ImageReader.
     * @param type the image type.
     * @return the image reader from the plugin package prefix, otherwise the
     *         last reader found, or null if there is none.
     */
    private static ImageReader getImageReader( String type )
    {
        Iterator readers = ImageIO.getImageReadersByMIMEType( type );
        ImageReader reader = null;
        ImageReader lastReader = null;
        String prefix = RimPublicProperties.getInstance().getProperty( "imagioPlugin.reader" );
        if ( prefix == null )
        {
            prefix = pluginPackagePrefix;
        }

        // A reader whose class package starts with the prefix is preferred. If none has matched by
        // the end, the last reader in the iterator is used. Readers not kept are reset and
        // disposed, and an empty iterator gives null.
        while ( readers.hasNext() )
        {
            ImageReader tmp = ( ImageReader ) readers.next();
            boolean match = tmp.getClass().getPackage().getName().startsWith( prefix );
            if ( match || ( !readers.hasNext() && reader == null ) )
            {
                // now we have a match.
                reader = tmp;
            }
            else
            {
                tmp.reset();
                tmp.dispose();
            }
        }
        return reader;
    }

    /**
     * Byte output of proper ICC profile marker.
     */
    private static byte[] iccProfileMarker;
    static
    {
        // ICC_PROFILE
        // 0 1 2 3 4 5 6 7 8 9 10
        iccProfileMarker = new byte[] { ( byte ) 0x49, // 'I',
                ( byte ) 0x43, // 'C',
                ( byte ) 0x43, // 'C',
                ( byte ) 0x5f, // '_',
                ( byte ) 0x50, // 'P',
                ( byte ) 0x52, // 'R',
                ( byte ) 0x4f, // 'O',
                ( byte ) 0x46, // 'F',
                ( byte ) 0x49, // 'I',
                ( byte ) 0x4c, // 'L',
                ( byte ) 0x45  // 'E'
        };

    }

    /**
     * Scan the byte array for the given sequenceToFind.
     * @param sourceSequence byte array to scan.
     * @param fromIndex index in the array to start the scan.
     * @param toIndex index in the array to end the scan.
     * @param sequenceToFind byte array sequence to scan for.
     * @return The first index in the array where the sequence is found, or -1
     *         if not found.
     */
    public static int indexOf( byte[] sourceSequence, int fromIndex, int toIndex, byte[] sequenceToFind )
    {
        if ( fromIndex < 0 )
        {
            fromIndex = 0;
        }

        int targetSequenceCount = sequenceToFind.length;
        // This is the last index at which a full match can start. Example: toIndex 20 with an 11
        // byte marker gives 9. toIndex is not clamped, so callers must pass at most
        // sourceSequence.length.
        int sourceSequenceCount = toIndex - targetSequenceCount;

        // A start past the last possible match is moved to toIndex so the scan below returns -1.
        // With an empty target, that fromIndex itself is returned.
        if ( fromIndex > sourceSequenceCount )
        {
            fromIndex = toIndex;
        }

        if ( targetSequenceCount == 0 )
        {
            return fromIndex;
        }

        int i = fromIndex;
        byte first = sequenceToFind[ 0 ];

        for ( ;;)
        {
            // Look for first byte
            while ( i <= sourceSequenceCount && sourceSequence[ i ] != first )
            {
                i++;
            }

            // Did we find it?
            if ( i > sourceSequenceCount )
            {
                return -1;
            }

            // Yes, now compare rest of target sequence with the source
            // sequence.
            int j = 1;
            for ( ; j < targetSequenceCount; j++ )
            {
                // i + j stays below toIndex because i never exceeds toIndex minus the target
                // length.
                if ( sourceSequence[ i + j ] != sequenceToFind[ j ] )
                {
                    break;
                }
            }

            if ( j == targetSequenceCount )
            {
                // Found the whole target sequence
                return i;
            }
            i++;
        }
    }

    /**
     * Check the given data byte array for an ICC Profile marker, and change it
     * to make it go away.
     * @param data byte array to be processed.
     */
    private static void cleanICCProfile( byte[] data )
    {
        // Look for an embedded ICC profile
        int index = indexOf( data, 0, data.length, iccProfileMarker );
        // Only the first marker is altered. Replacing the '_' at offset 3 keeps the data length
        // the same while the marker no longer reads ICC_PROFILE.
        if ( index != -1 )
        {
            // Easy mod - change the '_' in 'ICC_PROFILE' to an 'X'
            data[ index + 3 ] = 0x58; // 'X'
        }
    }

    /**
     * Transforms the given image.
     * @param headers http headers
     * @param inputBytes the source image bytes.
     * @param reportedType the source MIME type.
     * @return new transform image result object.
     * @throws Exception if an error occurred.
     */
    public static ImageResult transformImage( Hashtable headers, byte[] inputBytes, String reportedType ) throws Exception
    {
        // This limits concurrent conversions to the maxthread property, default 2. The acquire
        // sits outside the try, so the release in the finally runs only after acquire has
        // returned.
        imageSemaphore.acquire();
        // Get the profile
        try
        {
            Profile p = Profile.getInstance( headers );
            ColorModel rgbColor = ColorModel.getRGBdefault();
            ByteArrayOutputStream baos = null;
            // first check to see if we have a tiff image
            String mimeType = null;
            ImageReader reader = null;
            // The detected type takes precedence and replaces reportedType. The reader choice, the
            // JPEG check and the type returned with the original bytes therefore all follow the
            // detected type. TIFF is refused on both paths.
            if ( ( mimeType = MimeDetector.detectContentType( inputBytes ) ) != null )
            {
                if ( mimeType.equals( "image/tiff" ) )
                {
                    // we don't handle TIFF
                    return null;
                }
                // Get the image reader
                reader = getImageReader( mimeType );
                // We want to make sure that if at all, reported type matches
                // with detected type
                // then the input type for the reader will be same. Otherwise,
                // we
                // will always get the reader for detected type if reader for
                // reported type fails.
                // We want to make sure that no multiple image readers are used
                // to process one image, as detected content type may return
                // unclassified content type as well, in which case we have no
                // matching reader.
                reportedType = mimeType;
            }
            else
            {
                // unknown type, we'll just use the content type we were given
                if ( inputBytes.length < 3 )
                {
                    return null;
                }

                if ( reportedType.equals( "image/tiff" ) )
                {
                    return null;
                }
                reader = getImageReader( reportedType );
            }
            if ( reader == null )
            {
                // No reader available for the image type we're given. Can't
                // convert.
                return null;
            }

            // profile values 5 and 6: display width and height
            int desiredWidth = p.getValueAsInt( 5 );
            int desiredHeight = p.getValueAsInt( 6 );
            // TODO: revisit this decision. Figure out a model for when to use
            // JPEG or not.
            // profile value 1: color support
            boolean bUseJPEG = ( p.getValueAsInt( 1 ) != 0 );
            String accept = ( String ) headers.get( "accept" );
            if ( reportedType.equals( "image/jpeg" ) )
            {
                // This alters inputBytes in place. The same altered array is what processImage may
                // return as the original when the converted image would be larger.
                cleanICCProfile( inputBytes );
            }
            ImageResult result = processImage( rgbColor, desiredWidth, desiredHeight, bUseJPEG, accept, new ByteArrayInputStream( inputBytes ), inputBytes, reader, reportedType );
            baos = null;
            byte[] outputBytes = result.getData();
            // Missing or empty output is reported as null, the same as an unsupported type.
            if ( outputBytes == null || outputBytes.length == 0 )
            {
                return null;
            }
            return result;
        }
        catch ( Exception e )
        {
            throw e;
        }
        finally
        {
            imageSemaphore.release();
        }
    }

    /**
     * Do image processing.
     * @param rgbColor the color model.
     * @param desiredWidth the ideal width to scale to.
     * @param desiredHeight the ideal height to scale to.
     * @param bUseJPEG whether we use JPEG or not.
     * @param accept Accept string.
     * @param vistream the visual input stream.
     * @param sourceBytes the byte array of the input.
     * @param reader the image reader.
     * @param reportedType the content type
     * @return resultpck image result object.
     * @throws Exception if an error occurs.
     */
    private static ImageResult processImage( ColorModel rgbColor, int desiredWidth, int desiredHeight, boolean bUseJPEG, String accept, InputStream vistream, byte[] sourceBytes, ImageReader reader, String reportedType ) throws Exception
    {
        ImageResult result = null;
        BufferedImage buffImage = null;
        BufferedImage scaledImage = null;
        ImageInputStream iistream = null;
        try
        {
            iistream = ImageIO.createImageInputStream( vistream );
            reader.setInput( iistream );
            try
            {
                buffImage = reader.read( 0 );
            }
            catch ( IllegalArgumentException e )
            {
                // Only this exact reader message is tolerated, and the original bytes come back
                // with width and height 0. On the file path sourceBytes is null, so that result
                // carries no data and nothing is written.
                if ( e.getMessage().equals( "LUT has improper length!" ) )
                {
                    // Use the image as-is.
                    return new ImageResult( sourceBytes, reportedType, 0, 0 );
                }
                else
                {
                    throw e;
                }
            }
            boolean animGifAccept = false;
            if ( accept != null )
            {
                animGifAccept = accept.indexOf( "image/gif;anim=1" ) != -1 || ( accept.indexOf( "*/*" ) != -1 && accept.indexOf( "image/gif;anim=0" ) == -1 );
            }

            String plugInName = reader.getFormatName();
            boolean fMassageIfTooBig = false;
            scaledImage = ImageConverter.scaleImage( buffImage, desiredWidth, desiredHeight, plugInName );
            if ( scaledImage == null )
            {
                // Image does not need scaling. If the browser accepts the
                // original type, the original may be sent when it's smaller.
                if ( bUseJPEG && accept != null )
                {
                    MediaType mediaType = new MediaType( reportedType );
                    MediaTypesOrderedList imageAcceptList = new MediaTypesOrderedList();
                    imageAcceptList.add( accept );
                    if ( imageAcceptList.getMatchMediaTypeFor( mediaType ) != null )
                    {
                        fMassageIfTooBig = true;
                    }
                }
                // Don't actually alter the image
                scaledImage = buffImage;
            }

            // Now convert and write out the new sized image.

            int width = scaledImage.getWidth( null );
            int height = scaledImage.getHeight( null );

            byte[] compressedImage = null;
            String suggestedImageType = "image/png";
            // This is the black-and-white path. If the pixel grab fails, compressedImage stays
            // null and callers treat the empty result as no conversion.
            if ( !bUseJPEG )
            {
                // Grab the pixels of the image, dither them to black and white
                // and write them out as a PNG
                int[] pixels = ImageConverter.grabImagePixels( scaledImage, width, height );
                if ( pixels != null )
                {
                    ImageConverter.ditherImage( rgbColor, pixels, width, height );
                    compressedImage = PNGImageConverter.makePNG( pixels, width, height, 0, 1, null, -1 );
                }
            }
            else
            {
                ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier.createFromRenderedImage( scaledImage );
                Iterator writers = ImageIO.getImageWriters( typeSpecifier, "jpeg" );
                // For JPEG input, the JPEG is compared with a PNG of the same pixels and the
                // strictly smaller one is kept; a tie keeps the JPEG. The writers iterator is
                // consumed by writeJPEGImage.
                if ( plugInName.equalsIgnoreCase( "JPEG" ) && writers.hasNext() )
                {
                    // Write out a regular JPEG
                    compressedImage = writeJPEGImage( typeSpecifier, writers, scaledImage );
                    suggestedImageType = "image/jpeg";
                    if ( compressedImage != null )
                    {
                        // Also create a PNG for comparison purposes.
                        byte[] png = PNGImageConverter.normalizeImage( scaledImage );
                        if ( png != null && png.length < compressedImage.length )
                        {
                            compressedImage = png;
                            suggestedImageType = "image/png";
                        }
                    }
                }
                else if ( plugInName.equalsIgnoreCase( "GIF" ) && animGifAccept && reader.getNumImages( true ) > 1 )
                {
                    // Animation GIF - no image processing required
                    compressedImage = sourceBytes;
                    suggestedImageType = "image/gif";
                }
                else
                {
                    // buffImage is passed so its palette can still be used when the scaled image
                    // no longer has an indexed colour model.
                    compressedImage = ImageConverter.colorDitherAndConvertToPNG( buffImage, scaledImage, width, height, 256 );
                    suggestedImageType = "image/png";
                }
            }

            // Now, check if we're returning a compressed image that's larger
            // than the original, in which case we'll just ask the client to use
            // the original.
            if ( fMassageIfTooBig && compressedImage != null && compressedImage.length > sourceBytes.length )
            {
                compressedImage = sourceBytes;
                suggestedImageType = reportedType;
            }
            // The reported dimensions are those of the decoded source, not of the output.
            int realWidth = buffImage.getWidth();
            int realHeight = buffImage.getHeight();
            result = new ImageResult( compressedImage, suggestedImageType, realWidth, realHeight );
        }
        finally
        {
            if ( buffImage != null )
            {
                buffImage.flush();
                buffImage = null;
            }
            if ( scaledImage != null )
            {
                scaledImage.flush();
                scaledImage = null;
            }

            // The reader is always reset and disposed, including on the early return above, so a
            // reader from getImageReader serves exactly one image.
            reader.reset();
            reader.dispose();
            if ( iistream != null )
            {
                try
                {
                    iistream.close();
                }
                catch ( IOException e )
                {
                }
                iistream = null;
            }
        }
        return result;
    }

    /**
     * A utility function to go through the list and see if we get an
     * ImageWriter from the proper plugin. If no writer matches the package
     * prefix, the last ImageWriter in the list is chosen.
     * @param writers the list of imagewriters to choose from.
     * @return the image writer or null.
     */
    private static ImageWriter getImageWriter( Iterator writers )
    {
        ImageWriter writer = null;
        ImageWriter lastWriter = null;
        String prefix = RimPublicProperties.getInstance().getProperty( "imagioPlugin.writer" );
        if ( prefix == null )
        {
            prefix = pluginPackagePrefix;
        }

        // Same selection rule as getImageReader, using the imagioPlugin.writer prefix. Writers not
        // kept are reset and disposed.
        while ( writers.hasNext() )
        {
            ImageWriter tmp = ( ImageWriter ) writers.next();
            boolean match = tmp.getClass().getPackage().getName().startsWith( prefix );
            if ( match || ( !writers.hasNext() && writer == null ) )
            {
                // now we have a match.
                writer = tmp;
            }
            else
            {
                tmp.reset();
                tmp.dispose();
            }
        }
        return writer;
    }

    /**
     * Scale the image.
     * @param image the BufferedImage object
     * @param desiredWidth the ideal with to scale to.
     * @param desiredHeight the ideal height to scale to.
     * @param plugInName - name of the image reader
     * @return new BufferedImag object with the scale, or null if no scaling is
     *         required
     */
    private static BufferedImage scaleImage( BufferedImage image, int desiredWidth, int desiredHeight, String plugInName )
    {
        int width = image.getWidth( null );
        int height = image.getHeight( null );

        double yscale = 1.0;
        double xscale = 1.0;

        // Check to see if we need to scale
        if ( width > desiredWidth )
        {
            xscale = width / ( double ) desiredWidth;
        }
        if ( height > desiredHeight )
        {
            yscale = height / ( double ) desiredHeight;
        }
        // By default keep the original size
        int scaledWidth = Math.max( width, 1 );
        int scaledHeight = Math.max( height, 1 );
        // Width wins when both sides exceed their limits, and the height is derived from xscale
        // alone, so it can still exceed desiredHeight. Example: 480x320 into 240x320 gives
        // 240x160, but 480x900 gives 240x450.
        if ( xscale > 1.0 )
        {
            scaledWidth = desiredWidth;
            scaledHeight = ( int ) Math.max( Math.round( height / xscale ), 1 );
        }
        // More than 2X difference
        else if ( yscale > 2.0 )
        {
            scaledWidth = ( int ) Math.max( Math.round( 2 * width / yscale ), 1 );
            scaledHeight = desiredHeight * 2;
        }

        // This check runs before the trim below, so an image that needs no scaling returns null
        // and the caller keeps the original.
        if ( scaledWidth == width && scaledHeight == height )
        {
            // No scaling is required.
            return null;
        }

        RenderingHints scaleHints = null;

        // Trim the target width a little
        if ( scaledWidth > 6 )
        {
            scaledWidth = scaledWidth - 6;
        }

        double sx = ( double ) scaledWidth / width;
        double sy = ( double ) scaledHeight / height;

        //---------------------------------------------------
        // jaisupport changes - image conversion optimization
        //---------------------------------------------------
        if ( plugInName.toUpperCase().startsWith( "JPEG" ) )
        {
            // Use the JAI routine to scale the image.
            BufferedImage newImage = scaleImageWithJAI( image, sx, sy, height > 1 && width > 1 );
            if ( newImage != null )
            {
                return newImage;
            }
            // otherwise we'll just use regular scaling routine.
            scaleHints = new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
        }
        else
        {
            // For Index ColorModels, we hope to call the JAI routines to scale
            // the image.
            ColorModel cm = image.getColorModel();
            if ( cm != null && cm instanceof IndexColorModel )
            {
                // will do at least one line.
                boolean isTextOnly = false;
                if ( height > 1 && width > 1 )
                {
                    // see if the color model is opaque (1)
                    int transparency = ( ( IndexColorModel ) cm ).getTransparency();
                    isTextOnly = ( transparency == 1 ) ? true : false;
                }
                // Use the JAI routine to scale the image; bilinear only for
                // opaque images.
                BufferedImage newImage = scaleImageWithJAI( image, sx, sy, isTextOnly );
                if ( newImage != null )
                {
                    return newImage;
                }
            }
            // otherwise we'll just use regular scaling routine.
            scaleHints = new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            scaleHints.put( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE );
        }

        // Scale the image.
        AffineTransform scale = AffineTransform.getScaleInstance( sx, sy );
        AffineTransformOp output = new AffineTransformOp( scale, scaleHints );
        // A null destination makes AffineTransformOp allocate a new image, leaving the source
        // untouched.
        return output.filter( image, null );
    }

    /**
     * Do a color conversion and dither the image, if we need to. Then convert
     * it to a PNG and return the byte array.
     * @param origImage - Original BufferedImage
     * @param scaledImage - Scaled BufferedImage
     * @param width - Width of the image
     * @param height - Height of the image
     * @param maxColors - the image max color()
     * @return byte array of the converted PNG Image
     */
    private static byte[] colorDitherAndConvertToPNG( BufferedImage origImage, BufferedImage scaledImage, int width, int height, int maxColors )
    {
        Object fileOp = null;
        Object bandSelectOp = null;
        BufferedImage ditheredImage = null;

        // Any failure here, including missing JAI classes, ends in normalizeImage below.
        try
        {
            ColorModel origColorModel = null;
            ColorModel destColorModel = scaledImage.getColorModel();
            // If the image is already indexed after scaling, its own palette is used and no JAI
            // dithering runs.
            if ( destColorModel instanceof IndexColorModel )
            {
                origColorModel = destColorModel;
                ditheredImage = scaledImage;
            }
            else
            {
                ColorModel imageColorModel = origImage.getColorModel();
                origColorModel = imageColorModel;
                if ( origColorModel instanceof IndexColorModel )
                {
                    IndexColorModel paletteModel = ( IndexColorModel ) origColorModel;
                    // Only dither opaque (1) color models with JAI.
                    int transparency = paletteModel.getTransparency();
                    // Only opaque palettes are error-diffused with JAI onto the source palette.
                    // Transparent ones leave ditheredImage null and end in normalizeImage.
                    if ( transparency == 1 )
                    {
                        // Build a JAI lookup table from the palette colors.
                        byte[][] colorMap = new byte[ 3 ][ paletteModel.getMapSize() ];
                        paletteModel.getReds( colorMap[ 0 ] );
                        paletteModel.getGreens( colorMap[ 1 ] );
                        paletteModel.getBlues( colorMap[ 2 ] );
                        Object lookupTable = Class.forName( "javax.media.jai.LookupTableJAI" ).getConstructor( colorMap.getClass() ).newInstance( new Object[] { colorMap } );
                        ParameterBlock awtBlock = new ParameterBlock();
                        awtBlock.addSource( scaledImage );
                        awtBlock.add( scaledImage );
                        fileOp = invokeJAIMethodWithRenderedOp( "AWTImage", awtBlock );
                        // ErrorDiffusion is given only the first three bands, so an extra band
                        // such as alpha is dropped first.
                        if ( scaledImage.getRaster().getNumBands() > 3 )
                        {
                            // Keep only the first three bands.
                            ParameterBlock bandBlock = new ParameterBlock();
                            bandBlock.addSource( fileOp );
                            bandBlock.add( new int[] { 0, 1, 2 } );
                            bandBlock.add( null );
                            bandSelectOp = invokeJAIMethodWithRenderedOp( "BandSelect", bandBlock );
                        }
                        else
                        {
                            bandSelectOp = fileOp;
                        }
                        ParameterBlock ditherBlock = new ParameterBlock();
                        ditherBlock.addSource( bandSelectOp );
                        ditherBlock.add( lookupTable );
                        ditherBlock.add( null );
                        ditherBlock.add( null );
                        ditheredImage = invokeJAIMethod( "ErrorDiffusion", ditherBlock );
                    }
                }
            }
            if ( origColorModel instanceof IndexColorModel && ditheredImage != null )
            {
                IndexColorModel icm = ( IndexColorModel ) origColorModel;
                int[] argb = new int[ icm.getMapSize() ];
                // Convert in the same order as the od AWT
                icm.getRGBs( argb );
                Palette palette = new Palette();
                int transPixel = icm.getTransparentPixel();
                // The transparent index gets alpha 0 and every other entry gets alpha 255, then
                // each entry is downsampled.
                for ( int idx = 0; idx < argb.length; idx++ )
                {
                    int c = argb[ idx ];
                    if ( idx == transPixel )
                    {
                        // Make RGB trans fully transparent.
                        c &= 0x00FFFFFF;
                    }
                    else
                    {
                        // Make all others fully opaque.
                        c |= 0xFF000000;
                    }
                    // Dithered images should look a little better aftter
                    // downsampling colors down this low, in a colormodel.
                    palette.add( PNGImageConverter.downsample( c ) );
                }
                int[] pixels = grabImagePixels( ditheredImage, width, height );
                // A PNG palette holds at most 256 entries, so larger colour maps fall through to
                // normalizeImage.
                if ( pixels != null && argb.length <= 256 )
                {
                    // The image has pixels so make it a PNG
                    int bitDepth = 8;
                    // Bit depth follows the palette size. Example: 2 colours give 1 bit, 3 give 2
                    // bits, 10 give 4 bits, and 17 or more give 8 bits.
                    if ( palette._count <= 2 )
                    {
                        bitDepth = 1;
                    }
                    else if ( palette._count <= 4 )
                    {
                        bitDepth = 2;
                    }
                    else if ( palette._count <= 16 )
                    {
                        bitDepth = 4;
                    }
                    return PNGImageConverter.makePNG( pixels, width, height, 3, bitDepth, palette, -1 );
                }
            }
        }
        catch ( Exception e )
        {
            // Any type of exception occurs with JAI is OK. We'll just continue
            // processing with a converted PNG image.
        }
        finally
        {
            // Dispose/Finalize the optional JAI Objects.
            if ( fileOp != null )
            {
                // JAI operations created above are disposed by reflection, and failures are
                // ignored.
                try
                {
                    fileOp.getClass().getMethod( "dispose", null ).invoke( fileOp, null );
                }
                catch ( Exception e )
                {
                }
            }
            if ( bandSelectOp != null )
            {
                try
                {
                    bandSelectOp.getClass().getMethod( "dispose", null ).invoke( bandSelectOp, null );
                    bandSelectOp = null;
                }
                catch ( Exception e )
                {
                }
            }
            if ( ditheredImage != null )
            {
                ditheredImage.flush();
                ditheredImage = null;
            }
        }
        // If all else fails convert it to a normal PNG.
        return PNGImageConverter.normalizeImage( scaledImage );
    }

    /**
     * Scale the image using JAI. This greatly enhanced the image conversion
     * speed.
     * @param image the original image
     * @param xscale the horizontal scale factor.
     * @param yscale the vertical scale factor.
     * @param bilinear use bilinear interpolation if true, nearest neighbour
     *            otherwise.
     * @return the scaled BufferedImage, or null if we failed to scale for some
     *         reason.
     */
    private static BufferedImage scaleImageWithJAI( BufferedImage image, double xscale, double yscale, boolean bilinear )
    {
        // Define Parameter Block for JAI Scale operation
        ParameterBlock pb = new ParameterBlock();
        pb.addSource( image );
        // JAI scale parameters, in order: x scale, y scale, x translation, y translation, then the
        // interpolation added below.
        pb.add( new Float( xscale ) );
        pb.add( new Float( yscale ) );
        pb.add( new Float( 0.0F ) );
        pb.add( new Float( 0.0F ) );

        // Try to create javax.media.jai.InterpolationBilinear() or
        // javax.media.jai.InterpolationNearest() objects
        try
        {
            // Class.forName throws when JAI is not on the classpath. The catch returns null so
            // callers fall back to AWT scaling.
            Class clazz = Class.forName( bilinear ? "javax.media.jai.InterpolationBilinear" : "javax.media.jai.InterpolationNearest" );
            if ( clazz == null )
            {
                return null; // JAI support not included.
            }
            pb.add( clazz.newInstance() );
            return invokeJAIMethod( "scale", pb );
        }
        catch ( Exception e )
        {
            // JAI not available or failed. Just return null
            return null;
        }
    }

    /**
     * Invoke method to execute JAI operation and return a BufferedImage
     * @param opName the JAI operation name.
     * @param paramBlock the ParameterBlock with a list of parameters.
     * @return the newly created BufferedImage object.
     */
    private static BufferedImage invokeJAIMethod( String opName, ParameterBlock paramBlock )
    {
        try
        {
            // JAI is reached by reflection so it stays optional at runtime. Any failure returns
            // null.
            Class jaiClass = Class.forName( "javax.media.jai.JAI" );
            Class[] params = { opName.getClass(), paramBlock.getClass() };
            Object obj = jaiClass.getMethod( "create", params ).invoke( null, new Object[] { opName, paramBlock } );
            Class renderedOpClass = Class.forName( "javax.media.jai.RenderedOp" );
            // getAsBufferedImage renders the operation chain at this point.
            Object rdrObj = renderedOpClass.getMethod( "getAsBufferedImage", null ).invoke( obj, null );
            if ( !( rdrObj instanceof BufferedImage ) )
            {
                return null;
            }
            return ( BufferedImage ) rdrObj;
        }
        catch ( Exception e )
        {
        }
        return null;
    }

    /**
     * Invoke method to execute JAI operation and return the resulting JAI
     * operation object.
     * @param opName the JAI operation name.
     * @param paramBlock the ParameterBlock with a list of parameters.
     * @return the created JAI operation object, or null on failure.
     */
    private static Object invokeJAIMethodWithRenderedOp( String opName, ParameterBlock paramBlock )
    {
        try
        {
            Class jaiClass = Class.forName( "javax.media.jai.JAI" );
            Class[] params = { opName.getClass(), paramBlock.getClass() };
            // This returns the unrendered operation, and the caller must dispose it.
            return jaiClass.getMethod( "create", params ).invoke( null, new Object[] { opName, paramBlock } );
        }
        catch ( Exception e )
        {
        }
        return null;
    }

    /**
     * Grag the image pixels into a single dimension int Array
     * @param image the image to pull the pixels from.
     * @param width the width of the image.
     * @param height the height of the image.
     * @return a single dimension int array containing the pixels.
     */
    private static int[] grabImagePixels( Image image, int width, int height )
    {

        // The array holds row-major ARGB values with a scan width equal to the image width.
        // Example: 100x50 gives 5000 ints. An interrupted or aborted grab returns null.
        int[] pixels = new int[ width * height ];
        PixelGrabber pg = new PixelGrabber( image, 0, 0, width, height, pixels, 0, width );

        try
        {
            pg.grabPixels();
        }
        catch ( InterruptedException ie )
        {
            return null;
        }

        // check for an error.
        int resultStatus = pg.getStatus();
        if ( ( resultStatus & ImageObserver.ABORT ) != 0 )
        {
            // The grab was aborted.
            return null;
        }

        return pixels;
    }

    /**
     * Writes out the JPEG image.
     * @param typeSpecifier the image type specifier. Eg. DATA_BYTE_3BAND
     * @param writers the list of writers.
     * @param image the BufferedImage to write.
     * @return the output byte array.
     * @throws Exception if an error occurs.
     */
    private static byte[] writeJPEGImage( ImageTypeSpecifier typeSpecifier, Iterator writers, BufferedImage image ) throws Exception
    {
        MemoryCacheImageOutputStream istream = null;
        ImageWriter writer = null;
        try
        {
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            // use the memory cache stream to reduce memory usage
            istream = new MemoryCacheImageOutputStream( ostream );
            writer = getImageWriter( writers );
            // getImageWriter needs at least one remaining writer; the caller checks hasNext first.
            writer.setOutput( istream );
            // Pick the write path based on the VM version.
            String version = System.getProperties().getProperty( "java.vm.version" );
            // VMs reporting 1.4.0 write with default parameters; all others use an explicit
            // quality.
            if ( version != null && version.startsWith( "1.4.0" ) )
            {
                // Write with the default parameters.
                writer.write( image );
            }
            else
            {
                // Write with an explicit compression quality.
                ImageWriteParam param = writer.getDefaultWriteParam();
                param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
                int fCompFactor = RimPublicProperties.getInstance().getIntProperty( "application.handler.http.image.jpegcompressionfactor", 65 );
                // Values outside 1..100 fall back to 65, and 65 gives a quality of 0.65.
                if ( fCompFactor > 100 || fCompFactor <= 0 )
                {
                    fCompFactor = 65;
                }
                param.setCompressionQuality( fCompFactor / 100f );
                param.setCompressionType( "JPEG" );
                writer.write( null, new javax.imageio.IIOImage( image, null, null ), param );
            }
            // The flush pushes cached bytes into ostream before they are copied out.
            istream.flush();
            return ostream.toByteArray();
        }
        finally
        {
            if ( writer != null )
            {
                writer.reset();
                writer.dispose();
            }
            if ( istream != null )
            {
                istream.flush();
                istream.close();
            }
        }
    }

    /**
     * Re-write/Re-Dither the image into the new pixel buffer.
     * @param rgbColor the color model.
     * @param pixels the pixels from the color model to work from.
     * @param width the width of the image/
     * @param height the height of the image
     */
    private static void ditherImage( ColorModel rgbColor, int[] pixels, int width, int height )
    {
        // Floyd–Steinberg error diffusion to pure black and white, done in place. The loops skip
        // the first row and column and the last two rows and columns, so every neighbour written
        // below stays inside the array. Those border pixels keep their original colour, and images
        // under 4 pixels in either dimension are left unchanged.
        for ( int y = 1; y < height - 2; y++ )
        {
            for ( int x = 1; x < width - 2; x++ )
            {
                int pixel = pixels[ y * width + x ];
                // Luminance of the pixel, thresholded to black or white.
                int alpha = rgbColor.getAlpha( pixel );
                // Weighted luminance is 0.3 R + 0.59 G + 0.11 B. Values above 128 become white,
                // and 128 or below become black. Alpha is carried through unchanged.
                int oldGray = ( int ) ( ( rgbColor.getRed( pixel ) * 0.3 ) + ( rgbColor.getGreen( pixel ) * 0.59 ) + ( rgbColor.getBlue( pixel ) * 0.11 ) + 0.001 );
                int gray;
                if ( oldGray > 128 )
                {
                    gray = 0xFF;
                }
                else
                {
                    gray = 0x00;
                }
                pixels[ y * width + x ] = ( ( alpha << 24 ) & 0xFF000000 ) |
                                          ( ( gray << 16 ) & 0x00FF0000 ) |
                                          ( ( gray << 8 ) & 0x0000FF00 ) |
                                          ( gray & 0x000000FF );
                // The signed error is spread to four neighbours with weights of 7, 3, 5 and 1
                // sixteenths. Example: oldGray 200 becomes white 255, giving an error of -55, so
                // the right neighbour gets 7 * -55 / 16 = -24 added; integer division truncates
                // toward zero.
                int error = oldGray - gray;
                // Right
                int index = y * width + ( x + 1 );
                pixel = pixels[ index ];
                alpha = rgbColor.getAlpha( pixel );
                gray = 7 * error / 16 + ( int ) ( ( rgbColor.getRed( pixel ) * 0.3 ) + ( rgbColor.getGreen( pixel ) * 0.59 ) + ( rgbColor.getBlue( pixel ) * 0.11 ) + 0.001 );
                // Clamp to 0..255 so a large diffused error cannot wrap the channel value.
                gray = gray > 0xFF ? 0xFF : gray < 0 ? 0 : gray;
                pixels[ index ] = ( ( alpha << 24 ) & 0xFF000000 ) |
                                  ( ( gray << 16 ) & 0x00FF0000 ) |
                                  ( ( gray << 8 ) & 0x0000FF00 ) |
                                  ( gray & 0x000000FF );

                // Below and to the left
                index = ( y + 1 ) * width + ( x - 1 );
                pixel = pixels[ index ];
                alpha = rgbColor.getAlpha( pixel );
                gray = 3 * error / 16 + ( int ) ( ( rgbColor.getRed( pixel ) * 0.3 ) + ( rgbColor.getGreen( pixel ) * 0.59 ) + ( rgbColor.getBlue( pixel ) * 0.11 ) + 0.001 );
                gray = gray > 0xFF ? 0xFF : gray < 0 ? 0 : gray;
                pixels[ index ] = ( ( alpha << 24 ) & 0xFF000000 ) |
                                  ( ( gray << 16 ) & 0x00FF0000 ) |
                                  ( ( gray << 8 ) & 0x0000FF00 ) |
                                  ( gray & 0x000000FF );

                // Below
                index = ( y + 1 ) * width + ( x + 0 );
                pixel = pixels[ index ];
                alpha = rgbColor.getAlpha( pixel );
                gray = 5 * error / 16 + ( int ) ( ( rgbColor.getRed( pixel ) * 0.3 ) + ( rgbColor.getGreen( pixel ) * 0.59 ) + ( rgbColor.getBlue( pixel ) * 0.11 ) + 0.001 );
                gray = gray > 0xFF ? 0xFF : gray < 0 ? 0 : gray;
                pixels[ index ] = ( ( alpha << 24 ) & 0xFF000000 ) |
                                  ( ( gray << 16 ) & 0x00FF0000 ) |
                                  ( ( gray << 8 ) & 0x0000FF00 ) |
                                  ( gray & 0x000000FF );

                // Below and to the right
                index = ( y + 1 ) * width + ( x + 1 );
                pixel = pixels[ index ];
                alpha = rgbColor.getAlpha( pixel );
                gray = 1 * error / 16 + ( int ) ( ( rgbColor.getRed( pixel ) * 0.3 ) + ( rgbColor.getGreen( pixel ) * 0.59 ) + ( rgbColor.getBlue( pixel ) * 0.11 ) + 0.001 );
                gray = gray > 0xFF ? 0xFF : gray < 0 ? 0 : gray;
                pixels[ index ] = ( ( alpha << 24 ) & 0xFF000000 ) |
                                  ( ( gray << 16 ) & 0x00FF0000 ) |
                                  ( ( gray << 8 ) & 0x0000FF00 ) |
                                  ( gray & 0x000000FF );
            }
        }
    }


    /**
     * Whether images that IM sessions pass through are converted (improxy.slipstream); when off,
     * convert hands the image back unchanged.
     */
    private static volatile boolean slipStreamEnabled = true;

    public static void enableSlipStreamFromConfig( boolean enabled )
    {
        slipStreamEnabled = enabled;
    }

    /**
     * Converts an image to the given format ("png", "jpeg", ...), scaled down to fit the maximum
     * height and width when scale is set. A null format keeps the source type. The image is handed
     * back unchanged when conversion is off or the image cannot be read.
     */
    public static net.rim.utility.mime.MimeContent convert( String mimeType, byte[] image, Integer maxHeight, Integer maxWidth,
                                                            boolean scale, String format )
    {
        if ( !slipStreamEnabled || image == null )
        {
            return new net.rim.utility.mime.MimeContent( mimeType, image );
        }
        try
        {
            BufferedImage source = ImageIO.read( new ByteArrayInputStream( image ) );
            if ( source == null )
            {
                return new net.rim.utility.mime.MimeContent( mimeType, image );
            }
            int width = source.getWidth();
            int height = source.getHeight();
            if ( scale )
            {
                double factor = 1.0;
                if ( maxWidth != null && maxWidth.intValue() > 0 && width > maxWidth.intValue() )
                    factor = Math.min( factor, (double) maxWidth.intValue() / width );
                if ( maxHeight != null && maxHeight.intValue() > 0 && height > maxHeight.intValue() )
                    factor = Math.min( factor, (double) maxHeight.intValue() / height );
                width = Math.max( 1, (int) Math.round( width * factor ) );
                height = Math.max( 1, (int) Math.round( height * factor ) );
            }
            String type = format != null ? format.toLowerCase()
                    : ( mimeType != null && mimeType.indexOf( '/' ) != -1 ? mimeType.substring( mimeType.indexOf( '/' ) + 1 ) : "png" );
            BufferedImage target = new BufferedImage( width, height,
                    "png".equals( type ) || "gif".equals( type ) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB );
            java.awt.Graphics2D g = target.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
            g.drawImage( source, 0, 0, width, height, null );
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if ( !ImageIO.write( target, type, out ) )
            {
                return new net.rim.utility.mime.MimeContent( mimeType, image );
            }
            return new net.rim.utility.mime.MimeContent( "image/" + type, out.toByteArray() );
        }
        catch ( IOException e )
        {
            return new net.rim.utility.mime.MimeContent( mimeType, image );
        }
    }
}
