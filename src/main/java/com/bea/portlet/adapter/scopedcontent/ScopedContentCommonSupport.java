/*
 * Implements the action and render phases shared by the Struts and page flow stubs. Subclasses
 * supply URL rewriter registration and null-result handling, and can override the no-op hooks.
 * Each phase builds a scoped request from the portlet's URI and scope key, tags it with the
 * desktop ID for the storage handler, and wraps the real response. executeAction looks up and runs
 * an action, records the result, the page and the module in the ResponseState, and then persists
 * the request's attributes. In the render phase, when no action ran and no refresh action is set,
 * those attributes are restored. The current page is then included, and its markup is optionally
 * copied out.
 */
package com.bea.portlet.adapter.scopedcontent;

import com.bea.netuix.logging.Debug;
import com.bea.portlet.adapter.scopedcontent.framework.ActionResult;
import com.bea.portlet.adapter.scopedcontent.framework.InternalUtils;
import com.bea.portlet.adapter.scopedcontent.framework.PageFlowUtils;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.ModuleUtils;

/**
 * The common base of the Struts and page flow stubs. Both phases work on the portlet's scoped
 * request and response, with the URL rewriter registered on the outer request until the phase
 * ends, whatever happens.
 */
abstract class ScopedContentCommonSupport {

    /**
     * One logger for the whole stub hierarchy, named after this base class.
     */
    protected static final Debug debug = new Debug(ScopedContentCommonSupport.class);

    /**
     * Runs the request state's action and reports its result.
     */
    protected void processActionInternal(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            ServletContext servletContext, RequestState requestState, ResponseState response, boolean continueOnError)
            throws NoResolverException, ActionLookupFailedException, ActionException {
        // Attributes set on the scoped request stay within this portlet's scope instead of the
        // shared outer request.
        ScopedRequest request = getScopedRequest(servletRequest, requestState);
        ScopedResponse scopedResponse = new ScopedResponse(servletResponse);
        registerURLRewriter(servletRequest);
        try {
            // The execute hook runs before the resolver is set up, and only in the action phase.
            initExecuteAction(servletContext, request, scopedResponse, requestState);
            initActionResolver(requestState, servletContext, request, scopedResponse);
            // actionPerformed is true here, so handleNullActionResult knows a missing action came
            // from the action phase.
            executeAction(requestState.getAction(), servletContext, request, scopedResponse, requestState, response,
                    true, continueOnError);
        } finally {
            unregisterURLRewriter(servletRequest);
        }
    }

    /**
     * Includes the portlet's current page into the scoped response. When no action ran in this
     * request, the refresh callback runs first, then the refresh action if one is set.
     */
    protected void renderInternal(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            ServletContext servletContext, RequestState requestState, ResponseState response, boolean actionPerformed,
            ActionForm actionForm, boolean doWriteMarkup, boolean continueOnError)
            throws NoResolverException, ActionLookupFailedException, ActionException, ServletException, IOException {
        ScopedRequest request = getScopedRequest(servletRequest, requestState);
        ScopedResponse scopedResponse = new ScopedResponse(servletResponse);
        registerURLRewriter(servletRequest);
        try {
            initActionResolver(requestState, servletContext, request, scopedResponse);
            // A set refresh action replaces the restore of persisted attributes when no action
            // ran.
            String refreshAction = requestState.getRefreshAction();
            if (!actionPerformed) {
                // A refresh action sets the request up itself; else the last action's attributes return.
                doRefreshCallback(requestState, request, scopedResponse, servletContext, refreshAction == null);
                if (refreshAction != null) {
                    // actionPerformed is always false at this point, so a missing refresh action
                    // is reported as the render phase.
                    executeAction(refreshAction, servletContext, request, scopedResponse, requestState, response,
                            actionPerformed, continueOnError);
                }
            }
            // A page already in the response, as a non-redirecting refresh action leaves it, wins
            // over the stored page; for example, a refresh that forwards to /shop/index.html
            // renders that page even if the state still holds /index.html.
            String page = response.getCurrentContentUri() != null ? response.getCurrentContentUri()
                    : requestState.getCurrentContentUri();
            // Written back so the caller learns which page was rendered even when it came from the
            // stored state.
            response.setCurrentContentUri(page);
            if (actionForm != null) {
                exposeActionForm(actionForm, page, request, servletContext);
            }
            // Included resources see the page as their servlet path; View, for example, uses it to
            // find the file.
            request.setServletPath(page);
            servletContext.getRequestDispatcher(page).include(request, scopedResponse);
            if (doWriteMarkup) {
                // Without doWriteMarkup nothing reaches the outer response; the markup stays in
                // the scoped response.
                servletResponse.getWriter().write(scopedResponse.getMarkup());
            }
        } finally {
            unregisterURLRewriter(servletRequest);
        }
    }

    /**
     * Restores the request attributes the last action persisted, when restoreRequest is set.
     */
    protected void doRefreshCallback(RequestState requestState, ScopedRequest request, ScopedResponse response,
            ServletContext context, boolean restoreRequest) throws IOException, ServletException {
        // Uses the same override, scope key, desktop scope key and strategy that executeAction
        // persists with, so both calls address the same stored attributes.
        if (restoreRequest) {
            PersistedRequestAttributes.restoreAttributes(request, requestState.getPersistedStateScopeKeyOverride(),
                    requestState.getScopeKey(), requestState.getDesktopScopeKey(), requestState.getPersistStrategy());
        }
    }

    /**
     * No-op by default; a subclass may set up a resolver here or throw NoResolverException.
     */
    protected void initActionResolver(RequestState requestState, ServletContext servletContext, ScopedRequest request,
            ScopedResponse response) throws NoResolverException {
    }

    /**
     * The module of the portlet after an action, or null to keep the one reported.
     */
    protected String resolveModule(ServletContext servletContext, ScopedRequest request) {
        // The default keeps the module unchanged, because executeAction records a module only when
        // this returns non-null.
        return null;
    }

    /**
     * Called when an action found nothing to run: with actionPerformed set for the action phase,
     * clear for the refresh action of the render phase.
     */
    protected abstract void handleNullActionResult(RequestState requestState, boolean actionPerformed,
            boolean continueOnError) throws ActionLookupFailedException;

    protected abstract void registerURLRewriter(HttpServletRequest servletRequest);

    protected abstract void unregisterURLRewriter(HttpServletRequest servletRequest);

    protected void initExecuteAction(ServletContext context, ScopedRequest request, ScopedResponse response,
            RequestState requestState) {
    }

    /**
     * Runs after the page and module are recorded and before persistence, so any attributes it
     * sets are persisted too.
     */
    protected void postHandleActionResult(RequestState requestState, ResponseState response,
            HttpServletRequest servletRequest, ServletContext servletContext) {
    }

    private static ScopedRequest getScopedRequest(HttpServletRequest servletRequest, RequestState requestState) {
        ScopedRequest request = ScopedServletUtils.getScopedRequest(servletRequest, requestState.getUri(),
                requestState.getScopeKey());
        // The storage handler reads this attribute to key page flow state per desktop; both phases
        // go through here, so state is keyed consistently.
        request.setAttribute(ScopedContentStorageHandler.SCOPED_CONTENT_DESKTOP_ID, requestState.getDesktopId());
        return request;
    }

    private void executeAction(String action, ServletContext servletContext, ScopedRequest request,
            ScopedResponse scopedResponse, RequestState requestState, ResponseState response, boolean actionPerformed,
            boolean continueOnError) throws ActionLookupFailedException, ActionException {
        ActionResult result;
        try {
            // IO and servlet failures are wrapped as ActionException; other exceptions pass
            // through unwrapped.
            result = PageFlowUtils.lookupAction(servletContext, request, scopedResponse, action);
        } catch (IOException | ServletException e) {
            throw new ActionException(e);
        }
        // With no result, nothing is recorded or persisted; the subclass decides whether to throw
        // ActionLookupFailedException or carry on.
        if (result == null) {
            handleNullActionResult(requestState, actionPerformed, continueOnError);
            return;
        }
        response.setActionResult(result);
        // A redirect leaves the page unchanged, so the previous page stays current.
        if (!result.isRedirect()) {
            response.setCurrentContentUri(result.getURI());
        }
        String module = resolveModule(servletContext, request);
        if (module != null) {
            response.setUpdatedModule(module);
        }
        postHandleActionResult(requestState, response, request, servletContext);
        PersistedRequestAttributes.persistAttributes(request, requestState.getPersistedStateScopeKeyOverride(),
                requestState.getScopeKey(), requestState.getDesktopScopeKey(), requestState.getPersistStrategy());
    }

    /**
     * Puts the form under the name of its form bean in the page's module.
     */
    private static void exposeActionForm(ActionForm actionForm, String page, ScopedRequest request,
            ServletContext servletContext) {
        // The module is found by the page's prefix; for example, "/shop/index.html" looks in the
        // "/shop" module's configuration.
        ModuleConfig config = ModuleUtils.getInstance().getModuleConfig(
                InternalUtils.getModuleName(page, servletContext), servletContext);
        for (FormBeanConfig bean : config.findFormBeanConfigs()) {
            // The match is by exact class name, so a form whose class only extends the configured
            // type is not exposed; each matching bean name gets the form, and with no match
            // nothing is set.
            if (bean.getType().equals(actionForm.getClass().getName())) {
                request.setAttribute(bean.getName(), actionForm);
            }
        }
    }
}
