/*
 * Acts as a MagicIndicator indicator view: the navigator passes in the bounds of every tab title
 * through onPositionDataProvide, and the pager callbacks update the current position and the
 * scroll fraction. onDraw blends the bounds of the current title and the next one by that
 * fraction. It then fills a rounded block, inset top and bottom, in the colour given to
 * setFillColor.
 */
package com.valbelia.fundo.btnotification.newui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.valbelia.fundo.util.UIUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * Tab indicator drawn as a filled rounded block behind the current title, sliding with the pager.
 */
public class CustomWrapPagerIndicator extends View implements IPagerIndicator {
    /**
     * Filled with anti-aliasing; until setFillColor is called it keeps Paint's default black.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * 6 dp, taken off the title's top and bottom edges for the block.
     */
    private final int mVerticalPadding;
    private List<PositionData> mPositionDataList;
    private int mPosition;
    /**
     * The scroll fraction, from 0 to 1, toward the next page.
     */
    private float mOffset;

    public CustomWrapPagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mVerticalPadding = UIUtil.dip2px(context, 6);
    }

    public void setFillColor(int fillColor) {
        mPaint.setColor(fillColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the navigator has provided positions.
        if (mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        // Clamps both the current index and the next one to the last title, so on the last page
        // the block stays put instead of reading past the list.
        int index = Math.min(mPosition, mPositionDataList.size() - 1);
        PositionData current = mPositionDataList.get(index);
        PositionData next = mPositionDataList.get(Math.min(index + 1, mPositionDataList.size() - 1));
        // A linear blend: with current left 0 and right 100, next left 100 and right 220, and
        // offset 0.5, the block runs from 50 to 160.
        mRect.left = current.mLeft + (next.mLeft - current.mLeft) * mOffset;
        mRect.right = current.mRight + (next.mRight - current.mRight) * mOffset;
        mRect.top = current.mTop + mVerticalPadding;
        mRect.bottom = current.mBottom - mVerticalPadding;
        // A radius of half the height gives fully rounded ends.
        float radius = mRect.height() / 2;
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // A zero offset snaps the block onto the selected title.
        mOffset = 0;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        // invalidate redraws the block with the new bounds.
        mPositionDataList = dataList;
        invalidate();
    }
}
