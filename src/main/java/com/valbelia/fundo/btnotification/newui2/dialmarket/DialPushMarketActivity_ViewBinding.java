/*
 * Binds DialPushMarketActivity's layout views into its fields and routes clicks on the ll_left
 * title area to the activity's onClick. unbind undoes all of it. A constructor must finish before
 * the activity uses the fields, and unbind may run only once. Every lookup is required, so a
 * layout missing any listed id makes construction fail with an error that names the field.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelia.fundo.btnotification.R;

public class DialPushMarketActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. A null value means the bindings have already been cleared.
   */
  private DialPushMarketActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same ll_left view.
   */
  private View view7f0903c3;

  public DialPushMarketActivity_ViewBinding(DialPushMarketActivity target) {
    // Searches the window's whole decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DialPushMarketActivity_ViewBinding(final DialPushMarketActivity target, View source) {
    this.target = target;

    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    // The view is looked up once and used twice: it is cast for the llLeft field and it receives
    // the click listener. The description string names both uses in any missing-view error.
    view7f0903c3 = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
    target.llLeft = Utils.castView(view7f0903c3, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    // The debouncing listener ignores a click that follows another too closely. Otherwise it
    // forwards the clicked view to target.onClick.
    view7f0903c3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
    target.tv_no_data = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tv_no_data'", TextView.class);
    target.rv_dial_push = Utils.findRequiredViewAsType(source, R.id.rv_dial_push, "field 'rv_dial_push'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DialPushMarketActivity target = this.target;
    // A second unbind throws rather than doing nothing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvRight = null;
    target.tvTitle = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.llLeft = null;
    target.llRight = null;
    target.llMiddle = null;
    target.titleDivider = null;
    target.tv_no_data = null;
    target.rv_dial_push = null;

    // Removing the listener drops the anonymous listener's reference to the activity along with
    // the view.
    view7f0903c3.setOnClickListener(null);
    view7f0903c3 = null;
  }
}
