/*
 * Feeds a grid of picked pictures in which cell 0 is always an add button and cells 1..n show the
 * entries of a caller-owned PhotoEntity list, offset by one. getView reuses recycled cells through
 * a ViewHolder, resets every listener and visibility on each bind, and then styles the cell as
 * circular or rounded depending on setCircle. Taps go to the add, preview and delete listeners.
 * The setters for shape, size, list and delete mode only store values, so they take effect on the
 * next getView.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;
import com.valbelia.fundo.view.ScaleFrameLayout;

import java.util.List;

/**
 * 图片九宫格显示逻辑
 **/

public class SelectResGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied: getDatas returns this same list, and changes made to it show
     * up on the next bind.
     */
    private List<PhotoEntity> mDatas;
    private boolean mIsCanDelete = false;
    /**
     * Cell size, used only in non-circle mode to compute the height-to-width ratio passed to the
     * content frame; both stay 0 until set.
     */
    private int mWidth, mHeight;
    private boolean mIsCircle;

    public SelectResGridAdapter(Context context, List<PhotoEntity> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setCircle(boolean isCircle) {
        this.mIsCircle = isCircle;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public List<PhotoEntity> getDatas() {
        return mDatas;
    }

    /**
     * Only swaps the reference; the grid shows the new list after the adapter is told its data
     * changed, e.g. via notifyDataSetChanged.
     */
    public void setDatas(List<PhotoEntity> mDatas) {
        this.mDatas = mDatas;
    }

    public void setCanDelete(boolean mIsCanDelete) {
        this.mIsCanDelete = mIsCanDelete;
    }

    /**
     * 设置点击添加图片监听
     */
    public interface OnAddPicListener {
        /**
         * 点击添加图片
         *
         * @param view
         */
        void onAdd(View view);
    }

    private OnAddPicListener mAddPicListener;

    public void setAddPicListener(OnAddPicListener listener) {
        this.mAddPicListener = listener;
    }

    /**
     * 设置删除监听
     */
    public interface OnDeleteListener {
        /**
         * 点击删除
         *
         * @param view
         * @param position 当前位置
         * @param data     当前数据
         */
        void onDelete(View view, int position, PhotoEntity data);
    }

    private OnDeleteListener mDeleteListener;

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.mDeleteListener = listener;
    }

    /**
     * 设置查看大图监听
     */
    public interface OnPreviewListener {
        /**
         * 查看大图
         *
         * @param view
         * @param position 当前位置
         * @param data     当前数据
         */
        void onPreview(View view, int position, List<PhotoEntity> data);
    }

    private OnPreviewListener mPreviewListener;

    public void setPreviewListener(OnPreviewListener listener) {
        this.mPreviewListener = listener;
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile: 3 photos give 4 cells, and a null list still gives the
        // single add tile.
        return mDatas != null ? mDatas.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Grid position p maps to list index p - 1, so position 0 (the add tile) and any position
        // past the list return null; position 2 returns mDatas.get(1).
        return mDatas != null && position > 0 && position < mDatas.size() + 1 ? mDatas
                .get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated cell and cached in the tag; a recycled
        // convertView may have shown another position, hence the reset below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_grid_pic, parent, false);
            holder = new ViewHolder();
            holder.flContent = convertView.findViewById(R.id.fl_content);
            holder.ivBackground = convertView.findViewById(R.id.iv_background);
            holder.ivContent = convertView.findViewById(R.id.iv_content);
            holder.ivDelete = convertView.findViewById(R.id.iv_delete);
            holder.ivVideoIcon = convertView.findViewById(R.id.iv_video_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With a null list only the add tile at position 0 is bound, and any other cell is
        // returned as inflated.
        if (mDatas != null || position == 0) {
            // Clears the previous position's listeners and restores default visibility before
            // rebinding, since a recycled view keeps whatever state its last bind left.
            holder.flContent.setOnClickListener(null);
            holder.ivDelete.setOnClickListener(null);
            holder.ivContent.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivVideoIcon.setVisibility(View.GONE);
            holder.ivBackground.setVisibility(View.GONE);
            // The content params are changed in place and set back to fill the cell, undoing the
            // 40dp size an earlier add tile may have left on a recycled view.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.ivContent
                    .getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams paramsBg = (FrameLayout.LayoutParams) holder.ivBackground
                    .getLayoutParams();

            FrameLayout.LayoutParams paramsDelete = (FrameLayout.LayoutParams) holder.ivDelete
                    .getLayoutParams();
            // Circle mode insets picture and background by 6dp and the delete icon by 10dp, with a
            // fixed scale of 1.
            if(mIsCircle){
                int value = UIUtil.dip2px(mContext, 6);
                int valueBg = UIUtil.dip2px(mContext, 6);
                int valueDel =UIUtil.dip2px(mContext,10);

                params.setMargins(value, value, value, value);
                paramsBg.setMargins(valueBg, valueBg, valueBg, valueBg);
                paramsDelete.setMargins(valueDel, valueDel, valueDel, valueDel);
                holder.ivContent.setLayoutParams(params);
                holder.ivBackground.setLayoutParams(paramsBg);
                holder.ivDelete.setLayoutParams(paramsDelete);
                GlideManager.glideCircleLoader(mContext, R.drawable.dial_market_img_noraml_bg, holder.ivBackground);
                float scale = 1;
                holder.flContent.setScale(scale);
                holder.flContent.update();
            } else {
                // Rounded mode insets picture and background by 10dp and leaves the delete icon
                // flush with the edge.
                int value = UIUtil.dip2px(mContext, 10);
                int valueBg = UIUtil.dip2px(mContext, 10);
                int valueDel =UIUtil.dip2px(mContext,0);
                params.setMargins(value, value, value, value);
                paramsBg.setMargins(valueBg, valueBg, valueBg, valueBg);
                paramsDelete.setMargins(valueDel, valueDel, valueDel, valueDel);
                holder.ivContent.setLayoutParams(params);
                holder.ivBackground.setLayoutParams(paramsBg);
                holder.ivDelete.setLayoutParams(paramsDelete);
                GlideManager.glideRoundLoader(mContext, R.drawable.dial_market_img_noraml_bg, holder.ivBackground);
                try {
                    // Ratio of the configured height to width, e.g. 150 / 100 gives 1.5; the frame
                    // is updated after the scale is set.
                    float scale =  mHeight*1.0f/mWidth;
                    holder.flContent.setScale(scale);
                    holder.flContent.update();
                } catch (Throwable e) {
                }
            }
            // The position > 0 test runs first, so a null list at position 0 never reaches
            // mDatas.size().
            if (position > 0 && position < mDatas.size() + 1) {
                final PhotoEntity item = mDatas.get(position - 1);
                // A null entry gets no image load and no click listeners.
                if (item != null) {
                    holder.ivVideoIcon.setVisibility(View.GONE);
                    if(mIsCircle){
                        GlideManager.glideCircleLoader(mContext, item.path, holder.ivContent);
                    } else {
                        GlideManager.glideRoundLoader(mContext, item.path, holder.ivContent);
                    }

                    holder.flContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mPreviewListener != null) {
                                // Passes the grid position, which is one more than the item's list
                                // index, together with the whole list rather than the single item.
                                mPreviewListener.onPreview(v, position, mDatas);
                            }
                        }
                    });
                    // The delete icon appears only when deletion is enabled; the reset above hid
                    // it.
                    if (mIsCanDelete) {
                        holder.ivDelete.setVisibility(View.VISIBLE);
                        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mDeleteListener != null) {
                                    // Again the grid position, not the list index, plus the entry
                                    // captured when this cell was bound.
                                    mDeleteListener.onDelete(v, position, item);
                                }
                            }
                        });
                    }
                }
            } else if (position == 0) {
                // The add tile shrinks its icon to 40dp, centred by the gravity set above, and
                // shows the background loaded earlier in this bind.
                params.width = UIUtil.dip2px(mContext, 40);
                params.height = UIUtil.dip2px(mContext, 40);
                holder.ivContent.setLayoutParams(params);
                holder.ivBackground.setVisibility(View.VISIBLE);
                GlideManager.glideLoader(mContext, R.drawable.dial_btn_add, holder.ivContent);
                holder.flContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mAddPicListener != null) {
                            mAddPicListener.onAdd(view);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one cell, stored as the convertView tag.
     */
    class ViewHolder {
        ScaleFrameLayout flContent;
        ImageView ivBackground;
        ImageView ivContent;
        ImageView ivDelete;
        ImageView ivVideoIcon;
    }
}
