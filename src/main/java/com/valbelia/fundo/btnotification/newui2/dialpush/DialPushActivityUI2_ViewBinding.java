/*
 * Connects DialPushActivityUI2 to its layout: the constructor looks up each required view by id,
 * stores it in the matching activity field, and for five views installs a debounced click listener
 * that forwards to the activity's single onClick. unbind undoes this by nulling every field and
 * detaching those five listeners, and may run only once per binding. The activity must have set
 * its content before construction, because every lookup is required and fails if the id is absent
 * or the view has the wrong type.
 */
package com.valbelia.fundo.btnotification.newui2.dialpush;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valbelia.fundo.btnotification.R;

public class DialPushActivityUI2_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here is how a second unbind is detected.
     */
    private DialPushActivityUI2 target;

    /**
     * Views that carry click listeners, kept separately so unbind can still detach the listeners
     * after the activity's fields are cleared.
     */
    private View llLeftBound;
    private View llRightBound;
    private View llChangeBgBound;
    private View llPushBound;
    private View btnCancelPushBound;

    public DialPushActivityUI2_ViewBinding(DialPushActivityUI2 target) {
        // Searches the whole window's decor view, so the activity's content view must already be
        // in place.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup's description names the field and, for clickable views, the onClick method; that
     * text appears in the error if the view is missing.
     */
    public DialPushActivityUI2_ViewBinding(final DialPushActivityUI2 target, View source) {
        this.target = target;

        target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
        // Clickable views are found untyped first so the same instance can be cast, remembered in
        // its Bound field and given a listener.
        View llLeftView = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
        target.llLeft = Utils.castView(llLeftView, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
        llLeftBound = llLeftView;
        // Debouncing ignores a further tap that comes before the posted re-enable runs, so a fast
        // double tap calls onClick once.
        llLeftView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All five clickable views share this one handler, which must tell them apart by
                // the view passed in.
                target.onClick(p0);
            }
        });
        View llRightView = Utils.findRequiredView(source, R.id.ll_right, "field 'llRight' and method 'onClick'");
        target.llRight = Utils.castView(llRightView, R.id.ll_right, "field 'llRight'", LinearLayout.class);
        llRightBound = llRightView;
        llRightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
        // titleDivider and not_support_bg_tip are plain View fields, so no type cast is done.
        target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
        target.rl_pb_reminder = Utils.findRequiredViewAsType(source, R.id.rl_pb_reminder, "field 'rl_pb_reminder'", RelativeLayout.class);
        target.tv_push_reminder = Utils.findRequiredViewAsType(source, R.id.tv_push_reminder, "field 'tv_push_reminder'", TextView.class);
        target.tv_push_progress = Utils.findRequiredViewAsType(source, R.id.tv_push_progress, "field 'tv_push_progress'", TextView.class);
        target.pb_push_progress = Utils.findRequiredViewAsType(source, R.id.pb_push_progress, "field 'pb_push_progress'", ProgressBar.class);
        target.gv_dial_remote = Utils.findRequiredViewAsType(source, R.id.gv_dial_remote, "field 'gv_dial_remote'", GridView.class);
        target.tv_no_data = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tv_no_data'", TextView.class);
        target.iv_select = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'iv_select'", ImageView.class);
        View llChangeBgView = Utils.findRequiredView(source, R.id.ll_change_bg, "field 'll_change_bg' and method 'onClick'");
        target.ll_change_bg = Utils.castView(llChangeBgView, R.id.ll_change_bg, "field 'll_change_bg'", LinearLayout.class);
        llChangeBgBound = llChangeBgView;
        llChangeBgView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View llPushView = Utils.findRequiredView(source, R.id.ll_push, "field 'll_push' and method 'onClick'");
        target.ll_push = Utils.castView(llPushView, R.id.ll_push, "field 'll_push'", LinearLayout.class);
        llPushBound = llPushView;
        llPushView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvPush = Utils.findRequiredViewAsType(source, R.id.tv_push, "field 'tvPush'", TextView.class);
        target.tvChangeBg = Utils.findRequiredViewAsType(source, R.id.tv_change_bg, "field 'tvChangeBg'", TextView.class);
        target.rl_cover = Utils.findRequiredViewAsType(source, R.id.rl_cover, "field 'rl_cover'", RelativeLayout.class);
        // The cancel button is cast to Button, unlike the other clickable views, which are
        // LinearLayouts.
        View btnCancelPushView = Utils.findRequiredView(source, R.id.btn_cancel_push, "field 'btn_cancel_push' and method 'onClick'");
        target.btn_cancel_push = Utils.castView(btnCancelPushView, R.id.btn_cancel_push, "field 'btn_cancel_push'", Button.class);
        btnCancelPushBound = btnCancelPushView;
        btnCancelPushView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.not_support_bg_tip = Utils.findRequiredView(source, R.id.not_support_bg_tip, "field 'not_support_bg_tip'");
    }

    @Override
    public void unbind() {
        DialPushActivityUI2 target = this.target;
        // A second unbind throws here instead of failing later on the already cleared Bound
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binding no longer references the activity.
        this.target = null;

        // Nulling the fields drops the activity's references to its view tree.
        target.tvLeft = null;
        target.tvRight = null;
        target.tvTitle = null;
        target.ivLeft = null;
        target.ivRight = null;
        target.llLeft = null;
        target.llRight = null;
        target.llMiddle = null;
        target.titleDivider = null;
        target.rl_pb_reminder = null;
        target.tv_push_reminder = null;
        target.tv_push_progress = null;
        target.pb_push_progress = null;
        target.gv_dial_remote = null;
        target.tv_no_data = null;
        target.iv_select = null;
        target.ll_change_bg = null;
        target.ll_push = null;
        target.tvPush = null;
        target.tvChangeBg = null;
        target.rl_cover = null;
        target.btn_cancel_push = null;
        target.not_support_bg_tip = null;

        // Listeners are removed through the saved Bound references because the activity fields
        // were already nulled above.
        llLeftBound.setOnClickListener(null);
        llLeftBound = null;
        llRightBound.setOnClickListener(null);
        llRightBound = null;
        llChangeBgBound.setOnClickListener(null);
        llChangeBgBound = null;
        llPushBound.setOnClickListener(null);
        llPushBound = null;
        btnCancelPushBound.setOnClickListener(null);
        btnCancelPushBound = null;
    }
}
