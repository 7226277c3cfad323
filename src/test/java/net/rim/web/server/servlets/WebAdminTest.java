/*
 * Rebuilds the web tier's deployment descriptor from the content on the test class path and drives
 * the administration controllers it declares. buildUnsignedMdsWebJar zips that content into
 * conf/mdsweb.jar under a temporary base, with each subdirectory as a nested zip, and registers
 * this server so the console has one to select. webXml runs TomcatThread's private extractMDSZip
 * step and parses WEB-INF/web.xml out of the resulting mds.war, and the init parameters found
 * there configure each AdministrationController. Browser keeps one session, context and list of
 * forwards, so a run of posts acts as one browser. Features, mode and properties are process-wide,
 * and tests that switch one off or change it put it back.
 */
package net.rim.web.server.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.TomcatThread;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.admin.DeviceMapping;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.shared.service.admin.ProxyMapping;
import net.rim.web.httpproxy.HttpProxySelector;

/**
 * The web tier as TomcatThread hosts it once conf/mdsweb.jar has passed its signature check: the
 * shipped content (mdsweb/ on the class path, unsigned) becomes web.xml, and the administration
 * controllers it declares run their commands against the server's admin service. The servlet
 * container is a plain stand-in here: requests, sessions and dispatchers are proxies that record
 * what the controller does.
 */
public class WebAdminTest
{
    /**
     * Temporary install root; webXml points TomcatThread's baseDir at it.
     */
    private static File base;
    /**
     * The unsigned jar, built once for all tests.
     */
    private static File jar;
    /**
     * Cache files already in config/ before the tests, so that only files the tests create are
     * deleted afterwards.
     */
    private static final List<File> cacheFiles = new ArrayList<File>();

    @BeforeClass
    public static void buildUnsignedMdsWebJar() throws Exception
    {
        base = Files.createTempDirectory("mdsweb").toFile();
        new File(base, "conf").mkdirs();
        jar = new File(base, "conf/mdsweb.jar");
        // The content is found through one file known to be in it, and that file's parent is the
        // directory that gets zipped.
        File content = new File(WebAdminTest.class.getResource("/mdsweb/webconfigurations.properties").toURI())
            .getParentFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        // A top-level file becomes an entry directly; a top-level directory becomes a single entry
        // that holds a zip of its whole tree.
        for (File f : content.listFiles())
        {
            out.putNextEntry(new ZipEntry(f.getName()));
            out.write(f.isDirectory() ? zip(f) : Files.readAllBytes(f.toPath()));
            out.closeEntry();
        }
        out.close();
        // Snapshot taken before any test saves a configuration.
        for (File f : new File("config").listFiles())
        {
            if (f.getName().endsWith(".cached.property")) cacheFiles.add(f);
        }
        // the servers the console can administer are those the configuration database lists;
        // this one is registered the way the database loader registers it
        MdsConnectionRegistry.getInstance().addConnection("S0000001", 1,
            RimPublicProperties.getInstance().getProperty("MDSName"), "localhost", 8080, false, "1.0", true, "localhost", 3101);
    }

    @AfterClass
    public static void removeSavedConfiguration()
    {
        // a saved configuration is cached in config/ beside rimpublic.property
        for (File f : new File("config").listFiles())
        {
            // Deletes only the cache files that were not present before the tests.
            if (f.getName().endsWith(".cached.property") && !cacheFiles.contains(f)) f.delete();
        }
    }

    /**
     * Zips a directory tree in memory. Entry names are relative to dir with / separators, and
     * directories get no entries of their own.
     */
    private static byte[] zip(File dir) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        addTree(out, dir, "");
        out.close();
        return bytes.toByteArray();
    }

    private static void addTree(ZipOutputStream out, File dir, String prefix) throws IOException
    {
        for (File f : dir.listFiles())
        {
            if (f.isDirectory())
            {
                addTree(out, f, prefix + f.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            out.write(Files.readAllBytes(f.toPath()));
            out.closeEntry();
        }
    }

    /** Runs a private step of TomcatThread, the way startTomcat runs it. */
    private static Object tomcatStep(TomcatThread thread, String name, Class<?> type, Object arg) throws Exception
    {
        // getDeclaredMethod finds a private method only on TomcatThread itself and only with this
        // exact parameter type; setAccessible lets the test call it.
        Method m = TomcatThread.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        try
        {
            return m.invoke(thread, arg);
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the exception, so the step's own exception reaches the test;
            // unsignedContentFailsTheSignatureCheck catches the IOException itself. A cause that
            // is an Error would fail this cast with ClassCastException.
            throw (Exception) e.getCause();
        }
    }

    /** Builds web.xml as startTomcat does after the signature check, for the given webconfig. */
    private static Document webXml(String webconfig) throws Exception
    {
        // Chooses which set of fragments goes into web.xml. It is set first because the thread is
        // built from these same properties.
        RimPublicProperties.getInstance().setProperty("webconfig", webconfig);
        TomcatThread thread = new TomcatThread(RimPublicProperties.getInstance());
        // Points extraction at the temporary tree, so mds.war is written under conf/mdsweb beside
        // the jar.
        thread.baseDir = base.getPath();
        ZipFile zip = new ZipFile(jar);
        tomcatStep(thread, "extractMDSZip", ZipFile.class, zip);
        zip.close();
        // web.xml is read straight out of the war without unpacking it.
        ZipInputStream war = new ZipInputStream(new java.io.FileInputStream(new File(base, "conf/mdsweb/mds.war")));
        for (ZipEntry e = war.getNextEntry(); e != null; e = war.getNextEntry())
        {
            if (e.getName().equals("WEB-INF/web.xml"))
            {
                byte[] xml = war.readAllBytes();
                war.close();
                assertFalse("placeholder left in web.xml", new String(xml, "UTF-8").contains("$"));
                DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
                // Namespace aware, so the lookups below by local name in any namespace match
                // whatever namespace web.xml declares.
                f.setNamespaceAware(true);
                return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
            }
        }
        war.close();
        // fail throws, so the return after it is never reached.
        fail("no WEB-INF/web.xml in mds.war");
        return null;
    }

    /**
     * The trimmed text of every element with this local name, in any namespace, as a set.
     * Duplicates collapse, so the result only tells whether a value occurs.
     */
    private static Set<String> texts(Document doc, String tag)
    {
        Set<String> result = new HashSet<String>();
        NodeList nodes = doc.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < nodes.getLength(); i++) result.add(nodes.item(i).getTextContent().trim());
        return result;
    }

    /**
     * Package prefix of the servlet classes that web.xml names.
     */
    private static final String S = "net.rim.web.server.servlets.";

    @Test
    public void webXmlNamesEveryServletAndFilter() throws Exception
    {
        // Turns on every feature whose fragments web.xml can hold, so publicall yields the full
        // descriptor.
        Features.addFeatures("push,pap,servicebook,proxy,monitor,monitorRPC");
        Document all = webXml("publicall");
        assertTrue(texts(all, "servlet-class").containsAll(Arrays.asList(S + "StatusServlet", S + "PushServlet",
            S + "PapServlet", S + "ServiceBookServlet", S + "NotificationServlet", S + "MailProvisionServlet",
            S + "MailReceptorServlet", S + "ProxyServlet", S + "AdministrationController")));
        assertEquals(new HashSet<String>(Arrays.asList(S + "ProxyFilter",
            "net.rim.web.server.service.push.filter.DumpFilter", "net.rim.web.server.service.push.filter.PushFilter")),
            texts(all, "filter-class"));
        // Exactly two controllers are declared, keyed by servlet-name.
        assertEquals(new HashSet<String>(Arrays.asList("Administration", "Monitor")), controllers(all).keySet());

        // The monitorrpc configuration brings in the JAX-RPC servlet and its context listener.
        Document monitor = webXml("monitorrpc");
        assertTrue(texts(monitor, "servlet-class").contains("com.sun.xml.rpc.server.http.JAXRPCServlet"));
        assertTrue(texts(monitor, "listener-class").contains("com.sun.xml.rpc.server.http.JAXRPCContextListener"));

        // without the push feature the push fragments and their constraints stay out
        Features.removeFeature("push");
        Features.removeFeature("pap");
        Document noPush = webXml("publicall");
        assertFalse(texts(noPush, "servlet-class").contains(S + "PushServlet"));
        assertFalse(texts(noPush, "url-pattern").contains("/push"));
        // Put back for the later tests, since Features is shared by the whole JVM.
        Features.addFeatures("push,pap");
    }

    @Test
    public void unsignedContentFailsTheSignatureCheck() throws Exception
    {
        TomcatThread thread = new TomcatThread(RimPublicProperties.getInstance());
        try
        {
            // The jar has no signatures, so the check must throw IOException. Any other exception
            // propagates through tomcatStep and fails the test.
            tomcatStep(thread, "validateMDSWebFile", String.class, jar.getPath());
            fail("unsigned mdsweb.jar accepted");
        }
        catch (IOException expected)
        {
        }
    }

    /** The init parameters of each AdministrationController in web.xml, by servlet name. */
    private static Map<String, Map<String, String>> controllers(Document doc)
    {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        NodeList servlets = doc.getElementsByTagNameNS("*", "servlet");
        for (int i = 0; i < servlets.getLength(); i++)
        {
            Element s = (Element) servlets.item(i);
            // Servlets of any other class are skipped. A servlet element without servlet-class
            // makes text throw.
            if (!text(s, "servlet-class").equals(S + "AdministrationController")) continue;
            Map<String, String> params = new HashMap<String, String>();
            NodeList ps = s.getElementsByTagNameNS("*", "init-param");
            for (int j = 0; j < ps.getLength(); j++)
            {
                // Each init-param becomes one name-to-value entry. The commands and views values
                // are properties text that everyDeclaredCommandEndsOnADeclaredView loads.
                params.put(text((Element) ps.item(j), "param-name"), text((Element) ps.item(j), "param-value"));
            }
            // Keyed by servlet-name, so two controllers with the same name would keep only the
            // last one.
            result.put(text(s, "servlet-name"), params);
        }
        return result;
    }

    private static String text(Element e, String tag)
    {
        // Reads only the first matching descendant. item(0) is null when there is none, and the
        // call then throws NullPointerException.
        return e.getElementsByTagNameNS("*", tag).item(0).getTextContent().trim();
    }

    // --- a plain servlet container stand-in ---------------------------------------------------

    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        // A dynamic proxy for one interface; each handler below answers only the methods it names
        // and returns null for the rest.
        return Proxy.newProxyInstance(WebAdminTest.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    /** One browser: its session, and the forwards its requests ended in. */
    private static class Browser
    {
        /**
         * ServletContext attributes, shared by every controller this browser creates.
         */
        final Map<String, Object> context = new HashMap<String, Object>();
        /**
         * Kept across posts, so the controller sees initialized and its stored models on the next
         * request.
         */
        final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
        /**
         * Paths in the order their dispatchers were used; post returns the last one its own
         * request added.
         */
        final List<String> forwards = new ArrayList<String>();
        /**
         * Attributes of the latest request, read by result and by the assertions.
         */
        Map<String, Object> lastRequest;
        final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, Object[] a)
            {
                // Only get, set and remove are kept; getId, invalidate and every other session
                // call return null.
                if (m.getName().equals("getAttribute")) return sessionAttributes.get(a[0]);
                if (m.getName().equals("setAttribute")) sessionAttributes.put((String) a[0], a[1]);
                if (m.getName().equals("removeAttribute")) sessionAttributes.remove(a[0]);
                return null;
            }
        });
        final ServletContext servletContext = (ServletContext) proxy(ServletContext.class, new InvocationHandler()
        {
            public Object invoke(Object p, Method m, final Object[] a)
            {
                if (m.getName().equals("getAttribute")) return context.get(a[0]);
                if (m.getName().equals("setAttribute")) context.put((String) a[0], a[1]);
                if (m.getName().equals("getRequestDispatcher"))
                {
                    // The dispatcher renders nothing. Any call on it, forward or include alike,
                    // records the path it was created for.
                    return proxy(RequestDispatcher.class, new InvocationHandler()
                    {
                        public Object invoke(Object p2, Method m2, Object[] a2)
                        {
                            forwards.add((String) a[0]);
                            return null;
                        }
                    });
                }
                return null;
            }
        });

        AdministrationController controller(Document webXml, final String name) throws Exception
        {
            // The init parameters of the controller with that name in the given web.xml. An
            // unknown name gives null here, and getInitParameter would then throw
            // NullPointerException.
            final Map<String, String> params = controllers(webXml).get(name);
            AdministrationController controller = new AdministrationController();
            // The config hands back this browser's context, so all controllers of one browser
            // share its attributes.
            controller.init((ServletConfig) proxy(ServletConfig.class, new InvocationHandler()
            {
                public Object invoke(Object p, Method m, Object[] a)
                {
                    if (m.getName().equals("getServletContext")) return servletContext;
                    if (m.getName().equals("getServletName")) return name;
                    if (m.getName().equals("getInitParameter")) return params.get(a[0]);
                    return null;
                }
            }));
            return controller;
        }

        /** Posts to the controller's mount point + path; parameters are name, value pairs. */
        String post(AdministrationController controller, String path, String... parameters) throws Exception
        {
            // An odd number of arguments throws on the missing value, and a repeated name keeps
            // only its last value.
            final Map<String, String[]> params = new HashMap<String, String[]>();
            for (int i = 0; i < parameters.length; i += 2)
            {
                params.put(parameters[i], new String[] { parameters[i + 1] });
            }
            final String pathInfo = path;
            // The path without its leading slash is appended to the mount point, so /Statistics
            // adds Statistics.
            final String uri = controller.getMountPoint() + path.substring(1);
            final Map<String, Object> attributes = new HashMap<String, Object>();
            // A fresh attribute map per request, remembered so that result reads what this request
            // set.
            lastRequest = attributes;
            HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler()
            {
                public Object invoke(Object p, Method m, Object[] a)
                {
                    String n = m.getName();
                    if (n.equals("getSession")) return session;
                    if (n.equals("getPathInfo")) return pathInfo;
                    if (n.equals("getRequestURI")) return uri;
                    if (n.equals("getAttribute")) return attributes.get(a[0]);
                    if (n.equals("setAttribute")) attributes.put((String) a[0], a[1]);
                    if (n.equals("getParameter")) return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
                    if (n.equals("getParameterValues")) return params.get(a[0]);
                    if (n.equals("getParameterMap")) return params;
                    return null;
                }
            });
            // Counted before the request, so a request that forwards nowhere returns null instead
            // of an earlier view.
            int before = forwards.size();
            controller.doPost(request,
                (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler()
                {
                    public Object invoke(Object p, Method m, Object[] a)
                    {
                        // Response calls are ignored; only the forward shows where the request
                        // ended.
                        return null;
                    }
                }));
            return forwards.size() > before ? forwards.get(forwards.size() - 1) : null;
        }

        CommandData result()
        {
            // Tests cast this further to CommandResult where they check errors.
            return (CommandData) lastRequest.get("command-result");
        }
    }

    // --- the administration pages ---------------------------------------------------------------

    @Test
    public void controllerRunsTheNamedCommandAndForwardsToItsView() throws Exception
    {
        Browser browser = new Browser();
        AdministrationController admin = browser.controller(webXml("bes"), "Administration");

        // the first request of a session runs InitializeSession, which selects this server
        assertEquals("/WEB-INF/jsp/admin/home.jsp", browser.post(admin, "/Statistics"));
        assertEquals("true", browser.sessionAttributes.get("initialized"));
        MDSConfiguration current = (MDSConfiguration) browser.sessionAttributes.get("currentConfiguration");
        // The selected configuration is the one buildUnsignedMdsWebJar registered under this
        // server's MDSName.
        assertEquals(RimPublicProperties.getInstance().getProperty("MDSName"), current.getName());

        assertEquals("/WEB-INF/jsp/admin/customstatistics.jsp", browser.post(admin, "/ShowCustomStatistics"));
        // The result data carries the name of the command that ran.
        assertEquals("CustomStatistics", browser.result().getName());
        // A bare / ends on the home view, the same as /Statistics.
        assertEquals("/WEB-INF/jsp/admin/home.jsp", browser.post(admin, "/"));

        // a command the init parameter does not name ends on the error page
        assertEquals("/error.jsp", browser.post(admin, "/NoSuchCommand"));
        // The error page receives the CommandException as the request's JSP exception attribute.
        assertTrue(browser.lastRequest.get("javax.servlet.jsp.jspException") instanceof CommandException);
    }

    @Test
    public void everyDeclaredCommandEndsOnADeclaredView() throws Exception
    {
        // Turns on monitor so the monitor controller's commands can run; it is not removed
        // afterwards.
        Features.addFeatures("monitor");
        Document webXml = webXml("bes");
        for (Map.Entry<String, Map<String, String>> c : controllers(webXml).entrySet())
        {
            // one session per controller: the statistics and the monitor pages keep their display
            // settings under the same session key, each in its own type
            Browser browser = new Browser();
            // An empty form list is preset for commands that read the active input form.
            browser.sessionAttributes.put("active-input-form", new ArrayList<Object>());
            AdministrationController controller = browser.controller(webXml, c.getKey());
            java.util.Properties commands = new java.util.Properties();
            // In the commands text each command name is a key; in the views text the values are
            // view paths.
            commands.load(new java.io.StringReader(c.getValue().get("commands")));
            java.util.Properties views = new java.util.Properties();
            views.load(new java.io.StringReader(c.getValue().get("views")));
            // the session starts as a browser's does; the pages that confirm an action send one
            browser.post(controller, "/");
            for (String command : commands.stringPropertyNames())
            {
                // initialized is reset to true before every command, so each one runs in an
                // initialized session whatever the previous command left behind.
                browser.sessionAttributes.put("initialized", "true");
                // Every command gets action=Cancel and must still end on a path listed among the
                // views. The failure message names the command, the view it reached and any JSP
                // exception.
                String view = browser.post(controller, "/" + command, "action", "Cancel");
                assertTrue(c.getKey() + "/" + command + " ended on " + view + ": "
                    + browser.lastRequest.get("javax.servlet.jsp.jspException"), views.containsValue(view));
            }
        }
    }

    @Test
    public void settingsAreCheckedBeforeTheyAreSaved() throws Exception
    {
        Browser browser = new Browser();
        AdministrationController admin = browser.controller(webXml("bes"), "Administration");
        // Home comes first, so the session is initialized before the configuration pages.
        browser.post(admin, "/Home");
        assertEquals("/WEB-INF/jsp/admin/generalconfiguration.jsp", browser.post(admin, "/ConfigureGeneralSettings"));

        // the general settings page edits these items of the session's configuration model
        MDSConfiguration model = (MDSConfiguration) browser.sessionAttributes.get("configModel");
        // The form holds just the two port items, so the check sees exactly these two.
        List<Object> form = new ArrayList<Object>();
        form.add(model.getMDSProperty("WebServer.listen.port"));
        form.add(model.getMDSProperty("SRP.Port"));
        browser.sessionAttributes.put("active-input-form", form);
        // The configured SRP port, or 3101 when it is unset; giving the web port the same number
        // is the clash tested below.
        String srpPort = RimPublicProperties.getInstance().getProperty("SRP.Port", "3101");

        // a value that is no port, and a port another listener uses, are refused
        assertEquals("/WEB-INF/jsp/admin/generalconfiguration.jsp",
            browser.post(admin, "/CheckConfiguration", "WebServer.listen.port", "eighty", "SRP.Port", srpPort));
        // A value that is not a number is reported under submission-errors.
        assertNotNull(browser.result().getValue("submission-errors"));
        assertEquals("/WEB-INF/jsp/admin/generalconfiguration.jsp",
            browser.post(admin, "/CheckConfiguration", "WebServer.listen.port", srpPort, "SRP.Port", srpPort));
        // Two listeners on one port are reported under errors instead.
        assertNotNull(browser.result().getValue("errors"));

        assertEquals("/WEB-INF/jsp/admin/confirmconfiguration.jsp",
            browser.post(admin, "/CheckConfiguration", "WebServer.listen.port", "8181", "SRP.Port", srpPort));
        // Only the web port differs from the running value, so exactly one change is listed.
        assertEquals(1, ((List<?>) browser.lastRequest.get("changedPropertyValues")).size());

        // cancel keeps the running setting, save changes it
        String before = RimPublicProperties.getInstance().getProperty("WebServer.listen.port");
        browser.post(admin, "/SaveConfiguration", "action", "cancel");
        assertEquals(before, RimPublicProperties.getInstance().getProperty("WebServer.listen.port"));
        // The save follows a fresh check, as it would after the confirmation page.
        browser.post(admin, "/CheckConfiguration", "WebServer.listen.port", "8181", "SRP.Port", srpPort);
        assertEquals("/WEB-INF/jsp/admin/generalconfiguration.jsp", browser.post(admin, "/SaveConfiguration", "action", "save"));
        assertEquals("8181", RimPublicProperties.getInstance().getProperty("WebServer.listen.port"));
        // Restores the running value; the cache file the save wrote is removed by
        // removeSavedConfiguration.
        RimPublicProperties.getInstance().setProperty("WebServer.listen.port", before);
    }

    @Test
    public void monitorThresholdsNeedANumber() throws Exception
    {
        Browser browser = new Browser();
        AdministrationController monitor = browser.controller(webXml("monitorrpc"), "Monitor");
        // Marked initialized, so this request is not the first of its session.
        browser.sessionAttributes.put("initialized", "true");

        // A threshold with a non-numeric value keeps the user on the configure page, and the
        // message is put in the result's error value.
        assertEquals("/WEB-INF/jsp/monitor/monitorconfigure.jsp", browser.post(monitor, "/ConfigMonitor", "action",
            "Add threshold", "addThreshold", "PushConnections#0", "thresholdType", "0", "thresholdValue", "many",
            "alertMsg", "too many pushes"));
        assertEquals("Non-numeric threshold value specified", browser.result().getValue("error"));
        // After the refused threshold the monitor page still opens normally.
        assertEquals("/WEB-INF/jsp/monitor/monitor.jsp", browser.post(monitor, "/Monitor"));
    }

    @Test
    public void deviceMappingsAreChangedThroughTheAdminService() throws Exception
    {
        Browser browser = new Browser();
        AdministrationController admin = browser.controller(webXml("bes"), "Administration");
        browser.post(admin, "/Home");
        // The mode is process-wide, so it is saved here and restored in finally.
        MDSMode mode = MDSMode.getMode();
        // The admin service changes the mappings in simulator mode.
        MDSMode.setMode(MDSMode.SIMULATOR);
        try
        {
            DeviceMappings mappings = DeviceMappings.getInstance();
            assertEquals("/WEB-INF/jsp/admin/devicemappings.jsp", browser.post(admin, "/DeviceMappings"));
            assertEquals("/WEB-INF/jsp/admin/devicemappings.jsp",
                browser.post(admin, "/AddDeviceMapping", "email", "admin.test@example.com", "pin", "2100BEEF"));
            assertFalse(((CommandResult) browser.result()).hasErrors());
            assertEquals("admin.test@example.com", mappings.findEmailByPin("2100beef"));
            assertEquals("2100beef", mappings.findPinByEmail("admin.test@example.com"));

            // a PIN that is mapped already, and one that is no PIN, are refused
            browser.post(admin, "/AddDeviceMapping", "email", "other@example.com", "pin", "2100BEEF");
            // A PIN that is already mapped is refused with an exception error, and the first
            // mapping stays.
            assertTrue(((CommandResult) browser.result()).hasError("exception"));
            assertEquals("admin.test@example.com", mappings.findEmailByPin("2100beef"));
            browser.post(admin, "/AddDeviceMapping", "email", "other@example.com", "pin", "no pin");
            // A value that is not a PIN is a submission error, and nothing is stored.
            assertTrue(((CommandResult) browser.result()).hasError("submission-error"));
            assertEquals(null, mappings.findPinByEmail("other@example.com"));

            // the list the page shows is read back from the service; a row is deleted by its index
            browser.post(admin, "/DeviceMappings");
            List<?> listed = (List<?>) browser.sessionAttributes.get("deviceMappings");
            int index = -1;
            for (int i = 0; i < listed.size(); i++)
            {
                // The PIN is compared as the number 0x2100BEEF. If several rows matched, the last
                // one would be taken.
                if (((DeviceMapping) listed.get(i)).getPIN() == 0x2100BEEFL) index = i;
            }
            assertTrue(index >= 0);
            // The index refers to the list the DeviceMappings request just stored in the session,
            // which is why it is read again first.
            browser.post(admin, "/DeleteDeviceMappings", "deleteMapping", String.valueOf(index));
            assertFalse(((CommandResult) browser.result()).hasErrors());
            assertEquals(null, mappings.findEmailByPin("2100beef"));

            // with a BES the mappings are the BES database's, which the server only reads
            MDSMode.setMode(MDSMode.BES);
            // In BES mode the same add is refused with an exception error.
            browser.post(admin, "/AddDeviceMapping", "email", "admin.test@example.com", "pin", "2100BEEF");
            assertTrue(((CommandResult) browser.result()).hasError("exception"));
        }
        finally
        {
            MDSMode.setMode(mode);
        }
    }

    @Test
    public void proxyMappingsAreConfirmedBeforeTheyChange() throws Exception
    {
        Browser browser = new Browser();
        AdministrationController admin = browser.controller(webXml("bes"), "Administration");
        browser.post(admin, "/Home");
        java.net.URI intranet = new java.net.URI("http://intranet.example.com/index.html");
        HttpProxySelector selector = HttpProxySelector.getInstance();
        // At first no rule matches the intranet URI, so it goes direct.
        assertEquals(HttpProxySelector.noProxyList, selector.select(intranet));

        assertEquals("/WEB-INF/jsp/admin/proxymappings.jsp", browser.post(admin, "/ProxyMappings"));
        // a pattern that is no regular expression is refused
        assertEquals("/WEB-INF/jsp/admin/proxymappings.jsp", browser.post(admin, "/ValidateProxyMapping", "action",
            "Add", "urlregextype", "custom", "regextype", "regex", "customurlregex", "http://(intranet",
            "proxyType", "custom", "proxyString", "PROXY localhost:3128"));
        // The custom pattern opens a parenthesis it never closes, so it is no valid regex and the
        // result carries errors.
        assertTrue(((CommandResult) browser.result()).hasErrors());

        // Validation leads only to the confirmation page and names the command to run next.
        assertEquals("/WEB-INF/jsp/admin/confirmaction.jsp", browser.post(admin, "/ValidateProxyMapping", "action",
            "Add", "urlregextype", "custom", "regextype", "simple", "customurlregex", "http://intranet.example.com/*",
            "proxyType", "custom", "proxyString", "PROXY localhost:3128"));
        assertEquals("AddProxyMapping", browser.lastRequest.get("actionWebCommand"));
        // The selector stays unchanged until the confirmed command runs.
        assertEquals(HttpProxySelector.noProxyList, selector.select(intranet));
        // Ok applies the mapping; the simple pattern ending in * matches the intranet URI, which
        // now goes through the proxy.
        assertEquals("/WEB-INF/jsp/admin/proxymappings.jsp", browser.post(admin, "/AddProxyMapping", "action", "Ok"));
        java.net.InetSocketAddress proxy = (java.net.InetSocketAddress) ((java.net.Proxy) selector.select(intranet).get(0))
            .address();
        assertEquals("localhost", proxy.getHostString());
        assertEquals(3128, proxy.getPort());

        // deleting is confirmed the same way
        browser.post(admin, "/ProxyMappings");
        List<?> listed = (List<?>) browser.sessionAttributes.get("proxyMappings");
        int index = -1;
        for (int i = 0; i < listed.size(); i++)
        {
            // The row is found by the text of its proxy, since no list order is assumed.
            if (((ProxyMapping) listed.get(i)).toString().endsWith("PROXY localhost:3128")) index = i;
        }
        // A delete is validated and then confirmed, like an add; the index refers to the session
        // list just read.
        assertEquals("/WEB-INF/jsp/admin/confirmaction.jsp",
            browser.post(admin, "/ValidateProxyMapping", "action", "Delete", "deleteMapping", String.valueOf(index)));
        assertEquals("/WEB-INF/jsp/admin/proxymappings.jsp", browser.post(admin, "/DeleteProxyMappings", "action", "Ok"));
        // Once the mapping is deleted, the URI goes direct again.
        assertEquals(HttpProxySelector.noProxyList, selector.select(intranet));
    }
}
