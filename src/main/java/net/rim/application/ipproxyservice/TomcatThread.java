/*
 * Runs an embedded Tomcat web server on its own thread, configured from the public properties.
 * run() first calls readProperties to load ports, log location, SecurID and per-servlet SSL and
 * authentication flags into fields. It then calls startTomcat, which checks that every entry of
 * conf/mdsweb.jar is signed against the built-in certificate and extracts its WARs, generating
 * web.xml from a template by keyword substitution. It then builds the realm, engine, host,
 * contexts and connectors and starts the server. After that the thread waits on its own monitor:
 * update() re-reads the properties and signals a restart when a tracked value changed, and
 * shutdownTomcat() stops the server and ends the loop.
 */
package net.rim.application.ipproxyservice;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.logging.AppLogger;
import net.rim.ippp.app.common.util.format.StackTraces;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Realm;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.ContainerBase;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.loader.WebappLoader;
import org.apache.catalina.realm.JDBCRealm;
import org.apache.catalina.realm.MemoryRealm;
import org.apache.catalina.startup.ClassLoaderFactory;
import org.apache.catalina.startup.Embedded;
import org.apache.catalina.valves.AccessLogValve;
import net.rim.shared.service.log.LogService;

public class TomcatThread extends Thread
{
    /**
     * Replaced by a new instance on every startTomcat; stopTomcat stops whichever instance is
     * current.
     */
    public Embedded embeddedServer;
    /**
     * Catalina base and home directories, fixed in the constructor and used to locate conf/, work/
     * and the keystore.
     */
    public String baseDir;
    public String homeDir;
    public RimPublicProperties publicProperties;
    /**
     * Positions of keywords inside webTranslations; the replacement value for each keyword sits at
     * index + 1. For example, pushSslIndex 0 holds "$PUSHSSL" and slot 1 holds its value, and
     * adminAuthIndex 16 holds "$ADMIN_AUTH_CONSTRAINT" with its value in slot 17.
     */
    private final int pushSslIndex = 0;
    private final int sbSslIndex = 2;
    private final int papSslIndex = 4;
    private final int adminSslIndex = 6;
    private final int monitorRpcSslIndex = 8;
    private final int pushAuthIndex = 10;
    private final int sbAuthIndex = 12;
    private final int papAuthIndex = 14;
    private final int adminAuthIndex = 16;
    private final int monitorRpcAuthIndex = 18;
    /**
     * Flat keyword/value pairs consumed by replaceKeywords. Rebuilt by initWebTranslations on each
     * web.xml generation.
     */
    private String[] webTranslations;
    /**
     * XML fragments spliced into the generated web.xml by replaceKeywords. They are filled by
     * extractWebXML (filters, listeners) and extractWebConfigurations (servlets, mappings,
     * constraints), and both must run before the template is processed.
     */
    private StringBuffer customFilters;
    private StringBuffer customFilterMappings;
    private StringBuffer customServlets;
    private StringBuffer customServletMappings;
    private StringBuffer customListeners;
    /**
     * Last values seen by readProperties. They start as null so the first read always reports a
     * change.
     */
    private String httpPort = null;
    private String sslPort = null;
    private String logLocation = null;
    private StringBuffer customSecurityConstraints;
    /**
     * Derived in readProperties; true when any of the four SSL flags is set, and then startTomcat
     * adds the HTTPS connector.
     */
    private boolean sslEnabled = false;
    private boolean pushAuth = false;
    private boolean pushSsl = false;
    private boolean sbAuth = false;
    private boolean sbSsl = false;
    private boolean adminAuth = false;
    private boolean adminSsl = false;
    private boolean monitorRpcAuth = false;
    private boolean monitorRpcSsl = false;
    private boolean securIdEnabled = false;
    private final String mdsWarName = "mds.war";
    private final String mdsSecurIdWarName = "mdssecurid.war";
    private final String webXmlTemplatePath = "WEB-INF/web.xml.template";
    private final String tomcatUsersFile = "tomcat-users.xml";
    /**
     * PEM-encoded X.509 certificate whose public key validateMDSWebFile uses to verify the
     * certificates of every jar entry.
     */
    private final String signingCertificate = "-----BEGIN CERTIFICATE-----\r\n"
                                              + "MIICWDCCAcECBELMMRQwDQYJKoZIhvcNAQEEBQAwczELMAkGA1UEBhMCQ0ExEDAOBgNVBAgTB09u\r\n"
                                              + "dGFyaW8xFDASBgNVBAcTC01pc3Npc3NhdWdhMSAwHgYDVQQKExdSZXNlYXJjaCBJbiBNb3Rpb24g\r\n"
                                              + "THRkLjEMMAoGA1UECxMDTURTMQwwCgYDVQQDEwNNRFMwHhcNMDUwNzA2MTkyOTI0WhcNMDgwNDAx\r\n"
                                              + "MTkyOTI0WjBzMQswCQYDVQQGEwJDQTEQMA4GA1UECBMHT250YXJpbzEUMBIGA1UEBxMLTWlzc2lz\r\n"
                                              + "c2F1Z2ExIDAeBgNVBAoTF1Jlc2VhcmNoIEluIE1vdGlvbiBMdGQuMQwwCgYDVQQLEwNNRFMxDDAK\r\n"
                                              + "BgNVBAMTA01EUzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAnQoBC+nSlQYSbF75nXnZPXpv\r\n"
                                              + "zis1tbV269bV1QgUjAnq4anukWYD0QFHUE5+bCJXsuWIt7uGxd0G0+B9dVwxePZpvvAAy+EjWZZY\r\n"
                                              + "LZrSuNxdwySaorKwrXraMdDcWjebUv/L0La5vnupZyaJ8IFKvcNc6+tCtyWSdrXCiFz6AeECAwEA\r\n"
                                              + "ATANBgkqhkiG9w0BAQQFAAOBgQAM2mVLUH6IjOoLn7dhghKIkExXeWqrjJ1WY1uRRD/856/1uxLl\r\n"
                                              + "f7xht5Q2kzABqjbYjEehmuVAvnLmYxg/qDfzPYQuVbliRWTxP/nF0tlgljn80ZiADMWwHXikPdHb\r\n"
                                              + "uUsAp1nabTzDYUqGJ5wsRE9ejjwRk6+L36U3M+NJU9wZTw==\r\n" + "-----END CERTIFICATE-----";
    /**
     * Both flags are read and written under this object's monitor in run, update and
     * shutdownTomcat, and run waits on that monitor until one of them becomes true.
     */
    private boolean restartPending = false;
    private boolean shutdownRequested = false;
    /**
     * Only exposed through getTomcatShutdownPort; never written in this class.
     */
    private static int tomcatShutdownPort = 8580;
    /**
     * Milliseconds run sleeps between a restart signal and stopping the server.
     */
    public static int restartDelay = 5000;

    /**
     * Takes the process working directory as the Catalina base. If it has no webserver
     * subdirectory, home and root move two levels up. For example, with user.dir /srv/app/bin and
     * no /srv/app/bin/webserver, home becomes /srv/app/bin/../../webserver and bmds.root becomes
     * /srv/app/bin/../.. .
     */
    public TomcatThread(RimPublicProperties publicProperties)
    {
        this.publicProperties = publicProperties;
        this.setName("TomcatThread");

        String catalinaBase = System.getProperty("user.dir");
        String catalinaHome = catalinaBase + "/webserver";
        String bmdsRoot = catalinaBase;

        if(!(new File(catalinaHome).exists()))
        {
            catalinaHome = catalinaBase + "/../../webserver";
            bmdsRoot = catalinaBase + "/../..";
        }

        // These are JVM-wide system properties, so every other component in the process sees the
        // same values.
        System.setProperty("catalina.base", catalinaBase);
        System.setProperty("catalina.home", catalinaHome);
        System.setProperty("bmds.base", catalinaBase);
        System.setProperty("bmds.root", bmdsRoot);

        this.baseDir = catalinaBase;
        this.homeDir = catalinaHome;
    }

    public static int getTomcatShutdownPort()
    {
        return tomcatShutdownPort;
    }

    /**
     * Starts again from the defaults on every call, so a flag that was turned off returns its
     * keyword to "NONE" or an empty constraint. The four custom-fragment keywords keep empty value
     * slots because replaceKeywords takes their text from the StringBuffers instead.
     */
    private void initWebTranslations()
    {
        webTranslations =
        new String[] {"$PUSHSSL", "NONE", "$SBSSL", "NONE", "$PAPSSL", "NONE",
                      "$ADMINSSL", "NONE", "$MONITORRPCSSL", "NONE", "$PUSH_AUTH_CONSTRAINT", "",
                      "$SB_AUTH_CONSTRAINT", "", "$PAP_AUTH_CONSTRAINT", "", "$ADMIN_AUTH_CONSTRAINT", "",
                      "$MONITORRPC_AUTH_CONSTRAINT", "", "$MDS_CUSTOM_FILTERS", "", "$MDS_CUSTOM_FILTERMAPPINGS", "",
                      "$MDS_CUSTOM_SERVLETMAPPINGS", "", "$MDS_CUSTOM_SERVLETS", "", "$MDS_CUSTOM_SECURITYCONSTRAINTS", "",
                      "$MDS_LISTENERS", ""};
        // PAP follows the push SSL setting; there is no separate PAP flag.
        if(pushSsl)
        {
            webTranslations[pushSslIndex + 1] = "CONFIDENTIAL";
            webTranslations[papSslIndex + 1] = "CONFIDENTIAL";
        }
        if(sbSsl)
        {
            webTranslations[sbSslIndex + 1] = "CONFIDENTIAL";
        }
        if(adminSsl)
        {
            webTranslations[adminSslIndex + 1] = "CONFIDENTIAL";
        }
        if(monitorRpcSsl)
        {
            webTranslations[monitorRpcSslIndex + 1] = "CONFIDENTIAL";

        }
        // PAP also follows push authentication and requires the same push_initiator role.
        if(pushAuth)
        {
            webTranslations[pushAuthIndex + 1] =
            "<auth-constraint><role-name>push_initiator</role-name></auth-constraint>";
            webTranslations[papAuthIndex + 1] =
            "<auth-constraint><role-name>push_initiator</role-name></auth-constraint>";
        }
        if(sbAuth)
        {
            webTranslations[sbAuthIndex + 1] =
            "<auth-constraint><role-name>sb_initiator</role-name></auth-constraint>";
        }
        if(adminAuth)
        {
            webTranslations[adminAuthIndex + 1] =
            "<auth-constraint><role-name>administrator</role-name></auth-constraint>";
        }
        // MonitorRPC authentication reuses the administrator role rather than a role of its own.
        if(monitorRpcAuth)
        {
            webTranslations[monitorRpcAuthIndex + 1] =
            "<auth-constraint><role-name>administrator</role-name></auth-constraint>";
        }
    }

    /**
     * For each keyword/value pair, only the first occurrence in the input is replaced, and pairs
     * are applied in array order. For example, with pushSsl set,
     * "<transport-guarantee>$PUSHSSL</transport-guarantee>" becomes
     * "<transport-guarantee>CONFIDENTIAL</transport-guarantee>". The custom fragment buffers must
     * be non-null whenever their keyword appears.
     */
    private String replaceKeywords(String input, String[] keywords)
    {
        int index;
        StringBuffer output = new StringBuffer(input);

        // Integer division means a trailing unpaired element would be ignored.
        for(int i = 0; i < keywords.length / 2; i++)
        {
            if((index = output.indexOf(keywords[i * 2])) != -1)
            {
                if(keywords[i * 2].equals("$MDS_CUSTOM_FILTERS"))
                {
                    output.replace(index, index + keywords[i * 2].length(), customFilters.toString());
                }
                else if(keywords[i * 2].equals("$MDS_CUSTOM_FILTERMAPPINGS"))
                {
                    output.replace(index, index + keywords[i * 2].length(), customFilterMappings.toString());
                }
                else if(keywords[i * 2].equals("$MDS_CUSTOM_SERVLETS"))
                {
                    output.replace(index, index + keywords[i * 2].length(), customServlets.toString());
                }
                else if(keywords[i * 2].equals("$MDS_CUSTOM_SERVLETMAPPINGS"))
                {
                    output.replace(index, index + keywords[i * 2].length(), customServletMappings.toString());
                }
                else if(keywords[i * 2].equals("$MDS_CUSTOM_SECURITYCONSTRAINTS"))
                {
                    // Security constraint fragments are themselves run through the same table, so
                    // their SSL and auth-constraint keywords resolve to the current flags before
                    // insertion.
                    output.replace(index, index + keywords[i * 2].length(),
                    replaceKeywords(customSecurityConstraints.toString(), keywords));
                }
                else if(keywords[i * 2].equals("$MDS_LISTENERS"))
                {
                    output.replace(index, index + keywords[i * 2].length(), customListeners.toString());
                }
                else
                {
                    output.replace(index, index + keywords[i * 2].length(), keywords[i * 2 + 1]);
                }
            }
        }
        return output.toString();
    }

    /**
     * Copies the web.xml template line by line from the WAR stream into the output entry,
     * substituting keywords. Lines are rewritten with the platform line separator.
     */
    private void extractWebXML(InputStream is, OutputStream os)
    {
        BufferedReader br;
        BufferedWriter bw;

        try
        {
            // Filter and listener fragments are rebuilt on every call so a restart reflects the
            // current feature set.
            customFilters = new StringBuffer();
            customFilterMappings = new StringBuffer();
            customListeners = new StringBuffer();

            // Proxy
            if(Features.hasFeature("proxy"))
            {
                try
                {
                    customFilters.append("<filter>\n");
                    customFilters.append("<filter-name>Proxy Filter</filter-name>\n");
                    customFilters.append("<filter-class>net.rim.web.server.servlets.ProxyFilter</filter-class>\n");
                    customFilters.append("</filter>\n");
                    customFilterMappings.append("<filter-mapping>\n");
                    customFilterMappings.append("<filter-name>Proxy Filter</filter-name>\n");
                    customFilterMappings.append("<url-pattern>/*</url-pattern>\n");
                    customFilterMappings.append("</filter-mapping>\n");
                }
                catch(Exception e)
                {
                    customFilters = new StringBuffer();
                    customFilterMappings = new StringBuffer();
                }
            }

            // MonitorRPC
            if(Features.hasFeature("monitorRPC"))
            {
                try
                {
                    customListeners.append("<listener>");
                    customListeners
                    .append("<listener-class>com.sun.xml.rpc.server.http.JAXRPCContextListener</listener-class>");
                    customListeners.append("</listener>");
                }
                catch(Exception e)
                {
                    customListeners = new StringBuffer();
                }
            }

            // Must follow the fragment setup and readProperties, since it reads the flags those
            // set.
            initWebTranslations();

            br = new BufferedReader(new InputStreamReader(is));
            bw = new BufferedWriter(new OutputStreamWriter(os));

            String line = null;
            while((line = br.readLine()) != null)
            {
                bw.write(replaceKeywords(line, webTranslations));
                bw.newLine();
            }
            // Flushed but not closed: closing the writer would also close the ZipOutputStream and
            // ZipInputStream, which the caller still uses for later entries.
            bw.flush();

        }
        catch(IOException e)
        {
            e.printStackTrace();
            // IOException is rethrown unchecked with only its message, so the caller's copy loop
            // aborts.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Builds the servlet, servlet-mapping and security-constraint fragments.
     * webconfigurations.properties in the jar maps a configuration name to a comma-separated list
     * of fragment entries. The name is the "webconfig" public property, defaulting to "bes".
     */
    private void extractWebConfigurations(ZipFile zip) throws IOException, ZipException
    {
        // Load webconfigurations.properties
        ZipEntry webconfigEntry = zip.getEntry("webconfigurations.properties");
        Properties webconfig = new Properties();
        webconfig.load(zip.getInputStream(webconfigEntry));

        String webconfigEntries =
        webconfig.getProperty(RimPublicProperties.getInstance().getProperty("webconfig", "bes"));

        // An unknown configuration name leaves all three fragments empty, so their keywords are
        // replaced by nothing.
        if(webconfigEntries == null)
        {
            customServlets = new StringBuffer();
            customServlets.append("");
            customServletMappings = new StringBuffer();
            customServletMappings.append("");
            customSecurityConstraints = new StringBuffer();
            customSecurityConstraints.append("");

            return;
        }

        String[] webconfigArray = webconfigEntries.split(",");

        customServlets = new StringBuffer();
        customServletMappings = new StringBuffer();
        customSecurityConstraints = new StringBuffer();

        for(int i = 0; i < webconfigArray.length; i++)
        {
            ZipEntry webConfig = zip.getEntry(webconfigArray[i]);

            StringBuffer webEntry = new StringBuffer();
            int ch;
            // Each fragment is read whole into webEntry before being split.
            BufferedReader br = new BufferedReader(new InputStreamReader(zip.getInputStream(webConfig)));
            while((ch = br.read()) != -1)
            {
                webEntry.append((char)ch);
            }

            int lastIndex;
            boolean ignore = false;

            // Skips fragments for features not present. A pap.def is dropped when pap is absent
            // even if push is present, while push.def is kept as long as either push or pap
            // exists. monitor.def stays when only monitorRPC is present.
            if((webconfigArray[i].endsWith("push.def") || webconfigArray[i].endsWith("pap.def"))
            && !Features.hasFeature("push") && !Features.hasFeature("pap"))
            {
                ignore = true;
            }
            else if(webconfigArray[i].endsWith("pap.def") && !Features.hasFeature("pap"))
            {
                ignore = true;
            }
            else if(webconfigArray[i].endsWith("servicebook.def") && !Features.hasFeature("servicebook"))
            {
                ignore = true;
            }
            else if(webconfigArray[i].endsWith("proxy.def") && !Features.hasFeature("proxy"))
            {
                ignore = true;
            }
            else if(webconfigArray[i].endsWith("monitor.def")
            && !Features.hasFeature("monitor")
            && !Features.hasFeature("monitorRPC"))
            {
                ignore = true;
            }
            else if(webconfigArray[i].endsWith("monitorRPC.def") && !Features.hasFeature("monitorRPC"))
            {
                ignore = true;
            }
            // Security fragments are split after the last closing security-constraint tag, and
            // both halves go into the constraints buffer with a blank line between them.
            if(webconfigArray[i].startsWith("security_"))
            {
                if(ignore)
                    continue;

                lastIndex = webEntry.lastIndexOf("</security-constraint>") + "</security-constraint>".length();
                customSecurityConstraints.append(webEntry.substring(0, lastIndex));
                customSecurityConstraints.append("\n\n");
                customSecurityConstraints.append(webEntry.substring(lastIndex, webEntry.length()));
            }
            else
            {
                if(ignore)
                    continue;

                // Other fragments are split after the last closing servlet tag: the text up to it
                // becomes servlet declarations, and the remainder becomes servlet mappings.
                lastIndex = webEntry.lastIndexOf("</servlet>") + "</servlet>".length();
                customServlets.append(webEntry.substring(0, lastIndex));
                customServlets.append("\n\n");
                customServletMappings.append(webEntry.substring(lastIndex, webEntry.length()));
            }
            br.close();
        }
    }

    /**
     * Prepares everything the web contexts need from the validated jar. It writes
     * conf/mdsweb/mds.war with a generated web.xml and copies mdssecurid.war unchanged next to it.
     */
    private void extractMDSZip(ZipFile zip) throws IOException, ZipException
    {
        // Runs first because extractWebXML needs the servlet and constraint fragments it fills.
        extractWebConfigurations(zip);

        byte[] buffer = new byte[1024];
        int bytesRead;
        File f = new File(baseDir + "/conf/" + tomcatUsersFile);

        // Creates an empty user list only when none exists, so existing entries are kept across
        // restarts.
        if(!f.exists())
        {
            PrintWriter pw = new PrintWriter(new FileOutputStream(f));
            pw.print("<tomcat-users>\n</tomcat-users>");
            pw.flush();
            pw.close();
        }

        // Extract the MDS WAR
        ZipEntry entry = zip.getEntry(mdsWarName);

        ZipInputStream zis = new ZipInputStream(zip.getInputStream(entry));

        File confFolder = new File(baseDir + "/conf/mdsweb/");
        confFolder.mkdirs();

        File mdsWarFile = new File(confFolder, mdsWarName);
        mdsWarFile.createNewFile();

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(mdsWarFile));
        // Any web.xml already in the WAR is dropped, so the generated one is the only
        // WEB-INF/web.xml in the output.
        while((entry = zis.getNextEntry()) != null)
        {
            // Copy the WAR entry by entry, generating web.xml from the template
            // and dropping any existing web.xml.
            if(entry.getName().equals(webXmlTemplatePath))
            {
                zos.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
                extractWebXML(zis, zos);
                zos.closeEntry();
            }
            else if(entry.getName().equals("WEB-INF/web.xml"))
            {
                continue;
            }
            else
            {
                // Reuses the source entry, carrying its name and metadata into the new archive.
                zos.putNextEntry(entry);

                while((bytesRead = zis.read(buffer, 0, buffer.length)) != -1)
                {
                    zos.write(buffer, 0, bytesRead);
                }
                zos.closeEntry();
            }
        }
        zos.close();
        zis.close();

        // Extract mdssecurid.war
        entry = zip.getEntry(mdsSecurIdWarName);

        // The SecurID WAR is copied byte for byte with no template processing.
        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
        FileOutputStream fos = new FileOutputStream(new File(confFolder, mdsSecurIdWarName));
        byte[] b = new byte[1024];
        int len = 0;
        while((len = is.read(b)) != -1)
        {
            fos.write(b, 0, len);
        }
        fos.flush();
        fos.close();
    }

    /**
     * Throws if the entry is unsigned or if any of its certificates was not signed with the key's
     * private counterpart.
     */
    private void validateFile(PublicKey key, JarFile jar, JarEntry file) throws IOException,
    SignatureException,
    NoSuchProviderException,
    InvalidKeyException,
    NoSuchAlgorithmException,
    CertificateException
    {
        // The entry has to be read completely before its certificates are available
        BufferedInputStream bis = new BufferedInputStream(jar.getInputStream(file));
        // JarFile checks signatures while the entry's bytes are read, and getCertificates only
        // returns them after the stream has been read to its end, so the data is discarded here.
        byte[] buffer = new byte[1024];
        for(int bytesRead = bis.read(buffer); bytesRead != -1; bytesRead = bis.read(buffer))
            ;

        // Retrieve the Certificates and check that the key matches what was passed in
        Certificate[] certificates = file.getCertificates();

        // An unsigned entry has no certificates
        if(certificates == null)
        {
            throw new IOException(ApplicationLogger.getResource("INVALID_ZIPFILE"));
        }

        // Validate the signatures of the certificates:
        // the certificate.verify method throws an exception if one does not match the key.
        for(int i = 0; i < certificates.length; i++)
        {
            // Certificate.verify throws (for example SignatureException) on mismatch; returning
            // normally means this certificate checked out.
            certificates[i].verify(key);
        }
    }

    /**
     * Validates the whole jar at the given path against the public key from signingCertificate.
     * The first failing entry's exception propagates, and startTomcat then exits the process.
     */
    private void validateMDSWebFile(String file) throws IOException,
    SignatureException,
    NoSuchProviderException,
    InvalidKeyException,
    NoSuchAlgorithmException,
    CertificateException
    {
        // Define a CertificateFactory used to read a Certificate from a byte[].
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        // Load the Certificate into a byte[] and then into the CertificateFactory
        byte[] certificateBytes = signingCertificate.getBytes();
        InputStream is = new ByteArrayInputStream(certificateBytes);

        java.security.cert.Certificate certificate = certificateFactory.generateCertificate(is);
        // Pull the PublicKey out of the Certificate
        PublicKey key = certificate.getPublicKey();

        // Use the JarFile to go through the JDK's normal processing, looking for
        // signed JAR support
        JarFile jar = new JarFile(file);

        // Go through each entry in the JAR file and validate it
        for(Enumeration e = jar.entries(); e.hasMoreElements();)
        {
            // The match is case-insensitive and anywhere in the path, so any entry whose name
            // contains meta-inf in any case is skipped.
            JarEntry entry = (JarEntry)e.nextElement();

            // Entries under META-INF hold the signature data and are skipped.
            if(entry.getName().toUpperCase().indexOf("META-INF") == -1)
            {
                validateFile(key, jar, entry);
            }
        }
    }

    public void run()
    {
        // The first read's change result is ignored; it only fills the fields that startTomcat
        // reads.
        readProperties();

        startTomcat();

        while(!shutdownRequested)
        {
            synchronized(this)
            {
                // The loop re-checks both flags after each wake, so spurious wake-ups and
                // interrupts just return to waiting.
                while(!shutdownRequested && !restartPending)
                {
                    try
                    {
                        this.wait();
                    }
                    catch(InterruptedException e)
                    {
                    }
                }

                if(!shutdownRequested)
                {
                    // The monitor stays held through the sleep, stop and start, so update() and
                    // shutdownTomcat() block until the restart completes.
                    try
                    {
                        try
                        {
                            Thread.sleep(restartDelay);
                        }
                        catch(InterruptedException ex)
                        {
                        }

                        // stopTomcat is synchronized too, but Java monitors are re-entrant, so
                        // calling it while holding this lock works.
                        stopTomcat();
                        startTomcat();
                    }
                    catch(Exception e)
                    {
                        // A failed restart is logged and the thread goes back to waiting instead
                        // of ending.
                        AppLogger.logMessage(LogService.LEVEL_ERROR, e.getMessage());
                    }
                }
                // Cleared on both paths, so a restart signal that arrives alongside shutdown is
                // simply dropped.
                restartPending = false;
            }
        }
    }

    /**
     * Re-reads the properties and wakes run only when a value affecting the server changed.
     * restartPending takes the result of this latest read.
     */
    synchronized public void update()
    {
        restartPending = readProperties();
        if(restartPending)
        {
            this.notifyAll();
        }
    }

    /**
     * Read without taking the monitor.
     */
    public boolean isRestartRequired()
    {
        return restartPending;
    }

    /**
     * Compares each server-relevant property with the stored value, stores the new one, and
     * returns true if any differed.
     */
    private boolean readProperties()
    {

        boolean restart = false;

        String newLogLocation = publicProperties.getProperty("Logging.file.location", "logs", true);
        if(!newLogLocation.equals(logLocation))
        {
            restart = true;
        }
        logLocation = newLogLocation;

        String newHttpPort = publicProperties.getProperty("WebServer.listen.port", "8080");
        if(!newHttpPort.equals(httpPort))
        {
            restart = true;
        }
        httpPort = newHttpPort;

        String newSslPort = publicProperties.getProperty("WebServer.listen.sslport", "8443");
        if(!newSslPort.equals(sslPort))
        {
            restart = true;
        }
        sslPort = newSslPort;

        boolean newSecurIdEnabled = publicProperties.getBooleanProperty("SecurID.AuthenticationSupport", false);
        if(newSecurIdEnabled != securIdEnabled)
        {
            restart = true;
        }
        securIdEnabled = newSecurIdEnabled;

        // Long.parseLong throws NumberFormatException out of this method if the property is not a
        // decimal number.
        long mask = Long.parseLong(publicProperties.getProperty("ACL.Mask", "0"));

        // Bit 0x10 turns on push authentication and bit 0x40 push SSL. For example, a mask of 80
        // (0x50) sets both, 16 sets only authentication, and 64 sets only SSL.
        boolean newPushAuth = ((mask & 0x10L) != 0);
        if(newPushAuth != pushAuth)
        {
            restart = true;
        }
        pushAuth = newPushAuth;

        boolean newPushSsl = ((mask & 0x40L) != 0);
        if(newPushSsl != pushSsl)
        {
            restart = true;
        }
        pushSsl = newPushSsl;

        boolean newSbAuth =
        publicProperties.getProperty("WebServer.servlet.sb.authentication", "false").equalsIgnoreCase("true");
        if(newSbAuth != sbAuth)
        {
            restart = true;
        }
        sbAuth = newSbAuth;

        boolean newSbSsl =
        publicProperties.getProperty("WebServer.servlet.sb.ssl", "false").equalsIgnoreCase("true");
        if(newSbSsl != sbSsl)
        {
            restart = true;
        }
        sbSsl = newSbSsl;

        boolean newAdminAuth =
        publicProperties.getProperty("WebServer.servlet.admin.authentication", "false").equalsIgnoreCase("true");
        if(newAdminAuth != adminAuth)
        {
            restart = true;
        }
        adminAuth = newAdminAuth;

        boolean newAdminSsl =
        publicProperties.getProperty("WebServer.servlet.admin.ssl", "false").equalsIgnoreCase("true");
        if(newAdminSsl != adminSsl)
        {
            restart = true;
        }
        adminSsl = newAdminSsl;

        boolean newMonitorRpcAuth =
        publicProperties.getProperty("WebServer.servlet.monitorRPC.authentication", "false")
        .equalsIgnoreCase("true");
        if(newMonitorRpcAuth != monitorRpcAuth)
        {
            restart = true;
        }
        monitorRpcAuth = newMonitorRpcAuth;

        boolean newMonitorRpcSsl =
        publicProperties.getProperty("WebServer.servlet.monitorRPC.ssl", "false").equalsIgnoreCase("true");
        if(newMonitorRpcSsl != monitorRpcSsl)
        {
            restart = true;
        }
        monitorRpcSsl = newMonitorRpcSsl;

        // Not compared for change, because it follows entirely from the four SSL flags already
        // checked.
        sslEnabled = pushSsl || sbSsl || adminSsl || monitorRpcSsl;

        return restart;
    }

    /**
     * Builds and starts a new Embedded server from the current fields. It must run after
     * readProperties, since logLocation, the ports and the flags are read here.
     */
    private void startTomcat()
    {
        // Validate and extract the MDS WAR.
        try
        {
            // The jar is checked before it is opened for extraction, and any validation or
            // extraction failure terminates the JVM with status 1.
            validateMDSWebFile(baseDir + "/conf/mdsweb.jar");
            ZipFile zip = new ZipFile(baseDir + "/conf/mdsweb.jar");
            extractMDSZip(zip);
            zip.close();
        }
        catch(Exception e)
        {
            //turn down the whole service if invalid zip is found.
            AppLogger.logMessage(LogService.LEVEL_ERROR, AppLogger.getResource("INVALID_ZIPFILE") + " " + e.getMessage());
            System.exit(1);
        }

        // Get the hostname
        String hostName;
        try
        {
            // The upper-cased local host name prefixes both log files, with "MDS" used when the
            // name cannot be resolved.
            hostName = InetAddress.getLocalHost().getHostName().toUpperCase();
        }
        catch(UnknownHostException e)
        {
            hostName = "MDS";
        }

        // Create a Logger that outputs to <<host name>>_web_log%g.txt
        try
        {
            StringBuffer sb = new StringBuffer(logLocation);
            sb.append("/webserver/");
            // In case this directory doesn't exist
            new File(sb.toString()).mkdirs();
            sb.append(hostName);
            sb.append("_web_log%g.txt");

            int maxSize = RimPublicProperties.getInstance().getIntProperty("Logging.file.size", 20);

            // FileHandler replaces %g with the generation number and rotates at the limit. For
            // example, Logging.file.size 20 gives 20 * 1024 * 1024 = 20971520 bytes per file, with
            // up to 10000 files, appending to existing ones.
            FileHandler fileHandler = new FileHandler(sb.toString(), maxSize * 1024 * 1024, 10000, true);
            fileHandler.setFormatter(new SimpleFormatter());
            Logger.getLogger("org.apache.catalina").addHandler(fileHandler);
            Logger.getLogger("org.apache.coyote").addHandler(fileHandler);
        }
        catch(Exception e)
        {
            AppLogger.logThrowable(e);
        }

        Realm realm;

        // The memory realm is the default and stays in use when the db feature is absent or the
        // JDBC realm setup throws.
        MemoryRealm memoryRealm = new MemoryRealm();
        realm = memoryRealm;

        if(Features.hasFeature("db"))
        {
            String databaseUserID = publicProperties.getProperty("Database.UserID", "");
            String databasePassword = publicProperties.getProperty("Database.Password", "");
            try
            {
                JDBCRealm jdbcRealm = new JDBCRealm();
                jdbcRealm.setDriverName(publicProperties.getProperty("Database.Driver",
                "sun.jdbc.odbc.JdbcOdbcDriver"));
                jdbcRealm.setConnectionURL(publicProperties.getProperty("Database.URL", ""));
                // Credentials are set only when a database user ID is configured.
                if(databaseUserID.length() > 0)
                {
                    jdbcRealm.setConnectionName(databaseUserID);
                    jdbcRealm.setConnectionPassword(databasePassword);
                }
                // Users and roles are read from these database views and columns.
                jdbcRealm.setUserTable("vMDSPrincipals");
                jdbcRealm.setUserNameCol("principalName");
                jdbcRealm.setUserCredCol("cred");
                jdbcRealm.setUserRoleTable("vMDSPrincipalRoles");
                jdbcRealm.setRoleNameCol("roleName");

                realm = jdbcRealm;
            }
            catch(Throwable throwable)
            {
                AppLogger.logThrowable(throwable);
            }
        }

        // Create an Embedded server
        embeddedServer = new Embedded(realm);

        embeddedServer.setCatalinaBase(baseDir);
        embeddedServer.setCatalinaHome(homeDir);

        // Create engine
        Engine engine = embeddedServer.createEngine();
        engine.setName("Standalone");
        engine.setDefaultHost("localhost");

        // Create an access logger
        AccessLogValve alv = new AccessLogValve();
        alv.setPattern("common");
        alv.setDirectory(logLocation + "/webserver");
        alv.setPrefix(hostName + "_web_access_log");
        alv.setSuffix(".txt");

        ((ContainerBase)engine).addValve(alv);

        // Create host
        StandardHost host =
        (StandardHost)(Object)embeddedServer.createHost("localhost", "work");
        // Automatic and live deployment and WAR unpacking are all off, so only the contexts added
        // explicitly below are served.
        host.setDeployOnStartup(false);
        host.setLiveDeploy(false);
        host.setUnpackWARs(false);
        engine.addChild(host);

        // The root context ("") serves the extracted WAR. Its relative docBase is resolved against
        // the host appBase "work", which points at conf/mdsweb under the base directory.
        Context mdsContext = embeddedServer.createContext("", "../conf/mdsweb/" + mdsWarName);
        mdsContext.setLoader(new WebappLoader() {
            public ClassLoader getClassLoader()
            {
                // Loads classes from work/Standalone/localhost/_/WEB-INF/classes, the work
                // directory for this engine, host and root context.
                File classFolder =
                new File(baseDir, "work" + File.separator + "Standalone" + File.separator + "localhost" + File.separator
                + "_" + File.separator + "WEB-INF" + File.separator + "classes");

                ClassLoader classLoader = null;

                try
                {
                    classLoader = ClassLoaderFactory.createClassLoader(new File[] {classFolder}, null, null);
                }
                catch(Exception e)
                {
                    AppLogger.logMessage(LogService.LEVEL_ERROR, StackTraces.stackTraceToString(e));
                }

                // Returns null if the class loader could not be created; the error is only logged.
                return classLoader;
            }
        });
        host.addChild(mdsContext);

        // The SecurID WAR is served at /securID only when SecurID authentication support is
        // enabled.
        if(securIdEnabled)
        {
            host.addChild(embeddedServer.createContext("/securID", "../conf/mdsweb/" + mdsSecurIdWarName));
        }

        embeddedServer.addEngine(engine);

        // A null address lets the connector listen on all local addresses; a non-numeric port
        // makes parseInt throw.
        Connector connector = embeddedServer.createConnector((InetAddress)null, Integer.parseInt(httpPort), false);
        connector.setEnableLookups(true);
        // A redirect port of -1 disables redirection to the SSL port.
        connector.setRedirectPort(-1);

        connector.setProperty("acceptCount", "1000");
        // Connection timeout in milliseconds: 900000 ms is 15 minutes. acceptCount 1000 is the
        // queue length for pending connections.
        connector.setProperty("connectionTimeout", "900000");
        embeddedServer.addConnector(connector);

        if(sslEnabled)
        {
            Connector secureConnector =
            embeddedServer.createConnector((InetAddress)null, Integer.parseInt(sslPort), true);
            secureConnector.setEnableLookups(true);
            secureConnector.setRedirectPort(-1);
            secureConnector.setSecure(true);
            secureConnector.setProperty("acceptCount", "1000");
            // The HTTPS connector reads its keystore from the Catalina home, with the password
            // from Keystore.Password.
            secureConnector.setProperty("keystoreFile", homeDir + "/webserver.keystore");
            secureConnector.setProperty("keystorePass", publicProperties.getProperty("Keystore.Password", ""));
            secureConnector.setProperty("sslProtocol", "SSL");

            embeddedServer.addConnector(secureConnector);
        }

        try
        {
            embeddedServer.start();
            AppLogger.logMessage(LogService.LEVEL_DEBUG, AppLogger.getResource("WEBSERVER") + " " + AppLogger.getResource("STARTED"));
        }
        catch(Exception e)
        {
            // Unlike a jar validation failure, a start failure is only logged, and the process
            // keeps running.
            AppLogger.logMessage(LogService.LEVEL_ERROR, StackTraces.stackTraceToString(e));
        }
    }

    /**
     * notifyAll wakes run's wait loop so it can see shutdownRequested; without a server nothing is
     * stopped and no one is notified, but the stopped message is still logged.
     */
    synchronized private void stopTomcat() throws Exception
    {

        if(embeddedServer != null)
        {
            embeddedServer.stop();
            this.notifyAll();
        }

        AppLogger.logMessage(LogService.LEVEL_DEBUG, AppLogger.getResource("WEBSERVER") + " " + AppLogger.getResource("STOPPED"));
    }

    /**
     * The flag is set before stopping so the woken run loop ends instead of treating the wake as a
     * restart.
     */
    synchronized public void shutdownTomcat() throws Exception
    {
        shutdownRequested = true;
        stopTomcat();
    }
}
