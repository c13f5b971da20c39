package org.apache.beehive.netui.core.urls;

/**
 * Stand-in for Apache Beehive NetUI's URL rewriter, which no registry serves. The project only
 * registers instances of it, so it declares no members.
 */
public interface URLRewriter {
}
