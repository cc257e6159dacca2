// Stand-in for the support library's NestedScrollView (not here; the app is on androidx):
// SmartRefreshLayout as served (refresh-layout-kernel 2.0.5) is built against the support
// library; this carries its calls over to androidx's NestedScrollView, as Jetifier would.
package android.support.v4.widget;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {

    public NestedScrollView(android.content.Context context) {
        super(context);
    }
}
