package com.bea.struts.adapter.util.rewriter;

/**
 * Stand-in for the portal's Struts URL rewriter type, which no registry serves. The project only
 * registers instances of it, so it declares no members.
 */
public interface StrutsURLRewriter {
}
