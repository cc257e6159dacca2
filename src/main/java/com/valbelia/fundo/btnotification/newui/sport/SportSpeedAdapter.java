/*
 * Renders one list row per split: a 1-based index, the value formatted as mm:ss, and a bar scaled
 * against the largest value passed in at construction.
 */
package com.valbelia.fundo.btnotification.newui.sport;

import android.content.Context;
import android.widget.TextView;

import com.obvelio.utils.PaceUtils;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.view.SpeedView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class SportSpeedAdapter extends CommonAdapter<Long> {
    private long mMaxSpeed;
    private long mMinSpeed;

    public SportSpeedAdapter(Context context, List<Long> list, long maxSpeed, long minSpeed) {
        super(context, R.layout.item_speed, list);
        mMaxSpeed = maxSpeed;
        mMinSpeed = minSpeed;
    }

    @Override
    protected void convert(ViewHolder holder, Long aLong, int position) {
        TextView tvPosition = (TextView) holder.getView(R.id.tv_position);
        SpeedView speedView = (SpeedView) holder.getView(R.id.speed_view);
        TextView tvSpeed = (TextView) holder.getView(R.id.tv_speed);

        if (aLong != null) {
            tvPosition.setText(String.valueOf(position + 1));
            tvSpeed.setText(PaceUtils.seconds2mmss(aLong));
            // Guards the division below; a max of 0 or less leaves every bar at 0.
            if (mMaxSpeed > 0) {
                // Integer math throughout: value 300 with max 360 gives 30000 / 360 = 83, then 83
                // / 3 * 2 = 27 * 2 = 54. The row holding the max gets 100 / 3 * 2 = 66.
                int percent = (int) (100 * aLong / mMaxSpeed);
                speedView.setProgress(percent / 3 * 2);
            } else {
                speedView.setProgress(0);
            }
        }
    }
}
