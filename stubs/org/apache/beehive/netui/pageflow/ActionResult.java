package org.apache.beehive.netui.pageflow;

/**
 * Stand-in for Apache Beehive NetUI's action result, which no registry serves: where an action
 * sent its request, or the error it answered with.
 */
public interface ActionResult {

    String getURI();

    boolean isRedirect();

    boolean isError();

    int getStatusCode();

    String getStatusMessage();
}
