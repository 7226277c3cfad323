package net.rim.ippp.html.handler.rewrite;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Mac;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.html.EntityDecoder;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.http.content.transcoder.html.MarkupContentHandler;
import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.html.TranscodeBudget;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.vnd.rim.html.CharArrayKey;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.Profile;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.shared.service.log.LogService;

/**
 * Base class that compiles parsed HTML into records in the output buffer and fetches the inline images of the page.
 */
public abstract class HtmlRewriter implements MarkupContentHandler {
    /**
     * Number of bytes held back from the connection limit when writing images.
     */
    private static final int MAX_RESERVED_BYTES = 2048;

    /**
     * Hashtable that stores all strings that have been seen to date, and their corresponding numeric values.
     * <p>
     * When a string is seen for the first time, it is written to the output buffer, and its numeric value is assigned to the string.
     *
     * @see #lookupString(String, String)
     * @see #lookupChars(char[], String)
     */
    private final Hashtable stringTable;

    /**
     * Number of strings that have been written so far
     */
    public int stringCount;

    /**
     * Vector that stores the URLs of the images on the page
     */
    private final Vector imageUrls;

    /**
     * Array that stores the offset in the output buffer of each image on the URLs list
     */
    private int[] imageOffsets;

    /**
     * Array that stores the length of each image on the URLs list
     */
    private int[] imageLengths;

    /**
     * The output buffer.
     */
    public final HttpDataBuffer writer;

    /**
     * Callback run before fetching images.
     */
    private Finishable onFlush;

    /**
     * State of the current tag and its attributes.
     */
    public class AttrState implements Cloneable {
        /**
         * Tag type, or 4 when the tag is kept as characters.
         */
        private int type;

        /**
         * List of parsed attributes.
         */
        private ElementVector attrs;

        /**
         * The attribute name if parsed.
         */
        private String name;

        /**
         * Number of attributes parsed.
         */
        private int count;
        /**
         * True if open for attribute parsing, false if closed.
         */
        private boolean open;

        /**
         * Optional index written after the flags, or -1.
         */
        private int index;

        /**
         * Characters if type is 4.
         */
        private char[] chars;

        /**
         * Initial capacity of the attribute list.
         */
        private static final int ATTR_CAPACITY = 5;

        /**
         * Creates an empty instance of AttrState.
         */
        public AttrState() {
            // A new state starts open for attributes, with no pending name and no index; type and
            // chars stay unset until setChars.
            attrs = new ElementVector(ATTR_CAPACITY);
            name = null;
            count = 0;
            open = true;
            index = -1;
        }

        /**
         * @see java.lang.Cloneable#clone()
         */
        public Object clone() {
            final AttrState newState;

            try {
                // AttrState implements Cloneable, so this call is not expected to fail; the null
                // return only satisfies the checked exception.
                newState = (AttrState) super.clone();
            } catch (final CloneNotSupportedException cannot) {
                return null;
            }

            newState.type = this.type;

            // The characters are copied so the clone does not share the original's array.
            if (this.chars != null) {
                newState.chars = new char[this.chars.length];
                System.arraycopy(this.chars, 0, newState.chars, 0, this.chars.length);
            } else {
                newState.chars = null;
            }

            // Vector.clone copies the list but not its elements, so both states share the same
            // TranscodeOptions objects.
            newState.attrs = (ElementVector) this.attrs.clone();
            newState.name = this.name;
            newState.count = this.count;
            newState.open = this.open;
            newState.index = this.index;

            return newState;
        }

        /**
         * Starts a new tag from its characters.
         *
         * @param chars The tag characters
         */
        public void setChars(char[] chars) {
            // Prepare for parsing.
            reset();

            final int tag = MarkupUtil.getTagId(chars);

            // Codes from 5 up are known tags written as one byte; anything lower keeps its raw
            // characters under type 4 and is written through the string table.
            if (tag >= 5) {
                this.type = tag;
                this.chars = null;
            } else {
                this.type = 4;
                this.chars = chars;
            }
        }

        /**
         * Returns the tag type.
         */
        public int getType() {
            return type;
        }

        /**
         * Returns the attribute name.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns true if open for attribute parsing, false if closed.
         */
        public boolean isOpen() {
            return open;
        }

        /**
         * Sets the state to open.
         */
        public void setOpen() {
            open = true;
        }

        /**
         * Sets the state to closed.
         */
        public void clearOpen() {
            open = false;
        }

        /**
         * Parses an attribute name, finished when the value is parsed.
         *
         * @param name The attribute name
         */
        public void setName(String name) {
            // A second name arriving before any value means the previous attribute had none, so it
            // is stored with a null value first.
            if (this.name != null) {
                // Add the attribute since no value was found.
                addAttribute(null, false);
            }
            this.name = name;
        }

        /**
         * Adds the current attribute with the given value, then clears the name for the next attribute.
         *
         * @param value The attribute value
         * @param isScript true if content type is known to be script
         * @return The tag value of the attribute type
         */
        public int addAttribute(String value, boolean isScript) {
            // Result ranges: 5-79 is a known name whose value is dropped, 80 and up is a known
            // attribute that keeps its value, and anything else is unknown and stored with both
            // name and value under type 4.
            int tag = MarkupUtil.getAttributeId(name, value);
            String attrName;
            String attrValue;

            if (tag >= 5 && tag < 80) {
                // Known attribute name
                attrName = null;
                attrValue = null;
            } else if (tag >= 80) {
                // Known attribute value
                attrName = null;
                attrValue = value;
            } else {
                // Unknown attribute
                tag = 4;
                attrName = name;
                attrValue = value;
            }

            final TranscodeOptions option = new TranscodeOptions();
            option.name = attrName;
            // From protocol 16008, values that are plain decimal integers are stored as numbers
            // instead of strings.
            if (protocolVersion >= 16008 && attrValue != null) {
                try {
                    // The round trip accepts only the form Integer.toString would produce: "42"
                    // becomes 42, but "007" or "+7" stay strings.
                    final int i = Integer.parseInt(attrValue);

                    // We only interpret it as a number if the string doesn't look like a zero-extended integer
                    final String s = Integer.toString(i);
                    if (s.equals(attrValue)) {
                        option.threshold = i;
                        option.enabled = true;
                    }
                } catch (final NumberFormatException nfe) {
                }

                // special case for numeric attributes with zero-extended values.
                if (!option.enabled) {
                    // && binds tighter than ||, so type 17 only gates the last four codes; codes
                    // 91 and 106 accept zero-padded values on any tag.
                    if (tag == 91 || tag == 106 || type == 17
                            && (tag == 134 || tag == 188 || tag == 196 || tag == 86)) {
                        // -1 is the fallback for a value that cannot be read as a number; the
                        // attribute then keeps its string.
                        final int zeroExtendedValue = MarkupUtil.parseNumber(attrValue, -1);
                        if (zeroExtendedValue != -1) {
                            option.threshold = zeroExtendedValue;
                            option.enabled = true;
                        }
                    }
                }
            }
            // Non-numeric values, and every value below protocol 16008, are kept as the raw
            // string; a null value leaves contentType null.
            if (option.enabled == false) {
                // Keep the raw string value.
                option.contentType = attrValue;
            }
            option.type = tag;
            // The script flag later picks the encoding used to write the value string.
            option.streaming = isScript;

            attrs.addElement(option);

            // Prepare for the next attribute.
            name = null;
            ++count;

            return tag;
        }

        /**
         * Returns the attribute list.
         */
        public ElementVector getAttrs() {
            return attrs;
        }

        /**
         * Returns the attribute of the given type, or null if not found.
         *
         * @param attrType The attribute type index
         */
        public TranscodeOptions getAttr(int attrType) {
            // Only the first attribute of the given type is returned; later duplicates are not
            // searched.
            final int numAttrs = attrs.size();
            for (int n = 0; n < numAttrs; ++n) {
                final TranscodeOptions option = (TranscodeOptions) attrs.elementAt(n);
                if (option != null && option.type == attrType) {
                    return option;
                }
            }

            return null;
        }

        /**
         * Removes the attribute of the given type.
         *
         * @param attrType The attribute type index
         */
        public void removeAttr(int attrType) {
            // Only the first match is removed, and count drops with it so writeAttrs still walks
            // exactly the stored entries.
            final int numAttrs = attrs.size();
            for (int n = 0; n < numAttrs; ++n) {
                final TranscodeOptions option = (TranscodeOptions) attrs.elementAt(n);
                if (option != null && option.type == attrType) {
                    attrs.removeElementAt(n);
                    --count;
                    return;
                }
            }
        }

        /**
         * Returns true if any attributes for this tag have been parsed.
         */
        public boolean hasAttrs() {
            return count > 0;
        }

        /**
         * Sets the index written after the flags.
         *
         * @param index The uncompressed index
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public int writeAttrs(boolean isScript) {
            // A name still waiting for a value is stored with a null value so that it gets
            // written.
            if (name != null) {
                addAttribute(null, false);
            }
            // String records must reach the buffer before this tag's bytes, because a lookup
            // writes an unseen string at the current position and the tag record refers to it by
            // index.
            lookupStrings();
            if (chars != null) {
                writer.writeByte(4);
                int index = ((Integer) getStringTable(HtmlRewriter.this).get(new CharArrayKey(chars))).intValue();
                writer.writeCompressedInt(index);
            } else {
                // Known tags are written as their code byte alone; raw tags as 4 followed by their
                // string index.
                writer.writeByte(type);
            }
            // Save the record position
            int recordPos = writer.getPosition();
            // Write the attribute flags, then the attributes if any
            boolean hasClassId = (index != -1);
            boolean hasAttributes = count > 0;
            int attr = 0;
            if (hasClassId) {
                attr |= 4;
            }
            if (hasAttributes) {
                attr |= 1;
            }
            if (isScript) {
                attr |= 2;
            }
            // Flag byte: 4 means an index follows, 1 means an attribute list follows, 2 marks
            // script content; attributes plus script gives 3.
            writer.writeByte(attr);
            if (hasClassId) {
                writer.writeCompressedInt(index);
            }
            // Write the attributes if any.
            if (hasAttributes) {
                for (int n = 0; n < count; ++n) {
                    final TranscodeOptions option = (TranscodeOptions) attrs.elementAt(n);
                    if (option == null) {
                        continue;
                    }
                    int attrType = option.type;
                    // Known names (5-79) are written as the code alone, with no value.
                    if (attrType >= 5 && attrType < 80) {
                        writer.writeByte(attrType);
                    } else {
                        if (attrType >= 80) {
                            writer.writeByte(attrType);
                        } else {
                            // Unknown attributes spell their name as 4 plus the name's string
                            // index, then carry a value just like known-value attributes.
                            writer.writeByte(4);
                            int index = ((Integer) getStringTable(HtmlRewriter.this).get(option.name)).intValue();
                            writer.writeCompressedInt(index);
                        }
                        // numeric values use the smallest integer form
                        if (option.enabled) {
                            // Numbers take a marker byte saying how many big-endian bytes follow:
                            // 3 for one, 5 for two, 7 for three, 9 for four. For example 300
                            // (0x012C) is written as 5, 0x01, 0x2C.
                            if (option.threshold >= 0 && option.threshold <= 0xff) {
                                writer.writeByte(3);
                                writer.writeByte(option.threshold & 0xff);
                            } else if (option.threshold >= 0x100 && option.threshold <= 0xffff) {
                                writer.writeByte(5);
                                writer.writeByte((option.threshold >> 8) & 0xff);
                                writer.writeByte(option.threshold & 0xff);
                            } else if (option.threshold >= 0x10000 && option.threshold <= 0xffffff) {
                                writer.writeByte(7);
                                writer.writeByte((option.threshold >> 16) & 0xff);
                                writer.writeByte((option.threshold >> 8) & 0xff);
                                writer.writeByte(option.threshold & 0xff);
                            } else if (option.threshold < 0 || option.threshold >= 0x1000000) {
                                // Negative numbers always take the four-byte form; -1 is written
                                // as 9, 0xFF, 0xFF, 0xFF, 0xFF.
                                writer.writeByte(9);
                                writer.writeByte((option.threshold >> 24) & 0xff);
                                writer.writeByte((option.threshold >> 16) & 0xff);
                                writer.writeByte((option.threshold >> 8) & 0xff);
                                writer.writeByte(option.threshold & 0xff);
                            }
                        } else if (option.contentType == null) {
                            // 0 marks an attribute with no value; 1 is followed by the value's
                            // string index.
                            writer.writeByte(0);
                        } else {
                            writer.writeByte(1);
                            int index = ((Integer) getStringTable(HtmlRewriter.this).get(option.contentType)).intValue();
                            writer.writeCompressedInt(index);
                        }
                    }
                }
                // Write terminator byte
                writer.writeByte(0);
            }
            // The returned position lies right after the tag code byte, where the flag byte
            // starts.
            return recordPos;
        }

        private void lookupStrings() {
            String encoding = "ISO8859_1";
            // ensure that the stringTable is populated with this chars content
            if (chars != null) {
                // Raw tag text and attribute names are stored in ISO8859_1, while values use the
                // encoding picked by their script flag.
                lookupChars(chars, encoding);
            }
            // ensure that the stringTable is populated with this tag's attrs names and values
            for (int n = 0; n < count; ++n) {
                final TranscodeOptions option = (TranscodeOptions) attrs.elementAt(n);
                if (option == null) {
                    continue;
                }

                if (option.name != null) {
                    lookupString(option.name, "ISO8859_1");
                }
                if (option.contentType != null) {
                    lookupString(option.contentType, MarkupUtil.getEncoding(option.streaming));
                }
            }
        }

        /**
         * Restores attribute parsing state.
         */
        public void reset() {
            // Clear attribute table.
            attrs.removeAll();
            name = null;
            count = 0;
            open = true; // Open for attribute parsing.
        }
    }

    public final TagOffsetStack lookupTable = new TagOffsetStack();

    /**
     * State of the current tag and its attributes.
     */
    public AttrState attrState;

    /**
     * HTML tokenizer for attribute values.
     */
    public final EntityDecoder tokenizer;

    public final ImageFetchSession imageFetcher;

    /**
     * Page base url to be used for fetching images.
     */
    public final HttpFetcher baseFetcher;

    /**
     * Counters for inline images
     */
    private int notModifiedImages;
    private int sentImages;
    private Vector skippedImages;

    /**
     * the protocol version of this transcoder.
     */
    public int protocolVersion;

    /**
     * Accept header for content request
     */
    public String acceptHeader;

    /**
     * whether the accept header lists text/css
     */
    public boolean hasTextCss;

    /**
     * whether the accept header lists application/vnd.rim.css
     */
    public boolean hasVndCss;

    /**
     * version of acceptable VND CSS
     */
    public int vndCssVersion;

    /**
     * whether CSS media types are supported.
     */
    public boolean cssMediaSupported;

    /**
     * whether the default media type is one of the listed media types.
     */
    public boolean cssMediaMatch;

    /**
     * the media types listed in the accept header.
     */
    public String[] cssMediaTypes;

    /**
     * whether Javascript accepted
     */
    public boolean hasJavascript;

    public int jscriptOptions;

    /**
     * version of acceptable jscript
     */
    public int jscriptVersion;

    public int jscriptSubversion;


    public boolean compressed;

    public String contentKey;

    /**
     * The profile that was matched for this request
     */
    public Profile profile;

    /**
     * Vector of urls of images that should be ignored
     */
    public Vector ignoredImageUrls;

    public Mac mac;

    private int headerOffset;
    /**
     * Set of flags that describes the state of the HTML writer.
     *
     * @see #hasFlag(int)
     * @see #setFlag(int)
     * @see #clearFlag(int)
     */
    private long flags;

    /**
     * unique device-id
     */
    public String deviceId;

    public String bsmId;

    public int updatedCss;
    public Vector skippedCss;
    public int sentCss;
    public int updatedJs;
    public Vector skippedJs;
    public int sentJs;

    public void onSkippedText(final char[] chars, final int offset, final int length) {
        // Attribute text goes through the tokenizer; an IOException is ignored and whatever value
        // the tokenizer holds is still used.
        try {
            tokenizer.decode(chars, offset, offset + length);
        } catch (final IOException ioe) {
            // ignored
        }

        final String sameValue = tokenizer.getText();
        final boolean isScript = tokenizer.hasUnicode();
        // Every text chunk completes the pending attribute, so the name from onText must arrive
        // before it.
        final int attrType = attrState.addAttribute(sameValue, isScript);
        final int valueType = attrState.getType();
        // Grouping: the first set of tag/attribute pairs applies only from protocol 16007, while
        // tag 50 with attribute 181 applies at any version.
        if ((protocolVersion >= 16007
                && (valueType == 17
                || valueType == 84
                || valueType == 89
                || valueType == 86
                || valueType == 92) && attrType == 90)
                || valueType == 50 && attrType == 181) {
            // The encoded relative form is the key for imageUrls and ignoredImageUrls; the device
            // cache is queried with its absolute form.
            final String location = URIEncoderUtil.encodeNonUSASCII(sameValue);
            CacheEntry cas = null;
            // look the image up in the device cache
            if (!noCache && imageFetcher != null && location != null) {
                String sameContent = imageFetcher.getResolvedUrl(location);
                BrowserState cache = BrowserState.lookupSession(deviceId, bsmId);
                if (cache != null) {
                    cas = cache.findEntry(sameContent);
                }
            }
            // A fresh cache entry means the image is not sent; it is only counted for the log,
            // once per content hash even if several URLs share it.
            if (cas != null && !cas.isStale()) {
                boolean imageAlreadyInList = false;
                for (int i = 0; i < skippedImages.size(); ++i) {
                    final CacheEntry cas2 = (CacheEntry) skippedImages.elementAt(i);
                    if (Arrays.equals(cas2.getUrlHash(), cas.getUrlHash())) {
                        imageAlreadyInList = true;
                    }
                }
                if (!imageAlreadyInList) {
                    skippedImages.add(cas);
                }
            } else if (imageFetcher != null && !imageUrls.contains(location)) {
                if (imageFetcher.queueUrl(location)) {
                    if (!ignoredImageUrls.contains(location)) {
                        // imageOffsets and imageLengths stay parallel to imageUrls and grow by one
                        // per queued image, copying the old entries.
                        int numImages = imageUrls.size();
                        imageUrls.addElement(location);
                        int[] newOffsets = new int[numImages + 1];
                        int[] newLengths = new int[numImages + 1];
                        boolean[] newTransfer = new boolean[numImages + 1];
                        System.arraycopy(imageOffsets, 0, newOffsets, 0, numImages);
                        System.arraycopy(imageLengths, 0, newLengths, 0, numImages);
                        imageOffsets = newOffsets;
                        imageLengths = newLengths;
                        // The image record will later be placed at this buffer offset.
                        imageOffsets[numImages] = writer.getPosition();
                        if (!writer.hasNoTarget()) {
                            // writer already has a target => insert a string record for the image URL
                            writer.insertStringRecord(imageOffsets[numImages], imageFetcher.getResolvedUrl(location));
                        }
                        // Without a target nothing is inserted, so the length is 0; otherwise it
                        // is the size of the URL string record that replaceBlock later swaps out.
                        imageLengths[numImages] = writer.getPosition() - imageOffsets[numImages];
                    }
                }
            }
        } else if (valueType == 12 && attrType == 125) {
            try {
                if (imageFetcher != null) {
                    // A malformed base URL is ignored, and both fetchers keep their previous base.
                    imageFetcher.setBaseURL(new URL(sameValue));
                }
                if (baseFetcher != null) {
                    baseFetcher.setBaseURL(new URL(sameValue));
                }
            } catch (final MalformedURLException mue) {
            }
        }
    }

    private void patchHeader() {
        // Once the writer has flushed, the header bytes have already been sent, so they are left
        // alone.
        boolean concurrentModification = writer.isFlushed();
        if (concurrentModification) {
            return;
        }
        // Patch the header with the current position and the number of image URLs.
        writer.patchLength(headerOffset, writer.getPosition());
        // The image count field sits 5 bytes after the length field.
        writer.patchLength(headerOffset + 5, imageUrls.size());
    }

    /**
     * Fetches the images listed while parsing and writes them into the output buffer as they arrive.
     *
     * @exception IOException if an I/O error occurs.
     */
    public void fetchImages() throws IOException {
        // The page content must be in the buffer before images are placed among or after its
        // records.
        writeContent();

        final RimPublicProperties props = RimPublicProperties.getInstance();
        // Budget in bytes: the default 128 KB gives 131072, and removing the 2048-byte reserve
        // leaves 129024.
        int connectionMaxBytes = props.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128) * 1024;

        connectionMaxBytes -= MAX_RESERVED_BYTES;

        // Number of inline images to transmit before flushing
        int inlineImagesLeft = props.getIntProperty("application.handler.html.inlineImagesBegin", 5);
        boolean headerFlushed = false;
        // If the page alone already reaches the budget, the target is dropped and no image is
        // fetched.
        if (writer.getPosition() >= connectionMaxBytes) {
            writer.setTarget(null);
            return;
        }

        if (onFlush != null) {
            onFlush.finish();
        }
        // With no inline quota the page goes out at once and every image follows as an appended
        // update; the budget shrinks by the bytes flushed.
        if (inlineImagesLeft <= 0) {
            if (!headerFlushed) {
                patchHeader();
                headerFlushed = true;
            }
            connectionMaxBytes -= writer.getPosition();
            writer.flushToTarget();
        }

        // Fetch the images from their urls and update the buffer
        if (imageFetcher != null) {
            long remaining = 0;
            // urlSizes[i] holds the bytes added at image i's slot, used to shift the offsets of
            // later images.
            final int[] urlSizes = new int[imageUrls.size()];
            final long timeout = TranscodeBudget.selectTimeout(imageFetcher.isThresholdUnlimited());
            // One timeout covers all images together, and each wait is deducted from it.
            remaining = timeout;
            int numImagesTransmitted = 0;

            for (;;) {
                // Every exit path patches the header at most once, guarded by headerFlushed,
                // before the final flush.
                if (remaining <= 0) {
                    // Out of time, stop here.
                    if (!headerFlushed) {
                        patchHeader();
                        headerFlushed = true;
                    }
                    writer.flushToTarget();
                    TranscoderLogger.log(LogService.LEVEL_WARN, "http", "Timeout fetching images");
                    break;
                }

                // Wait for the next image for at most 'remaining' milliseconds.
                final long startTime = System.currentTimeMillis();
                final ImageResult img = imageFetcher.takeResult(remaining);
                final long stopTime = System.currentTimeMillis();
                remaining -= stopTime - startTime; // Update the time still left to fetch all the images.
                if (img == null) {
                    // No more images left in the list, quit fetching.
                    if (!headerFlushed) {
                        patchHeader();
                        headerFlushed = true;
                    }
                    writer.flushToTarget();
                    break;
                }

                final byte[] data = img.getData();
                final int numImage = imageUrls.indexOf(img.getLocation());
                if (numImage == -1 || imageOffsets[numImage] == -1) {
                    continue;
                }

                // Shift the offset by the sizes of the records already written for earlier images.
                int recordPosition = imageOffsets[numImage];
                // Inserts at earlier offsets push this slot forward. For example, offset 400 with
                // 120 and 80 bytes written for images 0 and 1 gives position 600 for image 2.
                for (int i = 0; i < numImage; ++i) {
                    recordPosition += urlSizes[i];
                }

                // An image with no data, or one that would bring the buffer within 100 bytes of
                // the budget, is dropped and its slot marked done.
                if (data == null || writer.getLength() + data.length + 100 >= connectionMaxBytes) {
                    imageOffsets[numImage] = -1;
                    continue;
                }

                img.getResponseHeaders();
                int dataType = img.getStatusCode();
                // Only 200 and 304 responses are counted; images with other status codes are still
                // written.
                if (dataType == 200) {
                    ++sentImages;
                } else if (dataType == 304) {
                    ++notModifiedImages;
                }
                // Write the image data in the buffer
                if (writer.hasNoTarget()) {
                    // Without a target the block is inserted at its slot; below protocol 16003 the
                    // signed form is used.
                    if (protocolVersion >= 16003) {
                        urlSizes[numImage] = writer.insertBlock(recordPosition, imageFetcher.getResolvedUrl(img.getLocation()),
                                img.getContentType(), img.getData(), img.getResponseHeaders(), mac, dataType);
                    } else {
                        urlSizes[numImage] = writer.insertSignedBlock(recordPosition, imageFetcher.getResolvedUrl(img.getLocation()),
                                img.getContentType(), img.getData(), img.getResponseHeaders(), mac, dataType);
                    }
                } else if (writer.isFlushed() || inlineImagesLeft <= 0) {
                    // After a flush, or once the inline quota is spent, the image follows as an
                    // update tagged with its list index instead of filling its slot.
                    writer.appendUpdate(numImage, imageFetcher.getResolvedUrl(img.getLocation()), img.getContentType(), img.getData(),
                            img.getResponseHeaders(), mac, dataType);
                    // Updates are flushed in batches of five, and the budget shrinks by the bytes
                    // sent.
                    if (++numImagesTransmitted % 5 == 0) {
                        if (!headerFlushed) {
                            patchHeader();
                            headerFlushed = true;
                        }
                        connectionMaxBytes -= writer.getPosition();
                        writer.flushToTarget();
                    }
                } else {
                    // Otherwise the URL placeholder is replaced in place and the inline quota
                    // drops by one; reaching zero flushes everything written so far.
                    urlSizes[numImage] = writer.replaceBlock(recordPosition, imageLengths[numImage],
                            imageFetcher.getResolvedUrl(img.getLocation()), img.getContentType(), img.getData(),
                            img.getResponseHeaders(), mac, dataType);
                    if (--inlineImagesLeft <= 0) {
                        if (!headerFlushed) {
                            patchHeader();
                            headerFlushed = true;
                        }
                        // flush data to client  -  re-calculate maximum connection length first
                        connectionMaxBytes -= writer.getPosition();
                        writer.flushToTarget();
                    }
                }

                imageOffsets[numImage] = -1; // Skip this image if it occurs again.
            }
        }
        // The summary line is logged only when a base fetcher exists.
        if (baseFetcher != null) {
            // compute amounts
            int cssImgAmount = 0;
            int i = 0;
            for (i = 0; i < skippedImages.size(); i++) {
                CacheEntry cas = (CacheEntry) skippedImages.elementAt(i);
                cssImgAmount += cas.getSize();
            }
            int cssJsAmount = 0;
            for (i = 0; i < skippedJs.size(); i++) {
                CacheEntry cas = (CacheEntry) skippedJs.elementAt(i);
                cssJsAmount += cas.getSize();
            }
            int cssCssAmount = 0;
            for (i = 0; i < skippedCss.size(); i++) {
                CacheEntry cas = (CacheEntry) skippedCss.elementAt(i);
                cssCssAmount += cas.getSize();
            }
            String debugMsg = "DEVICEPIN = " + deviceId + ", URL = " + baseFetcher.getBaseURL() + " : ";
            debugMsg += "SKIPPED IMGS " + skippedImages.size() + " total size " + formatSize(cssImgAmount) + ", ";
            debugMsg += "SENT IMGS " + sentImages + ", ";
            debugMsg += "UPDATED IMGS " + notModifiedImages + ", ";
            debugMsg += "SKIPPED JS " + skippedJs.size() + " total size " + formatSize(cssJsAmount) + ", ";
            debugMsg += "SENT JS " + sentJs + ", ";
            debugMsg += "UPDATED JS " + updatedJs + ", ";
            debugMsg += "SKIPPED CSS " + skippedCss.size() + " total size " + formatSize(cssCssAmount) + ", ";
            debugMsg += "SENT CSS " + sentCss + ", ";
            debugMsg += "UPDATED CSS " + updatedCss;
            TranscoderLogger.log(LogService.LEVEL_DEBUG, "HTTP", debugMsg);
        }
    }

    /**
     * Prints whole kilobytes, then the remainder in hundreds of bytes: 2560 gives 2 and 512,
     * printed as "2.5K".
     */
    private static String formatSize(int size) {
        int kbytes = size / 1024;
        int remainder = size - kbytes * 1024;
        int datapoint = remainder / 100;
        return Integer.toString(kbytes) + '.' + Integer.toString(datapoint) + 'K';
    }

    /**
     * Look for a string, writing it to the output if it hasn't been seen yet, and return its index.
     *
     * @param text The string to look up
     * @param encoding The encoding to use to write the string
     * @return The index for the string
     */
    public int lookupString(String text, String encoding) {
        // Was this string seen previously?
        int index = 0;
        // Each distinct string is written to the buffer once, when it is first looked up; later
        // lookups return the stored index and count as cache hits.
        final Integer known = (Integer) stringTable.get(text);
        if (known != null) {
            // Yes, so return its reference.
            index = known.intValue();
            ++cacheHits;
        } else {
            // Write the string into the output buffer and assign it a numeric value.
            index = writer.writeString(text, encoding, null, (protocolVersion < 16007), stringCount);
            stringTable.put(text, new Integer(index));
            ++stringCount;
        }

        return index;
    }

    /**
     * Look for a character array based string, writing it to the output if it hasn't been seen yet, and return its index.
     *
     * @param chars The character array to look up
     * @param encoding The encoding to use to write the character array
     * @return The index for the character array
     */
    public int lookupChars(char[] chars, String encoding) {
        // Was this string seen previously?
        final CharArrayKey key = new CharArrayKey(chars);
        int index = 0;
        final Integer known = (Integer) stringTable.get(key);
        if (known != null) {
            // Yes, so return its reference.
            index = known.intValue();
            ++cacheHits;
        } else {
            // Write the string into the output buffer and assign it a numeric value.
            index = writer.writeChars(chars, encoding, null, (protocolVersion < 16007), stringCount);
            stringTable.put(key, new Integer(index));
            ++stringCount;
        }

        return index;
    }

    // Write content
    public abstract void writeContent();

    /**
     * Trims the output buffer, returns its contents and resets the writer.
     *
     * @return The content of the document as compiled array of records.
     */
    public Object getOutput() {
        // Delete the unused portion of the output stream
        writer.trim();

        // The array is taken before reset(), which also resets the writer.
        final byte[] result = writer.getArray();
        reset(); // Reset internal state to start a new parsing session.


        return result;
    }

    public void initMac() {
        // deviceProfileId is set only when a browser session exists for the device, so it may be null
        // here.
        this.mac = TranscodeBudget.createMacFromKey(deviceProfileId);
    }

    private int cacheHits;
    /**
     * Number of the blocks that were given generated names ("InternedData0", ...).
     */
    public int ignoredCount;
    private String deviceProfileId;
    public boolean noCache;

    /**
     * Creates an HTML rewriter.
     *
     * @param buffer The output buffer
     * @param his inline image fetcher
     * @param hfr page base url to be used to fetch images
     * @param headers request headers
     * @param compressed compression flag
     * @param key content key
     * @param onFlush callback to use before fetching images
     * @param protocolVersion client's protocol version
     * @param headerOffset offset of the header patched before images are sent
     */
    public HtmlRewriter(HttpDataBuffer buffer, ImageFetchSession his, HttpFetcher hfr, Hashtable headers,
                        boolean compressed, String key, Finishable onFlush, int protocolVersion, int headerOffset) {
        // headers must be non-null and keyed by lower-case names, since every lookup below uses
        // lower-case keys.
        writer = buffer;
        this.flags = 0;
        this.stringCount = 0;
        this.stringTable = new Hashtable();
        this.tokenizer = new EntityDecoder();
        this.attrState = new AttrState();
        this.imageFetcher = his;
        this.baseFetcher = hfr;
        this.compressed = compressed;
        this.contentKey = key;
        this.imageUrls = new Vector();
        this.imageOffsets = new int[0];
        this.imageLengths = new int[0];
        this.onFlush = onFlush;
        this.profile = Profile.getInstance(headers);

        this.protocolVersion = protocolVersion;
        this.notModifiedImages = 0;
        this.sentImages = 0;
        this.skippedImages = new Vector();
        this.skippedJs = new Vector();
        this.skippedCss = new Vector();

        // get accept header and look for supported content
        this.acceptHeader = (String) headers.get("accept");
        this.hasTextCss = false;
        this.hasVndCss = false;
        this.vndCssVersion = 0;
        this.cssMediaSupported = false;
        this.cssMediaMatch = false;
        this.cssMediaTypes = new String[0];
        this.hasJavascript = false;
        this.jscriptVersion = -1;
        if (acceptHeader != null) {
            if (acceptHeader.indexOf("text/css") != -1) {
                this.hasTextCss = true;

                // Accept: text/css;media=print;default=Print;media=screen;default=Screen
                this.cssMediaSupported = (protocolVersion >= 16008);
                this.cssMediaMatch = true;
                // Media parameters are read only when media= is the first parameter after
                // text/css. For "text/css;media=print;default=Print;media=screen" the types become
                // [print, screen], and the default Print matches print ignoring case.
                int offset = acceptHeader.indexOf("text/css;media=");
                if (offset != -1) {
                    offset += "text/css;".length();
                    // Parameters end at the next comma or at the end of the header.
                    int stop = acceptHeader.indexOf(',', offset);
                    if (stop == -1) {
                        stop = acceptHeader.length();
                    }
                    // tokenize the parameters up to the next comma.
                    String portion = acceptHeader.substring(offset, stop);
                    String[] tokens = portion.split(";");
                    final Vector toks = new Vector();
                    // Without a default= parameter the default is "all", which always counts as a
                    // match.
                    String defaultMedia = "all";
                    for (int i = 0; i < tokens.length; ++i) {
                        if (tokens[i].startsWith("media=")) {
                            toks.add(tokens[i].substring("media=".length()));
                        } else if (tokens[i].startsWith("default=")) {
                            defaultMedia = tokens[i].substring("default=".length());
                        }
                    }
                    this.cssMediaTypes = (String[]) toks.toArray(new String[toks.size()]);
                    if (!(defaultMedia.equalsIgnoreCase("all"))) {
                        // a default other than "all" must be one of the listed media types
                        this.cssMediaMatch = false;
                        for (int i = 0; i < cssMediaTypes.length; ++i) {
                            if (defaultMedia.equalsIgnoreCase(cssMediaTypes[i])) {
                                this.cssMediaMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (acceptHeader.indexOf("application/vnd.rim.css") != -1) {
                this.hasVndCss = true;
                int offset = acceptHeader.indexOf("application/vnd.rim.css;v=");
                if (offset != -1) {
                    offset += "application/vnd.rim.css;v=".length();
                    int stop = acceptHeader.indexOf(',', offset);
                    if (stop == -1) {
                        stop = acceptHeader.length();
                    }
                    int semi = acceptHeader.indexOf(';', offset);
                    if (semi != -1 && semi < stop) {
                        stop = semi;
                    }
                    String portion = acceptHeader.substring(offset, stop).trim();
                    // The version runs to the next comma or semicolon, so "application/vnd.rim.css;v=2"
                    // gives 2; Integer.parseInt throws on anything that is not a plain integer.
                    vndCssVersion = Integer.parseInt(portion);
                }
            }

            if (acceptHeader.indexOf("application/x-javascript") != -1) {
                this.hasJavascript = true;
            }
            int offset = acceptHeader.indexOf("application/vnd.rim.jscriptc;v=");
            if (offset != -1) {
                // version has the form major-minor-sub
                offset += "application/vnd.rim.jscriptc;v=".length();
                // Expects major-minor-sub: "v=2-1-7" gives jscriptVersion 2001 and
                // jscriptSubversion 7.
                // A value without two dashes in its own entry, or with non-numeric parts, is ignored.
                int comma = acceptHeader.indexOf(',', offset);
                if (comma < 0) {
                    comma = acceptHeader.length();
                }
                int dash = acceptHeader.indexOf('-', offset);
                int stop = acceptHeader.indexOf('-', dash + 1);
                if (dash != -1 && stop != -1 && stop < comma) {
                    String major = acceptHeader.substring(offset, dash).trim();
                    String minor = acceptHeader.substring(dash + 1, stop).trim();
                    String sub = acceptHeader.substring(stop + 1, comma).trim();
                    try {
                        int version = Integer.parseInt(major) * 1000 + Integer.parseInt(minor);
                        jscriptSubversion = Integer.parseInt(sub);
                        jscriptVersion = version;
                    } catch (NumberFormatException e) {
                        // ignored
                    }
                }
            }
        }
        ignoredImageUrls = new Vector();
        // add URLs of the ignored images.
        final String ignoreImg = (String) headers.get("x-rim-ignore-image");
        if (ignoreImg != null) {
            // Entries are split on commas without trimming, so each must match the image URL
            // exactly.
            final String[] ign = ignoreImg.split(",");
            for (int i = 0; i < ign.length; ++i) {
                ignoredImageUrls.add(ign[i]);
            }
        }
        // extract deviceId and bsmId
        this.deviceId = (String) headers.get("x-rim-deviceid");
        this.bsmId = (String) headers.get("x-rim-bsm-id");
        BrowserState csc = BrowserState.lookupSession(deviceId, bsmId);
        if (csc != null) {
            this.deviceProfileId = csc.getHmac();
        }
        this.noCache = false;
        final String cacheControl = (String) headers.get("cache-control");
        if (cacheControl != null) {
            // Any cache-control value containing no-cache turns off the device-cache lookup for
            // images.
            if (cacheControl.indexOf("no-cache") != -1) {
                this.noCache = true;
            }
        }

        this.headerOffset = headerOffset;
    }

    public void onText(char[] source, int offset, int length) {
        // store the text as the current attribute name
        attrState.setName(new String(source, offset, length));
    }

    public void onStartElement(char[] source) {
        attrState.setChars(source);
    }

    /**
     * The signing key of the device's browser session is taken before the page is parsed.
     */
    public void startDocument() {
        initMac();
    }

    /**
     * Writes what the subclass still holds and then the page's images.
     */
    public void endDocument() throws IOException {
        fetchImages();
    }

    /**
     * Comments and declarations are left out of the output.
     */
    public void onDeclaration(char[] text) {
    }

    /**
     * Restores the writer state to start a new parsing session.
     * <p>
     * Clears the flags, the output buffer, the lookup table and the attribute state.
     */
    public void reset() {
        this.flags = 0;
        this.writer.reset();
        this.lookupTable.clear();
        this.attrState.reset();
    }

    /**
     * Sets the given flag.
     * @param flag The flag index, in the range [0x00 - 0x3F]
     */
    public void setFlag(int flag) {
        // Java masks long shift counts to 6 bits, so a flag of 64 or more aliases one of flags
        // 0-63.
        flags |= ((long) 1) << flag;
    }

    /**
     * Clears the given flag.
     *
     * @param flag The flag index, in the range [0x00 - 0x3F]
     */
    public void clearFlag(int flag) {
        flags &= ~(((long) 1) << flag);
    }

    /**
     * Returns true if the given flag is set.
     *
     * @param flag The flag index, in the range [0x00 - 0x3F]
     * @return True if the flag is enabled, false if disabled
     */
    public boolean hasFlag(int flag) {
        return (flags & (((long) 1) << flag)) != 0;
    }

    /**
     * Returns true if the tag is one of the fixed set of structural tags.
     *
     * @param tag The tag to check
     */
    public boolean isStructuralTag(int tag) {
        switch (tag) {
            case 8:
            case 16:
            case 21:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 53:
            case 57:
            case 60:
            case 63:
            case 65:
            case 68:
            case 71:
            case 84:
            case 95:
                return true;
        }

        return false;
    }

    /**
     * Returns the string table.
     * 
     * @return The string table.
     */
    public static Hashtable getStringTable(HtmlRewriter htmlRewriter) {
        return htmlRewriter.stringTable;
    }

}
