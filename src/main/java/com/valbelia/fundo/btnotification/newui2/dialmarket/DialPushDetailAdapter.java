/*
 * Binds each DialModel in a list to a card that shows a watch-face preview image, an optional
 * background image behind it, and an install button. For each bound item, convert sizes both image
 * views to the model's height-to-width ratio, rebuilds any missing or rejected image URLs through
 * DialPanelPushUtils and writes them back into the model, then starts the Glide loads. The
 * circle-screen flag picks either circular or rounded-corner image options. Clicks on the card or
 * its install button go to the one DialItemClickListener, which is read when the click happens.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.CustomHttpException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.view.ScaleImageView;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.List;

/**
 * 表盘item
 */
public class DialPushDetailAdapter extends BaseQuickAdapter<DialModel, DialPushDetailAdapter.HotRecommendViewHolder> {

    /**
     * Read on every bind, so a change reaches only items bound after it; true gives circular
     * crops, false gives centre-cropped 6 dp rounded corners.
     */
    private boolean isCircleScreen = true;

    public void setCircleScreen(boolean circleScreen) {
        isCircleScreen = circleScreen;
    }

    /**
     * Each item is inflated from the market-content layout, and the given list becomes the
     * adapter's data.
     */
    public DialPushDetailAdapter(List<DialModel> data) {
        super(R.layout.ui3_item_dial_push_market_content, data);
    }

    /**
     * Called for each visible position; views are recycled, so every view this sets must be set
     * again here on each bind.
     */
    @Override
    protected void convert(HotRecommendViewHolder helper, final DialModel dialModel) {
        LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_item_content);
        ScaleImageView ivBackground = (ScaleImageView) helper.getView(R.id.iv_background);
        ScaleImageView ivPreview = (ScaleImageView) helper.getView(R.id.iv_preview);
        TextView tvInstall = (TextView) helper.getView(R.id.tv_install);
        // With a null model nothing below runs, so the views keep whatever an earlier bind left in
        // them.
        if(dialModel != null) {
            try {
                // The ratio is height over width, so a 240 wide by 280 high face gives 280 / 240 =
                // 1.1667 for both views. Any Throwable from this block is swallowed, which leaves
                // the previous scale in place.
                int height = dialModel.getHeight();
                int width = dialModel.getWidth();
                float scale = (height * 1.0f / width);
                ivBackground.setScale(scale);
                ivPreview.setScale(scale);
                ivBackground.update();
                ivPreview.update();
            } catch (Throwable e) {

            }

            // myOptions carries placeholder, error and fallback images for the preview, while
            // bgOptions and previewOptions carry only the crop.
            RequestOptions myOptions, bgOptions, previewOptions;
            DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions().crossFade();
            if(isCircleScreen){
                myOptions = RequestOptions.circleCropTransform()
                        .fallback(R.drawable.default_img_cirle_bg)
                        .error(R.drawable.default_img_cirle_bg)
                        .placeholder(R.drawable.default_img_cirle_bg);
                bgOptions = RequestOptions.circleCropTransform();
                previewOptions = RequestOptions.circleCropTransform();

            }else {
                // The 6 dp corner radius is turned into pixels for the current display, and
                // results are disk-cached for later binds.
                myOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)))
                        .fallback(R.drawable.default_img_round_bg)
                        .error(R.drawable.default_img_round_bg)
                        .placeholder(R.drawable.default_img_round_bg);
                bgOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)));
                previewOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                        .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)));
            }

            //图片下载
            if(TextUtils.isEmpty(dialModel.getPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPath())){
                // An empty path, or one that fails the base-URL check, is rebuilt from the panel
                // id with the "dial" kind. Storing it in the model means later binds skip this
                // rebuild.
                String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "dial");
                dialModel.setPath(url);
                PtrCLog.d(TAG, "download panel url=" + url);
            }

            if(TextUtils.isEmpty(dialModel.getPrePath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPrePath())){
                // The preview URL is repaired the same way, using the "preview" kind.
                String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "preview");
                dialModel.setPrePath(url);
                PtrCLog.d(TAG, "download preview url=" + url);
            }

            if(TextUtils.isEmpty(dialModel.getTransPreviewPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getTransPreviewPath())){
                // The transparent preview URL is repaired the same way, using the "transPreview"
                // kind. Only the background mode below uses it.
                String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "transPreview");
                dialModel.setTransPreviewPath(url);
                PtrCLog.d(TAG, "download trans preview url=" + url);
            }

            // By default only the plain preview shows and the background stays hidden. When the
            // face supports a switchable background and one is selected, the transparent preview
            // is drawn over the visible background with previewOptions, which drops the
            // placeholders.
            String dialPreviewPath = dialModel.getPrePath();
            ivBackground.setVisibility(View.GONE);
            if(dialModel.isSupportSwitchBg() && dialModel.isSelectBackground()){
                ivBackground.setVisibility(View.VISIBLE);
                dialPreviewPath = dialModel.getTransPreviewPath();
                myOptions = previewOptions;
            }

            // This second, bitmap-only load is tied to the context rather than a view. It stores
            // the decoded preview in the model, or null on failure, for code outside this adapter
            // to use.
            Glide.with(mContext).asBitmap().load(dialPreviewPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    dialModel.setPreviewForeground(null);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    dialModel.setPreviewForeground(resource);
                }
            });

            // The anonymous listener below can capture only an effectively final local, so the
            // chosen path is copied here.
            final String finalDialPreviewPath = dialPreviewPath;
            // Both callbacks return false, so Glide still applies its default result, either the
            // error drawable or the loaded image. On failure only the first CustomHttpException
            // among the causes is logged.
            Glide.with(ivPreview).load(dialPreviewPath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                    if(e != null && e.getCauses() != null) {
                        for (int i = 0; i < e.getCauses().size(); i++) {
                            Throwable throwable = e.getCauses().get(i);
                            if(throwable != null && throwable instanceof CustomHttpException){
                                CustomHttpException customHttpException = (CustomHttpException) throwable;
                                PtrCLog.d(TAG, "url=" + finalDialPreviewPath + "customHttpException=" + customHttpException.getMessage());
                                return false;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    return false;
                }
            }).apply(myOptions).transition(transitionOptions).into(ivPreview);

            // The first background is requested with bgOptions even when the view is GONE, so its
            // image is ready if the view is later shown.
            Glide.with(mContext).load(dialModel.getFirstBackgroundPath()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException throwable, Object o, Target<Drawable> target, boolean b) {
                    if(throwable != null && throwable.getCauses() != null) {
                        for (int i = 0; i < throwable.getCauses().size(); i++) {
                            Throwable throwable1 = throwable.getCauses().get(i);
                            if(throwable1 != null && throwable1 instanceof CustomHttpException){
                                CustomHttpException customHttpException = (CustomHttpException) throwable1;
                                PtrCLog.d(TAG, "url=" + dialModel.getFirstBackgroundPath() + "customHttpException=" + customHttpException.getMessage());
                                return false;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    return false;
                }
            }).apply(bgOptions).transition(transitionOptions).into(ivBackground);


            // The install tap sends the clicked view and this item's model. When no listener is
            // set, the tap does nothing.
            tvInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialItemClickListener != null) {
                        dialItemClickListener.onItemClickInstall(v, dialModel);
                    }
                }
            });

            // A tap anywhere on the card goes to onItemClick, the handler kept apart from the
            // install action.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialItemClickListener != null) {
                        dialItemClickListener.onItemClick(v, dialModel);
                    }
                }
            });
        }
    }

    /**
     * Only swaps the list reference and does not redraw, so the caller has to trigger a refresh to
     * show the new data.
     */
    public void setDatas(List<DialModel> datas) {
        this.mData = datas;
    }


    /**
     * Both click handlers read this field at click time, so setting it after items are bound still
     * takes effect.
     */
    public void setDialItemClickListener(DialItemClickListener dialItemClickListener) {
        this.dialItemClickListener = dialItemClickListener;
    }

    private DialItemClickListener dialItemClickListener;

    /**
     * Receives the two card actions together with the DialModel bound to the tapped card.
     */
    public interface DialItemClickListener {
        void onItemClickInstall(View view, DialModel dialModel);
        void onItemClick(View view, DialModel dialModel);
    }

    /**
     * Adds nothing to BaseViewHolder; it exists to name the adapter's view-holder type.
     */
    public static class HotRecommendViewHolder extends BaseViewHolder {
        public HotRecommendViewHolder(View view) {
            super(view);
        }
    }
}
