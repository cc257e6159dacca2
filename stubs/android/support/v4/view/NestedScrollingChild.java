// Stand-in for the support library's NestedScrollingChild (not here; the app is on androidx):
// SmartRefreshLayout as served (refresh-layout-kernel 2.0.5) is built against the support
// library; this carries its calls over to androidx's NestedScrollingChild, as Jetifier would.
package android.support.v4.view;

public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
