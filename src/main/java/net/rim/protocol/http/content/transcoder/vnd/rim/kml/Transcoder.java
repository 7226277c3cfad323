package net.rim.protocol.http.content.transcoder.vnd.rim.kml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import net.rim.plazmic.internal.converter.ConversionException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle.KmlTranscoder;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

/**
 * This transcoder is used to transcode KML/KMZ to the format required by the Blackberry Maps.
 *
 */
public class Transcoder extends RIMHttpContentTranscoder
{
    /*
     * Device version thresholds and mime types used for the transcoding
     */
    private static final double MIN_DEVICE_VERSION = 4.6;
    private static final double BBMAPS_VERSION_THRESHOLD = 5.0;
    private static final String KML_MIME_TYPE = "application/vnd.google-earth.kml+xml";
    private static final String KMZ_MIME_TYPE = "application/vnd.google-earth.kmz";

    private static final String BBMAPS_KML_MIME_TYPE = "application/vnd.rim.bbmaps.kml";
    private static final String BBMAP_BBTL_MIME_TYPE = "application/vnd.rim.bbmap.bbtl";
    private static final String KML_VERSION_HEADER = "KML_TRANSCODER_VERSION";
    private static final String KML_RETURN_HEADER = "kml_return";
    /**
     * The Log tag.
     */
    public static final String LOG_TAG = "KMLTC";

    private static final String PROFILE_LOG_PREFIX = "PROFILE = ";

    private static final double DEFAULT_TIMEOUT_MS = 1000;
    private static final double MAX_TIMEOUT_MS = 10 * 60 * 1000; // 10 minutes
    private static final double MIN_TIMEOUT_MS = 100;

    // we have two versions of transcoding for KML/KMZ
    private String LEGACY_VERSION = "1.0";
    private String CURRENT_VERSION = "2.0";

    /**
     * This is static, so setParameter on any instance changes the timeout every instance reports.
     */
    private static double timeoutPeriod = DEFAULT_TIMEOUT_MS;

    // profile logging
    private static boolean profileLogEnabled = false;

    /**
     * Constructor Initializes supported encodings
     */
    public Transcoder()
    {
        // Each entry maps a target type to the source types accepted for it; both targets accept
        // KML and KMZ.
        _acceptMapping.put(BBMAP_BBTL_MIME_TYPE, new StringBuffer(KML_MIME_TYPE + ", " + KMZ_MIME_TYPE).toString());
        _acceptMapping.put(BBMAPS_KML_MIME_TYPE, new StringBuffer(KML_MIME_TYPE + ", " + KMZ_MIME_TYPE).toString());
    }

    /**
     * Default implementation of the interface. Overridden in this class.
     *
     * @param req
     *            The request.
     *
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void transcodeDevice(final HttpRequest req)
    {
    }

    /**
     * Default implementation of the interface. Overridden in this class.
     *
     * @param res
     *            The response.
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpResponse)
     */
    public void transcodeDevice(final HttpResponse res)
    {
    }

    /**
     * Default implementation of the interface. Overridden in this class.
     *
     * @param req
     *            The request.
     *
     * @see net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder#transcodeServer(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void transcodeServer(final HttpRequest req)
    {
    }

    /**
     * Static method used to return the calculated timeout period
     */
    public static double getTimeoutPeriod()
    {
        return timeoutPeriod;
    }

    /**
     * Sets the transcoder parameters given in the input argument vlaue.
     *
     * @param value
     *            - Input parameter list.
     **/
    public void setParameter(final String value)
    {
        try
        {
            // get the timeout period value from the given argument
            int startindex = 0;
            int lastindex = 0;

            startindex = value.indexOf("<timeoutPeriod>");
            if (startindex != -1)
            {
                lastindex = value.indexOf("</timeoutPeriod>");
                // If the closing tag is absent, lastindex is -1 and substring throws, so the catch
                // restores the default timeout. Only the first occurrence of each tag is read.
                String retVal = value.substring(startindex + "<timeoutPeriod>".length(), lastindex);
                int timeout;
                if (retVal != null)
                {
                    // A non-integer such as "1.5" throws NumberFormatException and also ends in
                    // the default. The accepted range is 100 to 600000 ms inclusive.
                    timeout = Integer.valueOf(retVal).intValue();
                    if (timeout <= MAX_TIMEOUT_MS && timeout >= MIN_TIMEOUT_MS)
                    {
                        timeoutPeriod = timeout;
                        TranscoderLogger.log(LogService.LEVEL_INFO, LOG_TAG, "Setting the KML Transcoder TIMEOUT period to " + timeoutPeriod);
                    }
                    else
                    {
                        timeoutPeriod = DEFAULT_TIMEOUT_MS;
                        // set to default 1 second value if the value is outside the accepted range
                        TranscoderLogger.log(LogService.LEVEL_INFO,
                                             LOG_TAG,
                                             "Unacceptable KML Transcoder TIMEOUT period (valid range is 100 ms - 10 minutes), setting default "
                                                     + timeoutPeriod + " Received " + retVal);
                    }

                }
            }

            startindex = value.indexOf("<logURL>");
            if (startindex != -1)
            {
                lastindex = value.indexOf("</logURL>");
                String retVal = value.substring(startindex + "<logURL>".length(), lastindex);
                if (retVal != null)
                {
                    // Only a value of exactly 1 changes the flag, and nothing here ever sets it
                    // back to false. A non-numeric value throws into the catch below, which resets
                    // the timeout to the default even if a valid timeout was just set.
                    if (Integer.valueOf(retVal).intValue() == 1)
                    {
                        profileLogEnabled = true; // display the URL at the end
                                                  // of profile values
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            // if we cant parse the value, set the default timeout
            timeoutPeriod = DEFAULT_TIMEOUT_MS; // set to default 1 second value
            TranscoderLogger.log(LogService.LEVEL_INFO,
                                 LOG_TAG,
                                 "Invalid KML Transcoder timeout period, setting default " + timeoutPeriod);
        }
    }

    /**
     * Only processing function in the transcoder code. Gets the KMLTranscoder and performs the actual modification on
     * the incoming KML/KMZ.
     * <p>
     * <b>
     *
     * @param res
     *            The incoming response to be transcoded
     *            </b>
     *
     */
    public void transcodeServer(final HttpResponse res)
    {
        final double major = getDeviceVersion(1);
        final double minor = getDeviceVersion(2);
        final double software = getDeviceVersion(3);
        // Each part is weighted by position, so 4.6.1 gives 4 + 0.6 + 0.01 = 4.61. A minor of 10
        // or more carries into the whole number, so 4.10 gives 5.0.
        final double version = major + minor / 10 + software / 100; // 2DP
        // accuracy

        if (version < MIN_DEVICE_VERSION)
        { // device is before 4.6 skip the transcoding
            // Devices below 4.6 return before the try, so they get no headers and no profile log
            // line.
            return;
        }

        int result = -1;
        int contentSizeReceived = 0;
        int contentSizeSent = 0;
        double msecsTaken = 0.0;
        double parseTime = 0.0;
        double translateTime = 0.0;
        int features = 0;
        // The clock starts before the URL lookup, so msecsTaken includes that lookup as well as
        // the transcode.
        long startTime = System.nanoTime();
        URL url = null;

        try
        {
            url = _deviceRequest.getURL();
        }
        catch (final IOException e1)
        {
            // A URL failure is not fatal; perfURL stays null and is logged as "null" when URL
            // logging is on.
            TranscoderLogger.log(LogService.LEVEL_ERROR, LOG_TAG, "Exception while processing the request");
        }

        /*
        * The URL is appended to the profile log when URL logging is enabled
        */
        String perfURL = null;

        if (url != null)
            perfURL = url.toString(); // save the URL for perf logging later

        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final HttpHeader kmlReturn = new HttpHeader();
            kmlReturn.setName(KML_RETURN_HEADER);

            if (res.getContent() != null)
            { // we have valid content
                final ByteArrayInputStream in = new ByteArrayInputStream(res.getContent());

                contentSizeReceived = res.getContent().length;

                final KmlTranscoder translator = new KmlTranscoder();
                // pull off the bounding header
                // get the bounds information to provide intelligent default
                // viewport for aggregated networks
                final HttpHeader bboxheader = _deviceRequest.getHeader("KML_BOUNDING");
                // The bounding header is optional; without it the translator keeps its own default
                // bounds.
                if (bboxheader != null)
                {
                    translator.setBoundsFromString(bboxheader.getValueAsString());
                }

                translator.setCheckInterval(version);
                result = translator.transcode(in, out);

                // Zero from transcode means success; any other value drops the body rather than
                // pass through untranscoded data.
                if (result == 0)
                { // set the transcoded results
                    out.flush();
                    res.setContent(out.toByteArray());
                }
                else
                {
                    // nuke out the content since in error as well
                    res.setContent(null);
                }
                kmlReturn.setValue(result);

                // This check and the one on the version header below must stay in step. Below 5.0
                // a device gets the bbmaps.kml type with "1.0", and from 5.0 on it gets bbtl with
                // "2.0".
                if (version < BBMAPS_VERSION_THRESHOLD)
                {
                    res.setContentType(BBMAPS_KML_MIME_TYPE);
                }
                else
                {
                    res.setContentType(BBMAP_BBTL_MIME_TYPE);
                }

                if (result == 0)
                { // set the transcoded results
                    // On failure the content is null, so the sent size stays 0 and Content-Length
                    // becomes "0".
                    contentSizeSent = res.getContent().length;
                }

                // update the content length header to the transcoded size
                final HttpHeader contentLength = res.getHeader("Content-Length");
                if (contentLength != null)
                {
                    // Content-Length is rewritten only if it was already present; no header is
                    // added.
                    contentLength.setValue("" + contentSizeSent);
                }

                // Nanoseconds are divided by one million to give milliseconds, so 2500000 ns gives
                // 2.5. This is only measured when content was present; otherwise 0.0 is logged.
                msecsTaken = (System.nanoTime() - startTime) / 1000000.0;
                parseTime = translator.getParseTimeMs();
                translateTime = translator.getTranscodeTimeMs();
                features = translator.getFeatures();

                /*
                * TEST CODE - If the KML_TEST header is set, the perf stats are returned in the response headers
                */
                final HttpHeader perfTest = _deviceRequest.getHeader("KML_TEST");
                // The stats headers are added only when KML_TEST parses to exactly 1.
                if (perfTest != null && perfTest.getValueAsInt() == 1)
                {
                    final HttpHeader perfStats = new HttpHeader();
                    perfStats.setName("kml_stats");

                    StringBuffer sbOutput = new StringBuffer();
                    sbOutput.append("FEATURE=");
                    sbOutput.append(features);
                    sbOutput.append(" Parse=");
                    sbOutput.append(parseTime);
                    sbOutput.append(" TLE=");
                    sbOutput.append(translateTime);

                    // if we went through KMZ, little different logging
                    int kml_bytes = contentSizeReceived;
                    int kmz_bytes = 0;

                    // A positive unzipped count means the input was KMZ. The raw size is then
                    // reported as KMZ and the unzipped size as KML.
                    if (translator.getUnzippedBytes() > 0)
                    {
                        kmz_bytes = contentSizeReceived;
                        // Overwriting the received size here also changes the profile log in the
                        // finally block. A 20000-byte KMZ that unzips to 90000 bytes is logged as
                        // 90000, but only when KML_TEST is 1.
                        contentSizeReceived = translator.getUnzippedBytes();
                        kml_bytes = contentSizeReceived;
                    }

                    sbOutput.append(" KML=");
                    sbOutput.append(kml_bytes);
                    sbOutput.append(" KMZ=");
                    sbOutput.append(kmz_bytes);

                    sbOutput.append(" Styles=");
                    sbOutput.append(translator.getStyles());
                    sbOutput.append(" Folders=");
                    sbOutput.append(translator.getFolders());
                    sbOutput.append(" Points=");
                    sbOutput.append(translator.getPoints());
                    sbOutput.append(" Polygons=");
                    sbOutput.append(translator.getPolygons());
                    sbOutput.append(" Lines=");
                    sbOutput.append(translator.getNumLines());
                    sbOutput.append(" Pictures=");
                    sbOutput.append(translator.getPictures());
                    sbOutput.append(" Links=");
                    sbOutput.append(translator.getLinks());

                    perfStats.setValue(sbOutput.toString());
                    sbOutput = null;

                    res.putHeader(perfStats);

                    final HttpHeader message = new HttpHeader();
                    message.setName("kml_message");
                    message.setValue(translator.getMessage());

                    res.putHeader(message);
                }
            }
            else
            {
                // With no content, kml_return is 33 while result stays -1 in the profile log. The
                // content type is left unchanged.
                kmlReturn.setValue(33);
            }

            // kml_return is added whether or not content was present, so the device always
            // receives a result code on the non-exception path.
            res.putHeader(kmlReturn);

            final HttpHeader version_header = new HttpHeader();
            version_header.setName(KML_VERSION_HEADER);
            if (version < BBMAPS_VERSION_THRESHOLD)
            {
                version_header.setValue(LEGACY_VERSION);
            }
            else
            {
                version_header.setValue(CURRENT_VERSION);
            }

            res.putHeader(version_header);
        }
        catch (final ConversionException ce)
        {
            // Each catch discards any partial changes and answers with an empty 500. The
            // kml_return and version headers are only added on the normal path.
            res.resetState(); // reset the state, it could be modified a little
            // before

            // set the error response
            res.setStatus(500);
            res.setContentLength(0);
            res.setContent(null);

            TranscoderLogger.log(LogService.LEVEL_ERROR, LOG_TAG, "Exception of conversion - " + ce.getMessage());
        }
        catch (final Exception ex)
        {
            res.resetState(); // reset the state, it could be modified a little
            // before

            // set the error response
            res.setStatus(500);
            res.setContentLength(0);
            res.setContent(null);

            TranscoderLogger.log(LogService.LEVEL_ERROR, LOG_TAG, "Exception while processing the request - " + ex.getMessage());
        }
        catch (final Throwable t)
        {
            res.resetState(); // reset the state, it could be modified a little
            // before

            // set the error response
            res.setStatus(500);
            res.setContentLength(0);
            res.setContent(null);

            TranscoderLogger.log(LogService.LEVEL_ERROR, LOG_TAG, "exception of throwable - " + ExceptionFormatter.getStackTrace(t));
        }
        finally
        {
            // This runs after every outcome, including exceptions. Fields in order are result,
            // received bytes, sent bytes, total ms, parse ms, transcode ms and features, and
            // version 2 appends the URL.
            if (profileLogEnabled == false)
            {
                // version 1 of perf logging
                TranscoderLogger.log(LogService.LEVEL_INFO,
                                     LOG_TAG,
                                     PROFILE_LOG_PREFIX + result + ", " + contentSizeReceived + ", " + contentSizeSent + ", " + msecsTaken + ", " + parseTime + ", " + translateTime
                                             + ", " + features);
            }
            else
            {
                // version 2 of perf logging
                TranscoderLogger.log(LogService.LEVEL_INFO,
                                     LOG_TAG,
                                     PROFILE_LOG_PREFIX + result + ", " + contentSizeReceived + ", " + contentSizeSent + ", " + msecsTaken + ", " + parseTime + ", " + translateTime
                                             + ", " + features + ", " + perfURL);
            }
        }
    }
}
