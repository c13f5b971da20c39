package org.apache.beehive.netui.core.urls;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

/**
 * Stand-in for Apache Beehive NetUI's URL rewriter service, which no registry serves: the
 * rewriters and the templated URL formatter of a request are kept as its attributes.
 */
public class URLRewriterService {

    private static final String REWRITERS = URLRewriterService.class.getName() + ".rewriters";
    private static final String FORMATTER = URLRewriterService.class.getName() + ".formatter";

    public static void registerURLRewriter(ServletRequest request, URLRewriter rewriter) {
        getURLRewriters(request).add(rewriter);
    }

    public static void unregisterURLRewriter(ServletRequest request, URLRewriter rewriter) {
        getURLRewriters(request).remove(rewriter);
    }

    public static void unregisterAllURLRewriters(ServletRequest request) {
        request.removeAttribute(REWRITERS);
    }

    public static void registerTemplatedURLFormatter(ServletRequest request, TemplatedURLFormatter formatter) {
        request.setAttribute(FORMATTER, formatter);
    }

    public static void unregisterTemplatedURLFormatter(ServletRequest request) {
        request.removeAttribute(FORMATTER);
    }

    @SuppressWarnings("unchecked")
    public static List<URLRewriter> getURLRewriters(ServletRequest request) {
        List<URLRewriter> rewriters = (List<URLRewriter>) request.getAttribute(REWRITERS);
        if (rewriters == null) {
            rewriters = new ArrayList<URLRewriter>();
            request.setAttribute(REWRITERS, rewriters);
        }
        return rewriters;
    }
}
