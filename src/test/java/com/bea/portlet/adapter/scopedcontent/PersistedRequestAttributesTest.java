/*
 * Tests a persist-then-restore round trip through one mock session for the "session",
 * "transient-session" and "none" strategies. The tests check which attributes come back, whether
 * the restore replaces or merges, the session key used, and that an override key replaces the
 * default one.
 */
package com.bea.portlet.adapter.scopedcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.Map;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PersistedRequestAttributesTest {

    /**
     * Shared by both scoped requests in a round trip, so the second request sees the session the
     * first one wrote to.
     */
    private final MockHttpServletRequest outer = new MockHttpServletRequest();
    private final Object lock = new Object();

    /** Persists "message" and "lock", then restores into a new request that holds "other". */
    private ScopedRequest persistAndRestore(String override, String strategy) {
        ScopedRequest request = new ScopedRequest(outer, "p1");
        request.setAttribute("message", "hello");
        request.setAttribute("lock", lock);
        PersistedRequestAttributes.Strategy persistStrategy = new PersistedRequestAttributes.Strategy(strategy);
        PersistedRequestAttributes.persistAttributes(request, override, "p1", "d1", persistStrategy);
        // A fresh scoped request with the same scope key stands for the next request of the same
        // portlet.
        request = new ScopedRequest(outer, "p1");
        request.setAttribute("other", "kept");
        PersistedRequestAttributes.restoreAttributes(request, override, "p1", "d1", persistStrategy);
        return request;
    }

    @Test
    public void sessionStrategyKeepsSerializableAttributesAndRestoresTheMapWhole() {
        // Only "message" returns: "lock" is a plain Object, which is not Serializable, and "other"
        // is lost because the stored map is returned whole.
        Map restored = persistAndRestore(null, "session").getAttributeMap();
        assertEquals(Collections.singletonMap("message", "hello"), restored);
        assertSame(outer.getSession().getAttribute("d1_BEA_PATTRS_S_p1"), restored);
    }

    @Test
    public void transientSessionRestoresEachAttribute() {
        // The three attributes are the restored "message" and "lock" plus "other", which the
        // restore merges with instead of replacing.
        ScopedRequest request = persistAndRestore(null, "transient-session");
        assertSame(lock, request.getAttribute("lock"));
        assertEquals("kept", request.getAttribute("other"));
        assertEquals(3, request.getAttributeMap().size());
    }

    @Test
    public void noneStoresNothingAndAnOverrideKeyWins() {
        assertNull(persistAndRestore(null, "none").getAttribute("message"));
        // The "none" strategy stores nothing and does not even create a session.
        assertNull(outer.getSession(false));
        assertEquals("hello", persistAndRestore("shared", "transient-session").getAttribute("message"));
        // With an override, the session holds a single attribute named "shared" and no key derived
        // from "d1" and "p1".
        assertEquals(Collections.list(outer.getSession().getAttributeNames()), Collections.singletonList("shared"));
    }
}
