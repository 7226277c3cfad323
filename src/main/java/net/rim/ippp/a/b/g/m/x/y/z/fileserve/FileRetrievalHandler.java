/*
 * Serves one file request over a Connection2. run2 reads option records until no input is
 * buffered, then impersonates the supplied user. It writes back an encoded description of the file
 * or directory, followed by the raw bytes when the target is a plain file. Some headers are also
 * saved in the device's storage, and for files the Accept header and an optional content
 * transcoder decide whether to go on. setup must run first, because run2 takes its streams and
 * device name from the stored connection; closeStreams ends impersonation and releases both
 * streams.
 */
package net.rim.ippp.a.b.g.m.x.y.z.fileserve;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.ConnectionHandler;
import net.rim.ippp.platform.gateway.core.proxy.protocol2.context.ConnectionContext;
import net.rim.ippp.stream.Connection2;
import net.rim.ippp.transfer.RemoteFileSender;
import net.rim.protocol.file.RemoteFile;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.secutil.WindowsLogon;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * FileRetrievalHandler reads a request made of option codes and their values
 * from a connection, and answers it with the properties and content of the
 * requested file, or with the listing of the requested directory.
 *  
 */
public class FileRetrievalHandler implements ConnectionHandler {
	/**
	 * Protocol options definitions. Each of the options have an option code
	 * and a corresponding value.
	 */
	private static final byte TYPE_USER = 1;

	private static final byte TYPE_PASSWORD = 2;

	private static final byte TYPE_DOMAIN = 3;

	private static final byte TYPE_PREFIX = 4;

	private static final byte TYPE_SUFFIX = 5;

	private static final byte TYPE_HEADER = 6;


	/**
	 * Tag byte that opens every reply written by run2, ahead of a four-byte length.
	 */
	private static final byte TYPE_FILE_DATA = 0x60;

	public DataInputStream input;

	public DataOutputStream output;

	private String user = null;

	private String password = null;

	private String domain = null;

	private String suffix = null;

	private String prefix = null;

	private String filePath = null;
	
	private HeaderGroup headers = null;

	private boolean active = false;

	/**
	 * Passed to the connection's setTimeout in setup; run2 catches the resulting
	 * InterruptedIOException as a timeout and still closes its streams.
	 */
	private static long timeout = 50L;

	private Connection2 connection;

	/**
	 * Set once impersonation succeeds and cleared by closeStreams; while it is non-null, run2
	 * skips the credential check.
	 */
	private WindowsLogon logon;

	/**
	 * Initialize the handler and set the i/o read timeout value in case the
	 * requestor bails.
	 */
	public void setup(Connection2 connection, ConnectionContext ignore,
	    ServerContext serves) {
		this.connection = connection;
		connection.setTimeout(timeout);
	}

	/**
	 * Called to process the request. Reads the options while input is
	 * available, then sends the file or directory information back.
	 */
	public void run2() throws IOException {
		this.input = this.connection.getDataInput();
		this.output = this.connection.getDataOutput();
		
		active = true;
		headers = new HeaderGroup();
    	// Every request carries the connection name as x-rim-deviceid, ahead of any headers the
    	// client sends.
    	headers.addHeader(new Header("x-rim-deviceid",connection.getName()));
    	DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(connection.getName());			


		if (active) {
			try {
				// Options are read only while bytes are already buffered, so the loop stops as
				// soon as the input is drained. Each option is a tag byte; the known tags carry a
				// string in readUTF form, with a two-byte length before it.
				while ((this.input.available() > 0) && active) {
					byte h = this.input.readByte();
					switch (h) {
					case TYPE_USER:
						this.user = this.input.readUTF();
						break;
					case TYPE_PASSWORD:
						this.password = this.input.readUTF();
						break;
					case TYPE_DOMAIN:
						this.domain = this.input.readUTF();
						break;
					case TYPE_PREFIX:
						this.prefix = this.input.readUTF();
						break;
					case TYPE_SUFFIX:
						this.suffix = this.input.readUTF();
						break;
					case TYPE_HEADER:
						//get the data
						try{
							String headerString =input.readUTF();
							// The split is at the first '=' only, so "profile=a=b" gives the name
							// "profile" and the value "a=b".
							int index = headerString.indexOf('=');
							if (index != -1) {
								String name = headerString.substring(0, index);
								String value = headerString.substring(index + 1);
								if ("x-rim-gw-properties".equalsIgnoreCase(name)) {
									if (deviceStorage != null) {
										DeviceStorageRecord record = deviceStorage.get("GWProperties");
										// Writes only when no record exists or the stored string
										// differs, which avoids a redundant store on every
										// request.
										if ((record == null) || (!((String)record.getData()).equals(value))) {
											deviceStorage.add(new DeviceStorageRecord("GWProperties", value));
										}
									}
								} else if ("profile".equalsIgnoreCase(name)) {
									if (deviceStorage != null) {
										DeviceStorageRecord record = deviceStorage.get("DeviceProfile");
										if ((record == null) || (!((String)record.getData()).equals(value))) {
											deviceStorage.add(new DeviceStorageRecord("DeviceProfile", value));
										}
									}
								} else if ("User-Agent".equalsIgnoreCase(name)) {
									if (deviceStorage != null) {
										DeviceStorageRecord record = deviceStorage.get("UserAgent");
										if ((record == null) || (!((String)record.getData()).equals(value))) {
											deviceStorage.add(new DeviceStorageRecord("UserAgent", value));
										}
									}
								}
								// Every header, whether stored or not, also goes into headers for
								// the Accept and transcoding checks below.
								headers.addHeader(new Header(headerString.substring(0, index), headerString.substring(index + 1)));
							} else {
								headers.addHeader(new Header(headerString, ""));
							}
						}catch (IOException e){
							// on error just continue to read, 
							//this might not be a real header.
						}
						break;
					// Unknown tags are followed by a two-byte unsigned length, and that many bytes
					// are skipped so the next tag is read in place.
					default: {
						int skip = this.input.readUnsignedShort();
						this.input.skip(skip);
					}
					}
				}

				// Prefix and suffix are joined as given; prefix "/docs/" and suffix "a.txt" give
				// "/docs/a.txt".
				this.filePath = this.prefix + this.suffix;

				// Impersonation starts only when user, password and domain have all arrived. A
				// nonzero result from impersonate, or missing credentials, ends the request with
				// an IOException.
				if (logon == null && user != null &&  password != null &&  domain != null) {
					logon = new WindowsLogon(user, password, domain);
					int logonRes = logon.impersonate();
					if (logonRes != 0) {
						throw new IOException(
						    "Error impersonateLoggedOnUser: "
						        + logonRes);
					}

				} else if (logon == null) {
					throw new IOException("ACCESS DENIED");
				}

				if (filePath != null) {
					RemoteFile file = new RemoteFile(filePath);

					Document fileRequest = null;
					Element element = null;
					String absolutePath = file.getAbsolutePath();
					boolean isDirectory = file.isDirectory();
					boolean isFile = file.isFile();
					String mime = null;
					RemoteFileSender contentTranscoder = null;
					// Only an existing plain file is checked against Accept; directories and
					// missing paths go straight to the properties record.
					if (isFile && file.exists()) { //we do some content
						              // translation voodoo
						mime = file.getMimeType();

						boolean found = false;
						//begin: content transcoder checking
						Header acceptHeader = headers.getFirstHeader("Accept");
						if (acceptHeader == null) {
							throw new IOException(ProxyLogger
							        .getResource("HTTP_STATUS_406"));
						}
						String accept = acceptHeader.getValue();
						if (accept == null) {
							throw new IOException(ProxyLogger
							        .getResource("HTTP_STATUS_406"));
						}
						if (mime == null) {
							throw new IOException(ProxyLogger
							        .getResource("HTTP_STATUS_406"));
						}
						found = ((accept.equals("*/*")) || (accept
						    .indexOf(mime) != -1));

						// A transcoder can still satisfy the request when the raw type is not
						// accepted. If the type it maps to is accepted, it sends the file itself
						// through sendFile and found is set. Either way the code goes on to build
						// and send the properties record.
						contentTranscoder = getContentTranscoder(mime);
						if (contentTranscoder != null) {
							String mappedMime = contentTranscoder
							    .mapPath(mime);
							if (mappedMime != null
							    && (accept.equals("*/*") || accept
							        .indexOf(mappedMime) != -1)) {
								contentTranscoder.sendFile(headers, file);
								found = true;
							}
						}
						//end: content transcoder checking
						if (!found) {
							throw new IOException(ProxyLogger
							        .getResource("HTTP_STATUS_406"));
						}
					}

					//else just get the file
					//send file properties.
					try {
						// Builds a fileObject element with absolutePath and exists. The other
						// attributes are added only when the file exists, and contentType only for
						// a plain file with a known MIME type.
						fileRequest = DocumentBuilderFactory.newInstance()
						    .newDocumentBuilder().newDocument();
						element = fileRequest.createElement("fileObject");
						element.setAttribute("absolutePath", absolutePath);
						boolean exists = file.exists();
						element.setAttribute("exists", Boolean
						    .toString(exists));
						if (exists) {
							element.setAttribute("isHidden", Boolean
							    .toString(file.isHidden()));
							element.setAttribute("canRead", Boolean
							    .toString(file.canRead()));
							element.setAttribute("canWrite", Boolean
							    .toString(file.canWrite()));
							element
							    .setAttribute("isFile", Boolean.toString(file
							        .isFile()));
							element.setAttribute("isDirectory", Boolean
							    .toString(file.isDirectory()));
							element.setAttribute("length", Long
							    .toString(file.length()));
							element.setAttribute("lastModified", Long
							    .toString(file.lastModified()));
							if (isFile) {
								String fileMime = file.getMimeType();
								if (fileMime != null) {
									element.setAttribute("contentType",
									    fileMime);
								}
							}
						}
						fileRequest.appendChild(element);
					}
					catch (javax.xml.parsers.FactoryConfigurationError e) {
						throw new IOException(e.getMessage());
					}
					catch (javax.xml.parsers.ParserConfigurationException e) {
						throw new IOException(e.getMessage());
					}

					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

					Document xmlDoc = null;
					Element xmlDocElement = null;
					// The encoder is loaded and called by reflection: documentParse(Document,
					// OutputStream) writes the encoded document into byteStream, and its size
					// becomes the length prefix.
					Class wbxmlBuilderClass = Class
					    .forName("net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder");
					Object wbxmlBuilderObject = wbxmlBuilderClass
					    .newInstance();

					Method wbxmlTransformer = wbxmlBuilderClass.getMethod(
					    "documentParse",
					    new Class[]
					            { Class
					                .forName("org.w3c.dom.Document"),
					                Class
					                    .forName("java.io.OutputStream") });

					// For a directory, directoryToXML adds the listing under the fileObject
					// element before encoding. The reply is the tag byte, a four-byte big-endian
					// length and the encoded bytes.
					if (isDirectory) {
						file.directoryToXML(fileRequest, element, 1);
						wbxmlTransformer.invoke(wbxmlBuilderObject,
						    new Object[]
						            { fileRequest, byteStream });
						output.write(TYPE_FILE_DATA);
						output.writeInt(byteStream.size());
						byteStream.writeTo(output);
					}
					else {
						wbxmlTransformer.invoke(wbxmlBuilderObject,
						    new Object[]
						            { fileRequest, byteStream });
						output.write(TYPE_FILE_DATA);
						output.writeInt(byteStream.size());
						byteStream.writeTo(output);
						// For a file, the raw content follows the encoded record with no length
						// prefix of its own.
						output.write((file.getContent()));
					}
					output.flush();
					filePath = null;
				}
			}
			catch (java.io.InterruptedIOException e) {// IO timeout
			}
			catch (java.lang.SecurityException e) {
				// A SecurityException from any file operation is reported as ACCESS DENIED.
				active = false;
				throw new IOException("ACCESS DENIED");
			}
			catch (java.io.EOFException e) {
				active = false;
				throw new IOException(e.getMessage());
			}
			catch (java.lang.Throwable e) {
				// Every other failure lands here and is rethrown with the same message, including
				// the ACCESS DENIED and HTTP_STATUS_406 IOExceptions raised above. Unlike the
				// timeout branch, these branches leave before closeStreams runs.
				active = false;
				throw new IOException(e.getMessage());
			}
		}
		// Reached on normal completion and after a read timeout.
		this.closeStreams();

	}

	/**
	 * Called to cleanup the streams opened by this handler. This ends the
	 * impersonation and closes the input and output streams.
	 */
	private void closeStreams() throws IOException {
		// Impersonation ends before the streams close. Each close has its own catch, so a failure
		// on output still lets input close, and the fields are nulled so a second call does
		// nothing.
		active = false;
		try {
			if (logon != null) {
				logon.closeLogin();
				logon.revertToSelf();
				logon = null;
			}
			if (output != null) {
				try {
					output.close();
				} catch (Throwable e) {
					ProxyLogger.logStackTraceOfThrowable(4,e);
				}
				output = null;
			}

			if (input != null) {
				try {
					input.close();
				} catch (Throwable e) {
					ProxyLogger.logStackTraceOfThrowable(4,e);
				}
				input = null;
			}
		} catch (Throwable e) {
			ProxyLogger.logStackTraceOfThrowable(4,e);
		}
	}

	/**
	 * Closes the streaming I/O of this handler.
	 * @see #closeStreams()
	 */
	public synchronized void close() throws IOException {
		// Holds this object's lock while closing; run2 does not take that lock.
		this.closeStreams();
	}
	
	private RemoteFileSender getContentTranscoder(String mimeTypeValue) {
		boolean clientSupportsContentTransCode=false;
		
		if(headers==null){
			return null;
		}
		
		if(mimeTypeValue==null){
			return null;
		}
		
		if(headers.containsHeader("x-rim-transcode-content")){
			Header headerValue=headers.getFirstHeader("x-rim-transcode-content");
			
			if(headerValue!=null){
				String data=headerValue.getValue();
				
				if(data!=null){
					if(data.indexOf("*/*")!=-1){
						clientSupportsContentTransCode=true;
					}else if(data.indexOf(mimeTypeValue)!=-1){
						clientSupportsContentTransCode=true;
					}
				}
			}
		}
		
		if(clientSupportsContentTransCode){
			String groupName=HttpContentTranscodersList.getContentTranscoder(connection.getName(),mimeTypeValue);
			
			if(groupName!=null){
				HttpContentTranscoder httpContentTranscoder=HttpContentTranscodersList.create(groupName);
				
				if((httpContentTranscoder!=null)&&(httpContentTranscoder instanceof RemoteFileSender)){
					return((RemoteFileSender) httpContentTranscoder);
				}
			}
		}
		
		return null;
	}
	
	
}
