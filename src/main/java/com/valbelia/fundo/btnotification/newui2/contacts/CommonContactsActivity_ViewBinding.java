/*
 * Binds CommonContactsActivity's views by id and routes the back area and the add button to its
 * onClick; ButterKnife.bind in onCreate is what reaches this class. The one-argument constructor
 * uses the window's decor view as the search root. The two clickable views are kept in fields so
 * unbind can detach their listeners.
 */
package com.valbelia.fundo.btnotification.newui2.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valbelia.fundo.btnotification.R;

public class CommonContactsActivity_ViewBinding implements Unbinder {
  private CommonContactsActivity target;

  private View llLeftView;

  private View ivAddView;

  public CommonContactsActivity_ViewBinding(CommonContactsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws when an id is absent from the layout, so a missing view fails at bind
   * time instead of leaving a null field.
   */
  public CommonContactsActivity_ViewBinding(final CommonContactsActivity target, View source) {
    this.target = target;

    View view;
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
    target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    llLeftView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not run onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
    target.swipeMenuListView = Utils.findRequiredViewAsType(source, R.id.lv_contacts, "field 'swipeMenuListView'", SwipeMenuListView.class);
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.iv_add, "field 'ivAdd'", ImageView.class);
    ivAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CommonContactsActivity target = this.target;
    // Unbinding is allowed once; a second call finds target already null and throws.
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
    target.swipeMenuListView = null;
    target.ivAdd = null;

    // The click listeners are cleared so the views no longer hold references back to the activity.
    llLeftView.setOnClickListener(null);
    llLeftView = null;
    ivAddView.setOnClickListener(null);
    ivAddView = null;
  }
}
