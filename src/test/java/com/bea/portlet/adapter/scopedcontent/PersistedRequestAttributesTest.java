package com.bea.portlet.adapter.scopedcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Map;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PersistedRequestAttributesTest {

    private final MockHttpServletRequest outer = new MockHttpServletRequest();

    private ScopedRequest persist(String override, String strategy, String name, Object value) {
        ScopedRequest request = new ScopedRequest(outer, "p1");
        request.setAttribute(name, value);
        PersistedRequestAttributes.persistAttributes(request, override, "p1", "d1",
                new PersistedRequestAttributes.Strategy(strategy));
        return request;
    }

    private ScopedRequest restore(String strategy) {
        ScopedRequest request = new ScopedRequest(outer, "p1");
        request.setAttribute("other", "kept");
        PersistedRequestAttributes.restoreAttributes(request, null, "p1", "d1",
                new PersistedRequestAttributes.Strategy(strategy));
        return request;
    }

    @Test
    public void sessionStrategyKeepsSerializableAttributesAndRestoresTheMapWhole() {
        ScopedRequest request = persist(null, "session", "message", "hello");
        request.setAttribute("lock", new Object());
        PersistedRequestAttributes.persistAttributes(request, null, "p1", "d1", new PersistedRequestAttributes.Strategy());
        Map stored = (Map) outer.getSession().getAttribute("d1_BEA_PATTRS_S_p1");
        assertEquals(Collections.singletonMap("message", "hello"), stored);
        assertSame(stored, restore("session").getAttributeMap());
    }

    @Test
    public void transientSessionRestoresEachAttribute() {
        Object lock = new Object();
        persist(null, "transient-session", "lock", lock);
        assertNotNull(outer.getSession().getAttribute("d1_BEA_PATTRS_T_p1"));
        ScopedRequest request = restore("transient-session");
        assertSame(lock, request.getAttribute("lock"));
        assertEquals("kept", request.getAttribute("other"));
    }

    @Test
    public void noneStoresNothingAndAnOverrideKeyWins() {
        persist(null, "none", "message", "hello");
        assertNull(outer.getSession(false));
        persist("shared", "session", "message", "hello");
        assertNotNull(outer.getSession().getAttribute("shared"));
        assertNull(outer.getSession().getAttribute("d1_BEA_PATTRS_S_p1"));
    }
}
