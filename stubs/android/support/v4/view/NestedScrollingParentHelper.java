// Stand-in for the support library's NestedScrollingParentHelper (not here; the app is on androidx):
// SmartRefreshLayout as served (refresh-layout-kernel 2.0.5) is built against the support
// library; this carries its calls over to androidx's NestedScrollingParentHelper, as Jetifier would.
package android.support.v4.view;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {

    public NestedScrollingParentHelper(android.view.ViewGroup viewGroup) {
        super(viewGroup);
    }
}
