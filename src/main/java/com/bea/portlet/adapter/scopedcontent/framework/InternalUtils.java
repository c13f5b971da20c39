package com.bea.portlet.adapter.scopedcontent.framework;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.ModuleUtils;

/**
 * Finds the Struts module of a path or a request among the module prefixes the context holds.
 */
public class InternalUtils {

    /**
     * The module prefix the path starts with, for example "/admin" for "/admin/list.do"; "" when
     * none matches or there is no path.
     */
    public static String getModuleName(String path, ServletContext servletContext) {
        return path == null ? "" : ModuleUtils.getInstance().getModuleName(path, servletContext);
    }

    public static String getModuleName(HttpServletRequest request, ServletContext servletContext) {
        return ModuleUtils.getInstance().getModuleName(request, servletContext);
    }
}
