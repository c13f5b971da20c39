package org.apache.beehive.netui.pageflow.handler;

import javax.servlet.ServletContext;

/**
 * Stand-in for Apache Beehive NetUI's handler registry, which no registry serves: the storage
 * handler chain of a web app, kept in its context, with a session-backed handler at its bottom. A
 * web app's Beehive configuration registers its storage handler here at start.
 */
public class Handlers {

    private static final String STORAGE_HANDLER = Handlers.class.getName() + ".storageHandler";

    public static <T extends BaseHandler & StorageHandler> void registerStorageHandler(ServletContext context,
            T handler) {
        handler.setPreviousHandler((BaseHandler) getStorageHandler(context));
        context.setAttribute(STORAGE_HANDLER, handler);
    }

    public static StorageHandler getStorageHandler(ServletContext context) {
        StorageHandler handler = (StorageHandler) context.getAttribute(STORAGE_HANDLER);
        return handler != null ? handler : new SessionStorageHandler();
    }
}
