/*
 * Checks SecurID passcodes two ways. SecurID's main runs in a child JVM and prints Successful or a
 * failure line. SecurIDServlet.doGet runs with dynamic-proxy implementations of the servlet API,
 * and the outcome is read from its redirect target. The property standin.securid.alice is set in
 * this JVM for the servlet and passed with -D to the child, which does not see this JVM's
 * properties. Each proxy answers only the methods the login stage uses.
 */
package net.rim.shared.service.securid;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.web.server.servlets.SecurIDServlet;

/**
 * SecurID passcodes checked through the agent library's stand-in (which accepts the passcode of the
 * setting standin.securid.USER): by SecurID's main, and on the device user's login page
 * (SecurIDServlet, stage useridandpasscode), which sends the browser on to the page of the outcome.
 */
public class SecurIDTest {

    @BeforeClass
    public static void passcode() {
        System.setProperty("standin.securid.alice", "123456");
    }

    private static String main(String user, String passcode) throws Exception {
        // The -D option repeats the property for the child JVM, because a setting made in this JVM
        // does not reach a new process.
        List<String> command = ServerProcess.javaCommand(Arrays.asList("-Dstandin.securid.alice=123456"),
                                                         SecurID.class.getName(), user, passcode);
        // Standard error is merged in, so any error text would appear in the output compared
        // below.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    /** The page the login page sends the browser to for the user's passcode. */
    private static String login(String user, String passcode) throws Exception {
        // Every session method returns null, so attribute reads find nothing and writes are
        // dropped.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(loader(), new Class<?>[] { HttpSession.class },
                                                                   (p, m, a) -> null);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(loader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName()) {
                    case "getParameter":
                        // The request supplies the stage, username and passcode parameters; any
                        // other parameter is null.
                        return a[0].equals("stage") ? "useridandpasscode" : a[0].equals("username") ? user
                               : a[0].equals("passcode") ? passcode : null;
                    case "getHeader":
                        // The only header supplied is the device PIN.
                        return a[0].equals("X-XRIM-DEVICE-PIN") ? "2100000a" : null;
                    case "getSession":
                        return session;
                    default:
                        return null;
                }
            });
        // A one-element array lets the lambda below record the redirect target, since a lambda
        // cannot assign a local variable.
        String[] redirect = new String[1];
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(loader(),
            new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
                if (m.getName().equals("sendRedirect")) {
                    redirect[0] = (String) a[0];
                }
                // The encode methods return their argument unchanged, so the redirect path reaches
                // sendRedirect as the servlet built it.
                return m.getName().startsWith("encode") ? a[0] : null;
            });
        SecurIDServlet servlet = new SecurIDServlet();
        // init receives a config whose only answer is a servlet context proxy; every method of
        // that context returns null.
        servlet.init((ServletConfig) Proxy.newProxyInstance(loader(), new Class<?>[] { ServletConfig.class },
            (p, m, a) -> m.getName().equals("getServletContext")
                ? Proxy.newProxyInstance(loader(), new Class<?>[] { ServletContext.class }, (p2, m2, a2) -> null)
                : null));
        servlet.doGet(request, response);
        // The result is null if the servlet never called sendRedirect.
        return redirect[0];
    }

    private static ClassLoader loader() {
        return SecurIDTest.class.getClassLoader();
    }

    @Test
    public void passcodeOfTheUserIsAcceptedAndAnotherRefused() throws Exception {
        assertEquals("Successful", main("alice", "123456"));
        // A wrong passcode makes main print Failed: followed by 1.
        assertEquals("Failed: 1", main("alice", "654321"));
        assertEquals("en/success.jsp", login("alice", "123456"));
        assertEquals("en/failure.jsp", login("alice", "654321"));
    }
}
