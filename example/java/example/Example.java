/*
 * Runs an embedded Jetty server on localhost that hosts the Struts action servlet, a plain HTML
 * view servlet and a desktop servlet, which renders every portlet in PORTLETS through a scoped
 * content stub. For each desktop request, a portlet's RequestState is read from the session, or
 * created on first use. If the request names that portlet, its action runs first. The portlet is
 * then rendered into a private buffer. follow copies the page and module that each phase reports
 * back into the stored state, so the next request starts where the portlet ended up. View fills
 * ${name} placeholders from request attributes, which is how action results reach the rendered
 * pages.
 */
package example;

import com.bea.portlet.adapter.scopedcontent.PersistedRequestAttributes;
import com.bea.portlet.adapter.scopedcontent.RequestState;
import com.bea.portlet.adapter.scopedcontent.ResponseState;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStorageHandler;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStubFactory;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.pageflow.handler.Handlers;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Plays the portal that calls the adapter: an embedded Jetty on localhost serving the web app in
 * example/webapp, with a desktop page at /desktop/NAME showing a Struts portlet and a page flow
 * portlet. The parameters portlet and action name an action to run before the desktop renders.
 */
public class Example extends HttpServlet {

    /** Name, content URI, first page, module and persistence strategy of each portlet. */
    private static final String[][] PORTLETS = {
        {"struts", "/index.html", "/index.html", "", "session"},
        {"shop", "/shop/ShopController.jpf", "/shop/index.html", "/shop", "transient-session"}};

    /**
     * Empty anonymous subclasses, each created once and shared by every request; they only supply
     * instances of the types the stub factory methods take.
     */
    private static final URLRewriter URL_REWRITER = new URLRewriter() { };
    private static final TemplatedURLFormatter URL_FORMATTER = new TemplatedURLFormatter() { };
    private static final StrutsURLRewriter STRUTS_URL_REWRITER = new StrutsURLRewriter() { };

    public static void main(String[] args) throws Exception {
        // The port comes from the "port" system property and defaults to 8080; the SESSIONS
        // context gives doGet a session to keep portlet state in, and join blocks main until the
        // server stops.
        start(Integer.getInteger("port", 8080), new ServletContextHandler(ServletContextHandler.SESSIONS)).join();
    }

    /**
     * Serves the web app through the given context on localhost; port 0 takes a free port.
     */
    public static Server start(int port, ServletContextHandler context) throws Exception {
        context.setResourceBase("example/webapp");
        // Each "config/NAME" init parameter adds a Struts module with prefix "/NAME" ("/admin",
        // "/shop") beside the default module; init order 1 loads the servlet at startup, so the
        // modules exist before the first desktop request.
        ServletHolder struts = new ServletHolder("action", ActionServlet.class);
        struts.setInitParameter("config", "/WEB-INF/struts-config.xml");
        struts.setInitParameter("config/admin", "/WEB-INF/struts-config-admin.xml");
        struts.setInitParameter("config/shop", "/WEB-INF/struts-config-shop.xml");
        struts.setInitParameter("validating", "false");
        struts.setInitOrder(1);
        // Actions go to Struts, desktops to this servlet and content pages such as /index.html to
        // View.
        context.addServlet(struts, "*.do");
        context.addServlet(Example.class, "/desktop/*");
        context.addServlet(View.class, "*.html");
        // As a web app's Beehive configuration would: page flow state is kept per desktop.
        Handlers.registerStorageHandler(context.getServletContext(), new ScopedContentStorageHandler());
        // Binding to "localhost" accepts only local connections.
        Server server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(context);
        // Started before returning, so a caller that asked for port 0 can read the port actually
        // bound from the returned server.
        server.start();
        return server;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // "/desktop" with no path info gives "home"; "/desktop/d1" gives "d1".
        String desktop = request.getPathInfo() == null ? "home" : request.getPathInfo().substring(1);
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html><body><h1>Desktop " + desktop + "</h1>");
        for (String[] portlet : PORTLETS) {
            RequestState state = getRequestState(request.getSession(), desktop, portlet);
            // A fresh stub is made per portlet per request: the "shop" row uses the page flow stub
            // and every other row the Struts stub.
            ScopedContentStub stub = portlet[0].equals("shop")
                    ? ScopedContentStubFactory.createPageFlowStub(URL_REWRITER, URL_FORMATTER)
                    : ScopedContentStubFactory.createStrutsStub(STRUTS_URL_REWRITER);
            // Final so the response wrapper below can write into it; each portlet gets its own
            // buffer.
            final StringWriter markup = new StringWriter();
            try {
                // Only the portlet named by the "portlet" parameter runs an action; acting is also
                // passed to render, which then skips restoring attributes and the refresh action.
                boolean acting = portlet[0].equals(request.getParameter("portlet"));
                if (acting) {
                    // The action is stored on the session-held state and may be null if the
                    // parameter is absent.
                    state.setAction(request.getParameter("action"));
                    follow(state, stub.processAction(request, response, getServletContext(), state, false));
                }
                // Overriding getWriter sends whatever the stub writes into this portlet's buffer
                // instead of the page, so the markup can be placed inside the portlet's div.
                HttpServletResponse capture = new HttpServletResponseWrapper(response) {
                    public PrintWriter getWriter() {
                        return new PrintWriter(markup);
                    }
                };
                // Renders with no action form, writes the markup (into the buffer) and does not
                // continue past errors.
                follow(state, stub.render(request, capture, getServletContext(), state, acting, null, true, false));
            } catch (Exception e) {
                markup.write("<p class=\"error\">" + e + "</p>");
            }
            // Runs after follow, so the module path reflects the page the state now holds.
            String modulePath = stub.getModulePath(
                    ScopedServletUtils.getScopedRequest(request, state.getCurrentContentUri(), portlet[0]),
                    getServletContext());
            out.println("<div id=\"" + portlet[0] + "\"><h2>" + portlet[0] + " " + modulePath + "</h2>" + markup
                    + "</div>");
        }
        out.println("</body></html>");
    }

    /**
     * Key example: desktop "home" and portlet "shop" give "portlet:home:shop"; the desktop name is
     * used as both the desktop scope key and the desktop ID.
     */
    private static RequestState getRequestState(HttpSession session, String desktop, String[] portlet) {
        String key = "portlet:" + desktop + ':' + portlet[0];
        RequestState state = (RequestState) session.getAttribute(key);
        if (state == null) {
            state = new RequestState();
            state.setScopeKey(portlet[0]);
            // The PORTLETS row supplies, in order: name (scope key), content URI, first page,
            // module and persistence strategy.
            state.setUri(portlet[1]);
            state.setCurrentContentUri(portlet[2]);
            state.setModule(portlet[3]);
            state.setPersistStrategy(new PersistedRequestAttributes.Strategy(portlet[4]));
            state.setDesktopScopeKey(desktop);
            state.setDesktopId(desktop);
            session.setAttribute(key, state);
        }
        return state;
    }

    /**
     * Only non-null values overwrite, so a phase that reports no page or module leaves the stored
     * ones in place.
     */
    private static void follow(RequestState state, ResponseState response) {
        if (response.getCurrentContentUri() != null) {
            state.setCurrentContentUri(response.getCurrentContentUri());
        }
        if (response.getUpdatedModule() != null) {
            state.setModule(response.getUpdatedModule());
        }
    }

    /**
     * Plain views: an HTML file of the web app, each ${name} in it replaced by that request
     * attribute.
     */
    public static class View extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The servlet path names the file, such as "/shop/index.html"; renderInternal sets it
            // to the portlet's page before including.
            InputStream in = getServletContext().getResourceAsStream(request.getServletPath());
            // An unknown path answers 404 and writes nothing.
            if (in == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // The "\A" delimiter makes the first token the whole stream, so the complete file is
            // matched at once.
            Matcher matcher = Pattern.compile("\\$\\{(\\w+)\\}").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            StringBuffer page = new StringBuffer();
            while (matcher.find()) {
                // An attribute that is not set is replaced with an empty string; "${count}" with
                // count 3 becomes "3".
                Object value = request.getAttribute(matcher.group(1));
                // quoteReplacement keeps any "$" or "\" in a value literal instead of reading it
                // as a group reference.
                matcher.appendReplacement(page, Matcher.quoteReplacement(value == null ? "" : value.toString()));
            }
            response.getWriter().write(matcher.appendTail(page).toString());
        }
    }
}
