package com.bea.portlet.adapter.scopedcontent;

import com.bea.struts.adapter.util.rewriter.StrutsURLRewriter;

import org.apache.beehive.netui.core.urls.TemplatedURLFormatter;
import org.apache.beehive.netui.core.urls.URLRewriter;

/**
 * Creates the stubs the portal runs portlets through.
 */
public class ScopedContentStubFactory {

    /**
     * A stub for page flow portlets; the templated URL formatter may be null.
     */
    public static ScopedContentStub createPageFlowStub(URLRewriter urlRewriter,
            TemplatedURLFormatter templatedUrlFormatter) {
        return new PageFlowStubImpl(urlRewriter, templatedUrlFormatter);
    }

    public static ScopedContentStub createStrutsStub(StrutsURLRewriter strutsUrlRewriter) {
        return new StrutsStubImpl(strutsUrlRewriter);
    }
}
