package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.compress.YKEncodeOption;
import net.rim.compress.YKOutputStream;
import net.rim.compress.YKStatistics;
import net.rim.protocol.gme.compressionencryption.CompressionEncryptionSettings;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.UrlUtilities;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmSessionRegistry;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.streaming.LoggingOutputStream;
import net.rim.utility.streaming.StreamingException;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * Turns HTML and similar text into application/vnd.rim.html, either buffered or streamed to the
 * device with optional YK compression. It is the CompletionListener so streamed responses get
 * their headers after the body.
 */
abstract class YKHtmlTranscoder extends HttpContentTranscoder implements CompletionListener
{
	private static String htmlContentType = "application/vnd.rim.html";

	private static String acceptLine = "text/html, text/plain, application/xhtml+xml, application/vnd.wap.xhtml+xml";

	private HashMap _acceptMapping = new HashMap();
	/**
	 * Read once at class load. The static block clears it when no native library loads, so true
	 * means both configured and loaded.
	 */
	private static boolean ykCompressionEnabled = RimPublicProperties
		.getInstance()
		.getBooleanProperty("application.handler.rim.slipstream.yk.compress", true);

	private URL url; // Request URL
	private HttpRequest deviceRequest; // Request received from the device
	private HttpResponse response;// Response received from the server
	private boolean ykEncoded;//Did we encode the Html to Yk

	private static Timer timer = null; // Daily text compression statistics timer
	private static TranscodeStatsTask statisticsTask = null; // Daily text compression statistics task

	// Tracking Pixel params received via init
	public static boolean bypassTrackingPixels = true;
	public static int trackingPixelMaxDimension = 5;

	static
	{
		// Set up the daily text compression statistics timer
		timer = new Timer(true);
		statisticsTask = new TranscodeStatsTask();
		// 1000*60*60*24 = 86400000 ms, one day. The first run is one day after class load, and
		// runs then repeat at a fixed rate. The timer is a daemon, so it does not keep the JVM
		// alive.
		long statInterval = 1000 * 60 * 60 * 24;
		timer.scheduleAtFixedRate(statisticsTask, statInterval, statInterval);

		// Load the native library for text compression if enabled
		if (ykCompressionEnabled)
		{
			boolean loaded = false;
			// errors is indexed in step with libPaths. Every slot is filled only when all loads
			// fail, which is the only case that reads them.
			String[] libPaths = new String[4];
			UnsatisfiedLinkError[] errors = new UnsatisfiedLinkError[4];
			String workDir = System.getProperty("user.dir");
			String libDir = workDir + "/../..";
			String platformName = System.getProperty("os.name") + "-"
				+ System.getProperty("os.arch");

			// Add the paths in priority order
			libPaths[0] = "yk"; // JVM system path
			libPaths[1] = libDir + "/bin/yk.dll"; // Windows library
			libPaths[2] = libDir + "/bin/" + platformName + "/libyk.so"; // Unix library, two levels above the working directory
			libPaths[3] = workDir + "/bin/" + platformName + "/libyk.so"; // Unix library, below the working directory

			// Attempt to load the library
			for (int i = 0; !loaded && i < libPaths.length; ++i)
			{
				try
				{
					// Slot 0 is a bare library name resolved by loadLibrary on the library path.
					// The rest are absolute file paths passed to load.
					if (0 == i)
					{
						// Load the library by name
						System.loadLibrary(libPaths[i]);
					}
					else
					{
						// Load the library by path
						System.load(libPaths[i]);
					}

					// Set the loaded flag
					loaded = true;
					TranscoderLogger
						.log(
							3,
							"http",
							("Successfully loaded SlipStream native text compression library at path: " + libPaths[i]));
				}
				catch (UnsatisfiedLinkError ule)
				{
					errors[i] = ule;
				}
			}

			// Disable text compression if the library could not be loaded
			if (!loaded)
			{
				// Disable text compression
				ykCompressionEnabled = false;
				TranscoderLogger
					.log(
						1,
						"http",
						"Failed to load SlipStream native text compression library; error report follows:");
				for (int i = 0; i < libPaths.length; ++i)
				{
					// Only reached when nothing loaded, so each errors[i] is set.
					TranscoderLogger.log(1, "http", ("  Path: \"" + libPaths[i]
						+ "\" Error: \"" + errors[i].getMessage() + "\""));
				}
			}
		}
	}

	public YKHtmlTranscoder()
	{
		// Maps the output content type to the Accept line for the server request.
		_acceptMapping.put(htmlContentType, acceptLine);
	}

	public HashMap getMapOfOutputToAcceptLine()
	{
		return _acceptMapping;
	}

	public void setDeviceRequest(HttpRequest deviceRequest)
	{
		this.deviceRequest = deviceRequest;
	}

	public void setURL(URL url)
	{
		this.url = url;
	}

	public void transcodeDevice(HttpRequest request)
	{
	}

	public void transcodeDevice(HttpResponse response)
	{
	}

	/**
	 * Null or empty content leaves the request untouched. Any failure, including a missing
	 * Content-Type, is logged and the request keeps its content.
	 */
	public void transcodeServer(HttpRequest request)
	{
		boolean doTranscoding = false;

		byte[] content = request.getContent();
		if (content != null && content.length != 0)
		{
			doTranscoding = true;
		}
		if (doTranscoding)
		{
			try
			{
				String contentType = request.getHeader("Content-Type").getValue();
				String ct = ProtocolUtilities.getContentType(contentType);
				String charset = ProtocolUtilities.getCharsetValue(contentType);

				// Populate hashtable containing important headers from device request
				Enumeration e;
				Hashtable headers = new Hashtable();
				// With a device request, only its headers are used. The threshold default and the
				// device storage lookup below happen only in the fallback path.
				if (deviceRequest != null)
				{
					e = deviceRequest.getHeaders();
					while (e.hasMoreElements())
					{
						HttpHeader header = (HttpHeader) e.nextElement();
						// Names are stored lower-cased, so all later lookups must use lower-case
						// keys.
						headers.put(header.getName().toLowerCase(), header.getValue());
					}
				}
				else
				{
					e = request.getHeaders();
					while (e.hasMoreElements())
					{
						HttpHeader header = (HttpHeader) e.nextElement();
						headers.put(header.getName().toLowerCase(), header.getValue());
					}

					// Check for an image threshold
					String val = (String) headers.get("x-rim-image-threshold");
					if (val == null)
					{
						// An absent threshold becomes the largest int value.
						val = Integer.toString(Integer.MAX_VALUE);
						headers.put("x-rim-image-threshold", val);
					}

					// Check to see if the deviceId is present, if it is, try to add
					// the profile and GW Properties as HTTP Headers
					HttpHeader deviceIdHeader = request.getHeader("x-rim-deviceid");
					if (deviceIdHeader != null)
					{
						String deviceId = deviceIdHeader.getValue();
						if (deviceId != null)
						{
							DeviceStorageInterface dsi = DeviceStorage
								.getDeviceStorageFor(deviceId);
							if (dsi != null)
							{
								DeviceStorageRecord dsr = dsi
									.get("DeviceProfile");
								if (dsr != null)
									headers.put("profile", dsr.getData());

								dsr = dsi.get("GWProperties");
								if (dsr != null)
									headers.put("x-rim-gw-properties", dsr.getData());
							}
						}
					}
				}

				// Retrieve original request url
				URL newUrl = url;
				// A URL given through setURL wins. Otherwise Content-Location is used, and the URL
				// may stay null.
				if (newUrl == null)
				{
					HttpHeader urlHeader = request.getHeader("content-location");
					if (urlHeader != null)
					{
						newUrl = new URL(urlHeader.getValue());
					}
				}

				// Transcode content
				byte[] temp = ContentTranscoder
					.transcodeWithCharset(ct, charset, content, headers, null, newUrl);

				// Put transformed content back into request
				request.setContent(temp);
				// Content-Length is only replaced, never added. Content-Type is added when
				// missing.
				setHttpHeaderValue(
					"Content-Length",
					Integer.toString(temp.length),
					request,
					false);
				setHttpHeaderValue("Content-Type", htmlContentType, request, true);
			}
			catch (Exception e)
			{
				TranscoderLogger.log("http", ExceptionFormatter.format(e));
			}
		}
	}

	/**
	 * Buffered path: the content is transcoded and put back into the response. Streaming path:
	 * output goes straight to the device and headers are sent from notifyDone.
	 */
	public void transcodeServer(HttpResponse response)
	{
		boolean doTranscoding = false;

		byte[] content = response.getContent();
		if (content != null && content.length != 0)
		{
			doTranscoding = true;
		}
		if (doTranscoding)
		{
			//Used to determine if stream/passthrough is disabled due to devices capability
			boolean ykEnabled = true;
			YKOutputStream ykos = null;

			try
			{
				String contentType = response.getHeader("Content-Type").getValue();
				String contentTypeWithoutParams = ProtocolUtilities
					.getContentType(contentType);

				String charset = ProtocolUtilities.getCharsetValue(contentType);

				// Populate hashtable containing important headers from device request
				Enumeration e;
				Hashtable headers = new Hashtable();
				if (deviceRequest != null)
				{
					e = deviceRequest.getHeaders();
					while (e.hasMoreElements())
					{
						HttpHeader header = (HttpHeader) e.nextElement();
						headers.put(header.getName().toLowerCase(), header.getValue());
					}
				}

				// headers2 carries response caching and timing data under x-rim- names, kept apart
				// from the device request headers.
				Hashtable headers2 = new Hashtable();

				// Response Date Header
				HttpHeader httpHeader = response.getHeader("Date");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-date", httpHeader.getValue());
				}

				// Last Modified Header
				httpHeader = response.getHeader("Last-Modified");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-last-modified", httpHeader.getValue());
				}

				// Expires Header
				httpHeader = response.getHeader("Expires");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-expires", httpHeader.getValue());
				}

				// Age Header
				httpHeader = response.getHeader("Age");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-age", httpHeader.getValue());
				}

				// ETag header
				httpHeader = response.getHeader("ETag");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-etag", httpHeader.getValue());
				}

				// Pragma reponse header
				httpHeader = response.getHeader("Pragma");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-pragma", httpHeader.getValue());
				}

				// Cache-Control response header
				httpHeader = response.getHeader("Cache-Control");
				if (httpHeader != null)
				{
					headers2.put("x-rim-response-cache-control", httpHeader.getValue());
				}

				// Cache-Control request header (header names are stored in lower case)
				String requestHeaderValue = (String) headers.get("cache-control");
				if (requestHeaderValue != null)
				{
					headers2.put("x-rim-request-cache-control", requestHeaderValue);
				}

				// Pragma request header
				requestHeaderValue = (String) headers.get("pragma");
				if (requestHeaderValue != null)
				{
					headers2.put("x-rim-request-pragma", requestHeaderValue);
				}

				// Add the times when the request to the server was sent and response
				// received.
				if (deviceRequest != null)
				{
					headers2.put(
						"x-rim-request-time",
						String.valueOf(deviceRequest.getStartTime()));
				}
				// Added even without a device request, unlike the request time.
				headers2.put(
					"x-rim-response-time",
					String.valueOf(response.getStartTime()));

				// Mark the bsm-session header as none if no BSM session is found
				// for the device
				String deviceId = (String) headers.get("x-rim-deviceid");
				String bsmId = (String) headers.get("x-rim-bsm-id");
				Object bsmSession = BsmSessionRegistry.getSession(deviceId, bsmId);

				if (bsmSession == null)
				{
					// Set only when no session is found. An existing value is otherwise left as it
					// is.
					setHttpHeaderValue("x-rim-bsm-session", "none", response, true);
				}

				// Set-Cookie header
				httpHeader = response.getHeader("Set-Cookie");
				if (httpHeader != null)
				{
					// The clone is renamed, and every header chained after it (repeated
					// Set-Cookie) is renamed in turn. Unlike the other entries in headers, this
					// value is an HttpHeader, not a String.
					httpHeader = (HttpHeader) httpHeader.clone();
					HttpHeader nextHttpHeader = httpHeader;
					while (nextHttpHeader != null)
					{
						nextHttpHeader.setName("x-rim-set-cookie");
						nextHttpHeader = nextHttpHeader.getNextHeader();
					}

					headers.put("x-rim-set-cookie", httpHeader);
				}

				// Set-Cookie2 header
				httpHeader = response.getHeader("Set-Cookie2");
				if (httpHeader != null)
				{
					httpHeader = (HttpHeader) httpHeader.clone();
					HttpHeader nextHttpHeader = httpHeader;
					while (nextHttpHeader != null)
					{
						nextHttpHeader.setName("x-rim-set-cookie2");
						nextHttpHeader = nextHttpHeader.getNextHeader();
					}

					headers.put("x-rim-set-cookie2", httpHeader);
				}

				// Streaming requires a gateway properties version of at least 16.3
				boolean streamCap = false;
				String gwProp = (String) headers.get("x-rim-gw-properties");
				if (gwProp != null)
				{
					int mIndex = gwProp.indexOf('.');
					// Gateway version "major.minor" is scaled to major*1000+minor, so "16.3" gives
					// 16003 and passes, "16.10" gives 16010, and "15.999" gives 15999 and fails. A
					// value with no '.' makes substring throw; the outer catch logs it and the
					// response keeps its original content.
					if (Integer.parseInt(gwProp.substring(0, mIndex)) * 1000
						+ Integer.parseInt(gwProp.substring(mIndex + 1)) >= 16003)
						streamCap = true;
				}

				//No compression in BES
				if (!MDSMode.isBES() && !MDSMode.isHOMEBES() && deviceId != null)
				{
					//Lets make sure they didn't disable YK/Compression
					if (CompressionEncryptionSettings.getCompressionMode(deviceId, false, false) == CompressionEncryptionSettings.COMPRESSION_DISABLED)
					{
						//Compression disabled for this device
						ykEnabled = false;
					}
				}

				// Streaming needs the gateway version check, a device output stream, and the
				// streaming property, which defaults to true.
				OutputStream clientStream = response.getDeviceOutputStream();
				byte[] temp = null;
				boolean loggingV = false;

				// Stream the transcoded content directly to the device
				if (streamCap && clientStream != null
					&& RimPublicProperties.getInstance().getBooleanProperty(
						"application.handler.http.streaming",
						true))
				{
					// Kept so notifyDone can set and send headers on this response once streaming
					// finishes.
					this.response = response;
					//Create Wrapper
					if (RimPublicProperties.getInstance().getBooleanProperty(
						"application.handler.http.logging.verbose",
						false))
					{
						//add logging
						clientStream = new LoggingOutputStream(clientStream);
						loggingV = true;
					}

					//Add the chunk wrapper. It is nice to have smaller more usable chunks
					clientStream = new ChunkedOutputStream(clientStream);
					// By here the stream is chunked over the optional logger. A YK compressor, if
					// chosen, wraps outermost, so any logged copy holds the bytes after
					// compression and chunking.
					String e_Encoding = null;
					HttpHeader hd = deviceRequest.getHeader("x-rim-accept-encoding");
					if (hd != null)
						e_Encoding = hd.getValue();

					// Use YK compression if the device accepts it
					if (e_Encoding != null && ykCompressionEnabled && ykEnabled)
					{
						// The device lists encodings as comma-separated tokens, each optionally
						// followed by ';' parameters.
						StringTokenizer st = new StringTokenizer(e_Encoding, ",");
						String tok;
						String tok_1;
						while (st.hasMoreTokens())
						{
							tok = st.nextToken().trim();
							// tok_1 ends up holding the parameters after the first ';', or the
							// whole token when there are none.
							tok_1 = new String(tok);
							int index = tok.indexOf(';');
							if (index != -1)
							{
								tok = tok.substring(0, index);
								tok_1 = tok_1.substring(index + 1);
							}
							//Did they send the correct code
							if (tok.toLowerCase().equals("yk"))
							{
								//Wrap the clientStream in a YK compressor
								if (clientStream != null)
								{

									ykos = new YKOutputStream(clientStream);
									boolean disableYk = false;
									//Check for version. If supported version set flag
									//If not, disable YK compression
									try
									{
										String ver = ProtocolUtilities.getAttributeValue(
											tok_1,
											"v",
											";");
										// An absent "v" attribute keeps the compressor's own codec
										// version. A version it rejects abandons YK, and the
										// stream stays chunked only.
										if ((ver != null && !ykos
											.setCodecVersion(Integer.parseInt(ver))))
										{
											disableYk = true;
										}

										String mzeOption;
										// 256 is used when the token has no "m" attribute. Encode
										// options are set only after the version was accepted.
										int mze = 256;
										if (!disableYk)
										{
											mzeOption = ProtocolUtilities
												.getAttributeValue(tok_1, "m", ";");
											if (mzeOption != null)
												mze = Integer.parseInt(mzeOption);
											ykos.setEncodeOption(new YKEncodeOption(
												0,
												mze));
											ykos
												.setEncodeOption(new YKEncodeOption(
													1,
													0));
										}
									}
									catch (Exception ex)
									{
										// A non-numeric "v" or "m" value lands here and disables
										// YK for this response.
										disableYk = true;
									}

									if (!disableYk)
									{
										//If we survived we will turn on stream mode
										clientStream = ykos;
										ykEncoded = true;
									}
									else
									{
										// Dropping the unused compressor keeps the finally block
										// from closing it or logging its statistics.
										ykos = null;
									}

								}
								// Only the first "yk" token is considered, whether or not it ended
								// in a working compressor.
								break;
							}

						}
					}

					// This overload writes to clientStream and reports completion through
					// notifyDone on this object. A null result is treated below as content already
					// sent to the device.
					temp = ContentTranscoder.transcodeWithCharset(
						contentTypeWithoutParams,
						charset,
						content,
						headers,
						headers2,
						url,
						clientStream,
						this);

				}
				else
				{
					temp = ContentTranscoder.transcodeWithCharset(
						contentTypeWithoutParams,
						charset,
						content,
						headers,
						headers2,
						url);
				}

				//Normal- Non-Chunk / Non-Streaming return
				if (temp != null)
				{
					// Put transformed content back into response
					response.setContent(temp);

					setHttpHeaderValue(
						"Content-Length",
						Integer.toString(temp.length),
						response,
						false);

					setHttpHeaderValue(
						"Content-Type",
						htmlContentType,
						response,
						true);
				}
				else
				{
					// Content was already streamed to the device
					response.setContentSent(true);
					//If logging is enabled then we have a special case
					if (loggingV && clientStream instanceof LoggingOutputStream)
					{
						// Use the logged copy of the streamed data as the response content
						temp = ((LoggingOutputStream) clientStream).getLoggedData();
						//Now set the buffered data into the response
						response.setContent(temp);
						//Need to update the length on this since no other method will
						setHttpHeaderValue(
							"Content-Length",
							Integer.toString(temp.length),
							response,
							false);
					}

				}

			}
			catch (StreamingException ex)
			{
				// Streaming stopped; the YK stream is still cleaned up below
			}
			catch (Exception e)
			{
				TranscoderLogger.log("http", ExceptionFormatter.format(e));
			}
			finally
			{
				// ykos is non-null only when YK was chosen. This runs after a StreamingException
				// too, so the native stream and statistics are always released.
				if (ykos != null)
				{
					try
					{
						// Toggle passthrough mode before collecting the statistics
						ykos.setPassthroughMode(!ykos.getPassthroughMode());

						// Output YK statistics to the log file
						YKStatistics stats = ykos.getStatistics();
						if (stats != null)
						{
							try
							{
								// Log individual statistics if statistics logging is enabled
								if (TranscoderLogger.isLoggingEnabled(100))
								{
									StringBuilder sb = new StringBuilder();
									sb.append("URL = ");
									sb.append(url);
									sb.append(" : ");
									sb.append("S0 (start symbol) length = ");
									sb.append(stats.getStartSymbolLength());
									sb.append(", ");
									sb.append("S0 (start symbol) null count = ");
									sb.append(stats.getStartSymbolNullCount());
									sb.append(", ");
									sb.append("Symbol count = ");
									sb.append(stats.getSymbolCount());
									sb.append(", ");
									sb.append("Shortest symbol length = ");
									sb.append(stats.getShortestSymbolLength());
									sb.append(", ");
									sb.append("Longest symbol length = ");
									sb.append(stats.getLongestSymbolLength());
									sb.append(", ");
									sb.append("Mean symbol length = ");
									sb.append(stats.getMeanSymbolLength());
									sb.append(", ");
									sb.append("Input byte count = ");
									sb.append(stats.getInputByteCount());
									sb.append(", ");
									sb.append("Output byte count = ");
									sb.append(stats.getOutputByteCount());
									sb.append(", ");
									sb.append("YK encoded byte count = ");
									sb.append(stats.getYKEncodedByteCount());
									sb.append(", ");
									sb.append("Passthrough byte count = ");
									sb.append(stats.getPassthroughByteCount());
									TranscoderLogger.log(100, "HTTP", sb.toString());
								}

								// Report text compression on compressed portion of stream data.
								StatisticsLogger
									.logValue(
										"SlipStreamTextCompressionInBytes",
										(stats.getInputByteCount() - stats
											.getPassthroughByteCount()));
								StatisticsLogger
									.logValue(
										"SlipStreamTextCompressionOutBytes",
										(stats.getOutputByteCount() - stats
											.getPassthroughByteCount()));
								StatisticsLogger
									.logValue(
										"SlipStreamTextCompressionPassBytes",
										stats.getPassthroughByteCount());

								// Add statistics to the daily statistics task
								if (statisticsTask != null)
								{
									statisticsTask.addStatistics(stats);
								}
							}
							finally
							{
								// Release the native statistics object
								stats.dispose();
							}
						}

						// Free up the YKOutputStream memory ( close(false) call )
						ykos.close(false);
					}
					catch (IOException ex1)
					{
					}

				}
			}
		}

	}

	/** Sets a header on an http transmission to a certain value
	 *  @param name  individual header name (eg. "Host")
	 *  @param value individual header value
	 *  @param http  transmission (eg. request / response)
	 *  @param addIfMissing add if not already present
	 */
	private void setHttpHeaderValue(
		String name,
		String value,
		HttpTransmission http,
		boolean addIfMissing)
	{
		// An existing header only has its value replaced. A missing one is added only when
		// addIfMissing is true.
		HttpHeader header = http.getHeader(name);

		// If the header already exists - replace the value
		if (header != null)
		{
			header.setValue(value);
		}

		// Otherwise add the header
		else if (header == null && addIfMissing)
		{
			http.putHeader(new HttpHeader(name, value));
		}
	}

	// Updates and sends the response headers for streamed content
	@Override
	public void notifyDone()
	{
		// A streamed body's length is not known up front, so Content-Length is dropped. The
		// yk-mixed marker is added only when the YK compressor was actually chosen.
		response.removeHeader("Content-Length");
		setHttpHeaderValue("Content-Type", htmlContentType, response, true);
		if (ykEncoded)
			setHttpHeaderValue("x-rim-transfer-encoding", "yk-mixed", response, true);

		response.sendHeaders();
	}

	// Reads the tracking pixel init parameters
	public void setParameter(String initParams)
	{
		// Both fields are static, so the values apply to every instance. Tags are found as plain
		// substrings.
		try
		{
			// Get the Tracking Pixel parameters
			int startTag;
			int endTag;
			String tagValue;

			// Look for the bypassTrackingPixels init param
			startTag = initParams.indexOf("<bypassTrackingPixels>");

			// Try to parse the value to boolean
			if (startTag != -1)
			{
				// A missing closing tag gives -1 and makes substring throw, and the catch then
				// resets both fields.
				endTag = initParams.indexOf("</bypassTrackingPixels>");
				tagValue = initParams.substring(
					startTag + "<bypassTrackingPixels>".length(),
					endTag);
				if (tagValue != null)
					bypassTrackingPixels = ((tagValue
						.equalsIgnoreCase("true")) || (tagValue.equalsIgnoreCase("yes")));
			}

			// Look for the trackingPixelMaxDimension init param
			startTag = initParams.indexOf("<trackingPixelMaxDimension>");

			// Try to parse the value to int
			if (startTag != -1)
			{
				endTag = initParams.indexOf("</trackingPixelMaxDimension>");
				tagValue = initParams.substring(
					startTag + "<trackingPixelMaxDimension>".length(),
					endTag);
				// A non-numeric value throws here and also ends in the catch.
				if (tagValue != null)
					trackingPixelMaxDimension = Integer.valueOf(tagValue);
			}
		}
		catch (Exception e)
		{
			// Use default parameter values
			bypassTrackingPixels = true;
			trackingPixelMaxDimension = 1;
			TranscoderLogger.log(
				3,
				"HTML",
				("Invalid HTML Transcoder init params, using defaults"));
		}
	}

	/**
	 * A '?' anywhere marks the URL as dynamic without further checks. A null url throws.
	 */
	public static boolean isDynamicUrl(String url)
	{
		// Check if Url is dynamic (contains "?")
		if (url.contains("?"))
			return true;

		return UrlUtilities.isDynamic(url);
	}

}
