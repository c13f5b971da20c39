package org.apache.beehive.netui.pageflow;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for Apache Beehive NetUI's action resolver, which no registry serves: what runs the
 * actions of a module.
 */
public interface ActionResolver {

    String getModulePath();

    /**
     * Called when the page is shown again without an action of its own.
     */
    void refresh(HttpServletRequest request, HttpServletResponse response);
}
