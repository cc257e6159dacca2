/*
 * Connects the activity's fields and click handlers to views found under a root view, using
 * ButterKnife lookups, and undoes it in unbind. Each required view is found by id and cast to the
 * field's type. The back area and the install button both route taps through a debouncing listener
 * to the activity's onClick. unbind nulls every field and clears both listeners, and a second call
 * throws.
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
import com.valbelia.fundo.view.ScaleImageView;

public class DialPushInstallCommonActivity_ViewBinding implements Unbinder {
	private DialPushInstallCommonActivity target;

	private View llLeftView;
	private View btnInstallView;

	public DialPushInstallCommonActivity_ViewBinding(DialPushInstallCommonActivity target) {
		// The window's decor view is used as the root, so this needs the content view to be set
		// already.
		this(target, target.getWindow().getDecorView());
	}

	public DialPushInstallCommonActivity_ViewBinding(final DialPushInstallCommonActivity target, View source) {
		this.target = target;

		target.llTitleLayout = Utils.findRequiredViewAsType(source, R.id.ll_title_layout, "field 'llTitleLayout'", LinearLayout.class);
		target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
		target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
		target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
		View view;
		// The lookup message names both the field and the method, so the error says what needs the
		// view if the id is missing.
		view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
		target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
		llLeftView = view;
		// The debouncing listener drops taps that come too close together before calling the
		// activity's onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
		target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
		target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
		target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
		target.statusBarFix = Utils.findRequiredView(source, R.id.status_bar_fix, "field 'statusBarFix'");
		target.iv_content = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'iv_content'", ScaleImageView.class);
		target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
		// Only the listener is needed here, so the view is kept just so unbind can clear it.
		view = Utils.findRequiredView(source, R.id.btn_install, "method 'onClick'");
		btnInstallView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClick(p0);
			}
		});
	}

	@Override
	public void unbind() {
		DialPushInstallCommonActivity target = this.target;
		// Clearing target first makes a second unbind fail right away.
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
		target.iv_content = null;
		target.rv_list = null;

		// Removing the listeners stops the views from holding the activity through the anonymous
		// click handlers.
		llLeftView.setOnClickListener(null);
		llLeftView = null;
		btnInstallView.setOnClickListener(null);
		btnInstallView = null;
	}
}
