/*
 * Turns a stream of HTML parser callbacks into a compact binary output. Text runs are
 * whitespace-collapsed and written as string-table references. onDirective handles each opening
 * tag: it writes the tag's attributes and pushes the write position on lookupTable. Style, script,
 * title and textarea bodies are read straight from the Reader, and CSS and scripts may be
 * transformed or compiled into separate signed blocks. Later, onEndElement and the form and table
 * stack helpers call markTagFlag to patch a bit in an earlier written tag byte, so a tag must be
 * recorded before its explicit or implied close arrives.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.protocol.http.content.transcoder.css.CssTransformer;
import net.rim.protocol.http.content.transcoder.css.CssTranscoder2;
import net.rim.protocol.http.content.transcoder.css.StyleSheetTranscoder;
import net.rim.protocol.http.content.transcoder.html.EncodingNameException;
import net.rim.protocol.http.content.transcoder.html.HtmlStateMachine;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.html.TextBuffer;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

public final class HtmlTranscoder extends HtmlRewriter {
	/**
	 * Scratch buffer used only by writeText, which resets it at the start of every call.
	 */
	private final TextBuffer textBuffer;
	/**
	 * Title of the preferred stylesheet set. It comes from the "default-style" property, from a
	 * meta default-style directive, or from the first matching title seen by matchesMedia.
	 */
	private String defaultStyle;
	/**
	 * True after a structural tag, so the leading whitespace of the next text run is dropped.
	 */
	private boolean atTextStart;
	/**
	 * A text run that came out as exactly one space is held here rather than written. It is
	 * emitted before the next text run, or discarded when a structural tag or a text start comes
	 * first.
	 */
	private char[] pendingSpace;
	/**
	 * Incremented on every loadStylesheet call and never decremented, so it caps the total number
	 * of stylesheet loads per document rather than the nesting depth.
	 */
	private int importDepth;
	private Stack formStack;
	private Stack tableStack;
	/**
	 * Set while tag 68 is open without its end tag; the next structural tag then marks it as
	 * implicitly closed.
	 */
	private boolean pendingScriptEnd;

	public HtmlTranscoder(HttpDataBuffer dataBuffer, ImageFetchSession streamReader, HttpFetcher fetcher, Hashtable properties, boolean enabled, String encoding, Finishable finishable, int version, int subversion) {
		super(dataBuffer, streamReader, fetcher, properties, enabled, encoding, finishable, version, subversion);
		this.atTextStart = true;
		this.textBuffer = new TextBuffer();
		// The default style is taken from the properties only when CSS is enabled; otherwise it
		// stays null until a meta directive or matchesMedia sets it.
		if (this.hasTextCss) {
			this.defaultStyle = (String) properties.get("default-style");
		}
		this.formStack = new Stack();
		this.tableStack = new Stack();
	}

	public void characters(char[] c, int offset, int len) {
		try {
			// An IOException from decoding is ignored, and whatever the tokenizer produced is used
			// as it stands.
			this.tokenizer.decode(c, offset, offset + len);
		} catch (IOException ioe) {}

		TextBuffer buffer = this.tokenizer.getOutput();
		if (this.atTextStart) {
			// At the start of text, leading whitespace is removed and a held space is discarded.
			// atTextStart stays true until a run with visible characters arrives, so a run of only
			// whitespace keeps the state unchanged.
			buffer.stripLeadingWhitespace();
			if (buffer.getLength() > 0) {
				this.atTextStart = false;
			}
			this.pendingSpace = null;
		} else {
			// The held space is only needed when more text follows inside the same block, so it is
			// written just before that text.
			if (this.pendingSpace != null) {
				writeText(this.pendingSpace, false);
				this.pendingSpace = null;
			}
			buffer.trim();
		}
		char[] text = buffer.getBuffer();
		// a lone space is held back until it is known whether more text follows
		if (text.length == 1 && text[0] == ' ') {
			this.pendingSpace = text;
		} else {
			writeText(text, buffer.hasUnicode());
		}
	}

	/**
	 * Handles an opening tag whose attributes are already parsed into attrState. setOpen marks the
	 * tag as pending, and each branch calls clearOpen when the tag should be emitted. After the
	 * switch, only tags that are no longer open are written and pushed on lookupTable. A style
	 * element with non-matching media, noscript, a script with JavaScript disabled, and unknown
	 * tags all stay open and are therefore dropped.
	 */
	public void onDirective(HtmlStateMachine tokenizer, Reader reader, boolean previousIsGt) throws EncodingNameException, IOException {
		int tag = this.attrState.getType();
		this.attrState.setOpen();
		String newText = null;
		boolean closeStyle = false;
		boolean trailingSpace = false;
		// Structural tags reset the text state. Tag 71 drops only the held space and leaves
		// atTextStart as it is.
		if (isStructuralTag(tag)) {
			if (tag == 71) {
				this.pendingSpace = null;
			} else {
				this.atTextStart = true;
			}
			// An unterminated tag 68 is closed implicitly by the next structural tag.
			if (this.pendingScriptEnd) {
				markTagFlag(68);
				this.pendingScriptEnd = false;
			}
		}
		switch (tag) {
			case 81: {
				this.atTextStart = true;
				// The body is consumed up to </style> even when CSS is off, so style text never
				// reaches characters().
				char[] ac = tokenizer.readUntil(reader, "</style>", false);
				if (this.hasTextCss && ac != null) {
					String type = null;
					String media = null;
					String title = null;
					TranscodeOptions option = this.attrState.getAttr(190);
					if (option != null) {
						type = option.contentType;
					}
					option = this.attrState.getAttr(139);
					if (option != null) {
						media = option.contentType;
					}
					option = this.attrState.getAttr(189);
					if (option != null) {
						title = option.contentType;
					}
					// Only applicable stylesheets clear the open flag. A non-matching one leaves
					// the tag open, so both the tag and its consumed body are dropped.
					if (matchesMedia(type, media, title)) {
						String styleText = new String(ac);
						String[] file2String = null;
						RimPublicProperties publicProps = RimPublicProperties.getInstance();
						// Binary path: the transformed bytes go into their own block, and the tag
						// is rewritten with type and src attributes pointing at that block.
						// styleText becomes null, so no inline text is written.
						if (this.hasVndCss && publicProps.getBooleanProperty("application.handler.html.css.UseBinary", true)) {
							CssTransformer cssprocessor = new StyleSheetTranscoder(this.cssMediaMatch, this.cssMediaTypes, this.baseFetcher);
							byte[] bytes = cssprocessor.transformBytes(styleText.getBytes(), null);
							if (bytes != null) {
								styleText = null;
								file2String = cssprocessor.getImportedUrls();
								if (type != null) {
									this.attrState.removeAttr(190);
								}
								type = cssprocessor.getMimeType();
								this.attrState.setName("type");
								this.attrState.addAttribute(type, false);
								HeaderGroup headergroup = new HeaderGroup();
								headergroup.addHeader(new Header("Content-Type", type));
								headergroup.addHeader(new Header("Content-Length", Integer.toString(bytes.length)));
								// ignoredCount is shared with inline scripts, so generated keys
								// such as InternedData0 and InternedData1 never collide within a
								// document.
								String key = "InternedData" + this.ignoredCount;
								this.ignoredCount++;
								this.writer.insertSignedBlock(this.writer.getPosition(), key, type, bytes, headergroup, null, 200);
								this.attrState.removeAttr(181);
								this.attrState.setName("src");
								this.attrState.addAttribute(key, false);
							}
						} else if (publicProps.getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true)) {
							// Text path: the CSS stays inline. If the transformer returns null,
							// the original text is kept and no imports are followed.
							CssTransformer cssprocessor = new CssTranscoder2(this.cssMediaMatch, !this.cssMediaSupported, this.cssMediaTypes, this.baseFetcher);
							String printed = cssprocessor.transformText(styleText, null);
							if (printed != null) {
								styleText = printed;
								file2String = cssprocessor.getImportedUrls();
							}
						}
						// Each imported URL becomes its own fetched block through loadStylesheet.
						if (file2String != null) {
							for (int i = 0; i < file2String.length; i++) {
								loadStylesheet(file2String[i]);
							}
						}

						this.attrState.clearOpen();
						newText = styleText;
					}
				}
				break;
			}

			case 12:
			case 17:
			case 18:
			case 45:
			case 47:
			case 53:
				this.atTextStart = true;
			case 8:
			case 9:
			case 13:
			case 20:
			case 22:
			case 5:
			case 6:
			case 7:
			case 23:
			case 24:
			case 25:
			case 10:
			case 11:
			case 15:
			case 16:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 40:
			case 42:
			case 41:
			case 46:
			case 30:
			case 48:
			case 43:
			case 21:
			case 39:
			case 44:
			case 27:
			case 38:
			case 49:
			case 72:
			case 50:
			case 51:
			case 28:
			case 52:
			case 14:
			case 77:
			case 78:
			case 54:
			case 82:
			case 83:
			case 90:
			case 55:
			case 19:
			case 100:
			case 71:
			case 56:
			case 93:
			case 94:
			case 96:
			case 97:
			case 98:
			case 99:
			case 88:
			case 85:
				this.attrState.clearOpen();
				break;


			case 29:
			case 95:
			case 76:
			case 57:
			case 31:
			case 60:
			case 65:
			case 66:
			case 26:
			case 32:
			case 67:
				trackFormTag(tag);
				this.attrState.clearOpen();
				break;

			case 59:
			case 62:
			case 74:
				this.attrState.clearOpen();
				break;


			case 61: {
				this.atTextStart = true;
				this.attrState.clearOpen();
				// Meta directives are examined only when compressed is set. A declared charset
				// that differs from contentKey aborts this pass by throwing EncodingNameException
				// with the new name.
				if (this.compressed) {
					TranscodeOptions httpEquivOption = this.attrState.getAttr(128);
					if (httpEquivOption != null) {
						String string = httpEquivOption.contentType;
						if (string != null) {
							string = string.trim();
							if (string.equalsIgnoreCase("content-type")) {
								TranscodeOptions contentOption = this.attrState.getAttr(110);
								TranscodeOptions charsetOption = this.attrState.getAttr(97);
								String contentType = MarkupUtil.getCharset(contentOption != null ? contentOption.contentType : null, charsetOption != null ? charsetOption.contentType : null);
								if (contentType != null && !this.contentKey.equals(contentType)) {
									throw new EncodingNameException(contentType);
								}
							} else if (string.equalsIgnoreCase("default-style")) {
								TranscodeOptions styleOption = this.attrState.getAttr(110);
								if (styleOption != null && styleOption.contentType != null) {
									this.defaultStyle = styleOption.contentType;
								}
							}
						}
					}
				}
				break;
			}

			case 68:
				// The tag is written now and marked later, either by its end tag in onEndElement
				// or by the next structural tag.
				this.pendingScriptEnd = true;
				this.attrState.clearOpen();
				break;

			case 63: {
				// With JavaScript enabled, the noscript body is skipped. In both cases the tag
				// stays open and is not written; with JavaScript off, its content arrives as
				// ordinary text.
				if (this.hasJavascript) {
					tokenizer.readUntil(reader, "</noscript>", false);
				}
				break;
			}

			case 64:
				// The type attribute must be patched before writeAttrs runs after the switch.
				patchHeader();
				this.attrState.clearOpen();
				break;

			case 84:
			case 86:
			case 89:
			case 92:
				// Table-like tags also reset text state, so whitespace between cells is not
				// emitted.
				pushTableTag(tag);
				this.attrState.clearOpen();
				this.atTextStart = true;
				break;

			case 87: {
				this.attrState.clearOpen();
				char[] ac = tokenizer.readUntil(reader, "</textarea>", false);
				if (ac != null) {
					int i = 0;
					// a line break right after the opening tag is dropped
					if (ac.length > 0 && (ac[0] == '\r' || ac[0] == '\n')) {
						i++;
						if (ac.length > 1 && ac[0] == '\r' && ac[1] == '\n') {
							i++;
						}
					}
					try {
						this.tokenizer.decode(ac, i, ac.length);
					} catch (IOException ioe) {}

					TextBuffer buffer = this.tokenizer.getOutput();
					buffer.trim();
					newText = new String(buffer.getBuffer());
					trailingSpace = buffer.hasUnicode();
				}
				break;
			}

			case 91: {
				this.attrState.clearOpen();
				this.atTextStart = true;
				// The title body is decoded and written as text right after the title tag.
				char[] ac = tokenizer.readUntil(reader, "</title>", true);
				if (ac != null) {
					try {
						this.tokenizer.decode(ac, 0, ac.length);
					} catch (IOException ioe) {}

					TextBuffer buffer = this.tokenizer.getOutput();
					buffer.trim();
					newText = new String(buffer.getBuffer());
					trailingSpace = buffer.hasUnicode();
				}
				break;
			}

			case 75: {
				this.atTextStart = true;
				// The script body is always consumed, even when JavaScript is off. In that case
				// the tag stays open, and neither the tag nor the script is written.
				char[] ac = tokenizer.readUntilScriptEnd(reader);
				int status = 200;
				HeaderGroup headergroup = null;
				if (this.hasJavascript) {
					String script = new String(ac);
					TranscodeOptions srcOption = null;
					TranscodeOptions languageOption = null;
					String src = null;
					srcOption = this.attrState.getAttr(181);
					if (srcOption != null) {
						src = srcOption.contentType;
						CacheEntry cacheEntry = null;
						if (this.baseFetcher != null && src != null) {
							src = this.baseFetcher.getResolvedUrl(src);
							if (!this.noCache) {
								BrowserState cache = BrowserState.lookupSession(this.deviceId, this.bsmId);
								if (cache != null) {
									cacheEntry = cache.findEntry(src);
								}
							}
						}
						// A fresh cached copy means no script block is needed. The entry is
						// recorded in skippedJs, and the tag is written with its original src
						// attribute.
						if (cacheEntry != null && !cacheEntry.isStale()) {
							this.skippedJs.add(cacheEntry);
							this.attrState.clearOpen();
							break;
						}
						if (this.baseFetcher != null && src != null) {
							Object[] objects = this.baseFetcher.loadTextualUrl(src, true, null);
							String fetched = null;
							// loadTextualUrl returns four elements: [0] is the status Integer, [1]
							// the response HeaderGroup and [2] the text. Text is used only on
							// status 200, but the status, for example 304, is kept for the block
							// written below.
							if (objects != null && objects.length == 4) {
								status = ((Integer) objects[0]).intValue();
								if (status == 200) {
									fetched = (String) objects[2];
								}
								if (this.bsmId != null) {
									headergroup = (HeaderGroup) objects[1];
								}
							}
							if (fetched != null) {
								script = fetched.trim();
								// The src attribute is removed once the fetched text replaces the
								// body. The compile path adds it back with the block key; the
								// other paths keep the script inline.
								this.attrState.removeAttr(181);
							}
						}
					}
					// "livescript" counts as javascript with version 0. Any other language not
					// starting with "javascript" breaks out while the tag is still open, so
					// nothing is written. Example: "JavaScript1.2" becomes "javascript1.2", the
					// suffix "1.2" gives 120, and a bare "javascript" fails to parse and stays at
					// 0.
					languageOption = this.attrState.getAttr(133);
					int languageVersion = 0;
					if (languageOption != null) {
						String language = languageOption.contentType;
						if (language != null && language.length() > 0) {
							language = language.toLowerCase().trim();
							if (language.equalsIgnoreCase("livescript")) {
								language = "javascript";
							} else {
								if (!language.startsWith("javascript")) {
									break;
								}
								language = language.substring(10);
								try {
									float f = Float.parseFloat(language);
									if (f == 1.0F) {
										languageVersion = 100;
									} else if (f == 1.1F) {
										languageVersion = 110;
									} else if (f == 1.2F) {
										languageVersion = 120;
									} else if (f == 1.3F) {
										languageVersion = 130;
									} else if (f == 1.4F) {
										languageVersion = 140;
									} else if (f == 1.5F) {
										languageVersion = 150;
									}
								} catch (NumberFormatException e) {
								}
							}
						}
					}
					this.attrState.clearOpen();
					if (ac != null) {
						boolean compilerMatches = false;
						// jscriptVersion packs major*1000+minor, and -1 disables compiling. For
						// example, 2005 compares only its major, 2, with the compiler's. 7 has
						// major 0, so its minor, 7, must equal the compiler's minor and the
						// compiler's major must be 0.
						if (this.jscriptVersion != -1) {
							int major = this.jscriptVersion / 1000;
							int minor = this.jscriptVersion % 1000;
							compilerMatches = ((major == net.rim.ecmascript.compiler.Compiler.getMajorVersion() && major != 0) || (major == 0 && minor == net.rim.ecmascript.compiler.Compiler.getMinorVersion() && net.rim.ecmascript.compiler.Compiler.getMajorVersion() == 0));
						}

						RimPublicProperties publicProps = RimPublicProperties.getInstance();
						if (compilerMatches && publicProps.getBooleanProperty("application.handler.html.javascript.UseCompiler", true)) {
							ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
							BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(bytearrayoutputstream);
							try {
								// An empty script compiles nothing, but an empty block is still
								// inserted.
								if (script.length() > 0) {
									new net.rim.ecmascript.compiler.Compiler(script, languageVersion, System.err, this.jscriptSubversion).compile().serialize(bufferedoutputstream);
									bufferedoutputstream.close();
								}
								boolean signed = true;
								if (headergroup == null) {
									headergroup = new HeaderGroup();
								}
								// On 304 the fetched headers keep their own Content-Type, and the
								// block only updates the device's copy. That case counts as
								// updatedJs rather than sentJs.
								if (status == 200) {
									if (headergroup.containsHeader("Content-Type")) {
										headergroup.removeHeader(headergroup.getFirstHeader("Content-Type"));
									}
									headergroup.addHeader(new Header("Content-Type", "application/vnd.rim.jscriptc"));
								}
								if (status == 200) {
									this.sentJs++;
								} else if (status == 304) {
									this.updatedJs++;
								}
								byte[] bytes = bytearrayoutputstream.toByteArray();
								if (headergroup.containsHeader("Content-Length")) {
									headergroup.removeHeader(headergroup.getFirstHeader("Content-Length"));
								}
								headergroup.addHeader(new Header("Content-Length", Integer.toString(bytes.length)));
								// inline scripts get a generated key and are not counted as sent
								if (src == null) {
									signed = false;
									src = "InternedData" + this.ignoredCount;
									this.ignoredCount++;
									this.sentJs--;
								}
								// The block is inserted at the current write position, before the
								// tag's attributes are written, and the tag is then pointed at it
								// with src.
								this.writer.insertSignedBlock(this.writer.getPosition(), src, "application/vnd.rim.jscriptc", bytes, headergroup, signed ? this.mac : null, status);
								this.attrState.setName("src");
								this.attrState.addAttribute(src, false);
							} catch (CompileError compileerror) {
							}
						} else if (publicProps.getBooleanProperty("application.handler.html.javascript.UsePrettyPrinter", true)) {
							ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
							BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(bytearrayoutputstream);
							PrintStream printstream = new PrintStream(bufferedoutputstream);
							try {
								// Compiling with the PrintStream and subversion 1 serves to print
								// formatted source. newText is whatever was printed before
								// compiling ended.
								new net.rim.ecmascript.compiler.Compiler(script, languageVersion, printstream, 1).compile();
							} catch (CompileError compileerror) {
							}
							printstream.close();
							bufferedoutputstream.close();
							newText = new String(bytearrayoutputstream.toByteArray());
						} else {
							newText = script;
						}
					}
				}
				break;
			}

			case 58:
				this.atTextStart = true;
				this.attrState.clearOpen();
				if (this.hasTextCss) {
					// Only rel="stylesheet" links are examined; setOpen makes a non-matching
					// stylesheet link drop out.
					TranscodeOptions relOption = this.attrState.getAttr(169);
					if (relOption != null) {
						String string = relOption.contentType;
						if (string != null && string.equalsIgnoreCase("stylesheet")) {
							this.attrState.setOpen();
							String type = null;
							String media = null;
							String title = null;

							TranscodeOptions option = this.attrState.getAttr(190);
							if (option != null) {
								type = option.contentType;
							}
							option = this.attrState.getAttr(139);
							if (option != null) {
								media = option.contentType;
							}
							option = this.attrState.getAttr(189);
							if (option != null) {
								title = option.contentType;
							}
							if (matchesMedia(type, media, title)) {
								this.attrState.clearOpen();
								option = this.attrState.getAttr(125);
								if (option != null) {
									string = option.contentType;
									if (string != null) {
										if (this.baseFetcher != null) {
											String resolvedUrl = this.baseFetcher.getResolvedUrl(string);
											// When the device supports CSS media, the sheet is
											// loaded as a separate block and the link tag is kept.
											// Otherwise the sheet is fetched and the link is
											// rewritten as a style element with tag 81 carrying
											// type, media and title. The CSS becomes its body, and
											// closeStyle synthesizes the end tag. If the fetch
											// fails, the link tag is written unchanged.
											if (this.cssMediaSupported) {
												loadStylesheet(resolvedUrl);
											} else {
												// the linked stylesheet is inlined as a style element
												Object[] objects = this.baseFetcher.loadTextualUrl(resolvedUrl, true, null);
												String css = null;
												if (objects != null && objects.length == 4) {
													int status = ((Integer) objects[0]).intValue();
													if (status == 200) {
														css = (String) objects[2];
													}
												}
												if (css != null) {
													String styleText = css.trim();
													if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true)) {
														String printed = new CssTranscoder2(this.cssMediaMatch, true, this.cssMediaTypes, this.baseFetcher).transformText(styleText, resolvedUrl);
														if (printed != null) {
															styleText = printed;
														}
													}
													this.attrState.setChars("style".toCharArray());
													if (type != null) {
														this.attrState.setName("type");
														this.attrState.addAttribute(type, false);
													}
													if (media != null) {
														this.attrState.setName("media");
														this.attrState.addAttribute(media, false);
													}
													if (title != null) {
														this.attrState.setName("title");
														this.attrState.addAttribute(title, false);
													}
													this.attrState.clearOpen();
													tag = 81;
													newText = styleText;
													closeStyle = true;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;

			case 69:
			case 73:
			case 79:
			case 80:
				this.attrState.clearOpen();
				break;
		}
		// Tag 4 is never written, even when cleared.
		if (!this.attrState.isOpen() && tag != 4) {
			int compressedTagPtr = this.attrState.writeAttrs(false);
			// The pointer returned by writeAttrs is what markTagFlag later looks up to patch the
			// tag byte.
			this.lookupTable.push(tag, null, compressedTagPtr);
		}
		if (newText != null) {
			writeText(newText.toCharArray(), trailingSpace);
		}

		if (closeStyle) {
			// A synthesized end tag for the inlined style element is marked like a real </style>.
			onEndElement(MarkupUtil.getTagName(tag).toCharArray());
		}
	}

	/**
	 * Runs on end tags 84, 86, 89 and 92 against the innermost table's stack, where
	 * SafeIntStack.pop returns -1 when empty. For 86 and 89 the top entry is popped and marked
	 * only if it is another tag. Tag 84 first discards the table's stack and then falls through,
	 * so entries are marked until -1, since 84 itself is never pushed. Tag 92 marks entries until
	 * it finds itself.
	 */
	private void formatSize(int tag) {
		if (this.tableStack.isEmpty()) {
			return;
		}
		SafeIntStack intstack = (SafeIntStack) this.tableStack.peek();
		switch (tag) {
			case 86:
			case 89: {
				int i = intstack.pop();
				if (i != -1 && i != tag) {
					markTagFlag(i);
					intstack.clear();
				}
				break;
			}

			case 84:
				this.tableStack.pop();
			case 92: {
				int i = intstack.pop();
				while (i != -1 && i != tag) {
					markTagFlag(i);
					intstack.clear();
					i = intstack.pop();
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Tag 84 starts a new per-table stack. Tag 92 marks every entry still open in the current
	 * table before pushing itself. Tags 86 and 89 mark an open sibling unless the top is 92, which
	 * they may sit inside. Nothing is tracked outside a table.
	 */
	private void pushTableTag(int tag) {
		switch (tag) {
			case 84:
				this.tableStack.push(new SafeIntStack());
				break;

			case 92:
				if (!this.tableStack.isEmpty()) {
					SafeIntStack intstack = (SafeIntStack) this.tableStack.peek();
					int i = intstack.pop();
					while (i != -1) {
						markTagFlag(i);
						intstack.clear();
						i = intstack.pop();
					}
					intstack.push(tag);
				}
				break;

			case 86:
			case 89:
				if (!this.tableStack.isEmpty()) {
					SafeIntStack intstack = (SafeIntStack) this.tableStack.peek();
					int i = intstack.pop();
					if (i != -1 && i != 92) {
						markTagFlag(i);
						intstack.clear();
					}
					intstack.push(tag);
				}
				break;
		}
	}

	/**
	 * Tags 29, 31, 60, 65, 76 and 95 open a slot on formStack. Tags 26, 32, 57 and 67 mark the
	 * slot's pending child as implicitly closed and then become its pending child themselves. Tag
	 * 66 does the same marking but opens a new slot instead. All of these except the openers do
	 * nothing when no slot is open.
	 */
	private void trackFormTag(int tag) {
		switch (tag) {
			case 66:
			case 26:
			case 32:
			case 67:
			case 57:
				if (!this.formStack.isEmpty()) {
					ImageSlot imageslot = (ImageSlot) this.formStack.peek();
					int i = imageslot.getPosition();
					if (i != -1) {
						markTagFlag(i);
						imageslot.setPosition(-1);
					}
					if (tag == 66) {
						this.formStack.push(new ImageSlot(tag));
					} else {
						imageslot.setPosition(tag);
					}
				}
				break;

			case 29:
			case 31:
			case 60:
			case 65:
			case 76:
			case 95:
				this.formStack.push(new ImageSlot(tag));
				break;
		}
	}

	/**
	 * A container's end pops its slot and marks any still-pending child. A child's end only clears
	 * the pending position, since the child closed explicitly.
	 */
	private void untrackFormTag(int tag) {
		switch (tag) {
			case 29:
			case 31:
			case 60:
			case 65:
			case 66:
			case 76:
			case 95:
				if (!this.formStack.isEmpty()) {
					ImageSlot imageslot = (ImageSlot) this.formStack.pop();
					int position = imageslot.getPosition();
					if (position != -1) {
						markTagFlag(position);
						imageslot.setPosition(-1);
					}
				}
				break;

			case 67:
			case 26:
			case 32:
			case 57:
				if (!this.formStack.isEmpty()) {
					((ImageSlot) this.formStack.peek()).setPosition(-1);
				}
				break;
		}
	}

	public void onEndElement(char[] chars) {
		// Only the low byte of the tag id is used, and ids below 5 are ignored.
		int tag = MarkupUtil.getTagId(chars) & 0xFF;
		if (tag >= 5) {
			boolean mark = false;
			switch (tag) {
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
				case 99:
				case 100:
					mark = true;
					break;

				// Scripts and styles are marked only when their feature is enabled, matching
				// onDirective, which writes these tags only in that case.
				case 75:
					if (this.hasJavascript) {
						mark = true;
					}
					break;

				case 81:
					if (this.hasTextCss) {
						mark = true;
					}
					break;

				// Tag 84 is marked and also unwinds its table stack. Tags 86, 89 and 92 are not
				// marked themselves here; formatSize marks only the tags they implicitly close.
				case 84:
					mark = true;
				case 86:
				case 89:
				case 92:
					formatSize(tag);
					break;

				case 29:
				case 31:
				case 60:
				case 65:
				case 76:
				case 95:
				case 26:
				case 32:
				case 57:
				case 66:
				case 67:
					untrackFormTag(tag);
					mark = true;
					break;

				case 68:
					// Clearing the flag stops the next structural tag from marking tag 68 a second
					// time.
					this.pendingScriptEnd = false;
					mark = true;
					break;
			}

			if (mark) {
				markTagFlag(tag);
			}
		}
	}

	/**
	 * Sets bit 0x2 on every written occurrence of the tag and appends a zero byte for each one patched.
	 */
	private void markTagFlag(int tag) {
		// For each pointer from lookupTable, the byte at that offset is read and rewritten with
		// bit 0x2 set, for example 0x40 becomes 0x42. The write position is restored afterwards,
		// even if the read failed.
		int[] positions = this.lookupTable.pathTo(tag);
		if (positions != null) {
			for (int j = 0; j < positions.length; j++) {
				int offset = this.lookupTable.pop(positions[j], null);
				if (offset != -1) {
					boolean bool = false;
					int position = this.writer.getPosition();
					try {
						this.writer.setPosition(offset);
						byte b = this.writer.readByte();
						this.writer.setPosition(offset);
						this.writer.writeByte(b | 0x2);
						bool = true;
					} catch (IOException ioexception) {
					}

					this.writer.setPosition(position);
					if (bool) {
						this.writer.writeByte(0);
					}
				}
			}
		}
	}

	@Override
	public void writeContent() {
	}

	private void writeText(char[] text, boolean trailingSpace) {
        this.textBuffer.reset();
        this.textBuffer.appendChars(text, trailingSpace);
        // The parameter is reused for the buffer's hasUnicode result, which selects the encoding
        // passed to lookupChars.
        trailingSpace = this.textBuffer.hasUnicode();
        this.textBuffer.trim();
        text = this.textBuffer.getBuffer();
        if (text.length > 0) {
            // Text becomes an opcode byte 2 followed by a compressed string-table reference. An
            // empty text writes nothing.
            int stringRef = lookupChars(text, MarkupUtil.getEncoding(trailingSpace));
            writer.writeByte(2);
            writer.writeCompressedInt(stringRef);
        }
    }

	@Override
	public void reset() {
		super.reset();
		// Only the text buffer is cleared in addition to the base state; the form and table stacks
		// and the text flags are left as they are.
		this.textBuffer.reset();
	}

	/**
	 * Replaces the embedded object's type with the first accepted type a transcoder exists for.
	 */
	private void patchHeader() {
        if (this.acceptHeader == null) {
            return;
        }
        // The object type comes from attribute 190, or from a fixed MIME type when attribute 101
        // equals the listed class id.
        TranscodeOptions alOp = this.attrState.getAttr(190);
        TranscodeOptions clsidAlOp = this.attrState.getAttr(101);
        String type = null;
        if (alOp != null && alOp.contentType != null) {
            type = alOp.contentType;
        } else if (clsidAlOp != null && clsidAlOp.contentType != null && clsidAlOp.contentType.equalsIgnoreCase("clsid:D27CDB6E-AE6D-11cf-96B8-444553540000")) {
            type = "application/x-shockwave-flash";
        }
        if (type != null) {
            MediaType flashType = new MediaType(type);
            MediaTypesOrderedList orderedAcceptTypes = new MediaTypesOrderedList();
            orderedAcceptTypes.add(this.acceptHeader);
            Object transcoder = null;
            Iterator acceptIter = ((ArrayList) orderedAcceptTypes.getOrderedList()).iterator();
            // Accepted types are tried in MediaTypesOrderedList order. The first one for which a
            // transcoder from the object type exists replaces the type, either by adding a type
            // attribute or by editing the existing option in place. If none matches, nothing
            // changes.
            while (acceptIter.hasNext()) {
                MediaType curType = (MediaType) acceptIter.next();
                String imagType = flashType.getMediaRange().toString();
                String acceptedType = curType.getMediaRange().toString();
                transcoder = HttpContentTranscodersList.getContentTranscoder(null, imagType, acceptedType);
                if (transcoder != null) {
                    if (alOp == null) {
                        this.attrState.setName("type");
                        this.attrState.addAttribute(acceptedType, false);
                    } else {
                        alOp.contentType = acceptedType;
                    }
                    break;
                }
            }
        }
    }

	/**
	 * Fetches a stylesheet, writes it to the output and follows its imports, up to 100 loads in total.
	 */
	private void loadStylesheet(String url) {
		this.importDepth++;
		if (this.importDepth > 100) {
			return;
		}
		// bool means the sheet is sent as a block; a fresh cached copy clears it and records the
		// entry in skippedCss instead.
		boolean bool = true;
		if (!this.noCache) {
			BrowserState cache = BrowserState.lookupSession(this.deviceId, this.bsmId);
			CacheEntry cacheEntry = null;
			if (cache != null) {
				cacheEntry = cache.findEntry(url);
			}
			if (cacheEntry != null && !cacheEntry.isStale()) {
				this.skippedCss.add(cacheEntry);
				bool = false;
			}
		}
		Object[] objects = this.baseFetcher.loadTextualUrl(url, bool, null);
		if (objects == null || objects.length != 4) {
			return;
		}
		int i = ((Integer) objects[0]).intValue();
		HeaderGroup headergroup = null;
		if (this.bsmId != null) {
			headergroup = (HeaderGroup) objects[1];
		}
		// A 304 on a full fetch inserts an empty signed block with status 304 and counts it as
		// updatedCss. The sheet is then refetched with bool cleared, so its text is used only to
		// follow imports and no further block is written.
		if (bool && i == 304) {
			this.writer.insertSignedBlock(this.writer.getPosition(), url, "", new byte[0], headergroup, this.mac, i);
			this.updatedCss++;
			bool = false;
			objects = this.baseFetcher.loadTextualUrl(url, bool, null);
			if (objects == null || objects.length != 4) {
				return;
			}
			i = ((Integer) objects[0]).intValue();
			headergroup = null;
			if (this.bsmId != null) {
				headergroup = (HeaderGroup) objects[1];
			}
		}
		// Any status other than 200 stops here without following imports.
		if (i == 200) {
			String css = (String) objects[2];
			if (css == null) {
				return;
			}
			String styleText = css.trim();
			byte[] bin = null;
			String type = "text/css";
			String[] additionalUrls = null;
			RimPublicProperties publicProps = RimPublicProperties.getInstance();
			// If the binary transform returns null, the raw text is sent as text/css with no
			// imports followed.
			if (this.hasVndCss && publicProps.getBooleanProperty("application.handler.html.css.UseBinary", true)) {
				CssTransformer cssprocessor = new StyleSheetTranscoder(this.cssMediaMatch, this.cssMediaTypes, this.baseFetcher);
				byte[] bytes = cssprocessor.transformBytes(styleText.getBytes(), url);
				if (bytes != null) {
					bin = bytes;
					type = cssprocessor.getMimeType();
					additionalUrls = cssprocessor.getImportedUrls();
				}
			} else if (publicProps.getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true)) {
				CssTransformer cssprocessor = new CssTranscoder2(this.cssMediaMatch, false, this.cssMediaTypes, this.baseFetcher);
				String printed = cssprocessor.transformText(styleText, url);
				if (printed != null) {
					styleText = printed;
					type = cssprocessor.getMimeType();
					additionalUrls = cssprocessor.getImportedUrls();
				}
			}
			if (bool) {
				if (headergroup == null) {
					headergroup = new HeaderGroup();
				}
				// Content-Type and Content-Length are replaced so they describe the transformed
				// bytes rather than the origin response.
				if (headergroup.containsHeader("Content-Type")) {
					headergroup.removeHeader(headergroup.getFirstHeader("Content-Type"));
				}
				headergroup.addHeader(new Header("Content-Type", type));
				if (bin == null) {
					bin = styleText.getBytes();
				}
				if (headergroup.containsHeader("Content-Length")) {
					headergroup.removeHeader(headergroup.getFirstHeader("Content-Length"));
				}
				headergroup.addHeader(new Header("Content-Length", Integer.toString(bin.length)));
				this.writer.insertSignedBlock(this.writer.getPosition(), url, type, bin, headergroup, this.mac, i);
				this.sentCss++;
			}
			if (additionalUrls != null) {
				for (int k = 0; k < additionalUrls.length; k++) {
					// Imports recurse through the shared importDepth counter, so a cycle stops
					// after 100 loads in total.
					loadStylesheet(additionalUrls[k]);
				}
			}
		}
	}

	/**
	 * Tells whether a stylesheet with the given type, media and title applies; the first matching title becomes the default style.
	 */
	private boolean matchesMedia(String type, String media, String title) {
		boolean bool = false;
		// A missing type counts as text/css.
		if (type == null || type.equalsIgnoreCase("text/css")) {
			bool = true;
		}
		if (bool) {
			if (media != null) {
				bool = false;
				// Each comma-separated entry is trimmed, its first run of characters other than
				// letters, digits and hyphens becomes a space, and it is cut at that space. For
				// example, "screen and (color)" gives "screen", and "print, handheld" tries
				// "print" and then "handheld". "all" always matches.
				String[] mediaParts = media.split(",");
				for (int i = 0; i < mediaParts.length && !bool; i++) {
					media = mediaParts[i].trim();
					media = media.replaceFirst("[^a-zA-Z0-9-]+", " ");
					int j = media.indexOf(' ');
					if (j != -1) {
						media = media.substring(0, j);
					}
					if (media.equalsIgnoreCase("all")) {
						bool = true;
					} else {
						for (int k = 0; k < this.cssMediaTypes.length; k++) {
							if (media.equalsIgnoreCase(this.cssMediaTypes[k])) {
								bool = true;
								break;
							}
						}
					}
				}
			} else {
				// With no media attribute, the result falls back to cssMediaMatch.
				bool = this.cssMediaMatch;
			}
		}
		if (bool && title != null) {
			// Once a title is accepted, sheets with any other title are rejected. For example,
			// after "Dark" matches, a later sheet titled "Light" returns false. Untitled sheets
			// are unaffected.
			if (this.defaultStyle != null && !this.defaultStyle.equals(title)) {
				bool = false;
			} else {
				this.defaultStyle = title;
			}
		}
		return bool;
	}
}
