package shop;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.pageflow.PageFlowController;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The example's page flow: counts how often its action ran, in a field that lives as long as the
 * flow, and shows the count on every render.
 */
public class ShopController extends PageFlowController {

    private int count;

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        count++;
        refresh(request, response);
        return mapping.findForward("success");
    }

    public void refresh(HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("count", Integer.valueOf(count));
    }
}
