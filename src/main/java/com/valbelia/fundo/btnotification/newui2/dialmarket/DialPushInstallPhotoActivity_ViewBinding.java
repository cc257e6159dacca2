/*
 * Binds views from the DialPushInstallPhotoActivity layout into that activity's fields and
 * forwards clicks on two of them to its onClick, then undoes both in unbind. The constructor looks
 * up each id under one root view and stops with an exception if a view is missing or has the wrong
 * type. The two clickable views are also kept in this object so unbind can detach their listeners.
 * unbind works once per binding; a second call throws.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.ScaleImageView;

public class DialPushInstallPhotoActivity_ViewBinding implements Unbinder {
  private DialPushInstallPhotoActivity target;

  /**
   * Kept only so unbind can clear the listener set on this view.
   */
  private View llLeftView;

  private View tvInstallView;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole window
   * content.
   */
  public DialPushInstallPhotoActivity_ViewBinding(DialPushInstallPhotoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DialPushInstallPhotoActivity_ViewBinding(final DialPushInstallPhotoActivity target,
      View source) {
    this.target = target;

    View view;
    target.llTitleLayout = Utils.findRequiredViewAsType(source, R.id.ll_title_layout, "field 'llTitleLayout'", LinearLayout.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    // The view is looked up once and then cast, so the field and the click listener both refer to
    // the same view.
    view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
    target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    llLeftView = view;
    // The debouncing listener drops rapid repeat taps before forwarding the clicked view to the
    // activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
    target.statusBarFix = Utils.findRequiredView(source, R.id.status_bar_fix, "field 'statusBarFix'");
    target.preview_view = Utils.findRequiredView(source, R.id.preview_view, "field 'preview_view'");
    target.iv_background = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'iv_background'", ImageView.class);
    target.iv_content = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'iv_content'", ScaleImageView.class);
    // This is the same lookup, cast and listener pattern as for llLeft, with both clicks going to
    // one onClick.
    view = Utils.findRequiredView(source, R.id.tv_install, "field 'tv_install' and method 'onClick'");
    target.tv_install = Utils.castView(view, R.id.tv_install, "field 'tv_install'", TextView.class);
    tvInstallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.gv_list = Utils.findRequiredViewAsType(source, R.id.gv_list, "field 'gv_list'", GridView.class);
  }

  @Override
  public void unbind() {
    DialPushInstallPhotoActivity target = this.target;
    // The target is nulled below, so a second unbind always lands here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTitleLayout = null;
    target.tvLeft = null;
    target.tvRight = null;
    target.tvTitle = null;
    target.ivLeft = null;
    target.ivRight = null;
    target.llLeft = null;
    target.llRight = null;
    target.llMiddle = null;
    target.titleDivider = null;
    target.statusBarFix = null;
    target.preview_view = null;
    target.iv_background = null;
    target.iv_content = null;
    target.tv_install = null;
    target.gv_list = null;

    // Removing the listeners drops the anonymous listeners' hold on the activity once its fields
    // are cleared.
    llLeftView.setOnClickListener(null);
    llLeftView = null;
    tvInstallView.setOnClickListener(null);
    tvInstallView = null;
  }
}
