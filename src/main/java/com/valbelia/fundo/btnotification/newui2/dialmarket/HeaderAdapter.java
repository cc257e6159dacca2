/*
 * List adapter for header entries. Each row loads the entity's icon URL through Glide and shows
 * its name beneath it. setDatas replaces the backing list without notifying the view, so the
 * caller must refresh.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.entity.DialPushDataEntity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class HeaderAdapter extends CommonAdapter<DialPushDataEntity.HeaderEntity> {

    public HeaderAdapter(Context context, List<DialPushDataEntity.HeaderEntity> datas) {
        super(context, R.layout.ui3_dial_push_market_header_item, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, DialPushDataEntity.HeaderEntity headerEntity, int position) {
        ImageView imageView = ((ImageView) viewHolder.getView(R.id.iv_icon));
        TextView textView = ((TextView) viewHolder.getView(R.id.tv_desc));
        // For a null entity, a recycled row keeps the icon and text from its previous binding.
        if (headerEntity != null) {
            // fitCenter keeps the whole icon visible instead of cropping it. The same default
            // drawable covers loading, failure and a null URL.
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.default_img_noraml_bg)
                    .error(R.drawable.default_img_noraml_bg)
                    .fallback(R.drawable.default_img_noraml_bg);
            Glide
                    .with(mContext)
                    .load(headerEntity.getUrl())
                    .apply(options)
                    .into(imageView);
            textView.setText(headerEntity.getName());
        }
    }

    public void setDatas(List<DialPushDataEntity.HeaderEntity> datas) {
        mDatas = datas;
    }
}
