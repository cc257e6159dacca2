/*
 * Fills a sectioned RecyclerView of dial entries. convertHead binds section headers, and convert
 * binds content rows, whose DialModel supplies a preview image and an optional background image
 * loaded through Glide. Both forward clicks to a caller-supplied DialItemClickListener. Before
 * loading, convert replaces any empty or unaccepted download path on the DialModel with one built
 * by DialPanelPushUtils. The model itself is changed as a side effect. isCircleScreen chooses
 * between circle-cropped and rounded-corner images and is read at bind time. setDatas swaps the
 * backing list without refreshing it.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPanelPushUtils;
import com.valbelia.fundo.btnotification.newui2.dialpush.DialPushSection;
import com.valbelia.fundo.entity.DialModel;
import com.valbelia.fundo.view.ScaleImageView;
import com.valbelia.utils.PtrCLog;
import com.pelrinor.weloopbtsmartdevice.util.Utils;

import java.util.List;

/**
 * Each DialPushSection is either a header, whose text is item.header, or a content row, whose
 * DialModel is item.t.
 */
public class DialPushMarketAdapter extends BaseSectionQuickAdapter<DialPushSection, BaseViewHolder> {
    private final static String TAG = DialPushMarketAdapter.class.getSimpleName();

    /**
     * May stay null; every click handler checks it when the click happens, so rows bound before
     * the listener is set still report clicks afterwards.
     */
    private DialItemClickListener dialItemClickListener;
    /**
     * Only rows bound after a change pick up the new shape; rows already on screen keep theirs
     * until rebound.
     */
    private boolean isCircleScreen;

    public void setDialItemClickListener(DialItemClickListener dialItemClickListener) {
        this.dialItemClickListener = dialItemClickListener;
    }

    public void setCircleScreen(boolean circleScreen) {
        isCircleScreen = circleScreen;
    }

    /**
     * layoutResId inflates content rows and sectionHeadResId inflates header rows.
     */
    public DialPushMarketAdapter(int layoutResId, int sectionHeadResId, List<DialPushSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final DialPushSection item) {
        final TextView tv_header = helper.getView(R.id.tv_header);
        final TextView tv_more = helper.getView(R.id.tv_more);
        final ImageView iv_more = helper.getView(R.id.iv_more);
        // With a null item, a recycled header view keeps the text and listeners from its previous
        // binding.
        if (item != null) {
            tv_header.setText(item.header);
            tv_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialItemClickListener != null) {
                        dialItemClickListener.onHeaderClick(v, item);
                    }
                }
            });
            // The "more" text and icon both delegate to tv_header, so all three report
            // onHeaderClick with the same section.
            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_header.performClick();
                }
            });
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_header.performClick();
                }
            });
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final DialPushSection item) {
        LinearLayout ll_item_content = helper.getView(R.id.ll_item_content);
        ScaleImageView iv_background = helper.getView(R.id.iv_background);
        ScaleImageView iv_preview = helper.getView(R.id.iv_preview);
        TextView tv_install = helper.getView(R.id.tv_install);
        if (item != null) {
            final DialModel dialModel = item.t;
            if (dialModel != null) {
                try{
                    // The ratio is height over width; a 480 by 240 model gives 2.0 for both image
                    // views. A zero width produces Infinity or NaN instead of throwing. The catch
                    // only covers errors raised by the ScaleImageView calls.
                    float scale = dialModel.getHeight()*1.0f/dialModel.getWidth();
                    iv_background.setScale(scale);
                    iv_preview.setScale(scale);
                    iv_background.update();
                    iv_preview.update();
                }catch (Throwable e) {
                }
                // The same cross-fade is used by both view-bound loads below.
                DrawableTransitionOptions options = new DrawableTransitionOptions().crossFade();
                RequestOptions options3 = null, options4 = null, options5 = null;
                // options3 serves the normal preview and carries placeholder, error and fallback
                // drawables. options4 serves the transparent preview and options5 the background,
                // and neither has substitute drawables. The circle branch sets no disk cache
                // strategy, while the rounded branch caches everything.
                if (isCircleScreen) {
                    options3 = RequestOptions.circleCropTransform().fallback(R.drawable.default_img_cirle_bg).error(R.drawable.default_img_cirle_bg).placeholder(R.drawable.default_img_cirle_bg);
                    options4 = RequestOptions.circleCropTransform();
                    options5 = RequestOptions.circleCropTransform();
                } else {
                    options3 = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)))
                            .fallback(R.drawable.default_img_round_bg).error(R.drawable.default_img_round_bg).placeholder(R.drawable.default_img_round_bg);
                    options4 = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)));
                    options5 = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(mContext, 6.0f)));
                }

                // Each of the three paths is rebuilt from the dial panel id and a kind string when
                // it is empty or rejected by isCorrectBaseUrl. The new URL is written back into
                // the model, so later binds of the same model skip the rebuild.
                if (TextUtils.isEmpty(dialModel.getPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPath())) {
                    String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "dial");
                    dialModel.setPath(url);
                    PtrCLog.d(TAG,  "download panel url=" + url);
                }
                if (TextUtils.isEmpty(dialModel.getPrePath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getPrePath())) {
                    String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "preview");
                    dialModel.setPrePath(url);
                    PtrCLog.d(TAG,  "download preview url=" + url);
                }
                if (TextUtils.isEmpty(dialModel.getTransPreviewPath()) || !DialPanelPushUtils.isCorrectBaseUrl(dialModel.getTransPreviewPath())) {
                    String url = DialPanelPushUtils.getDownloadPath(dialModel.getDialPanelId(), "transPreview");
                    dialModel.setTransPreviewPath(url);
                    PtrCLog.d(TAG,  "download trans preview url=" + url);
                }

                // By default the ordinary preview is shown with its placeholders, and the
                // background layer is hidden.
                String dialPreviewPath = dialModel.getPrePath();
                RequestOptions dialPreviewRequest = options3;
                iv_background.setVisibility(View.GONE);
                // Only a model that supports switching backgrounds and has one selected shows the
                // background layer. In that case the transparent preview is drawn over it without
                // placeholders.
                if (dialModel.isSupportSwitchBg() && dialModel.isSelectBackground()) {
                    iv_background.setVisibility(View.VISIBLE);
                    dialPreviewPath = dialModel.getTransPreviewPath();
                    dialPreviewRequest = options4;
                }
                // A second, bitmap-only load of the same path stores the result on the model as
                // its preview foreground, or null on failure. Its target is not a view, so
                // rebinding the row does not cancel it.
                Glide.with(mContext).asBitmap().load(dialPreviewPath).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        dialModel.setPreviewForeground(null);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        dialModel.setPreviewForeground(resource);
                    }
                });
                // An effectively final copy is needed because the anonymous listener captures it.
                String finalDialPreviewPath = dialPreviewPath;
                // Tying the request to iv_preview means a later load into the same recycled view
                // replaces this one.
                Glide.with(iv_preview).load(dialPreviewPath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Scans the failure causes and logs only the first CustomHttpException
                        // together with the URL, then stops.
                        if (e != null) {
                            List<Throwable> throwables = e.getCauses();
                            if (throwables != null) {
                                int size = throwables.size();
                                for (int i = 0; i < size; i++) {
                                    Throwable ee = throwables.get(i);
                                    if (ee == null)
                                        continue;
                                    if (ee instanceof CustomHttpException) {
                                        CustomHttpException customHttpException = (CustomHttpException) ee;
                                        PtrCLog.d(TAG,  "url=" + finalDialPreviewPath + "customHttpException=" + customHttpException.getMessage());
                                        break;
                                    }
                                }
                            }

                        }
                        // Returning false lets Glide carry on with its normal failure handling and
                        // show the error drawable from the applied options.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(dialPreviewRequest).transition(options).into(iv_preview);

                // The background is requested even when iv_background is hidden. Its path is not
                // normalized the way the three paths above are.
                Glide.with(mContext).load(dialModel.getFirstBackgroundPath()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (e != null) {
                            List<Throwable> throwables = e.getCauses();
                            if (throwables != null) {
                                int size = throwables.size();
                                for (int i = 0; i < size; i++) {
                                    Throwable ee = throwables.get(i);
                                    if (ee == null)
                                        continue;
                                    if (ee instanceof CustomHttpException) {
                                        CustomHttpException customHttpException = (CustomHttpException) ee;
                                        PtrCLog.d(TAG,  "url=" + dialModel.getFirstBackgroundPath() + "customHttpException=" + customHttpException.getMessage());
                                        break;
                                    }
                                }
                            }

                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).apply(options5).transition(options).into(iv_background);

                // Listeners are reassigned on every bind so that a recycled row reports its
                // current item rather than an older one.
                tv_install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialItemClickListener != null) {
                            dialItemClickListener.onItemClickInstall(v, item);
                        }
                    }
                });
                ll_item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialItemClickListener != null) {
                            dialItemClickListener.onItemClick(v, item);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the list reference changes; the caller must trigger a refresh for the change to appear.
     */
    public void setDatas(List<DialPushSection> mData) {
        this.mData = mData;
    }

    /**
     * Each callback receives the clicked view and the section bound to that row or header.
     */
    public interface DialItemClickListener {
        void onItemClickInstall(View v, DialPushSection dialPushSection);

        void onItemClick(View v, DialPushSection dialPushSection);

        void onHeaderClick(View v, DialPushSection dialPushSection);
    }
}
