/*
 * Converts office and PDF documents into the vnd.rim.ucs type by building a UcsCommand from the
 * device's stored version, user-agent profile and configured limits, executing it, and writing the
 * output back into the content. The HTTP entry points and the file-based transcode all wrap their
 * input in a TranscodeContent held in currentContent and funnel into transcodeContent; a request
 * must be seen before its response for the response to reuse that content. Type lists,
 * force-render limits and minimum widths are static, loaded once from properties and partly
 * replaceable through setParameter, so every instance shares them.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.ucs;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.content.transcoder.TranscodeSink;
import net.rim.protocol.file.content.transcoder.TranscodeSource;
import net.rim.protocol.file.content.transcoder.Transcoder;
import net.rim.protocol.file.content.transcoder.ucs.FileTranscodeContent;
import net.rim.protocol.file.content.transcoder.ucs.HttpTranscodeContent;
import net.rim.protocol.file.content.transcoder.ucs.TranscodeContent;
import net.rim.protocol.file.content.transcoder.ucs.UcsCommand;
import net.rim.protocol.file.content.transcoder.ucs.UcsConversionException;
import net.rim.protocol.file.content.transcoder.ucs.UcsStaleException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpStaleContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.utility.Profile;
import net.rim.protocol.http.content.transcoder.vnd.rim.ucs.logging.UcsTranscoderLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class UcsContentTranscoder extends RIMHttpContentTranscoder implements Transcoder {
	/**
	 * Default accepted input types for the UCS output, kept as one comma-and-space separated line;
	 * an "input" element passed to setParameter replaces it.
	 */
	private static final String convertibleTypes = "application/msword, application/vnd.ms-word, application/mspowerpoint, application/vnd.ms-powerpoint, application/x-excel, application/vnd.ms-excel, application/pdf, application/vnd.wordperfect, application/wordperfect5.1, application/vnd.openxmlformats-officedocument.spreadsheetml.sheet, application/vnd.openxmlformats-officedocument.spreadsheetml.template, application/vnd.openxmlformats-officedocument.presentationml.template, application/vnd.openxmlformats-officedocument.presentationml.slideshow, application/vnd.openxmlformats-officedocument.presentationml.presentation, application/vnd.openxmlformats-officedocument.presentationml.slide, application/vnd.openxmlformats-officedocument.wordprocessingml.document, application/vnd.openxmlformats-officedocument.wordprocessingml.template, application/vnd.oasis.opendocument.presentation, application/vnd.oasis.opendocument.spreadsheet, application/vnd.ms-excel.addin.macroEnabled.12, application/vnd.ms-excel.sheet.binary.macroEnabled.12, application/vnd.oasis.opendocument.text-template, application/vnd.oasis.opendocument.text, application/rtf, application/x-rtf, text/rtf, text/richtext";
	public static final String UCS_CONTENT_TYPE = "application/vnd.rim.ucs";
	
	/**
	 * Static and shared by all instances: the handler used by setParameter overwrites these, so a
	 * new configuration affects every transcoder in the process.
	 */
	final static HashMap outputAcceptLines;
	final static HashSet powerpointTypes;
	final static HashSet pdfTypes;
	/**
	 * Device versions from forceRenderStart inclusive up to forceRenderEnd exclusive get
	 * forceRenderCommand in place of NEXT for PDF and PowerPoint content; with the defaults,
	 * 4002002 qualifies and 5000000 does not.
	 */
	private static final int forceRenderStart;
	private static final int forceRenderEnd;
	private static final String forceRenderCommand;
	private static final Set forceRenderExclusions = new HashSet();
	/**
	 * Minimum widths for keeping an automatically chosen RENDER; the PDF default of 99999 means
	 * that, unless configured lower, such a PDF RENDER falls back to NEXT whenever the profile
	 * gives a size.
	 */
	private static float pdfPortraitMinWidth = 99999f;
	private static float pdfLandscapeMinWidth = 99999f;
	private static float pptPortraitMinWidth = 240f;
	private static float pptLandscapeMinWidth = 320f;
	
	/**
	 * Content of the exchange in progress; the request entry points set it and the response entry
	 * points reuse it when present.
	 */
	private TranscodeContent currentContent;
	
	static {
		outputAcceptLines = new HashMap();
		outputAcceptLines.put(UCS_CONTENT_TYPE,
				convertibleTypes);
		
		powerpointTypes = new HashSet();
		powerpointTypes.add("application/mspowerpoint");
		powerpointTypes.add("application/vnd.ms-powerpoint");
		powerpointTypes.add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
		powerpointTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
		powerpointTypes.add("application/vnd.openxmlformats-officedocument.presentationml.slide");
		powerpointTypes.add("application/vnd.oasis.opendocument.presentation");
		
		pdfTypes = new HashSet();
		pdfTypes.add("application/pdf");

		// Read once at class initialization, so later property changes do not reach these final
		// fields.
		forceRenderStart = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.startingat", 4002002);
		forceRenderEnd = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.endingbefore", 5000000);
		forceRenderCommand = RimPublicProperties.getInstance().getProperty("Attachment.Server.forcerender.cmd", "RENDER");
		
		// Integer properties widened to float for comparison with the profile width.
		pdfPortraitMinWidth = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.pdf.portrait.min.width", 99999);
		pdfLandscapeMinWidth = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.pdf.landscape.min.width", 99999);
		pptPortraitMinWidth = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.ppt.portrait.min.width", 240);
		pptLandscapeMinWidth = RimPublicProperties.getInstance().getIntProperty("Attachment.Server.forcerender.ppt.landscape.min.width", 320);
		
		final String exclusions = RimPublicProperties.getInstance().getProperty("Attachment.Server.forcerender.exclusions", "");
		if(exclusions != null) {
			// Each comma-separated entry is trimmed and parsed; a non-numeric entry throws
			// NumberFormatException during class initialization, and the empty default adds
			// nothing.
			final StringTokenizer st = new StringTokenizer(exclusions, ",");
			while(st.hasMoreTokens()){
				String nextVersion = st.nextToken();
				final int version = Integer.parseInt(nextVersion.trim());
				// Stored boxed so that contains(deviceVersion), which autoboxes the int, finds a
				// match.
				forceRenderExclusions.add(new Integer(version));
			}
		}
	}
	
	/**
	 * Returns the map of output content types to their comma separated accepted input types
	 * @return map of outputs accepting line
	 */
	public HashMap getMapOfOutputToAcceptLine() {
		return outputAcceptLines;
	}

	public int getMaxAttempts() {
		return 6;
	}

	/**
	 * Only records the request; nothing is transcoded until the matching response arrives.
	 */
	public void transcodeDevice(HttpRequest req) {
		currentContent = new HttpTranscodeContent(req);
	}

	public void transcodeDevice(HttpResponse response) {
		// Without a preceding request, content built from a null request is created before the
		// response is read.
		if (currentContent == null) {
			currentContent = new HttpTranscodeContent(null);
		}
		((HttpTranscodeContent)currentContent).readFrom(response);
		transcodeContent(currentContent);
	}

	public void transcodeServer(HttpRequest req) {
		// Server-side requests are transcoded at once from their own body.
		currentContent = new HttpTranscodeContent(req);
		((HttpTranscodeContent)currentContent).readFrom(req);
		transcodeContent(currentContent);
	}

	public void transcodeServer(HttpResponse resp) {
		if (currentContent == null) {
			currentContent = new HttpTranscodeContent(null);
		}
		((HttpTranscodeContent)currentContent).readFrom(resp);
		transcodeContent(currentContent);
	}

	public void setDeviceRequest(HttpRequest req) {
		currentContent = new HttpTranscodeContent(req);
	}

	public long getDefaultTimeout(String method, String uri, long contentLength) {
		return -1;
	}

	public boolean isChunkedOutput() {
		return false;
	}
	
	//Reads the version stored for the content's device; 0 if unknown.
	protected int getDeviceVersion() {
		// The stored record's data is cast to Integer, so a record holding another type throws
		// ClassCastException.
		String uuid = null;
		if (currentContent != null) {
			uuid = currentContent.getDeviceId();
		}
		if (uuid != null) {
			DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(uuid);
			if (deviceStorage != null) {
				DeviceStorageRecord dsr = deviceStorage.get("DeviceVersion");
				if (dsr != null) {
					return ((Integer)dsr.getData()).intValue();
				}
			}
		}
		return 0;
	}
	
	protected int[] getUcsResolution() {
		String servCfg = null;
		if (currentContent != null) { servCfg = currentContent.getResolution(); }
		// Per-content resolution wins over the Attachment.Server.ucs.resolution property;
		// "800x600" gives {800, 600}, while "x600", a missing "x" or a non-numeric part gives {-1,
		// -1}, which the caller treats as no override.
		if (servCfg == null) {
			servCfg = RimPublicProperties.getInstance().getProperty("Attachment.Server.ucs.resolution", null);
		}
		
		if (servCfg != null) {
			try {
				int xIdx = servCfg.toUpperCase().indexOf('X');
				if (xIdx > 0) {
					String sX = servCfg.substring(0, xIdx);
					String sY = servCfg.substring(xIdx + 1);
					return new int[]{ Integer.parseInt(sX), Integer.parseInt(sY) };
				}
			}
			catch(Throwable t) {}
		}
		
		return new int[]{ -1, -1 };
	}
	
	public void setParameter(String array) {
		// Parses the XML string and applies its elements to the shared static type lists through
		// ContentTypeConfigHandler.
		SAXParserFactory spfFactory = SAXParserFactory.newInstance();
		spfFactory.setValidating(false);
		spfFactory.setNamespaceAware(false);
		//keep external entities and DTDs out of the configuration parsing
		try
		{
			spfFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (Exception ex){}
        try
        {
        	// Failures are swallowed: elements ended before a parse error stay applied and the
        	// rest keep their previous values. getBytes uses the platform default charset.
        	SAXParser sp = spfFactory.newSAXParser();
        	ByteArrayInputStream baIS = new ByteArrayInputStream(array.getBytes());
        	sp.parse(baIS, new ContentTypeConfigHandler(this));
        }
        catch (Exception ex){}

	}

	/**
	 * File transcoding path; a device IO failure is handed to the sink instead of being thrown.
	 */
	public void transcode(TranscodeSource from, TranscodeSink to) {
		try {
			currentContent = new FileTranscodeContent(from, to);
			transcodeContent(currentContent);
		}
		catch(HttpContentTranscoderDeviceIOException e) {
			to.setError(e);
		}
	}
	
	private void transcodeContent(TranscodeContent content) {
		// Non-transcodable content is left untouched.
		if (!content.isTranscodable()) {
			return;
		}
		
		boolean actualForceRender = false;
		final int deviceVersion = getDeviceVersion();
		
		String contentType = content.getContentType();
		
		final String ruri = content.getURI();
		
		final String uaph = content.getUaProfile();
		// These stay -1 without a profile, which later skips both the width fallback and the
		// resolution step.
		int vw = -1, vh = -1;
		int vd = -1;
		
		if (uaph != null) {
			final Profile p = Profile.getInstance(uaph);
			vw = p.getValueAsInt(5);
			vh = p.getValueAsInt(6);
			vd = p.getValueAsInt(0);
		}
		
		// Portrait only when vw is less than vh; a square or unknown (-1, -1) screen counts as
		// landscape.
		final boolean renderPortrait = vw < vh;
		
		UcsCommand command;
		String commandName = content.getCommand();
		// A command supplied by the content is used as given and is never replaced below.
		if (commandName != null) {
			command = new UcsCommand(commandName);
		}
		else {
			commandName = "NEXT";
			command = new UcsCommand(commandName);
			
			// The default NEXT becomes forceRenderCommand only for a PDF or PowerPoint type on a
			// non-excluded version in the force-render range; matching lowercases the content type
			// but not the set entries.
			if (contentType != null && deviceVersion >= forceRenderStart && deviceVersion < forceRenderEnd) { 
				if(!forceRenderExclusions.contains(deviceVersion)) {
					if (pdfTypes.contains(contentType.toLowerCase()) || powerpointTypes.contains(contentType.toLowerCase())) {
						commandName = forceRenderCommand;
						command.setCommand(commandName);
					}
				}
			}
		}
		
		/*
		 * A rendered document falls back to NEXT when the device's screen width is
		 * below the configured minimum width for its type and orientation.
		 */
		if ("RENDER".equals(commandName) 
				&& (vw != -1 && vh != -1)) {
			// Only the literal RENDER is checked, so a different configured forceRenderCommand
			// skips this fallback. Example: a PowerPoint on a 240x320 portrait screen keeps RENDER
			// because 240 is not below 240, while a 200x320 one drops to NEXT.
			boolean commandChangeNeeded = false;
			if (contentType != null) {
				if (pdfTypes.contains(contentType.toLowerCase())) {
					if((renderPortrait && vw < pdfPortraitMinWidth ) || (!renderPortrait && vw < pdfLandscapeMinWidth)) 
						commandChangeNeeded = true;
				} else if(powerpointTypes.contains(contentType.toLowerCase())) {
					if( (renderPortrait && vw < pptPortraitMinWidth) || (!renderPortrait && vw < pptLandscapeMinWidth) ) {
						commandChangeNeeded = true;
					}
				}		
			}
			
			if(content.getCommand() == null && commandChangeNeeded) {	
				commandName = "NEXT";
				command.setCommand(commandName);
			}
		}

		
		if (contentType != null) {
			// Per-type size in KB times 1024; when not positive, AsClientConfig.ChunkSizeKBytes is
			// used, a non-numeric value gives 262144 (256 KB), and an absent one falls back to
			// IPPP.connection.MaxNumberOfKBytesToSend, default 256, also giving 262144.
			final int chunkSize = 1024 * UcsCommand.getChunkSizeKBytes(contentType);
			if (chunkSize > 0) {
				command.setChunkSize(chunkSize);
			}
			else {
				final String configuredChunkSize = RimPublicProperties.getInstance().getProperty("AsClientConfig.ChunkSizeKBytes");
				int defaultChunkSize;
				if (configuredChunkSize != null) {
					try {
						defaultChunkSize = Integer.parseInt(configuredChunkSize) * 1024;
					}
					catch (NumberFormatException e) {
						defaultChunkSize = 262144;
					}
				}
				else {
					defaultChunkSize = RimPublicProperties.getInstance().getIntProperty(
							"IPPP.connection.MaxNumberOfKBytesToSend", 256) * 1024;
				}
				command.setChunkSize(defaultChunkSize);
			}
			command.setDeviceVersion(deviceVersion);
			
			// contentType is non-null here; actualForceRender marks an automatic or
			// content-supplied RENDER for a qualifying type and version, which later reshapes the
			// resolution.
			if (deviceVersion >= forceRenderStart && deviceVersion < forceRenderEnd) {
				//see if not excluded, and known type
				if((!forceRenderExclusions.contains(deviceVersion)) &&
						(pdfTypes.contains(contentType.toLowerCase()) || 
								powerpointTypes.contains(contentType.toLowerCase()))) {
					if ("RENDER".equals(commandName)) {
						actualForceRender = true;
					}
				}
			}
		}
		if (vw != -1 && vh != -1) {
			// Each non-negative server component overrides the profile value, while renderPortrait
			// still reflects the profile.
			final int servRes[] = getUcsResolution();
			if (servRes != null) {
				if (servRes[0] >= 0) { vw = servRes[0]; }
				if (servRes[1] >= 0) { vh = servRes[1]; }
			}
			
			if (actualForceRender) {//calculate the render size here to force the behavior.
				boolean ppt = contentType != null && powerpointTypes.contains(contentType.toLowerCase());
				
				// PowerPoint in portrait gets width and height swapped; PDF keeps the width and
				// gets a letter-page height, so vw 480 gives 480*11/8.5 = 621.
				if(ppt){
					if (renderPortrait) {
						/* swap width and height for portrait */
						int t = vw; vw = vh; vh = t;
					}
				}
				else {
					//The metrics are 8.5 x 11
					vh = (int) ((vw * 11.0) / 8.5);
				}
			}
			// The resolution is sent as width, height and vd joined by "x", such as 480x621
			// followed by vd.
			final StringBuilder sb = new StringBuilder();
			
			sb.append(vw).append('x');
			sb.append(vh).append('x');
			sb.append(vd);
			command.setResolution(sb.toString());
		}
		final String uuid = content.getDeviceId();
		if (uuid != null) {
			command.setDeviceId(uuid);
		}
		
		final String meta = content.getMeta();
		if (meta != null) {
			command.setHeader("x-rim-ucs-meta", meta);
		}
		
		content.prepareCommand(command);
		final byte[] buff = content.getContent();
		
		// Nothing is sent when there is neither a meta header nor a body, and the content stays
		// unchanged.
		if ((command.getHeader("x-rim-ucs-meta") == null)
		&&  (buff == null ||  buff.length == 0)) 
		{
			return;
		}
		
		try {
			// On success the command's location, short name and meta are copied back, and its
			// output replaces the body under the UCS type.
			command.execute(ruri, contentType, buff);
			
			final String location = command.getLocation();
			if (location != null) { content.setLocation(location); }
			
			final String shortname = command.getShortName();
			if (shortname != null) { content.setShortName(shortname); }
			
			final String shortmeta = command.getMeta();
			if (shortmeta != null) { content.setMeta(shortmeta); }
			
			
			content.setContent(
					UCS_CONTENT_TYPE, command.getOutput());
		}
		catch(UcsStaleException e){
			// A stale result reaches the caller as a stale device IO exception.
			throw new HttpStaleContentTranscoderDeviceIOException();
		}
		catch(UcsConversionException e) {
			//keep the original content when it cannot be converted
			content.setContent(
					content.getContentType(), content.getContent());
			return;
		}
		catch (HttpContentTranscoderDeviceIOException e) { throw e; }
		catch (Throwable t) {
			// Any other failure is logged at level 1 with its stack trace and recorded on the
			// content as an error.
			UcsTranscoderLogger.log(
					1,
					t.toString());
			UcsTranscoderLogger.logStackTraceOfThrowable(
					1,
					t);
			content.setError(t);
			return;
		}
		finally {
			// Runs on every outcome, including the stale and error paths, so any meta the command
			// produced is still copied back.
			final String newMeta = command.getMeta();
			if (newMeta != null) { content.setMeta(newMeta); }
		}
	}

}
