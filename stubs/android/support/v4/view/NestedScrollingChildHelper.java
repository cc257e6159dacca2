// Stand-in for the support library's NestedScrollingChildHelper (not here; the app is on androidx):
// SmartRefreshLayout as served (refresh-layout-kernel 2.0.5) is built against the support
// library; this carries its calls over to androidx's NestedScrollingChildHelper, as Jetifier would.
package android.support.v4.view;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {

    public NestedScrollingChildHelper(android.view.View view) {
        super(view);
    }
}
