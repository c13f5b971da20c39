/*
 * Runs Struts actions and page renders for scoped content and works out which Struts module the
 * result belongs to. processAction and render each create a ResponseState, seed it with the
 * request state's module, and hand it to the inherited internal method, which fills it in place.
 * The same object is then returned to the caller. The URL rewriter given at construction is
 * attached to and detached from requests through the register/unregister hooks. After an action
 * result, updateModule picks the module, and may rebuild the Struts module prefix arrays in the
 * servlet context before looking again.
 */
package com.bea.portlet.adapter.scopedcontent;

import com.bea.portlet.adapter.scopedcontent.framework.InternalUtils;
import com.bea.portlet.adapter.scopedcontent.framework.PageFlowUtils;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;
import com.bea.struts.adapter.util.rewriter.StrutsURLRewriterService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;

/**
 * ScopedContentStub implementation for Struts.
 */
class StrutsStubImpl extends ScopedContentCommonSupport implements ScopedContentStub {

    /**
     * Set once in the constructor and handed to StrutsURLRewriterService on every
     * registerURLRewriter call, so all requests share this one rewriter.
     */
    private StrutsURLRewriter strutsUrlRewriterInstance;

    /**
     * Creates a new instance.
     * @param strutsUrlRewriterInstance
     *            the StrutsURLRewriter instance registered for requests.
     */
    public StrutsStubImpl(StrutsURLRewriter strutsUrlRewriterInstance) {
        this.strutsUrlRewriterInstance = strutsUrlRewriterInstance;
    }

    public ResponseState processAction(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse, ServletContext servletContext,
            RequestState requestState, boolean continueOnError) throws NoResolverException,
            ActionLookupFailedException, ActionException {

        if (debug.ON) {
            debug.out("PageFlow: " + requestState.getUri());
            debug.out("Action: " + requestState.getAction());
        }

        ResponseState response = new ResponseState();

        // default to reporting current module
        // process action may effect a module change from the request state
        response.setUpdatedModule(requestState.getModule());

        // The response is filled in place; any module change made during processing replaces the
        // seeded value before it is returned.
        processActionInternal(servletRequest, servletResponse, servletContext, requestState,
                response, continueOnError);

        return response;
    }

    public ResponseState render(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse, ServletContext servletContext,
            RequestState requestState, boolean actionPerformed, ActionForm newActionForm,
            boolean doWriteMarkup, boolean continueOnError) throws NoResolverException,
            ActionLookupFailedException, ActionException, ServletException, IOException {

        if (debug.ON) {
            debug.out("In-progress URI: " + requestState.getCurrentContentUri());
            debug.out("PageFlow URI: " + requestState.getUri());
        }

        ResponseState response = new ResponseState();

        // default to reporting current module
        // process action may effect a module change from the request state
        response.setUpdatedModule(requestState.getModule());

        renderInternal(servletRequest, servletResponse, servletContext, requestState, response,
                actionPerformed, newActionForm, doWriteMarkup, continueOnError);

        return response;
    }

    public String getModulePath(HttpServletRequest servletRequest, ServletContext servletContext) {
        // Checked only when assertions are enabled; on failure the message is the request's class
        // name.
        assert ScopedServletUtils.unwrapRequest(servletRequest) != null : servletRequest
                .getClass().getName();

        // A trailing slash is always appended, e.g. a module path of "/admin" is returned as
        // "/admin/".
        return PageFlowUtils.getModulePath(servletRequest) + '/';
    }

    protected void registerURLRewriter(HttpServletRequest servletRequest) {
        StrutsURLRewriterService.registerURLRewriter(servletRequest, strutsUrlRewriterInstance);
    }

    /**
     * Takes no rewriter argument; it removes whatever is registered on the request.
     */
    protected void unregisterURLRewriter(HttpServletRequest servletRequest) {
        StrutsURLRewriterService.unregisterURLRewriter(servletRequest);
    }

    /*
     * if processAction or render fails to obtain action - friendly message
     */
    protected void handleNullActionResult(RequestState requestState, boolean actionPerformed,
            boolean continueOnError) throws ActionLookupFailedException 
    {
        // A missing action throws ActionLookupFailedException in every case but one: an action was
        // performed, continueOnError is true and the request state has a refresh action. In that
        // case the method returns quietly and processing goes on.
        if (actionPerformed) {
            if (continueOnError && requestState.getRefreshAction() != null) {
                return;
            }

            // The debug trace is written only on the action-performed path; the else branch throws
            // without logging.
            if (debug.isOn()) {
                debug.out("portletId: " + requestState.getScopeKey()
                        + " == Could not retrieve action.");
            }
            throw new ActionLookupFailedException(requestState.getUri(), requestState.getAction());
        } 
        else {
            throw new ActionLookupFailedException(requestState.getUri(), requestState.getAction());
        }
    }

    protected void postHandleActionResult(RequestState requestState, ResponseState response,
            HttpServletRequest servletRequest, ServletContext servletContext) {
        updateModule(requestState, response, servletRequest, servletContext);
    }

    /**
     * Sources are checked in order: the result's content URI, then the request, then both again,
     * in the same order, after rebuilding the Struts prefix lists. The first non-empty module name wins. An
     * empty string means no match, and the request state's module is kept.
     */
    protected void updateModule(RequestState requestState, ResponseState response,
            HttpServletRequest servletRequest, ServletContext servletContext) {
        // check action result - http://${moduleName}/....
        String updatedModuleName = InternalUtils.getModuleName(response.getCurrentContentUri(),
                servletContext);
        if (!updatedModuleName.equals("")) {
            response.setUpdatedModule(updatedModuleName);
            return;
        }

        // else check request
        updatedModuleName = InternalUtils.getModuleName(servletRequest, servletContext);
        // Reached only when the content URI gave no module name.
        if (!updatedModuleName.equals("")) {
            response.setUpdatedModule(updatedModuleName);
            return;
        }

        // else is this a new module - check Struts module prefixes
        refreshModulePrefixes(servletContext);
        // The lookup is retried, first on the content URI and then on the request, after the
        // prefix arrays have been rewritten from the modules currently registered in the context.
        updatedModuleName = InternalUtils.getModuleName(response.getCurrentContentUri(),
                servletContext);
        if (updatedModuleName.equals("")) {
            updatedModuleName = InternalUtils.getModuleName(servletRequest, servletContext);
        }
        if (!updatedModuleName.equals("")) {
            // Even on a match this does not return early; both outcomes fall through to the end of
            // the method.
            response.setUpdatedModule(updatedModuleName);
        } else {
            // else remain in current module
            response.setUpdatedModule(requestState.getModule());
        }
    }

    /**
     * Each servlet-context attribute whose name starts with Globals.MODULE_KEY names one module,
     * and the rest of the name is the module name. For example, MODULE_KEY followed by "/admin"
     * adds "/admin". The bare MODULE_KEY attribute leaves an empty suffix and is skipped. The list
     * is rebuilt from scratch on every call.
     */
    private void refreshModulePrefixes(ServletContext servletContext) {
        ArrayList moduleNames = new ArrayList();

        Enumeration e = servletContext.getAttributeNames();
        while (e.hasMoreElements()) {
            String attrName = (String) e.nextElement();
            if (!attrName.startsWith(Globals.MODULE_KEY)) {
                continue;
            }

            String moduleName = attrName.substring(Globals.MODULE_KEY.length());
            if (moduleName.length() > 0) {
                moduleNames.add(moduleName);
            }
        }

        String[] moduleNamesArray = (String[]) moduleNames.toArray(new String[moduleNames.size()]);

        // One array is stored under both the 1.1 and the 1.2 key, replacing any earlier value.
        // Either key therefore returns the same list.
        servletContext.setAttribute(PREFIXES_KEY_1_1, moduleNamesArray);
        servletContext.setAttribute(PREFIXES_KEY_1_2, moduleNamesArray);
    }

    // Struts 1.1 module prefixes key
    private static final String PREFIXES_KEY_1_1 = "org.apache.struts.util.PREFIXES";

    // Struts 1.2 module prefixes key
    private static final String PREFIXES_KEY_1_2 = "org.apache.struts.globals.MODULE_PREFIXES";

}
