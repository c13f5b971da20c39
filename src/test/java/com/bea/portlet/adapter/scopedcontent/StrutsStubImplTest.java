/*
 * Checks how StrutsStubImpl.updateModule picks the module a response reports, using a mock servlet
 * context and a scoped request under scope key "p1". It expects the prefix of the current content
 * URI first, then the request's path, and the request state's "/current" module when neither
 * matches.
 */
package com.bea.portlet.adapter.scopedcontent;

import static org.junit.Assert.assertEquals;

import javax.servlet.ServletContext;

import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class StrutsStubImplTest {

    private static String updateModule(ServletContext context, String contentUri, String requestPath) {
        RequestState requestState = new RequestState();
        requestState.setModule("/current");
        ResponseState response = new ResponseState();
        response.setCurrentContentUri(contentUri);
        new StrutsStubImpl(null).updateModule(requestState, response,
                ScopedServletUtils.getScopedRequest(new MockHttpServletRequest(), requestPath, "p1"), context);
        return response.getUpdatedModule();
    }

    @Test
    public void moduleComesFromTheContentUriThenTheRequestThenModulesAddedLater() {
        MockServletContext context = new MockServletContext();
        context.setAttribute("org.apache.struts.globals.MODULE_PREFIXES", new String[] {"/admin"});
        // "/late" is left out of MODULE_PREFIXES and appears only as a module config attribute, so
        // the third assertion expects modules found through these attributes as well.
        context.setAttribute("org.apache.struts.action.MODULE/late", "registered after start");
        assertEquals("/admin", updateModule(context, "/admin/list.html", "/other.do"));
        assertEquals("/admin", updateModule(context, null, "/admin/list.do"));
        assertEquals("/late", updateModule(context, "/late/page.html", "/other.do"));
        // "/page.html" lies in no module folder, so the request state's module "/current" must
        // come back unchanged.
        assertEquals("/current", updateModule(context, "/page.html", "/other.do"));
    }
}
