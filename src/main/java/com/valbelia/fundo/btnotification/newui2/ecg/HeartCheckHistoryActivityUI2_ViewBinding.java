/*
 * The constructor looks up each required view by id in source, casts it and assigns it to the
 * target's fields. It also wires ll_left to target.onClick through a debouncing listener. unbind
 * nulls every field and removes that listener; it works once, and a second call throws.
 */
package com.valbelia.fundo.btnotification.newui2.ecg;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.SelectDateView;

/**
 * Binds the activity's views by id and routes ll_left clicks to onClick.
 */
public class HeartCheckHistoryActivityUI2_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private HeartCheckHistoryActivityUI2 target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View llLeftView;

  public HeartCheckHistoryActivityUI2_ViewBinding(HeartCheckHistoryActivityUI2 target) {
    // Searches the activity's whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public HeartCheckHistoryActivityUI2_ViewBinding(final HeartCheckHistoryActivityUI2 target, View source) {
    this.target = target;

    View view;
    // A missing or mistyped view fails here at bind time, with the field named in the message,
    // instead of later at use.
    target.selectDateView = Utils.findRequiredViewAsType(source, R.id.select_date_view, "field 'selectDateView'", SelectDateView.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
    target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
    llLeftView = view;
    // The debouncing listener filters rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
    target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
    target.rv_history = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rv_history'", RecyclerView.class);
    target.tv_no_data = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tv_no_data'", TextView.class);
    target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
  }

  @Override
  public void unbind() {
    HeartCheckHistoryActivityUI2 target = this.target;
    // Unbinding twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectDateView = null;
    target.ivLeft = null;
    target.tvLeft = null;
    target.llLeft = null;
    target.tvTitle = null;
    target.tvRight = null;
    target.ivRight = null;
    target.llRight = null;
    target.llMiddle = null;
    target.rv_history = null;
    target.tv_no_data = null;
    target.titleDivider = null;

    // Clearing the listener stops the view from holding the target after unbinding.
    llLeftView.setOnClickListener(null);
    llLeftView = null;
  }
}
