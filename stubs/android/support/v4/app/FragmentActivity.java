// Stand-in for the support library's FragmentActivity (not here; the app is on androidx):
// SmartRefreshLayout's ClassicsHeader as served (refresh-header-classics 2.0.5) is built against
// the support library; this carries it over to androidx's FragmentActivity, as Jetifier would.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
