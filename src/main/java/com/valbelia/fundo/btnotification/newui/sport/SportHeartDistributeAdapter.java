/*
 * Fills each row of a heart-rate zone list with a colored dot, a zone name and the minutes spent
 * in it. The color and name come from two fixed five-entry tables chosen by row position, and only
 * the minutes come from the bean. Row height and name line count depend on the current language.
 */
package com.valbelia.fundo.btnotification.newui.sport;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.fundo.view.CirclePointView;
import com.pelrinor.weloopbtsmartdevice.util.Utils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class SportHeartDistributeAdapter extends CommonAdapter<HeartDistributeBean> {

    /**
     * Static, so every adapter instance shares it, and each constructor call refills it from that
     * instance's context resources.
     */
    private static String[] mNames;
    /**
     * Five zone colors in the same order as the five names, so one position index picks a matching
     * color and name.
     */
    private static int[] mColors = {R.color.distribute_color_1, R.color.distribute_color_2, R.color.distribute_color_3, R.color.distribute_color_4, R.color.distribute_color_5};

    public SportHeartDistributeAdapter(Context context, List<HeartDistributeBean> list) {
        super(context, R.layout.item_heart_distribution, list);

        mNames = new String[]{
                mContext.getResources().getString(R.string.warm_up),
                mContext.getResources().getString(R.string.fat_burning),
                mContext.getResources().getString(R.string.aerobic_endurance),
                mContext.getResources().getString(R.string.anaerobic_endurance),
                mContext.getResources().getString(R.string.limit)};
    }

    @Override
    protected void convert(ViewHolder holder, HeartDistributeBean mBean, int position) {
        LinearLayout llContentLayout = (LinearLayout) holder.getView(R.id.ll_content);
        CirclePointView circlePointView = (CirclePointView) holder.getView(R.id.circle_point_view);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvScore = (TextView) holder.getView(R.id.tv_score);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llContentLayout.getLayoutParams();
        // When the language string contains "ar", the row gets 48dp and three name lines;
        // otherwise it gets 32dp and two lines.
        if (Utils.getLanguage().contains("ar")) {
            layoutParams.height = UIUtil.dip2px(mContext, 48);
            tvName.setLines(3);
        } else {
            layoutParams.height = UIUtil.dip2px(mContext, 32);
            tvName.setLines(2);
        }
        llContentLayout.setLayoutParams(layoutParams);

        if (mBean != null) {
            // Colors and names follow the row position, not the bean, so the list must be ordered
            // by zone. Position 6 gives 6 % 5 = 1, the second color and name.
            circlePointView.setColor(mContext.getResources().getColor(mColors[position % mColors.length]));
            tvName.setText(mNames[position % mNames.length]);
            tvScore.setText(String.valueOf(mBean.minute) + mContext.getResources().getString(R.string.minute_text));
        }
    }

    /**
     * Only swaps the list reference; nothing here asks the list view to redraw.
     */
    public void setDatas(List<HeartDistributeBean> datas) {
        mDatas = datas;
    }
}
