package com.bea.portlet.adapter.scopedcontent;

import java.io.Serializable;

/**
 * What the portal knows of a portlet between requests: its content URI, the page it is on, its
 * module, the action to run, and where its scoped state is kept.
 */
public class RequestState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uri;
    private String action;
    private String currentContentUri;
    private String scopeKey;
    private String refreshAction;
    private String module;
    private PersistedRequestAttributes.Strategy persistStrategy = new PersistedRequestAttributes.Strategy();
    private String desktopScopeKey;
    private String persistedStateScopeKeyOverride;
    private String desktopId;

    /** The portlet's content URI: its Struts start page, or its page flow's URI. */
    public String getUri() { return uri; }

    public void setUri(String uri) { this.uri = uri; }

    public String getAction() { return action; }

    public void setAction(String action) { this.action = action; }

    /** The page the portlet is on. */
    public String getCurrentContentUri() { return currentContentUri; }

    public void setCurrentContentUri(String currentContentUri) { this.currentContentUri = currentContentUri; }

    public String getScopeKey() { return scopeKey; }

    public void setScopeKey(String scopeKey) { this.scopeKey = scopeKey; }

    /** The action run on render when no action ran in the request; null for none. */
    public String getRefreshAction() { return refreshAction; }

    public void setRefreshAction(String refreshAction) { this.refreshAction = refreshAction; }

    public String getModule() { return module; }

    public void setModule(String module) { this.module = module; }

    public PersistedRequestAttributes.Strategy getPersistStrategy() { return persistStrategy; }

    public void setPersistStrategy(PersistedRequestAttributes.Strategy persistStrategy) {
        this.persistStrategy = persistStrategy;
    }

    public String getDesktopScopeKey() { return desktopScopeKey; }

    public void setDesktopScopeKey(String desktopScopeKey) { this.desktopScopeKey = desktopScopeKey; }

    /** The session key persisted request attributes are kept under, when not the default. */
    public String getPersistedStateScopeKeyOverride() { return persistedStateScopeKeyOverride; }

    public void setPersistedStateScopeKeyOverride(String persistedStateScopeKeyOverride) {
        this.persistedStateScopeKeyOverride = persistedStateScopeKeyOverride;
    }

    /** The desktop ID that page flow state is kept per. */
    public String getDesktopId() { return desktopId; }

    public void setDesktopId(String desktopId) { this.desktopId = desktopId; }
}
