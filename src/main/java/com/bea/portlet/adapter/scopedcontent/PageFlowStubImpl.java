package com.bea.portlet.adapter.scopedcontent;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLRewriterService;
import org.apache.beehive.netui.pageflow.ActionResolver;
import org.apache.beehive.netui.pageflow.FlowControllerFactory;
import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.beehive.netui.pageflow.PageFlowStack;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.beehive.netui.pageflow.RequestContext;
import org.apache.beehive.netui.pageflow.handler.Handlers;
import org.apache.beehive.netui.pageflow.handler.StorageHandler;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;
import org.apache.beehive.netui.pageflow.scoping.ScopedServletUtils;
import org.apache.struts.action.ActionForm;

/**
 * ScopedContentStub that processes actions and renders through Beehive page flows.
 */
class PageFlowStubImpl extends ScopedContentCommonSupport implements ScopedContentStub {
    private static final String ORIGINAL_URI = "_jpf._portlet.originaluri";
    private static final String LOADSTATE_PARAM = "_nfls";
    private URLRewriter urlRewriterInstance;
    private TemplatedURLFormatter templatedUrlFormatterInstance;
    private ActionResolver resolver;

    PageFlowStubImpl(URLRewriter urlRewriterInstance, TemplatedURLFormatter templatedUrlFormatterInstance) {
        this.urlRewriterInstance = urlRewriterInstance;
        this.templatedUrlFormatterInstance = templatedUrlFormatterInstance;
    }

    /**
     * Leaves the templated URL formatter null, so register and unregister skip the formatter.
     */
    PageFlowStubImpl(URLRewriter urlRewriterInstance) {
        this.urlRewriterInstance = urlRewriterInstance;
    }

    /**
     * if the pageflow uri changes, the action is no longer valid so clean up
     * the current one and attach it to the latest uri.
     *
     */
    private void ensureUptodatePageflow(ServletContext servletContext, ScopedRequest request, String scopeKey, String pageflowUri) {
        // The original URI is kept through the storage handler chain, beside the page flow stack it
        // was created for, so each session and desktop checks its own. For example, scope key "p1"
        // uses attribute "p1_jpf._portlet.originaluri".
        String key = scopeKey + ORIGINAL_URI;
        StorageHandler storage = Handlers.getStorageHandler(servletContext);
        RequestContext rc = new RequestContext(request, null);
        String originalUri = (String) storage.getAttribute(rc, key);

        // first time called
        if (originalUri == null) {
            storage.setAttribute(rc, key, pageflowUri);
        }
        // an already existing pageflow, check to make sure the uri
        // that it was created for is up to date.
        else if (!originalUri.equals(pageflowUri)) {
            // The current resolver is cleared before the stack is destroyed. This way the lookup
            // in initActionResolver does not hand back the flow built for the old URI.
            InternalUtils.setCurrentActionResolver(null, request, servletContext);
            // the original uri != the new uri, so nuke this legacy
            // pageflow and reset it with the new uri.
            PageFlowStack stack = PageFlowStack.get(request, servletContext);
            stack.destroy(request);
            storage.setAttribute(rc, key, pageflowUri);
        }
    }

    public ResponseState processAction(final HttpServletRequest httpRequest, final HttpServletResponse httpResponse,
                                       final ServletContext servletContext, final RequestState requestState, final boolean avoidErrorResponse)
                                       throws NoResolverException, ActionLookupFailedException, ActionException {
        // Returns a fresh ResponseState for every call; processActionInternal fills it in, so
        // nothing carries over between calls.
        if (debug.ON) {
            debug.out("PageFlow: " + requestState.getUri());
            debug.out("Action: " + requestState.getAction());
        }
        ResponseState responseState = new ResponseState();
        processActionInternal(httpRequest, httpResponse, servletContext, requestState, responseState, avoidErrorResponse);
        return responseState;
    }

    public ResponseState render(final HttpServletRequest httpRequest, final HttpServletResponse httpResponse,
                                final ServletContext servletContext, final RequestState requestState, final boolean performedAction,
                                final ActionForm actionForm, final boolean doWriteMarkup, final boolean avoidErrorResponse)
                                throws NoResolverException, ActionException, ActionLookupFailedException, IOException, ServletException {
        if (debug.ON) {
            debug.out("In-progress URI: " + requestState.getCurrentContentUri());
            debug.out("PageFlow URI: " + requestState.getUri());
        }
        ResponseState responseState = new ResponseState();
        renderInternal(httpRequest, httpResponse, servletContext, requestState, responseState, performedAction, actionForm,
                      doWriteMarkup, avoidErrorResponse);
        return responseState;
    }

    public String getModulePath(HttpServletRequest request, ServletContext servletContext) {
        assert (ScopedServletUtils.unwrapRequest(request) != null) : request.getClass().getName();
        PageFlowController prevPageFlow = PageFlowUtils.getCurrentPageFlow(request, servletContext);
        String modulePath = prevPageFlow != null ? prevPageFlow.getModulePath()
                                                 : PageFlowUtils.getModulePath(request);
        // Always ends in a slash, for example "/myflow" becomes "/myflow/".
        return modulePath + "/";
    }

    /**
     * Get the PageFlowController instance (action resolver) for the current request,
     * creating a new one when none exists or when its state must not be loaded.
     */
    protected void initActionResolver(final RequestState requestState, final ServletContext servletContext,
                                      final ScopedRequest request, final ScopedResponse response)
                                      throws NoResolverException {
        String contentUri = requestState.getUri();
        // A null or empty content URI fails before any page flow lookup, with an empty exception
        // message.
        if (contentUri == null || contentUri.equals("")) {
            throw new NoResolverException("");
        }
        String pageFlow = PageFlowUtils.getPageFlowClassName(contentUri);
        InternalUtils.setServletContext(request, servletContext);
        resolver = PageFlowUtils.getCurrentActionResolver(request, servletContext);
        // The flow state is reloaded only when this parameter is absent or parses as true,
        // ignoring case. Any other value, such as "false", "0" or "yes", drops the existing
        // resolver so a new page flow is created.
        String nfls = request.getOuterRequest().getParameter(LOADSTATE_PARAM);
        if (null != resolver && null != nfls && !Boolean.parseBoolean(nfls)) {
            resolver = null;
        }
        // Creation failures are swallowed here and only logged in debug mode. The caller sees them
        // only as the NoResolverException below, which carries the content URI.
        if (resolver == null) {
            try {
                resolver = FlowControllerFactory.get(servletContext).createPageFlow(new RequestContext(request, response),
                                                                                      pageFlow);
            } catch (Exception ex) {
                if (debug.ON) {
                    debug.out("Unable to create page flow " + pageFlow);
                    debug.out(ex);
                }
            }
            if (debug.ON) {
                debug.out("[handlepostback - " + requestState.getScopeKey() + "] created new resolver: "
                          + System.identityHashCode(resolver));
            }
            if (resolver == null) {
                throw new NoResolverException(requestState.getUri());
            }
        } else if (debug.ON) {
            debug.out("[handlepostback - " + requestState.getScopeKey() + "] old resolver: " + System.identityHashCode(resolver));
        }
        ((PageFlowController) resolver).reinitialize(request, response, servletContext);
        if (debug.isOn()) {
            debug.out("portletId: " + requestState.getScopeKey() + " == page flow was retrieved: " + resolver.toString());
        }
    }

    /**
     * Get the module path for the Struts module that corresponds to this portlet.
     */
    protected String resolveModule(final ServletContext servletContext, final ScopedRequest request) {
        // This local variable hides the field. The module comes from the resolver currently bound
        // to the request, and the result is null when there is none.
        ActionResolver resolver = PageFlowUtils.getCurrentActionResolver(request, servletContext);
        String module = null;
        if (resolver != null) {
            module = resolver.getModulePath();
        }
        return module;
    }

    /**
     * Throws ActionLookupFailedException when the action performed could not be retrieved,
     * unless continueOnError is set and a refresh action is configured.
     */
    protected void handleNullActionResult(final RequestState requestState, final boolean actionPerformed,
                                          final boolean continueOnError) throws ActionLookupFailedException {
        // When no action was performed this never throws. Otherwise it throws unless continueOnError
        // is set and a refresh action is configured.
        if (actionPerformed && (!continueOnError || (requestState.getRefreshAction() == null))) {
            if (debug.isOn()) {
                debug.out("portletId: " + requestState.getScopeKey() + " == Could not retrieve action.");
            }
            throw new ActionLookupFailedException(requestState.getUri(), requestState.getAction());
        }
    }

    /**
     * Register the URLRewriter with NetUI's URLRewriterService.
     */
    protected void registerURLRewriter(final HttpServletRequest request) {
        // Clearing every registered rewriter first leaves this instance's rewriter as the only one
        // active for the request.
        URLRewriterService.unregisterAllURLRewriters(request);
        URLRewriterService.registerURLRewriter(request, urlRewriterInstance);
        if (templatedUrlFormatterInstance != null) {
            URLRewriterService.registerTemplatedURLFormatter(request, templatedUrlFormatterInstance);
        }
    }

    /**
     * Unregister the URLRewriter with NetUI's URLRewriterService.
     */
    protected void unregisterURLRewriter(final HttpServletRequest request) {
        // Teardown runs in the reverse order of registerURLRewriter. The formatter is touched only
        // when one was supplied.
        if (templatedUrlFormatterInstance != null) {
            URLRewriterService.unregisterTemplatedURLFormatter(request);
        }
        URLRewriterService.unregisterURLRewriter(request, urlRewriterInstance);
    }

    protected void initExecuteAction(ServletContext context, ScopedRequest request, ScopedResponse response,
                                     RequestState requestState) {
        ensureUptodatePageflow(context, request, requestState.getScopeKey(), requestState.getUri());
    }

    protected void doRefreshCallback(RequestState requestState, ScopedRequest request, ScopedResponse response,
                                    ServletContext context, boolean restoreRequest) throws IOException, ServletException {
        super.doRefreshCallback(requestState, request, response, context, restoreRequest);
        // Uses the resolver field set by initActionResolver, so that method must have run first on
        // this instance. The superclass callback runs before the flow's refresh.
        resolver.refresh(request, response);
    }
}
