/*
 * Connects DialPushDetailActivity's annotated view fields to the views of its layout and wires
 * clicks on the back area. The one-argument constructor searches under the activity's decor view,
 * and each lookup requires the id to exist with the expected type. unbind undoes all of this once:
 * it clears every field and the click listener, and a second call throws IllegalStateException.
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

public class DialPushDetailActivity_ViewBinding implements Unbinder {
    private DialPushDetailActivity target;

    private View llLeftView;

    public DialPushDetailActivity_ViewBinding(DialPushDetailActivity target) {
        // The decor view is the search root, so the content view must already be set, as onCreate
        // does with setContentView before binding.
        this(target, target.getWindow().getDecorView());
    }

    public DialPushDetailActivity_ViewBinding(final DialPushDetailActivity target, View source) {
        this.target = target;

        target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
        View view;
        // ll_left is kept in llLeftView so unbind can remove its listener; clicks pass through
        // DebouncingOnClickListener before reaching onClick.
        view = Utils.findRequiredView(source, R.id.ll_left, "field 'llLeft' and method 'onClick'");
        target.llLeft = Utils.castView(view, R.id.ll_left, "field 'llLeft'", LinearLayout.class);
        llLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.llRight = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'llRight'", LinearLayout.class);
        target.llMiddle = Utils.findRequiredViewAsType(source, R.id.ll_middle, "field 'llMiddle'", LinearLayout.class);
        target.titleDivider = Utils.findRequiredView(source, R.id.title_divider, "field 'titleDivider'");
        target.tv_no_data = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tv_no_data'", TextView.class);
        target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rv_list'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DialPushDetailActivity target = this.target;
        // target doubles as the bound flag; it is nulled here, so only the first unbind proceeds.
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
        target.rv_list = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        llLeftView.setOnClickListener(null);
        llLeftView = null;

    }
}
