package com.bea.portlet.adapter.scopedcontent;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;

/**
 * Persists request attributes into the HttpSession and restores them later,
 * according to a persistence {@link Strategy}.
 */
public class PersistedRequestAttributes implements Serializable {

    private static final long serialVersionUID = 2970776852622221236L;


    private static final String PERSIST_ATTRIBUTES_TRANSIENT_KEY_BASE = "BEA_PATTRS_T_";
    private static final String PERSIST_ATTRIBUTES_SERIALIZABLE_KEY_BASE = "BEA_PATTRS_S_";
    private static final String ATTRIBUTE_KEY_SEPARATOR = "_";


    /**
     * Attributes to be persisted from request. This attribute is only used
     * when the persistence strategy is a transient session.
     */
    private transient HashMap persistedAttributes = null;
    private static final Class<?>[] IGNORE_ATTR_CLASSES;


    static {
        //always ignore the 'ServerLocal' class:
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        String[] classNames = new String[]{
                "com.bea.p13n.util.ServerLocal"};
        // A missing class is skipped without logging, so IGNORE_ATTR_CLASSES can be empty and then
        // nothing is ignored. Any other failure while loading is logged and the class is also
        // skipped.
        for (String name : classNames) {
            try {
                Class<?> cl = Class.forName(name);
                classes.add(cl);
            } catch (ClassNotFoundException cnfe) {
                //ignore;
            } catch (Throwable t) {
                NetUIxLoggerFactory.getLogger().logTaskException("load class " + name,
                        PersistedRequestAttributes.class.getName(), t);
            }
        }
        IGNORE_ATTR_CLASSES = classes.toArray(new Class[classes.size()]);
        classes.clear();
    }


    /**
     * Persist Request attributes into the HttpSession based on the persistance strategy
     *
     * @param request                         ScopedRequest to persist attributes from
     * @param persistedStateScopeKeyOverride Key to use with the HttpSession when persisting the state, if null the default key in the form of:
     *                                        desktopScopeKey_BEA_PATTRS_?_scopeKey, will be used.
     * @param scopeKey                        Scope key of the current controller
     * @param desktopScopeKey                 Scope key of the desktop
     * @param persistStrategy                 Persistence strategy to use
     * @see Strategy
     */
    public static void persistAttributes(ScopedRequest request, String persistedStateScopeKeyOverride, String scopeKey, String desktopScopeKey, Strategy persistStrategy) {
        if (persistStrategy.isStrategySession()) {
            Map attributes = request.getAttributeMap();
            Map serializableAttributes = pruneEntries(attributes);
            // A session is created only when at least one attribute survives pruning. An empty
            // result leaves any earlier stored map in place.
            if (null != serializableAttributes && !serializableAttributes.isEmpty()) {
                HttpSession session = request.getSession(true);
                // The default key differs by strategy: desktop "d1" and scope "p1" give
                // "d1_BEA_PATTRS_S_p1" here and "d1_BEA_PATTRS_T_p1" for transient-session. An
                // override key is used unchanged for both.
                String key = getSessionKey(persistedStateScopeKeyOverride, scopeKey, desktopScopeKey, true).intern();
                Object values = session.getAttribute(key);
                if (values != null) {
                    // When a value is already stored, it is replaced while holding that old
                    // value's monitor.
                    synchronized (values) {
                        session.setAttribute(key, serializableAttributes);
                    }
                } else {
                    session.setAttribute(key, serializableAttributes);
                }
            }
        } else if (persistStrategy.isStrategyTransientSession()) {
            PersistedRequestAttributes attrs = new PersistedRequestAttributes();
            attrs.buildFromRequest(request);
            // Nothing is written unless buildFromRequest kept at least one attribute.
            if (attrs.persistedAttributes != null && !attrs.persistedAttributes.isEmpty()) {
                HttpSession session = request.getSession(true);

                String key = getSessionKey(persistedStateScopeKeyOverride, scopeKey, desktopScopeKey, false);
                Object values = session.getAttribute(key);
                if (values != null) {
                    synchronized (values) {
                        session.setAttribute(key, attrs);
                    }
                } else {
                    session.setAttribute(key, attrs);
                }
            }

        }
    }


    /**
     * Restore Request attributes from the HttpSession using the specified persistence strategy
     *
     * @param request                         ScopedRequest to restore attributes into
     * @param persistedStateScopeKeyOverride Key to use with the HttpSession when persisting the state, if null the default key in the form of:
     *                                        desktopScopeKey_BEA_PATTRS_?_scopeKey, will be used.
     * @param scopeKey                        Scope key of the current controller
     * @param desktopScopeKey                 Scope key of the desktop
     * @param persistStrategy                 Persistence strategy to use
     * @see Strategy
     */
    public static void restoreAttributes(ScopedRequest request, String persistedStateScopeKeyOverride, String scopeKey, String desktopScopeKey, Strategy persistStrategy) {
        // Restoring never creates a session. With no session, or nothing stored under the key, the
        // request is left unchanged.
        HttpSession session = request.getSession(false);
        if (session != null) {
            if (persistStrategy.isStrategyTransientSession()) {
                PersistedRequestAttributes attrs = (PersistedRequestAttributes) session
                        .getAttribute(getSessionKey(persistedStateScopeKeyOverride, scopeKey, desktopScopeKey, false));
                if (attrs != null) {
                    attrs.transferToRequest(request);
                }
            } else if (persistStrategy.isStrategySession()) {
                Map attributes = (Map) session.getAttribute(getSessionKey(persistedStateScopeKeyOverride, scopeKey, desktopScopeKey, true));
                if (null != attributes) {
                    // Under the session strategy the stored map is handed to the request as a
                    // whole, rather than being copied attribute by attribute.
                    request.setAttributeMap(attributes);
                }
            }
        }
    }


    protected PersistedRequestAttributes() {
    }


    private void buildFromRequest(ScopedRequest request) {
        persistedAttributes = new HashMap();
        Enumeration e = request.getAttributeNames();
        String currentKey;
        while (e.hasMoreElements()) {
            currentKey = (String) e.nextElement();

            Object currentObject = request.getAttribute(currentKey);
            if (!shouldIgnore(currentObject)) {
                persistedAttributes.put(currentKey, request.getAttribute(currentKey));
            }
        }
    }


    private void transferToRequest(ScopedRequest request) {
        if (persistedAttributes != null) {
            Iterator i = persistedAttributes.keySet().iterator();
            String currentKey;
            while (i.hasNext()) {
                currentKey = (String) i.next();
                request.setAttribute(currentKey, persistedAttributes.get(currentKey));
            }
        }
    }


    private static Map pruneEntries(Map input) {
        HashMap output = new HashMap();
        Set keys = input.keySet();

        for (Object key : keys) {
            Object value = input.get(key);
            // Null values are dropped here because null is not an instanceof Serializable.
            // buildFromRequest, by contrast, keeps null values.
            if (value instanceof Serializable && !shouldIgnore(value)) {
                output.put(key, value);
            }
        }
        return output;
    }


    private static boolean shouldIgnore(Object o) {
        //null values are never ignored
        if (o == null) {
            return false;
        }

        //do the class checks..
        for (Class<?> cl : IGNORE_ATTR_CLASSES) {
            if (cl.isInstance(o)) {
                return true;
            }
        }
        //not an instance of any ignored class
        return false;
    }


    /**
     * A non-null override wins regardless of the serializableValue flag.
     */
    private static String getSessionKey(String persistedStateScopeKeyOverride, String scopeKey, String desktopScopeKey, boolean serializableValue) {
        if (persistedStateScopeKeyOverride != null) {
            return persistedStateScopeKeyOverride;
        } else {
            if (serializableValue) {
                return desktopScopeKey + ATTRIBUTE_KEY_SEPARATOR + PERSIST_ATTRIBUTES_SERIALIZABLE_KEY_BASE + scopeKey;
            } else {
                return desktopScopeKey + ATTRIBUTE_KEY_SEPARATOR + PERSIST_ATTRIBUTES_TRANSIENT_KEY_BASE + scopeKey;
            }
        }

    }


    public static class Strategy
            implements Serializable {
        private static final long serialVersionUID = -5240205011533120368L;

        public static final int PERSIST_SESSION = 10;
        public static final int PERSIST_TRANSIENT_SESSION = 20;
        public static final int PERSIST_NONE = 30;

        private static final String PERSISTENCE_NONE_STR = "none";
        private static final String PERSISTENCE_SESSION_STR = "session";
        private static final String PERSISTENCE_TRANSIENT_SESSION_STR = "transient-session";

        /**
         * The no-argument constructor therefore persists to the session.
         */
        private int strategy = PERSIST_SESSION;


        public Strategy() {
        }


        /**
         * Any int is accepted. A value other than the three constants makes every isStrategy check
         * false, so persisting and restoring do nothing, yet getStrategyName still reports
         * "session".
         */
        public Strategy(int strategy) {
            this.strategy = strategy;
        }


        public Strategy(String strategyName) {
            setStrategyByName(strategyName);
        }


        private void setStrategyByName(String strategyName) {
            // A null name throws NullPointerException. Any unrecognised name falls back to the
            // session strategy.
            if (strategyName.equals(PERSISTENCE_NONE_STR)) {
                strategy = PERSIST_NONE;
            } else if (strategyName.equals(PERSISTENCE_SESSION_STR)) {
                strategy = PERSIST_SESSION;
            } else if (strategyName.equals(PERSISTENCE_TRANSIENT_SESSION_STR)) {
                strategy = PERSIST_TRANSIENT_SESSION;
            } else {
                //default to session
                strategy = PERSIST_SESSION;
            }
        }


        public void setStrategy(int strategy) {
            this.strategy = strategy;
        }


        public boolean isStrategyNone() {
            return strategy == PERSIST_NONE;
        }


        public boolean isStrategySession() {
            return strategy == PERSIST_SESSION;
        }


        public boolean isStrategyTransientSession() {
            return strategy == PERSIST_TRANSIENT_SESSION;
        }


        public String getStrategyName() {
            switch (strategy) {
                case PERSIST_NONE:
                    return PERSISTENCE_NONE_STR;
                case PERSIST_SESSION:
                    return PERSISTENCE_SESSION_STR;
                case PERSIST_TRANSIENT_SESSION:
                    return PERSISTENCE_TRANSIENT_SESSION_STR;
                default:
                    //default to session
                    return PERSISTENCE_SESSION_STR;
            }
        }
    } //-- end of class Strategy
}
