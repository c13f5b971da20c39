package com.bea.portlet.adapter.scopedcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLRewriterService;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class PageFlowStubImplTest {

    private final MockHttpServletRequest outer = new MockHttpServletRequest();

    private String renderFailure(String uri) throws Exception {
        RequestState requestState = new RequestState();
        requestState.setScopeKey("p1");
        requestState.setUri(uri);
        try {
            new PageFlowStubImpl(new URLRewriter() { }, new TemplatedURLFormatter() { }).render(outer,
                    new MockHttpServletResponse(), new MockServletContext(), requestState, false, null, true, false);
        } catch (NoResolverException e) {
            return e.getMessage();
        }
        fail("no NoResolverException");
        return null;
    }

    @Test
    public void noPageFlowFailsWithItsUriAndLeavesNoRewriterRegistered() throws Exception {
        assertEquals("", renderFailure(""));
        assertEquals("/nowhere/Missing.jpf", renderFailure("/nowhere/Missing.jpf"));
        assertTrue(URLRewriterService.getURLRewriters(outer).isEmpty());
    }
}
