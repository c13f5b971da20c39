package org.apache.beehive.netui.pageflow.handler;

/**
 * Stand-in for Apache Beehive NetUI's base handler, which no registry serves: one link of a
 * handler chain, which can hand a call on to the handler registered before it.
 */
public abstract class BaseHandler {

    private BaseHandler previousHandler;

    public BaseHandler getPreviousHandler() {
        return previousHandler;
    }

    void setPreviousHandler(BaseHandler previousHandler) {
        this.previousHandler = previousHandler;
    }
}
