/*
 * Runs the example portal on a Jetty server and checks, over real HTTP requests, what its Struts
 * and page flow portlets show on desktop pages: the page and module of each, how long page flow
 * state lasts, and where an action lookup failure appears. One cookie manager keeps a single
 * session across all requests, so each test uses its own desktop names to stay apart. The Drive
 * servlet, mounted beside the portal, calls the factory's stubs directly and prints one line per
 * step, which one test compares as a whole.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.portlet.adapter.scopedcontent.ActionLookupFailedException;
import com.bea.portlet.adapter.scopedcontent.RequestState;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStubFactory;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLRewriterService;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs end to end, over HTTP, through the example portal. Each test opens desktops of its own.
 */
public class ExampleTest {

    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        // URL connections send and keep cookies only through the default CookieHandler; without it
        // each get would start a new session and page flow counts could not reach 2.
        CookieHandler.setDefault(new CookieManager());
        // SESSIONS gives the handler a session manager, so requests to /drive can open a session.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(Drive.class, "/drive");
        // Port 0 lets Jetty pick a free port; get reads the real one back from the first
        // connector.
        server = Example.start(0, context);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String get(String path) throws IOException {
        URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
        // The "\A" delimiter makes the whole body one token; an empty body would make next()
        // throw.
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static String portlet(String page, String name) {
        // The slice runs from the portlet's opening div to the first closing div after it, so a
        // nested div would cut it short. A missing portlet gives -1 here and substring throws.
        int start = page.indexOf("<div id=\"" + name + "\">");
        return page.substring(start, page.indexOf("</div>", start));
    }

    @Test
    public void strutsActionMovesThePortletAndItsAttributesLastUntilTheNextAction() throws Exception {
        // The segment after /desktop/ names the desktop, here "s".
        String page = get("/desktop/s?portlet=struts&action=/next.do");
        assertTrue(portlet(page, "struts").contains("<h2>struts /</h2><p>Next page: Hello from /next</p>"));
        // An action on the shop portlet must leave the struts portlet showing the result of its
        // own last action.
        page = get("/desktop/s?portlet=shop&action=/shop/next.do");
        assertTrue(portlet(page, "struts").contains("Next page: Hello from /next"));
    }

    @Test
    public void forwardIntoAnotherModuleIsReportedAsThePortletsModule() throws Exception {
        // The toAdmin action lands in the admin module, so the heading must read "/admin/" rather
        // than "/".
        String struts = portlet(get("/desktop/m?portlet=struts&action=/toAdmin.do"), "struts");
        assertTrue(struts.contains("<h2>struts /admin/</h2><p>Admin list: Hello from /toAdmin</p>"));
    }

    @Test
    public void pageFlowStateLastsPerDesktopUntilStartedAfresh() throws Exception {
        get("/desktop/p?portlet=shop&action=/shop/next.do");
        // Two identical actions on desktop p must count to 2, while the untouched struts portlet
        // stays on its start page.
        String page = get("/desktop/p?portlet=shop&action=/shop/next.do");
        assertTrue(portlet(page, "shop").contains("<h2>shop /shop/</h2><p>Count: 2</p>"));
        assertTrue(portlet(page, "struts").contains("Start page."));
        // Desktop q has its own state, so its count is 0. Desktop p without an action keeps 2.
        // With _nfls=false the test expects the flow started afresh, giving 0.
        assertTrue(portlet(get("/desktop/q"), "shop").contains("Count: 0"));
        assertTrue(portlet(get("/desktop/p"), "shop").contains("Count: 2"));
        assertTrue(portlet(get("/desktop/p?_nfls=false"), "shop").contains("Count: 0"));
    }

    @Test
    public void missingActionShowsTheAdaptersExceptionInItsPortletOnly() throws Exception {
        String page = get("/desktop/x?portlet=struts&action=/missing.do");
        assertTrue(portlet(page, "struts").contains(ActionLookupFailedException.class.getName()));
        assertFalse(portlet(page, "shop").contains("Exception"));
        page = get("/desktop/x?portlet=shop&action=/shop/missing.do");
        assertTrue(portlet(page, "shop").contains(ActionLookupFailedException.class.getName()));
    }

    @Test
    public void changedPageFlowUriDropsTheOldFlowAndRenderRunsTheRefreshAction() throws Exception {
        // Traced step by step: the first two actions count 1 and 2. The "other" desktop starts
        // again at 1. Gone.jpf fails on both desktops, and the empty URI fails with an empty
        // message. ShopController then restarts at 1 because the changed URI dropped the old flow.
        // /next.do renders its page's markup, /missing.do fails its lookup, and "[]" shows no URL
        // rewriter left on the request.
        assertEquals("1\n2\n1\nNoResolverException /shop/Gone.jpf\nNoResolverException /shop/Gone.jpf\nNoResolverException \n1\n"
                + "<p>Next page: Hello from /next</p>\n<a href=\"?portlet=struts&amp;action=/toAdmin.do\">To the admin module</a>\n"
                + "ActionLookupFailedException Could not retrieve action null of /index.html\n[]\n", get("/drive"));
    }

    /**
     * Drives the factory's stubs directly for what the desktop does not offer: page flow actions
     * under changing URIs, on two desktops, then Struts renders with a refresh action.
     */
    public static class Drive extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            PrintWriter out = response.getWriter();
            RequestState flow = new RequestState();
            flow.setScopeKey("drive");
            flow.setAction("/shop/next.do");
            // The anonymous classes suffice because these rewriter interfaces declare no members.
            ScopedContentStub pageFlow = ScopedContentStubFactory.createPageFlowStub(new URLRewriter() { }, null);
            RequestState struts = new RequestState();
            struts.setScopeKey("drive-struts");
            struts.setUri("/index.html");
            struts.setCurrentContentUri("/index.html");
            ScopedContentStub strutsStub = ScopedContentStubFactory.createStrutsStub(new StrutsURLRewriter() { });
            for (String step : new String[] {"/shop/ShopController.jpf", "/shop/ShopController.jpf",
                    "other /shop/ShopController.jpf", "/shop/Gone.jpf", "other /shop/Gone.jpf", "",
                    "/shop/ShopController.jpf", "/next.do", "/missing.do"}) {
                try {
                    if (step.endsWith(".do")) {
                        struts.setRefreshAction(step);
                        // Struts steps set the refresh action before rendering; the expected
                        // output holds that action's markup or its failure.
                        strutsStub.render(request, response, getServletContext(), struts, false, null, true, false);
                    } else {
                        // A step is an optional "other " desktop prefix, then the URI. For "other
                        // /shop/Gone.jpf", indexOf(' ') is 5, so the URI is "/shop/Gone.jpf". For
                        // "", indexOf gives -1 and substring(0) leaves "".
                        flow.setDesktopId(step.startsWith("other ") ? "other" : null);
                        flow.setUri(step.substring(step.indexOf(' ') + 1));
                        pageFlow.processAction(request, response, getServletContext(), flow, false);
                        // Reads "count" from the scoped request under "drive", the same scope key
                        // the flow's actions run with.
                        out.println(ScopedServletUtils.getScopedRequest(request, null, "drive").getAttribute("count"));
                    }
                } catch (Exception e) {
                    // The loop goes on after a failure, so each failing step adds exactly one
                    // line: simple class name, a space, then the message (empty message for the ""
                    // step).
                    out.println(e.getClass().getSimpleName() + " " + e.getMessage());
                }
            }
            // Expected to print "[]", an empty list, once every step has ended.
            out.println(URLRewriterService.getURLRewriters(request));
        }
    }
}
