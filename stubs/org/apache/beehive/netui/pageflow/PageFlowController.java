package org.apache.beehive.netui.pageflow;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;

/**
 * Stand-in for Apache Beehive NetUI's page flow controller, which no registry serves. A page flow
 * is a Struts action kept in the session: the module named after its package maps its actions to
 * its class, and the request processor hands them to the portlet's current page flow, so its
 * fields live as long as the flow.
 */
public abstract class PageFlowController extends Action implements ActionResolver {

    /**
     * The module of a page flow is its package, for example "/shop" for shop.ShopController.
     */
    public String getModulePath() {
        return '/' + getClass().getPackage().getName().replace('.', '/');
    }

    /**
     * A page flow keeps nothing of a request, so there is nothing to attach again.
     */
    public void reinitialize(HttpServletRequest request, HttpServletResponse response, ServletContext context) {
    }

    public void refresh(HttpServletRequest request, HttpServletResponse response) {
    }
}
