// Stand-in for the support library's ContextCompat (not here; the app is on androidx):
// SmartRefreshLayout as served (refresh-layout-kernel 2.0.5) is built against the support
// library; this carries its calls over to androidx's ContextCompat, as Jetifier would.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
