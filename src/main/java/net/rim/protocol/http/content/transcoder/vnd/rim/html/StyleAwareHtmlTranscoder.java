/*
 * Rewrites a tokenized HTML document into a binary markup stream through callbacks: characters and
 * text nodes become data tokens, start tags go through handleToken, end tags through
 * handleTagName, and endDocument closes the last elements. Each start tag is marked open, then
 * marked closed only when it should be written, and the write position is recorded in parseState
 * so closeElement can later patch that start token and append an end marker. Scripts and
 * stylesheets are fetched, compiled, converted or pretty-printed and interned as resources in the
 * output buffer, and a per-device cache lets copies already held be skipped. Whitespace state, a
 * stack of format elements and a stack of open tables are shared by all callbacks, so tags must
 * arrive in document order.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.protocol.http.content.transcoder.css.BinaryCssProcessor;
import net.rim.protocol.http.content.transcoder.css.CssProcessor;
import net.rim.protocol.http.content.transcoder.css.PrettyPrintCssProcessor;
import net.rim.protocol.http.content.transcoder.html.EncodingSniffException;
import net.rim.protocol.http.content.transcoder.html.HtmlTokenizer;
import net.rim.protocol.http.content.transcoder.html.HtmlUtils;
import net.rim.protocol.http.content.transcoder.html.ProfileFetcher;
import net.rim.protocol.http.content.transcoder.html.TextAccumulator;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaRange;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BsmManager;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * Converts HTML into Binary HTML, processing Javascript and inlining CSS
 */
public final class StyleAwareHtmlTranscoder extends AbstractHtmlContentHandler
{
	/**
	 * Scratch buffer used only by writeTextRun; it is reset on each call, so it never carries text
	 * between runs and is separate from textReader's accumulator.
	 */
	private final TextAccumulator textAccumulator;
	/**
	 * Preferred stylesheet title: seeded from the "default-style" parameter when CSS is enabled,
	 * replaced by a default-style meta tag, and otherwise fixed by the first titled stylesheet
	 * that acceptStylesheet accepts.
	 */
	private String defaultStyle;

	// Starts true so that whitespace at the start of the document is trimmed.
	private boolean atLineStart = true;
	/**
	 * A run that reduced to a single space, held back so it is written only if more text follows
	 * before a line break; a line break or line start discards it.
	 */
	private char[] pendingSpace;

	// Number of stylesheet loads, used to bound recursive imports.
	private int stylesheetDepth;

	/**
	 * Stack of ElementState entries, each holding the code of a format element still open (or -1),
	 * so that overlapping format tags can be closed before a conflicting one starts.
	 */
	private Stack formatStack;

	/**
	 * One ElementStack per open table, holding the row and cell codes currently open inside it;
	 * only the innermost table, at the top, is ever changed.
	 */
	private Stack tableStack;

	/**
	 * Set by tag 68 and cleared by its end tag or by any line-breaking tag, which also closes
	 * element 68.
	 */
	private boolean inNoscript;

	/**
	 * Constructs an HTML-to-Binary HTML transcoder where output is put in BOS.
	 */
	public StyleAwareHtmlTranscoder(MarkupBinaryWriter bos, URL url, ProfileFetcher profileFetcher, HttpFetcher httpFetcher, Hashtable params, Hashtable bsmHeaderValues, boolean noCache, String devicePin, String bsmId, byte[] signingMac, CompletionListener completionListener, int deviceVersion, int plaEnabled, boolean enableBsm)
	{
		super(bos, url, profileFetcher, httpFetcher, params, bsmHeaderValues, noCache, devicePin, bsmId, signingMac, completionListener, deviceVersion, plaEnabled, enableBsm);

		// Allocated once and reused for every text run; resetState only resets it.
		textAccumulator = new TextAccumulator();

		// if css is enabled, extract the default style value from the parameters
		if (cssEnabled)
			defaultStyle = (String) params.get("default-style");

		formatStack = new Stack();
		tableStack = new Stack();
	}

	/**
	 * Writes out the characters.
	 */
	@Override
	public void characters(char[] chars, int start, int length)
	{
		// With inlining on, text is collapsed through the shared textReader accumulator; otherwise
		// each chunk is copied and written as is.
		if (inlineEnabled)
		{
			// collect all the characters

			try
			{
				textReader.appendChars(chars, start, length);
			}
			catch (IOException ex)
			{
			}

			TextAccumulator acc = textReader.getAccumulator();

			// At line start leading whitespace is stripped; the flag is cleared only once real
			// text remains, so an all-whitespace chunk keeps later chunks trimmed too.
			if (atLineStart)
			{
				// skip whitespace chars at the start of the line

				acc.stripLeading();
				if (acc.getLength() > 0)
				{
					atLineStart = false;
				}

				// Any space held from before the line break is dropped, so no space is written at
				// the start of a line.
				pendingSpace = null;
			}
			else
			{
				// we are not at the start of the line so flush out the pending space then trim the extra spaces

				flushPendingSpace();
				acc.trim();
			}

			chars = acc.getChars();

			// defer writing a single whitespace char to combine multiple tokens into a single one
			if (chars.length == 1 && chars[0] == ' ')
			{
				pendingSpace = chars;
			}
			else
			{
				// Whether the run needs wide characters comes from the accumulator, which saw the
				// original chars.
				writeTextRun(chars, acc.containsWide());
			}
		}
		else
		{
			// collect the characters, noting whether any of them is outside the 8 bit range

			boolean hasDoubleBytes = false;
			// Example: a chunk containing U+263A is over 0xff, so hasDoubleBytes becomes true and
			// the run is written as two-byte text.
			char[] newChars = new char[length];
			for (int i = start, n = start + length, j = 0; i < n; i++)
			{
				if (chars[i] > 0xff)
					hasDoubleBytes = true;
				newChars[j++] = chars[i];
			}

			writeTextRun(newChars, hasDoubleBytes);
		}
	}

	/**
	 * Writes or discards the held space before non-character content. At line start the space is
	 * dropped and the flag is cleared, because the content that follows means the line has begun.
	 */
	private void flushPendingSpace()
	{
		if (atLineStart)
		{
			pendingSpace = null;
			atLineStart = false;
		}
		else if (pendingSpace != null)
		{
			writeTextRun(pendingSpace, false);
			pendingSpace = null;
		}
	}

	/**
	 * Writes out text nodes.
	 */
	@Override
	public void handleTextNode(char[] text)
	{
		// The held space must go out before the text node so their order in the output matches the
		// source.
		flushPendingSpace();

		super.handleTextNode(text);
	}

	/**
	 * Handles HTML tags.
	 * @param htin tokenizer for the entire request
	 * @param istream source HTML stream
	 * @param proceedWithElement whether the element's content is read and the element recorded
	 */
	public void handleToken(HtmlTokenizer htin, Reader istream, boolean proceedWithElement)
	{
		try
		{
			// The tag starts open (unwritten); each case below marks it closed only when it should
			// be written, so a case that only breaks suppresses the tag.
			int tagCode = tokenizer.getTagCode();

			tokenizer.markOpen();

			String newContent = null;
			boolean newContentWide = false;

			// set when a linked stylesheet was inlined as a style element that still needs to be closed
			boolean closeInlinedStyle = false;

			// Tag 71 clears a held space instead of setting atLineStart; every other line-breaking
			// tag starts a new line and, inside a 68 element, closes it.
			if (breaksLine(tagCode))
			{
				if (tagCode == 71)
					pendingSpace = null;
				else
					atLineStart = true;

				if (inNoscript)
				{
					closeElement(68);
					inNoscript = false;
				}
			}

			switch (tagCode)
			{
				// These tags also begin a new line, then fall through to be written like the plain
				// tags below.
				case 12:
				case 17:
				case 18:
				case 45:
				case 47:
				case 53:
					atLineStart = true;

					// NO BREAK

				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 13:
				case 14:
				case 15:
				case 16:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 27:
				case 28:
				case 30:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 46:
				case 48:
				case 49:
				case 51:
				case 52:
				case 54:
				case 55:
				case 56:
				case 59:
				case 62:
				case 69:
				case 71:
				case 72:
				case 73:
				case 74:
				case 77:
				case 78:
				case 79:
				case 80:
				case 82:
				case 83:
				case 85:
				case 88:
				case 90:
				case 93:
				case 94:
				case 96:
				case 97:
				case 98:
				{
					// Plain tags are written unchanged with no other processing.
					tokenizer.markClosed();

					break;
				}

				case 26:
				case 29:
				case 31:
				case 32:
				case 57:
				case 60:
				case 65:
				case 66:
				case 67:
				case 76:
				case 95:
				{
					// Placing a format element on the format stack

					pushFormatTag(tagCode);
					tokenizer.markClosed();

					break;
				}

				case 50:
				{
					// The refresh is handled only for device versions 16007 and higher, but the
					// tag itself is written for every device.
					if (_deviceVersion >= 16007)
					{
						handleRefresh(tokenizer);
					}
					tokenizer.markClosed();

					break;
				}

				case 58:
				{
					// Text on lines with the LINK tag should not have leading whitespace
					atLineStart = true;

					tokenizer.markClosed();

					// A stylesheet link is first reopened, so it is dropped unless
					// acceptStylesheet passes its type, media and title; links with any other rel
					// value stay closed and are written unchanged.
					if (cssEnabled)
					{
						AttributeEntry relAttr = tokenizer.findAttribute(169);
						if (relAttr != null)
						{
							String relValue = relAttr._value;

							if (relValue != null && relValue.equalsIgnoreCase("stylesheet"))
							{
								tokenizer.markOpen();

								String type = null;
								String media = null;
								String title = null;

								// extract the media attributes

								AttributeEntry temp = tokenizer.findAttribute(190);
								if (temp != null)
									type = temp._value;

								temp = tokenizer.findAttribute(139);
								if (temp != null)
									media = temp._value;

								temp = tokenizer.findAttribute(189);
								if (temp != null)
									title = temp._value;

								// if the stylesheet is acceptable then process the css

								if (acceptStylesheet(type, media, title))
								{
									tokenizer.markClosed();

									AttributeEntry hrefAttr = tokenizer.findAttribute(125);
									if (hrefAttr != null)
									{
										String href = hrefAttr._value;

										if (href != null && httpFetcher != null)
										{
											// With cssMediaAware the sheet is interned as a
											// separate resource and the link tag is written as is;
											// otherwise its text is fetched here and the link is
											// rewritten into an inline style element.
											href = httpFetcher.getResolvedUrl(href);

											if (cssMediaAware)
											{
												loadStylesheet(href);
											}
											else
											{
												Object[] ret = httpFetcher.loadTextualUrl(href, true, encoding);

												String css = null;

												// The fetch result is used only when it has four
												// entries and status 200, and, if headers came back,
												// when isSameOriginOrCss passes for the page and the
												// sheet.
												if (ret != null && ret.length == 4 && ((Integer) ret[0]).intValue() == 200 && !(ret[1] instanceof HeaderGroup && !ContentTranscoder.isSameOriginOrCss(baseUrl.toString(), href, (HeaderGroup) ret[1])))
												{
													css = (String) ret[2];
												}

												if (css != null)
												{
													css = css.trim();
													RimPublicProperties rpp = RimPublicProperties.getInstance();

													if (rpp.getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true))
													{
														CssProcessor ppCssProcessor = new PrettyPrintCssProcessor(cssMediaMatch, true, cssMediaTypes, httpFetcher);
														String ppFile = ppCssProcessor.prettyPrint(css, href);
														if (ppFile != null)
															css = ppFile;
													}

													// output the new <style> tag and attributes
													tokenizer.setTagName("style".toCharArray());

													if (type != null)
													{
														tokenizer.setPendingName("type");
														tokenizer.addAttribute(type, false);
													}

													if (media != null)
													{
														tokenizer.setPendingName("media");
														tokenizer.addAttribute(media, false);
													}

													if (title != null)
													{
														tokenizer.setPendingName("title");
														tokenizer.addAttribute(title, false);
													}

													tokenizer.markClosed();

													// Switching tagCode to 81 makes recordElement store
													// a style element, so the handleTagName call at the
													// end finds and closes it.
													tagCode = 81;
													newContent = css;
													newContentWide = false;
													closeInlinedStyle = true;
												}
											}
										}
									}
								}
							}
						}
					}

					break;
				}

				case 61:
				{
					// Text on lines with the META tag should not have leading whitespace
					atLineStart = true;

					tokenizer.markClosed();

					// Meta handling runs only when allowInline is set; the tag itself is written
					// either way.
					if (allowInline)
					{
						AttributeEntry temp = tokenizer.findAttribute(128);
						if (temp != null)
						{
							String httpEquiv = temp._value;
							if (httpEquiv != null)
							{
								httpEquiv = httpEquiv.trim();
								if (httpEquiv.equalsIgnoreCase("content-type"))
								{
									// Content-Type metatag overrides any encoding specified in the header.
									AttributeEntry contentAttr = tokenizer.findAttribute(110);
									AttributeEntry charsetAttr = tokenizer.findAttribute(97);
									String contentType = (contentAttr != null) ? contentAttr._value : null;
									String charset = (charsetAttr != null) ? charsetAttr._value : null;
									String newEncoding = HtmlUtils.encodingFrom(contentType, charset);

									// An encoding from the meta tag that differs, ignoring case,
									// from the current one aborts the pass: the exception leaves
									// through sneakyThrow unchanged so the caller can act on the
									// new encoding.
									if (newEncoding != null && !encoding.equalsIgnoreCase(newEncoding))
									{
										// Encoding has been changed by the meta tag.
										throw new EncodingSniffException(newEncoding);
									}
								}
								else if (httpEquiv.equalsIgnoreCase("default-style"))
								{
									AttributeEntry contentAttr = tokenizer.findAttribute(110);
									if (contentAttr != null && contentAttr._value != null)
									{
										defaultStyle = contentAttr._value;
									}

								}
							}
						}
					}

					break;
				}

				case 63:
				{
					// Skips the raw content up to the closing tag.
					if (jsEnabled && proceedWithElement)
					{
						htin.readRawText(istream, "</noscript>", false);
					}

					break;
				}

				case 64:
				{
					// May add or rewrite the type attribute before the tag is written.
					resolveObjectType();

					tokenizer.markClosed();

					break;
				}

				case 68:
				{
					inNoscript = true;

					tokenizer.markClosed();

					break;
				}

				case 75:
				{
					// Text on lines with the SCRIPT tag should not have leading whitespace
					atLineStart = true;

					char[] jsChars = null;

					// The raw body is read even when scripts are disabled, so it is consumed
					// without becoming text.
					if (proceedWithElement)
					{
						jsChars = htin.readRawText(istream);
					}

					int statusCode = 200;
					HeaderGroup headers = null;

					if (jsEnabled)
					{
						String jsScript = (jsChars != null) ? new String(jsChars) : "";
						String jsFileURL = null;
						AttributeEntry attrEntry;

						// For an external script the URL is resolved, and unless caching is off
						// the device's cache entry for it is looked up.
						if ((attrEntry = tokenizer.findAttribute(181)) != null)
						{
							jsFileURL = attrEntry._value;

							BsmEntry e = null;
							if (httpFetcher != null && jsFileURL != null)
							{
								jsFileURL = httpFetcher.getResolvedUrl(jsFileURL);
								if (!noCache)
								{
									BsmManager bm = BsmManager.forDevice(devicePin, bsmId);

									if (bm != null)
									{
										e = bm.get(jsFileURL);
									}
								}
							}

							if (e != null && !e.isExpired())
							{
								// The device already has a valid copy of this script
								skippedScripts.add(e);
								tokenizer.markClosed();

								break;
							}
							else if (httpFetcher != null && jsFileURL != null)
							{
								String charset = null;

								attrEntry = tokenizer.findAttribute(97);
								if (attrEntry != null)
								{
									charset = attrEntry._value;
								}

								// The script's own charset attribute takes precedence; the
								// document encoding is used only when it is missing.
								if (charset == null)
									charset = encoding;

								Object[] ret = httpFetcher.loadTextualUrl(jsFileURL, true, charset);

								String js = null;

								if (ret != null && ret.length == 4)
								{
									statusCode = ((Integer) ret[0]).intValue();
									if (statusCode == 200)
									{
										js = (String) ret[2];
									}
									// Response headers are kept only with a cache id, so they can
									// go out with the interned resource.
									if (bsmId != null)
									{
										headers = (HeaderGroup) ret[1];
									}
								}

								if (js != null)
								{
									jsScript = js.trim();
									// the script is now inlined, so the src attribute is dropped
									tokenizer.removeAttribute(181);
								}
							}
						}

						// Stays 0 when there is no language attribute or no version can be parsed
						// from it.
						int jsVersion = 0;

						if ((attrEntry = tokenizer.findAttribute(133)) != null)
						{
							String lang = attrEntry._value;
							if (lang != null && lang.length() > 0)
							{
								lang = lang.toLowerCase();
								lang = lang.trim();

								if (lang.equalsIgnoreCase("livescript"))
								{
									lang = "javascript";
								}

								// The ten characters of "javascript" are cut off to leave the
								// version, e.g. "JavaScript1.2" becomes "1.2" and gives 120. A
								// bare "javascript" leaves an empty string, parseFloat throws, and
								// the version stays 0.
								if (lang.startsWith("javascript"))
								{
									lang = lang.substring(10);

									try
									{
										float versionFromLang = Float.parseFloat(lang);

										if (versionFromLang == 1.0f)
										{
											jsVersion = 100;
										}
										else if (versionFromLang == 1.1f)
										{
											jsVersion = 110;
										}
										else if (versionFromLang == 1.2f)
										{
											jsVersion = 120;
										}
										else if (versionFromLang == 1.3f)
										{
											jsVersion = 130;
										}
										else if (versionFromLang == 1.4f)
										{
											jsVersion = 140;
										}
										else if (versionFromLang == 1.5f)
										{
											jsVersion = 150;
										}
									}
									catch (NumberFormatException nfe)
									{
									}
								}
								else
								{
									// scripts in other languages are dropped
									break;
								}
							}
						}

						tokenizer.markClosed();

						// Compiling or pretty-printing happens only when a body was read, which
						// requires proceedWithElement.
						if (jsChars != null)
						{
							boolean compile = false;

							// The compiled version packs major*1000+minor: 2005 gives major 2,
							// minor 5. Compilation needs a matching non-zero major, or both majors
							// zero with matching minors.
							if (jsCompiledVersion != -1)
							{
								int jsMajorVersion = jsCompiledVersion / 1000;
								int jsMinorVersion = jsCompiledVersion % 1000;

								compile = ((jsMajorVersion == net.rim.ecmascript.compiler.Compiler.getMajorVersion() && jsMajorVersion != 0) || (jsMajorVersion == 0 && jsMinorVersion == net.rim.ecmascript.compiler.Compiler.getMinorVersion() && net.rim.ecmascript.compiler.Compiler.getMajorVersion() == 0));
							}

							RimPublicProperties rpp = RimPublicProperties.getInstance();
							if (compile && rpp.getBooleanProperty("application.handler.html.javascript.UseCompiler", true))
							{
								ByteArrayOutputStream bais = new ByteArrayOutputStream();
								BufferedOutputStream bos = new BufferedOutputStream(bais);
								try
								{
									// An empty script writes no bytecode, so the resource body is
									// empty.
									if (jsScript.length() > 0)
									{
										new net.rim.ecmascript.compiler.Compiler(jsScript, jsVersion, System.err, jsCompiledBuild).compile().serialize(bos);
										bos.close();
									}

									boolean foundJSFile = true;

									// The Content-Type is forced to the compiled type only on 200,
									// since other statuses carry no new body.
									if (headers == null)
										headers = new HeaderGroup();
									if (statusCode == 200)
									{
										if (headers.containsHeader("Content-Type"))
										{
											headers.removeHeader(headers.getFirstHeader("Content-Type"));
										}
										headers.addHeader(new Header("Content-Type", "application/vnd.rim.jscriptc"));
									}

									if (statusCode == 200)
										sentScriptCount++;
									else if (statusCode == 304)
										updatedScriptCount++;

									byte[] compiledJsScript = bais.toByteArray();

									if (headers.containsHeader("Content-Length"))
									{
										headers.removeHeader(headers.getFirstHeader("Content-Length"));
									}
									headers.addHeader(new Header("Content-Length", Integer.toString(compiledJsScript.length)));

									// An inline script has no URL, so it gets a name from the
									// counter shared with interned CSS; the decrement cancels the
									// sent count added above, because inline scripts always have
									// status 200.
									if (jsFileURL == null)
									{
										foundJSFile = false;
										jsFileURL = "InternedData" + scriptCount;
										scriptCount++;
										sentScriptCount--;
									}

									// The resource is interned at the current output position,
									// before the script tag, and is signed only when it came from
									// a fetched file.
									outputBuffer.addResource(outputBuffer.getPosition(), jsFileURL, "application/vnd.rim.jscriptc", compiledJsScript, headers, foundJSFile ? signingMac : null, statusCode, true);
									// The src attribute now names the interned resource, replacing
									// one removed when the script was inlined.
									tokenizer.setPendingName("src");
									tokenizer.addAttribute(jsFileURL, false);
								}
								catch (CompileError ce)
								{
								}
							}
							else if (rpp.getBooleanProperty("application.handler.html.javascript.UsePrettyPrinter", true))
							{
								ByteArrayOutputStream baos;
								baos = new ByteArrayOutputStream();
								BufferedOutputStream bos = new BufferedOutputStream(baos);
								PrintStream ps = new PrintStream(bos);

								try
								{
									// Compiling into the print stream produces the pretty-printed
									// source that becomes the tag's content; compile errors leave
									// whatever was printed.
									new net.rim.ecmascript.compiler.Compiler(jsScript, jsVersion, ps, 1).compile();
								}
								catch (CompileError ce)
								{
								}

								ps.close();
								bos.close();
								newContent = new String(baos.toByteArray());
							}
							else
							{
								newContent = jsScript;
							}
						}
					}

					break;
				}

				case 81:
				{
					// Text on lines with the STYLE tag should not have leading whitespace
					atLineStart = true;

					// Style content is read up to the end tag; the tag is written only if CSS is
					// enabled and the sheet is accepted, so a rejected sheet loses both tag and
					// text.
					if (proceedWithElement)
					{
						char[] styleChars = htin.readRawText(istream, "</style>", false);
						if (cssEnabled)
						{
							String type = null;
							String media = null;
							String title = null;

							// extract the media attributes

							AttributeEntry temp = tokenizer.findAttribute(190);
							if (temp != null)
								type = temp._value;

							temp = tokenizer.findAttribute(139);
							if (temp != null)
								media = temp._value;

							temp = tokenizer.findAttribute(189);
							if (temp != null)
								title = temp._value;

							// if the stylesheet is acceptable then process the css

							if (acceptStylesheet(type, media, title))
							{
								String styleSheetEntries = new String(styleChars);

								String[] refUrls = null;
								RimPublicProperties rpp = RimPublicProperties.getInstance();

								// With binary CSS the text is dropped and interned as a resource
								// named from the shared counter; the tag keeps only a type
								// attribute with the processor's content type and a src naming the
								// resource.
								if (vndCssEnabled && rpp.getBooleanProperty("application.handler.html.css.UseBinary", true))
								{
									String subUrl = null;
									CssProcessor binaryProcessor = new BinaryCssProcessor(cssMediaMatch, cssMediaTypes, httpFetcher);
									// Inline CSS has no base URL of its own, so null is passed as
									// the sheet URL.
									byte[] binaryCss = binaryProcessor.toBinary(styleSheetEntries.getBytes(), subUrl);

									if (binaryCss != null)
									{
										styleSheetEntries = null; // don't add the text in

										refUrls = binaryProcessor.getReferencedUrls();

										if (type != null)
										{
											tokenizer.removeAttribute(190);
										}

										// Update the type and add processed content.
										String contentType = binaryProcessor.getContentType();
										tokenizer.setPendingName("type");
										tokenizer.addAttribute(contentType, false);

										HeaderGroup headers = new HeaderGroup();
										headers.addHeader(new Header("Content-Type", contentType));
										headers.addHeader(new Header("Content-Length", Integer.toString(binaryCss.length)));

										String cssName = "InternedData" + scriptCount;
										scriptCount++;

										outputBuffer.addResource(outputBuffer.getPosition(), cssName, contentType, binaryCss, headers, null, 200, true);
										tokenizer.removeAttribute(181);
										tokenizer.setPendingName("src");
										tokenizer.addAttribute(cssName, false);
									}
								}
								else if (rpp.getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true))
								{
									// Referenced sheets are inlined into the pretty-printed text
									// only when cssMediaAware is off; otherwise their URLs are
									// returned for loadStylesheet.
									CssProcessor prettyCssProcessor = new PrettyPrintCssProcessor(cssMediaMatch, !cssMediaAware, cssMediaTypes, httpFetcher);
									String ppFile = prettyCssProcessor.prettyPrint(styleSheetEntries, null);
									if (ppFile != null)
									{
										styleSheetEntries = ppFile;
										refUrls = prettyCssProcessor.getReferencedUrls();
									}
								}

								// Referenced sheets are fetched and interned before the style tag
								// is written.
								if (refUrls != null)
								{
									for (int i = 0; i < refUrls.length; i++)
									{
										loadStylesheet(refUrls[i]);
									}
								}

								tokenizer.markClosed();

								newContent = styleSheetEntries;
								newContentWide = false;
							}
						}
					}

					break;
				}

				case 84:
				case 86:
				case 89:
				case 92:
				{
					// Updates the table stack, possibly writing an implied row start or closing an
					// open cell, before this tag is written; the tag is then always written.
					handleTableTag(tagCode, proceedWithElement);

					tokenizer.markClosed();

					atLineStart = true;

					break;
				}

				case 87:
				{
					tokenizer.markClosed();

					if (proceedWithElement)
					{
						// Retain only text (as data tokens).

						char[] textareaChars = htin.readRawText(istream, "</textarea>", false);
						if (textareaChars != null)
						{
							// Only a single leading line break is skipped: "\r\nabc" starts at 2,
							// "\nabc" at 1, and "\n\rabc" at 1.
							int start = 0;

							// Skip a leading '\r', '\n' or '\r\n'.

							if (textareaChars.length > 0)
							{
								if (textareaChars[0] == '\r' || textareaChars[0] == '\n')
								{
									start++;
									if (textareaChars.length > 1)
									{
										if (textareaChars[0] == '\r' && textareaChars[1] == '\n')
										{
											start++;
										}
									}
								}
							}

							try
							{
								textReader.appendChars(textareaChars, start, textareaChars.length - start);
							}
							catch (IOException ex)
							{
							}

							TextAccumulator acc = textReader.getAccumulator();
							acc.trim();
							newContent = new String(acc.getChars());
							newContentWide = acc.containsWide();
						}
					}

					break;
				}

				case 91:
				{
					tokenizer.markClosed();

					if (proceedWithElement)
					{
						// Retain only text (as data tokens).

						// Text on lines with the TITLE tag should not have leading whitespace
						atLineStart = true;

						// The title text is trimmed and written as the element's content, and the
						// raw title end tag is consumed by readRawText.
						char[] titleChars = htin.readRawText(istream, "</title>", true);
						if (titleChars != null)
						{
							try
							{
								textReader.appendChars(titleChars, 0, titleChars.length);
							}
							catch (IOException ex)
							{
							}

							TextAccumulator acc = textReader.getAccumulator();
							acc.trim();
							newContent = new String(acc.getChars());
							newContentWide = acc.containsWide();
						}
					}
					break;
				}

				case 99:
				case 100:
				{
					// Tags 99 and 100 are written only for device versions 16009 and higher,
					// matching their end-tag handling.
					if (_deviceVersion >= 16009)
						tokenizer.markClosed();
					break;
				}
				default:
				{
					break;
				}

			} // switch

			// Write out the token...
			if (tokenizer.isOpen() || tagCode == 4)
			{
				// not written
			}
			else
			{
				// The returned position is what closeElement later looks up through parseState to
				// patch this start token.
				int pos = tokenizer.write(false);

				if (proceedWithElement)
				{
					parseState.recordElement(tagCode, null, pos);
				}
			}

			// Text content from script, style, textarea or title is written right after the start
			// tag.
			if (newContent != null)
			{
				writeTextRun(newContent.toCharArray(), newContentWide);
			}

			if (closeInlinedStyle)
			{
				handleTagName(HtmlUtils.tagNameFor(tagCode).toCharArray());
			}
		}
		catch (Throwable t)
		{
			// Every failure, checked or not, leaves unwrapped, including EncodingSniffException.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Handles a table-related end tag against the innermost table. A table end pops its stack and,
	 * like a row end, closes every element still open in it; a cell end closes only a matching
	 * cell at the top.
	 */
	private void closeTableSection(int sectionCloseCode)
	{
		if (tableStack.isEmpty())
			return;

		// The innermost stack is taken before any pop, so a table end still closes the elements of
		// the table it removes.
		ElementStack up = (ElementStack) tableStack.peek();

		switch (sectionCloseCode)
		{
			case 84:
				// reached the end of the table
				tableStack.pop();
				// Fall through

			case 92:

				for (int i = up.top(); i != -1; i = up.top())
				{
					// close the element
					closeElement(i);
					up.pop();
				}

				break;

			case 86:
			case 89:
			{
				int topCode = up.top();
				if (topCode != -1)
				{
					if (topCode == sectionCloseCode)
					{
						// close the element
						closeElement(topCode);
						up.pop();
					}
				}

				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Keeps the innermost table's stack in step with row and cell start tags, writing what the
	 * markup leaves implicit. A cell with no open row gets a synthesized row; a new cell first
	 * closes the previous cell; a new row closes everything open in the table.
	 */
	private void handleTableTag(int tagCode, boolean proceedWithElement)
	{
		switch (tagCode)
		{
			case 84:
			{
				if (proceedWithElement)
				{
					// Only a table whose content is read gets a stack, so later rows and cells
					// attach to the right table.
					tableStack.push(new ElementStack());
				}
				break;
			}
			case 86:
			case 89:
			{
				if (!tableStack.isEmpty())
				{
					ElementStack parent = (ElementStack) tableStack.peek();
					int topCode = parent.top();
					if (topCode == -1)
					{
						// no row is open: write a "tr" start tag and push it
						TagBuffer row = new TagBuffer(this);

						row.setTagName("tr".toCharArray());
						// The synthesized row start is written and recorded as 92, so closeElement
						// can later close it like a real row.
						int pos = row.write(true);

						parseState.recordElement(92, null, pos);
						parent.push(row.getTagCode());
					}
					else if (topCode != 92)
					{
						// close the open element inside the row
						closeElement(topCode);
						parent.pop();
					}

					if (proceedWithElement)
					{
						// Push the next element
						parent.push(tagCode);
					}
				}
				break;
			}
			case 92:
			{
				if (!tableStack.isEmpty())
				{
					ElementStack parent = (ElementStack) tableStack.peek();

					// Close each element
					int code;
					// Example: with [92, 86] open, the cell 86 is closed and popped, then the row
					// 92, leaving the stack empty for the new row.
					while ((code = parent.top()) != -1)
					{
						closeElement(code);
						parent.pop();
					}

					if (proceedWithElement)
					{
						// Push the next element
						parent.push(tagCode);
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	// Closes the format element currently open at the top of the format stack before a new one starts.
	private void pushFormatTag(int formatTagCode)
	{
		// Codes 26, 32, 57 and 67 share the top entry: whatever it holds is closed and replaced.
		// Code 66 closes it and then pushes its own entry. Neither changes anything when the stack
		// is empty. The other format codes always push an entry.
		switch (formatTagCode)
		{
			case 26:
			case 32:
			case 57:
			case 66:
			case 67:
			{
				if (!formatStack.isEmpty())
				{
					ElementState topState = (ElementState) formatStack.peek();

					int topCode = topState.getValue();

					if (topCode != -1)
					{
						// close the element
						closeElement(topCode);
						topState.setValue(-1);
					}

					// Example: if the top entry holds 29 and 26 starts, element 29 is closed and
					// the entry holds 26; a later end of 29 pops that entry and closes 26.
					if (formatTagCode == 66)
					{
						formatStack.push(new ElementState(formatTagCode));
					}
					else
					{
						topState.setValue(formatTagCode);
					}
				}
				break;
			}
			case 29:
			case 31:
			case 60:
			case 65:
			case 76:
			case 95:
			{
				formatStack.push(new ElementState(formatTagCode));
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Undoes pushFormatTag at an end tag. Codes 26, 32, 57 and 67 only clear the top entry, since
	 * handleTagName closes the element itself. The other codes, including 66, pop their entry and
	 * close any element it still holds.
	 */
	private void popFormatTag(int formatTagCode)
	{
		switch (formatTagCode)
		{
			case 26:
			case 32:
			case 57:
			case 67:
			{
				if (!formatStack.isEmpty())
				{
					ElementState topState = (ElementState) formatStack.peek();

					topState.setValue(-1);
				}
				break;
			}
			case 29:
			case 31:
			case 60:
			case 65:
			case 66:
			case 76:
			case 95:
			{
				if (!formatStack.isEmpty())
				{
					ElementState topState = (ElementState) formatStack.pop();

					int topCode = topState.getValue();

					if (topCode != -1)
					{
						// close the element
						closeElement(topCode);
						topState.setValue(-1);
					}
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	/**
	 * Handles an end tag.
	 */
	public void handleTagName(char[] tagName)
	{
		// Only the low eight bits of the looked-up code are used, and codes below 5 have no end
		// handling.
		int code = HtmlUtils.lookupTagCode(tagName);
		code &= 0xff;
		if (code < 5)
		{
			return;
		}

		boolean handleEnds = false;

		switch (code)
		{
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 27:
			case 28:
			case 30:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 58:
			case 59:
			case 61:
			case 62:
			case 64:
			case 69:
			case 71:
			case 72:
			case 73:
			case 74:
			case 77:
			case 78:
			case 79:
			case 80:
			case 82:
			case 83:
			case 85:
			case 87:
			case 88:
			case 90:
			case 91:
			case 93:
			case 94:
			case 96:
			case 97:
			case 98:
			{
				handleEnds = true;
				break;
			}

			case 26:
			case 29:
			case 31:
			case 32:
			case 57:
			case 60:
			case 65:
			case 66:
			case 67:
			case 76:
			case 95:
			{
				popFormatTag(code);
				handleEnds = true;
				break;
			}
			case 63:
			{
				// Tag 63 is never written, so its end has nothing to close.
				handleEnds = false;
				break;
			}
			case 68:
			{
				inNoscript = false;
				handleEnds = true;
				break;
			}
			case 75:
			{
				// Script and style ends are closed only when their feature is on, matching when
				// handleToken writes their start tags.
				if (jsEnabled)
				{
					handleEnds = true;
				}
				break;
			}
			case 81:
			{
				if (cssEnabled)
				{
					handleEnds = true;
				}
				break;
			}
			// A table end both closes the table element and clears its stack; row and cell ends
			// only adjust the table stack.
			case 84:
				handleEnds = true;
				// Fall through

			case 86:
			case 89:
			case 92:
			{
				closeTableSection(code);
				break;
			}
			case 99:
			case 100:
			{
				if (_deviceVersion >= 16009)
					handleEnds = true;
				break;
			}
			default:
			{
				break;
			}
		}

		if (handleEnds)
		{
			closeElement(code);

			// After element 36 is closed, an extra sequence is written: bytes 255 and 9, a
			// compressed 1, then the code.
			if (code == 36)
			{
				outputBuffer.writeByte(255);
				outputBuffer.writeByte(9);
				outputBuffer.writeCompressedInt(1);
				outputBuffer.writeByte(code);
			}
		}
	}

	/**
	 * Writes end-of-document tokens.
	 */
	@Override
	public void endDocument()
	{
		// Closes 17 before 47 so the elements are ended in that order before the superclass
		// finishes the document.
		closeElement(17);

		closeElement(47);

		super.endDocument();
	}

	/**
	 * Closes the open elements recorded for the given code by flagging their start tags and writing an end marker.
	 */
	private void closeElement(int code)
	{
		// Gets the codes that need to be closed for this code; a null result means nothing is open
		// and nothing is written.
		int[] vpChain = parseState.getParentCodes(code);

		if (vpChain != null)
		{
			boolean nonTableElement = code != 84 && code != 92 && code != 89 && code != 86;

			// A non-table element whose chain passes through a table is left open; it is closed
			// later when the table ends.
			if (nonTableElement)
			{
				// Elements inside a table are not closed here
				for (int j = vpChain.length - 1; j >= 0; j--)
				{
					if (vpChain[j] == 84)
					{
						return;
					}
				}
			}

			for (int i = 0; i < vpChain.length; i++)
			{
				int elemCode = vpChain[i];
				// Skips codes with no recorded start position, writing nothing for them.
				int offset = parseState.findPosition(elemCode, null);

				if (offset != -1)
				{
					boolean ok = false;
					// The previous position
					int pos = outputBuffer.getPosition();

					try
					{
						outputBuffer.setPosition(offset);

						byte flag = outputBuffer.readByte();

						outputBuffer.setPosition(offset);

						// Sets bit 0x02 in the start token's first byte, e.g. 0x01 becomes 0x03,
						// keeping its other bits.
						outputBuffer.writeByte(flag | 0x02);

						ok = true;
					}
					catch (IOException ioe)
					{
					}

					// Restore the position.
					outputBuffer.setPosition(pos);

					if (ok)
					{
						// The 0x00 end marker is written only if the start token was patched.
						outputBuffer.writeByte(0x00);

						// A row or cell closed through another element's chain is also popped from
						// the innermost table's stack if it is on top, so handleTableTag does not
						// close it twice.
						if (nonTableElement && (elemCode == 92 || elemCode == 89 || elemCode == 86) && !tableStack.isEmpty())
						{
							ElementStack parent = (ElementStack) tableStack.peek();
							int possibleTag = parent.top();
							if (possibleTag != -1 && possibleTag == elemCode)
							{
								parent.pop();
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void finishStream()
	{
	}

	/**
	 * Writes a data token for the text
	 */
	private void writeTextRun(char[] charChunk, boolean ignoreDoubleByte)
	{
		// Wide characters are detected before trimming, so a run keeps its wide flag even if
		// trimming removes the wide character.
		textAccumulator.reset();
		textAccumulator.add(charChunk, ignoreDoubleByte);

		boolean isTwoByte = textAccumulator.containsWide();

		textAccumulator.trim();

		charChunk = textAccumulator.getChars();

		// A run that is empty after trimming writes nothing.
		if (charChunk.length > 0)
		{
			int sourceCode = HtmlUtils.textTypeFor(isTwoByte);
			// The text is written as a byte 2 followed by the compressed index tokenIdFor returns
			// for this text and its type.
			int index = tokenIdFor(charChunk, sourceCode);

			outputBuffer.writeByte(2);
			outputBuffer.writeCompressedInt(index);
		}
	}

	/** Resets all internal state about a document */
	@Override
	protected void resetState()
	{
		super.resetState();

		textAccumulator.reset();
	}

	private void resolveObjectType()
	{
		// Without an accept header the object's type is left as is.
		if (acceptHeader == null)
			return;

		AttributeEntry typeAttr = tokenizer.findAttribute(190);
		AttributeEntry classIdAttr = tokenizer.findAttribute(101);

		// see if we can guess
		String finalType = null;
		// An explicit type wins; otherwise only this one classid value maps to
		// "application/x-shockwave-flash".
		if (typeAttr != null && typeAttr._value != null)
			finalType = typeAttr._value;
		else if (classIdAttr != null && (classIdAttr._value != null) && classIdAttr._value.equalsIgnoreCase("clsid:D27CDB6E-AE6D-11cf-96B8-444553540000"))
			finalType = "application/x-shockwave-flash";

		if (finalType != null)
		{
			MediaType curObjectType = new MediaType(finalType);
			// Creates an ordered list from the specified accept header
			MediaTypesOrderedList mtOrderedList = new MediaTypesOrderedList();
			mtOrderedList.add(acceptHeader);
			// Walks through the ordered list and finds a media type
			// that a transcoder can produce from the current object type
			Object rc = null;
			List mediaTypes = (List) mtOrderedList.getOrderedList();
			Iterator it = mediaTypes.iterator();
			while (it.hasNext())
			{
				MediaType mediaType = (MediaType) it.next();
				MediaRange range = mediaType.getMediaRange();
				if (range != null)
				{
					if (!"*".equals(range.getMediaSubType()) && !"*".equals(range.getMediaMainType()))
					{
						String desired = range.toString();
						if (HttpContentTranscodersList.getContentTranscoder(null, curObjectType.getMediaRange().toString(), desired) != null)
						{
							// Modifies the type attribute's content type
							if (typeAttr == null)
							{
								tokenizer.setPendingName("type");
								tokenizer.addAttribute(desired, false);
							}
							else
								typeAttr._value = desired;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches and interns the stylesheet specified by 'url'
	 */
	private void loadStylesheet(String fixedUrl)
	{
		// The counter is never decremented, so it caps the total number of loads, direct and
		// nested, at 100 rather than the nesting depth.
		if (++stylesheetDepth > 100)
		{
			return;
		}

		// false when the device already holds a valid copy
		boolean needsSend = true;
		if (!noCache)
		{
			BsmManager bm = BsmManager.forDevice(devicePin, bsmId);
			BsmEntry e = null;

			if (bm != null)
			{
				e = bm.get(fixedUrl);
			}

			// An unexpired cached entry is recorded in skippedStylesheets; the sheet is still
			// fetched so its imports can be followed, but it is not resent.
			if (e != null && !e.isExpired())
			{
				skippedStylesheets.add(e);
				needsSend = false;
			}
		}

		Object[] ret = httpFetcher.loadTextualUrl(fixedUrl, needsSend, encoding);

		if (ret != null && ret.length == 4)
		{
			// ret == [Status Code, Headers, String Content, ...]

			int statusCode = ((Integer) ret[0]).intValue();
			HeaderGroup headerGroup = null;

			if (bsmId != null)
			{
				headerGroup = (HeaderGroup) ret[1];
			}

			// On 304 an empty resource with that status is added so the device reuses its copy,
			// and the sheet is fetched again with the send flag off so its text is still available
			// for imports.
			if (needsSend && statusCode == 304)
			{
				// stylesheet not modified; add an empty resource and load it again without the send flag
				outputBuffer.addResource(outputBuffer.getPosition(), fixedUrl, "", new byte[0], headerGroup, signingMac, statusCode, false);
				updatedStyleCount++;
				needsSend = false;
				ret = httpFetcher.loadTextualUrl(fixedUrl, false, encoding);

				if (ret != null && ret.length == 4)
				{
					statusCode = ((Integer) ret[0]).intValue();
					headerGroup = null;
					if (bsmId != null)
					{
						headerGroup = (HeaderGroup) ret[1];
					}
				}
			}

			if (statusCode == 200)
			{
				// A sheet that fails isSameOriginOrCss is dropped, and neither it nor its imports
				// are loaded.
				if (ret[1] instanceof HeaderGroup && !ContentTranscoder.isSameOriginOrCss(baseUrl.toString(), fixedUrl, (HeaderGroup) ret[1]))
				{
					return;
				}

				String css = (String) ret[2];

				if (css != null)
				{
					css = css.trim();
					byte[] binaryCss = null;
					String type = "text/css";
					String[] refUrls = null;
					RimPublicProperties rpp = RimPublicProperties.getInstance();

					// If binary conversion is chosen but fails, the sheet is sent as plain text
					// with type "text/css", without pretty-printing.
					if (vndCssEnabled && rpp.getBooleanProperty("application.handler.html.css.UseBinary", true))
					{
						CssProcessor binaryProcessor = new BinaryCssProcessor(cssMediaMatch, cssMediaTypes, httpFetcher);
						byte[] converted = binaryProcessor.toBinary(css.getBytes(), fixedUrl);

						if (converted != null)
						{
							binaryCss = converted;
							type = binaryProcessor.getContentType();
							refUrls = binaryProcessor.getReferencedUrls();
						}
					}
					else if (rpp.getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true))
					{
						CssProcessor prettyCssProcessor = new PrettyPrintCssProcessor(cssMediaMatch, false, cssMediaTypes, httpFetcher);

						String prettyCSS = prettyCssProcessor.prettyPrint(css, fixedUrl);
						if (prettyCSS != null)
						{
							css = prettyCSS;
							type = prettyCssProcessor.getContentType();
							refUrls = prettyCssProcessor.getReferencedUrls();
						}
					}

					// Headers are rewritten to the processed body's real type and length before
					// interning, because conversion changes both.
					if (needsSend)
					{
						// (1) fix the Content-Type and Content-Length to be the
						// actual type and length of the processed CSS.
						if (headerGroup == null)
							headerGroup = new HeaderGroup();

						if (headerGroup.containsHeader("Content-Type"))
						{
							headerGroup.removeHeader(headerGroup.getFirstHeader("Content-Type"));
						}

						headerGroup.addHeader(new Header("Content-Type", type));

						if (binaryCss == null)
							binaryCss = css.getBytes();

						if (headerGroup.containsHeader("Content-Length"))
						{
							headerGroup.removeHeader(headerGroup.getFirstHeader("Content-Length"));
						}
						headerGroup.addHeader(new Header("Content-Length", Integer.toString(binaryCss.length)));

						// (2) add the new resource into the output stream
						outputBuffer.addResource(outputBuffer.getPosition(), fixedUrl, type, binaryCss, headerGroup, signingMac, statusCode, true);
						sentStyleCount++;
					}

					// Imports are followed whether or not this sheet was sent, each through a
					// recursive call that counts toward the limit of 100.
					if (refUrls != null)
					{
						for (int i = 0; i < refUrls.length; i++)
						{
							loadStylesheet(refUrls[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts a stylesheet whose type is missing or "text/css", whose media match this device, and
	 * whose title, if any, fits the preferred title.
	 */
	private boolean acceptStylesheet(String type, String media, String title)
	{
		boolean accept = false;

		// if there is no type or it is text/css, the type is acceptable
		if (type == null || type.equalsIgnoreCase("text/css"))
		{
			accept = true;
		}

		if (accept)
		{
			// check the medias now

			if (media == null)
			{
				// use default
				accept = cssMediaMatch;
			}
			else
			{
				// break up the media string while checking for a viable match
				accept = false;
				String[] mediaTypes = media.split(",");

				for (int i = 0; i < mediaTypes.length && accept == false; i++)
				{
					// (strip off white space and media queries)

					String type1 = mediaTypes[i].trim().replaceFirst("[^a-zA-Z0-9-]+", " ");

					int index = type1.indexOf(' ');
					if (index != -1)
					{
						// remove media query
						type1 = type1.substring(0, index);
					}

					// "all" matches any device; any other name must equal, ignoring case, one of
					// cssMediaTypes.
					if (type1.equalsIgnoreCase("all"))
					{
						// any match is a match
						accept = true;
					}
					else
					{
						for (int j = 0; j < cssMediaTypes.length; j++)
						{
							if (type1.equalsIgnoreCase(cssMediaTypes[j]))
							{
								accept = true;
								break;
							}
						}
					}
				}
			}
		}

		if (accept && title != null)
		{
			// check the title is applied

			if (defaultStyle == null || defaultStyle.equals(title))
			{
				accept = true;

				defaultStyle = title;
			}
			else
			{
				accept = false;
			}
		}

		return accept;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked after erasure, so the original throwable is thrown unchanged; the
		// return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
