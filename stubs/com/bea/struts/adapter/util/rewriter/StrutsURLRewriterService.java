package com.bea.struts.adapter.util.rewriter;

import javax.servlet.ServletRequest;

/**
 * Stand-in for the portal's Struts URL rewriter service, which no registry serves: the rewriter
 * of a request is kept as one of its attributes.
 */
public class StrutsURLRewriterService {

    private static final String REWRITER = StrutsURLRewriterService.class.getName();

    public static void registerURLRewriter(ServletRequest request, StrutsURLRewriter rewriter) {
        request.setAttribute(REWRITER, rewriter);
    }

    public static void unregisterURLRewriter(ServletRequest request) {
        request.removeAttribute(REWRITER);
    }
}
