package com.bea.portlet.adapter.scopedcontent;

import com.bea.portlet.adapter.scopedcontent.framework.ActionResult;

/**
 * What a stub reports back to the portal: the portlet's module, the page it is on, and the result
 * of the action run, if any.
 */
public class ResponseState {

    private String updatedModule;
    private String currentContentUri;
    private ActionResult actionResult;

    public String getUpdatedModule() { return updatedModule; }

    public void setUpdatedModule(String updatedModule) { this.updatedModule = updatedModule; }

    /** The page an action forwarded or redirected to, or the page rendered. */
    public String getCurrentContentUri() { return currentContentUri; }

    public void setCurrentContentUri(String currentContentUri) { this.currentContentUri = currentContentUri; }

    public ActionResult getActionResult() { return actionResult; }

    public void setActionResult(ActionResult actionResult) { this.actionResult = actionResult; }
}
