/*
 * Registers a ScopedContentStorageHandler on a mock context and drives it through Beehive's
 * Handlers lookup. While the request carries a desktop ID, attributes are set, read, re-stored for
 * failover and removed in the session under "d1_"-prefixed names. Once the ID is removed, the
 * unprefixed name is used.
 */
package com.bea.portlet.adapter.scopedcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.pageflow.RequestContext;
import org.apache.beehive.netui.pageflow.handler.Handlers;
import org.apache.beehive.netui.pageflow.handler.StorageHandler;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class ScopedContentStorageHandlerTest {

    @Test
    public void namesArePrefixedWithTheDesktopIdWhenThereIsOne() {
        MockServletContext context = new MockServletContext();
        Handlers.registerStorageHandler(context, new ScopedContentStorageHandler());
        StorageHandler storage = Handlers.getStorageHandler(context);
        ScopedRequest request = new ScopedRequest(new MockHttpServletRequest(), "p1");
        HttpSession session = request.getSession();
        RequestContext rc = new RequestContext(request, null);
        // Set after the RequestContext is built, so the handler reads the desktop ID on each call
        // rather than at construction.
        request.setAttribute(ScopedContentStorageHandler.SCOPED_CONTENT_DESKTOP_ID, "d1");

        storage.setAttribute(rc, "flow", "a");
        assertEquals("a", session.getAttribute("d1_flow"));
        assertEquals("a", storage.getAttribute(rc, "flow"));
        // ensureFailover writes the new value under the same prefixed name.
        storage.ensureFailover(rc, "flow", "b");
        assertEquals("b", session.getAttribute("d1_flow"));
        storage.removeAttribute(rc, "flow");
        assertNull(session.getAttribute("d1_flow"));

        // Without the attribute, the plain name "flow" is used in the same session.
        request.removeAttribute(ScopedContentStorageHandler.SCOPED_CONTENT_DESKTOP_ID);
        storage.setAttribute(rc, "flow", "c");
        assertEquals("c", session.getAttribute("flow"));
    }
}
