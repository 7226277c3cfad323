package net.rim.ippp.http;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.http.proxy.ContentTypeDetector;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging.HttpLogAttributes;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging.HttpLog;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Works out which media types a device accepts. It then adds transcoder source types to the
 * device's Accept headers, and transcodes or rejects a server response by checking it against the
 * client's Accept list.
 */
public class AcceptNegotiator {

	private HttpRequest request;

	private HashSet acceptedTypes;

	/**
	 * Matches a BlackBerry UAProf URL and captures the version numbers in it.
	 */
	private static Pattern uaProfilePattern = Pattern
			.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\d]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");

	public AcceptNegotiator(HttpRequest request) {
		this.request = request;
		this.acceptedTypes = new HashSet();

		HttpHeader profileHeader = request.getHeader("profile");
		HttpHeader transcodeHeader = request.getHeader("x-rim-transcode-content");

		// Order of precedence: a profile header that matches the pattern decides by device
		// version. Any other profile header falls back to the transcode header. With no profile
		// header, the transcode header is used, or else a User-Agent with the checked prefix
		// accepts everything.
		if (profileHeader != null) {
			String profile = profileHeader.getValue();

			Matcher matcher = uaProfilePattern.matcher(profile);
			if (!matcher.matches()) {
				if (transcodeHeader != null) {
					addAcceptedTypes(transcodeHeader.getValueAsString());
				}
			} else {
				if (matcher.groupCount() == 4) {
					String beta = matcher.group(1);

					// Packs the three version parts into one number, e.g. 4.2.1 gives 4*1000000 +
					// 2*1000 + 1 = 4002001. Parts above 999 spill into the next field.
					int deviceVersion = Integer.parseInt(matcher.group(2))
							* 1000000 + Integer.parseInt(matcher.group(3))
							* 1000 + Integer.parseInt(matcher.group(4));

					// From 3006001 on, only the transcode header counts, so a newer device without
					// that header accepts nothing extra. Older devices accept everything.
					if (deviceVersion >= 3006001 && transcodeHeader != null) {
						addAcceptedTypes(transcodeHeader.getValueAsString());
					} else if (deviceVersion < 3006001) {
						acceptedTypes.add("*/*");
					}
				}
			}
		} else {
			if (transcodeHeader != null) {
				addAcceptedTypes(transcodeHeader.getValueAsString());
			} else {
				HttpHeader userAgentHeader = request.getHeader("User-Agent");
				if (userAgentHeader != null && userAgentHeader
						.getValueAsString().trim().startsWith("BlackBerry")) {
					acceptedTypes.add("*/*");
				}
			}
		}

	}

	private boolean accepts(String mediaRange) {
		if (acceptedTypes.contains("*/*")) {
			return true;
		}

		if (acceptedTypes.contains(mediaRange)) {
			return true;
		}

		return false;
	}

	/**
	 * Blank items are dropped, so "a/b, ,c/d" adds two entries. Parameters such as ";q=0.5" stay
	 * part of the entry and must then match exactly.
	 */
	private void addAcceptedTypes(String types) {
		String[] mediaRanges = types.split(",");

		for (int i = 0; i < mediaRanges.length; i++) {
			String mediaRange = mediaRanges[i].trim();
			if (mediaRange.length() > 0) {
				acceptedTypes.add(mediaRange);
			}
		}
	}

	/*
	 * Rewrites each Accept header so that, for every listed media type, the
	 * types accepted by the matching transcoders are added as well, as far as
	 * they are accepted.
	 */
	public void rewriteAcceptHeader() {
		// Repeated Accept headers are chained through getNextHeader, and each one is rewritten on
		// its own.
		for (HttpHeader acceptHeader = request.getHeader("Accept"); acceptHeader != null; acceptHeader = acceptHeader
				.getNextHeader()) {

			String accept = acceptHeader.getValue();

			if (accept != null) {
				// Remove leading and trailing whitespace
				accept = accept.trim();

				// Seeding the list with the original value keeps the device's own types;
				// transcoder source types are added after them.
				MediaTypesOrderedList acceptList = new MediaTypesOrderedList();
				acceptList.add(accept);

				// Iterate over the original accept list and for each device
				// accepted mime type, iterate over transcoder accept list, and
				// for each matching
				// transcoder accepted mime type, add that transcoder mime type
				// to the original accepted list.

				StringTokenizer t = new StringTokenizer(accept, ",");

				while (t.hasMoreTokens()) {
					String mType = t.nextToken().trim();
					String tAccept = HttpContentTranscodersList
							.getAcceptLineFor(new MediaType(mType));
					if (tAccept != null) {
						StringTokenizer t2 = new StringTokenizer(tAccept, ",");
						while (t2.hasMoreTokens()) {
							String origin = t2.nextToken().trim();

							// Add only types that are accepted.
							if (accepts(origin)) {
								acceptList.add(origin);
							}
						}
					}
				}
				acceptHeader.setValue(acceptList.toString());

			}
		}
	}

	/**
	 * Transcodes the response content if a suitable transcoder exists.
	 * Content that is not accepted gets a 406 response unless the status is
	 * between 301 and 505.
	 */
	public void transcode(HttpResponse response, String clientAccept, URL baseURL,
			String port, int sessionId) throws IOException {

		boolean logOn = RimPublicProperties.getInstance().getBooleanProperty(
				"application.handler.http.logging", false);

		// The content type that was returned from the server, if any.
		String contentType = null;
		HttpHeader contentTypeHeader = response.getHeader("Content-Type");
		if (contentTypeHeader != null) {
			contentType = contentTypeHeader.getValue();
		}

		// The wmlscript check is needed because "text/vnd.wap.wmlscript" also starts with the wml
		// prefix. A declared wml type whose payload is not wml is dropped and detected again.
		byte[] content = response.getContent();

		// If the server-provided content-type was wml
		// (but not when it's wmlscript!) check
		// the payload for wml.
		if (contentType != null
				&& contentType.toLowerCase().startsWith("text/vnd.wap.wml")
				&& !contentType.toLowerCase().startsWith(
						"text/vnd.wap.wmlscript")
				&& !ContentTypeDetector.isWml(content)) {

			contentType = null; // Detect the content type below.

		}

		// If contentType is null then try to
		// detect this
		// and set the content-type header appropriately.
		if (contentType == null) {
			contentType = ContentTypeDetector.detectContentType(content);
			// The detected type replaces the header, so the response carries it whether or not a
			// transcoder runs.
			response.setHeader(new HttpHeader("Content-Type", contentType));
		}

		MediaType responseMediaType = new MediaType(contentType);

		MediaTypesOrderedList acceptList = new MediaTypesOrderedList();

		String strClientAccept = clientAccept;

		acceptList.add(strClientAccept);

		// This represents the matched transcoder, if any.
		String transcoderName = null;

		MediaType matchMediaType = null;

		// Walks the client types in list order and stops at the first transcoder found. Reaching a
		// type equal to the response's media range (compared case-insensitively) ends the search,
		// so lower-ranked types never lead to transcoding.
		for (Iterator i = acceptList.getOrderedList().iterator(); transcoderName == null
				&& i.hasNext();) {
			matchMediaType = (MediaType) i.next();

			String from = responseMediaType.getMediaRange().toString();

			String to = matchMediaType.getMediaRange().toString();
			if (from.equalsIgnoreCase(to)) {
				// Never transcode if the same type.
				break;
			}
			// Find the transcoder for these MIME types.
			transcoderName = HttpContentTranscodersList
					.getContentTranscoder(port, from, to);

			if (transcoderName != null) {
				// Found a transcoder.
				break;
			}
		}

		if (transcoderName == null && acceptList.getMatchMediaTypeFor(responseMediaType) != null) {
			// Nothing to do here.
		}

		// No transcoder: if the content type is not accepted, either strip
		// the content of the response or answer with a 406 error.
		if (transcoderName == null) {
			Object o = null;

			if ((acceptList.getMatchMediaTypeFor(responseMediaType)) == null) {
				int httpErrorCode = response.getStatusAsInt();
				
				// Pass along the server status as is, without content.
				if ((httpErrorCode >=  301) && (httpErrorCode <= 505)) {
					
					if (response.hasHeader("Content-Type")) response.removeHeader("Content-Type");
					
					if (response.hasHeader("Content-Length")) response.removeHeader("Content-Length");
			
					response.setContent(null);
				} else {
	
					StringBuffer sb = new StringBuffer();
					sb
							.append(httpErrorCode)
							.append(
									": "+LogHelper.getResource("ACCEPT_CONTENT")+" [")
							.append(responseMediaType).append(']');
	
					sendError(response, 406, sb.toString());
				}
			}
		}

		// A transcoder was found: apply it.
		else {
			HttpContentTranscoder transcoder = HttpContentTranscodersList
					.create(transcoderName);
			if (transcoder != null) {

				transcoder.setURL(baseURL);
				transcoder.setDeviceRequest(request);
				// Set before transcodeServer runs, so the request passed to it already carries the
				// device id.
				request.setHeader(new HttpHeader("x-rim-deviceid", port));

				try {
					if (logOn) {
						PaneLogAttribute attr = new PaneLogAttribute();
						attr.append(
								HttpLogAttributes.transcoderKey,
								transcoderName);
						attr.put(HttpLogAttributes.stateKey,
								HttpLogAttributes.transcodeStart);
						attr.put(HttpLogAttributes.deviceIdKey, port);
						attr.put(HttpLogAttributes.sessionIdKey, sessionId);
						HttpLog.log(4, attr);
						transcoder.transcodeServer(request, response);
						attr.reset();
						attr.append(
								HttpLogAttributes.transcoderKey,
								transcoderName);
						attr.put(HttpLogAttributes.stateKey,
								HttpLogAttributes.transcodeEnd);
						attr.put(HttpLogAttributes.deviceIdKey, port);
						attr.put(HttpLogAttributes.sessionIdKey, sessionId);
						HttpLog.log(4, attr);
					} else {
						transcoder.transcodeServer(request, response);
					}
				} catch (Throwable t) {
					// Every Throwable from the transcoder is caught, and the end entry is then not
					// logged. Only statuses 301 to 499 lose their body; other responses stay as
					// the failure left them.
					int serverStatus = response.getStatusAsInt();	
					
					// If transcoding failed on a response with a status from 301
					// to 499, return it without a body.
					if ((serverStatus >=  301) && (serverStatus < 500)) {
						
						response.setContentLength(0);
						response.setContent(null);
					}
				}

			}
 else {
				// The transcoder name matched but no instance could be created, so the response
				// becomes a 500.
				StringBuffer sb = new StringBuffer();
				sb
						.append("Transcoder[")
						.append(transcoderName)
						.append("] "+LogHelper.getResource("CANNOT_LOAD")+" [")
						.append(responseMediaType).append(']');
				sendError(response, 500, sb.toString());
			}

		}

	}

	/**
	 * Discards whatever the response held and replaces it with a plain-text HTTP/1.0 error. The
	 * message bytes use the platform default charset.
	 */
	private static void sendError(HttpResponse response, int sc, String msg) {
		response.resetState();
		response.setVersion("HTTP/1.0");
		response.setStatus(sc);
		response.setContentType("text/plain");
		if (msg != null) {
			byte[] buf = msg.getBytes();
			response.setContentLength(buf.length);
			response.setContent(buf);
		} else {
			response.setContentLength(0);
			response.setContent(null);
		}
	}

}
