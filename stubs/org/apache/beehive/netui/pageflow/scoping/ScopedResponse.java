package org.apache.beehive.netui.pageflow.scoping;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.beehive.netui.pageflow.ActionResult;

/**
 * Stand-in for Apache Beehive NetUI's scoped response, which no registry serves: a portlet's view
 * of the outer response. It keeps a redirect, an error, a recorded forward and the markup written
 * to it to itself, and is the result of the action run on it.
 */
public class ScopedResponse extends HttpServletResponseWrapper implements ActionResult {

    private final CharArrayWriter markup = new CharArrayWriter();
    private final PrintWriter writer = new PrintWriter(markup);
    private String uri;
    private boolean redirect;
    private int statusCode;
    private String statusMessage;

    public ScopedResponse(HttpServletResponse outerResponse) {
        super(outerResponse);
    }

    public void sendRedirect(String location) {
        uri = location;
        redirect = true;
    }

    public void sendError(int sc, String msg) {
        statusCode = sc;
        statusMessage = msg;
    }

    public void sendError(int sc) {
        sendError(sc, null);
    }

    /**
     * Records the page an action forwards to, in place of forwarding to it.
     */
    public void setForwardURI(String uri) {
        this.uri = uri;
    }

    public PrintWriter getWriter() {
        return writer;
    }

    public String getMarkup() {
        writer.flush();
        return markup.toString();
    }

    public String getURI() {
        return uri;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public boolean isError() {
        return statusCode != 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
