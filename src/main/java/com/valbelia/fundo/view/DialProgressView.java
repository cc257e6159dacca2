/*
 * Draws an animated progress dial: two rounded squares turning in opposite directions behind a
 * filled circle, with either a percentage and a cycling loading caption or a completion caption on
 * top. The constructor reads styled attributes into colour and size fields, then init() builds the
 * paints from them. onMeasure sets the view size and the square geometry that the draw methods
 * read. Two runnables on a main-looper Handler advance the rotation angle and the caption index
 * and invalidate. They are started in onAttachedToWindow and removed in onDetachedFromWindow,
 * while setProgress clamps the value and triggers a redraw.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

public class DialProgressView extends View {

    private final static String TAG = DialProgressView.class.getSimpleName();

    private Context mContext;
    // 表盘的宽高
    private int mViewWidth;
    /**
     * Both are set in init() and overwritten by onMeasure; the draw methods centre on mViewWidth /
     * 2 and mViewHeight / 2, which are integer divisions.
     */
    private int mViewHeight;

    /**
     * Computed in onMeasure from the width alone, and mCorner is one third of it; both stay 0
     * until the first measure pass.
     */
    private float mSideLength; // 小方块的边长
    private float mCorner; // 圆角

    // 表盘的背景
    private int mCwBackgroundColor; // 顺时针方向 背景颜色
    private int mCcwBackgroundColor; // 逆时针方向 背景颜色
    private int mCircleBackgroundColor; // 内部圆圈 背景颜色
    /**
     * Added to half the square side to give the circle radius in drawCircle.
     */
    private float mCircleRadiusOffset; // 内部圆圈 半径的偏移值

    private Paint mCwPaint; // 顺时针方向矩形画笔
    private Paint mCcwPaint; // 逆时针方向矩形画笔
    private Paint mCirclePaint; //内部圆形画笔

    // 表盘中的文字
    private int mProgressValueTextColor; // 进度值 文字颜色
    private float mProgressValueTextSize; // 进度值 文字大小
    private int mProgressUnitTextColor ; // 进度值单位文字颜色
    private float mProgressUnitTextSize; // 进度值单位文字大小
    private int mLoadingTextColor; //进度加载文字颜色
    private float mLoadingTextSize; // 进度加载文字大小
    private int mDoneTextColor; //进度完成文字颜色
    private float mDoneTextSize; //进度完成文字大小

    private Paint mProgressValueTextPaint; // 显示进度值的画笔
    private Paint mProgressUnitTextPaint; // 显示进度值单位的画笔
    private Paint mLoadingTextPaint; // 显示进度加载的画笔
    private Paint mDoneTextPaint; //显示进度完成的画笔

    /**
     * Advanced by BackgroundAnimateRunnable; drawCwRect adds it to 45 degrees and drawCcwRect
     * subtracts it from -45, so the two squares turn in opposite directions.
     */
    private float mTotalDegreeIncrement; // 总共旋转的角度
    private int mBackgroundRefreshTime = 10; // 背景动画间隔刷新时间
    /**
     * The caption index moves on every 500 ms, so the four captions cycle every two seconds.
     */
    private int mTextRefreshTime = 500; // 文字动画间隔刷新时间
    /**
     * At 0.3 degrees every 10 ms the squares turn about 30 degrees per second, about 12 seconds
     * per full turn, ignoring scheduling delays.
     */
    private float mDegreeStep = 0.3f; // 每次旋转的角度增量

    /**
     * Kept within 0..mProgressMax by setProgress; onDraw switches to the completion caption once
     * it reaches mProgressMax.
     */
    private int mProgress = 0; // 进度值
    private int mProgressMax = 100; // 进度值 最大值

    private String mProgressUnitText = "%"; // 显示进度值单位的文字
    private String mDoneText = "DONE!"; // 显示进度完成的文字
    /**
     * drawProgressText picks an entry by mLoadingIndex modulo the array length, so the index only
     * ever needs to grow.
     */
    private String[] mLoadingTextArray = {"Loading...", "Loading", "Loading.", "Loading.."}; // 显示进度加载的文字
    private int mLoadingIndex; // 下标

    private BackgroundAnimateRunnable mBackgroundAnimateRunnable = new BackgroundAnimateRunnable();
    private TextAnimateRunnable mTextAnimateRunnable = new TextAnimateRunnable();

    /**
     * Bound to the main looper, so both runnables and the invalidate() calls inside them run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Typeface DIN1451EF_EngNeu;

    public int getProgressMax() {
        return mProgressMax;
    }

    /**
     * 设置进度值最大值
     * @param mProgressMax
     */
    public void setProgressMax(int mProgressMax) {
        // Neither clamps mProgress nor redraws; setProgress clamps against the maximum current
        // when it is called, so set the maximum first.
        this.mProgressMax = mProgressMax;
    }

    // 背景旋转动画, 通过Handler循环投递
    private class BackgroundAnimateRunnable implements Runnable {
        @Override
        public void run() {
            // mTotalDegreeIncrement is kept within 360 degrees; the draw methods also take the
            // rotation angle modulo 360.
            mTotalDegreeIncrement = (mTotalDegreeIncrement + mDegreeStep) % 360F; // 每次增加一个偏移量
            invalidate();
            // 把自身又要发送到队列中  目的是为了能够循环执行显示缓慢旋转的动画
            mHandler.postDelayed(this,mBackgroundRefreshTime);
        }
    }

    /**
     * Advances the caption index every mTextRefreshTime ms; onDraw removes it once progress is
     * complete, and only onAttachedToWindow posts it again.
     */
    private class TextAnimateRunnable implements Runnable {
        @Override
        public void run() {
            mLoadingIndex++;
            invalidate();
            mHandler.postDelayed(this,mTextRefreshTime);
        }
    }

    public DialProgressView(Context context) {
        // Delegates with null attrs, so each styled value falls back to the default given in
        // initAttrs.
        this(context,null);
    }

    public DialProgressView(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style is taken from the theme.
        this(context, attrs,0);
    }

    public DialProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initAttrs has to run before init(), because init() copies the colours and sizes read
        // there into the paints.
        this.mContext = context;
        // 获得自定义属性
        initAttrs(context, attrs, defStyleAttr);
        // 初始化 属性值
        init();
    }

    private void initAttrs(Context mContext, AttributeSet attrs, int defStyleAttr) {
        // Values are read by their index position in R.styleable.DialProgressView, so reordering
        // that styleable changes which value each field gets; each call's second argument is the
        // default used when the attribute is absent.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.DialProgressView,defStyleAttr,0);

        if (typedArray != null) {
            // 获得进度值的文字大小
            int defaultProgressTextSize = UIUtil.sp2px(mContext, 90);
            // getDimensionPixelSize returns whole pixels; the int is widened into the float size
            // fields.
            mProgressValueTextSize = typedArray.getDimensionPixelSize(11,defaultProgressTextSize);

            int defaultProgressUnitTextSize = UIUtil.sp2px(mContext,45);
            mProgressUnitTextSize = typedArray.getDimensionPixelSize(9,defaultProgressUnitTextSize);

            int defaultLoadingTextSize = UIUtil.sp2px(mContext,24);
            mLoadingTextSize = typedArray.getDimensionPixelSize(7,defaultLoadingTextSize);

            int defaultDoneTextSize = UIUtil.sp2px(mContext,60);
            mDoneTextSize = typedArray.getDimensionPixelSize(5, defaultDoneTextSize);

            // 文字 颜色
            mProgressValueTextColor = typedArray.getColor(10, Color.WHITE);
            mProgressUnitTextColor = typedArray.getColor(8, Color.WHITE);
            mLoadingTextColor = typedArray.getColor(6, Color.WHITE);
            mDoneTextColor = typedArray.getColor(4,Color.WHITE);
            // 表盘背景
            mCwBackgroundColor = typedArray.getColor(3, Color.parseColor("#ff473ee7"));
            mCcwBackgroundColor = typedArray.getColor(0,Color.parseColor("#ffB662FE"));
            mCircleBackgroundColor = typedArray.getColor(1,Color.BLACK);
            mCircleRadiusOffset = typedArray.getDimensionPixelSize(2,UIUtil.dip2px(mContext,5));

            // 注意: TypedArray对象是共享的,在经过一系列操作后,需要进行.recycle()方法进行回收
            typedArray.recycle();
        }
    }

    /**
     * 测量控件大小的方法
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an EXACTLY spec, the wanted size is 200dp, as set in init(). UNSPECIFIED uses
        // it, and AT_MOST caps it at the spec size.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSpecSize;
        }else {
            int desireByContent = UIUtil.dip2px(mContext,200);
            mViewWidth = desireByContent;
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                mViewWidth = Math.min(desireByContent,widthSpecSize);
            }
        }
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSpecSize;
        }else {
            int desireByContent = UIUtil.dip2px(mContext,200);
            mViewHeight = desireByContent;
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                mViewHeight = Math.min(desireByContent,heightSpecSize);
            }
        }

        setMeasuredDimension(mViewWidth,mViewHeight); // 记录好 控件的 宽高

        // a^2 + b^2 = c^2
        mSideLength = (float) (Math.sqrt(Math.pow((mViewWidth / 2),2.0d) / 2.0f ) * 2);
        // With a side of 282.84 the corner radius is 94.28.
        mCorner = mSideLength / 3f;
    }

    private void init() {
        // Size used until onMeasure replaces it.
        mViewWidth = UIUtil.dip2px(mContext,200);
        mViewHeight = UIUtil.dip2px(mContext,200);

        // 字体
        DIN1451EF_EngNeu = Typeface.createFromAsset(mContext.getAssets(), "fonts/DIN1451EF_EngNeu.otf");

        // 初始化 进度值 文字画笔
        mProgressValueTextPaint = new TextPaint();
        mProgressValueTextPaint.setAntiAlias(true); // 设置抗锯齿
        mProgressValueTextPaint.setStyle(Paint.Style.FILL); // 填充
        // With left alignment every drawText x is the left edge of the string, which the centring
        // arithmetic in the draw methods depends on.
        mProgressValueTextPaint.setTextAlign(Paint.Align.LEFT); // 文字 左对齐

        mProgressValueTextPaint.setColor(mProgressValueTextColor); // 设置 文字颜色
        mProgressValueTextPaint.setTextSize(mProgressValueTextSize); // 文字大小
        mProgressValueTextPaint.setTypeface(DIN1451EF_EngNeu);

        // 进度值单位 文字画笔
        mProgressUnitTextPaint = new TextPaint();
        mProgressUnitTextPaint.setAntiAlias(true);//防止锯齿状出现
        mProgressUnitTextPaint.setStyle(Paint.Style.FILL);// 设置填充
        mProgressUnitTextPaint.setTextAlign(Paint.Align.LEFT); // 文字 左对齐
        mProgressUnitTextPaint.setColor(mProgressUnitTextColor); // 设置颜色
        mProgressUnitTextPaint.setTextSize(mProgressUnitTextSize); // 文字大小
        mProgressUnitTextPaint.setTypeface(DIN1451EF_EngNeu);

        // 进度值加载 文字画笔
        mLoadingTextPaint = new TextPaint();
        mLoadingTextPaint.setAntiAlias(true); // 防止锯齿状出现
        mLoadingTextPaint.setStyle(Paint.Style.FILL); // 填充
        mLoadingTextPaint.setTextAlign(Paint.Align.LEFT); // 文字 左对齐

        mLoadingTextPaint.setColor(mLoadingTextColor); // 颜色
        mLoadingTextPaint.setTextSize(mLoadingTextSize); // 文字大小
        mLoadingTextPaint.setTypeface(DIN1451EF_EngNeu);

        // 进度完成 文字画笔
        mDoneTextPaint = new TextPaint();
        mDoneTextPaint.setAntiAlias(true); // 防止 锯齿状出现
        mDoneTextPaint.setStyle(Paint.Style.FILL); // 填充
        mDoneTextPaint.setTextAlign(Paint.Align.LEFT); // 文字 左对齐

        mDoneTextPaint.setColor(mDoneTextColor); // 颜色
        mDoneTextPaint.setTextSize(mDoneTextSize); // 文字大小
        mDoneTextPaint.setTypeface(DIN1451EF_EngNeu);

        // The two square paints and the circle paint fill their shapes, so the circle hides the
        // middle of both squares.
        mCwPaint = new Paint();
        mCwPaint.setAntiAlias(true);
        mCwPaint.setStyle(Paint.Style.FILL);
        mCwPaint.setColor(mCwBackgroundColor);

        mCcwPaint = new Paint();
        mCcwPaint.setAntiAlias(true);
        mCcwPaint.setStyle(Paint.Style.FILL);
        mCcwPaint.setColor(mCcwBackgroundColor);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleBackgroundColor);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets the stacking: the counter-clockwise square covers the clockwise one where
        // they overlap, the circle covers both, and the text goes on top.
        super.onDraw(canvas);
        // 画出 顺时针方向的 矩形
        drawCwRect(canvas);
        // 画出 逆时针方向的 矩形
        drawCcwRect(canvas);
        // 画出 内部圆形背景
        drawCircle(canvas);
        // 进度完成时显示完成文字, 否则显示进度文字
        if (mProgress >= mProgressMax){
            // Stops the caption loop once progress is complete; if progress is lowered later, the
            // progress text returns but its caption stays still until the view is attached again.
            mHandler.removeCallbacks(mTextAnimateRunnable);
            drawCompleteText(canvas);
        }else {
            drawProgressText(canvas);
        }


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 显示后, 启动背景旋转动画
        mHandler.removeCallbacks(mBackgroundAnimateRunnable);
        // Removing before posting keeps a repeated attach from running a second loop that would
        // double the rotation speed.
        mHandler.postDelayed(mBackgroundAnimateRunnable, mBackgroundRefreshTime);
        // 启动 文字 动画
        if (mProgress < mProgressMax){
            // The caption loop starts only while progress is incomplete.
            mHandler.removeCallbacks(mTextAnimateRunnable);
            mHandler.postDelayed(mTextAnimateRunnable, mTextRefreshTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both loops are removed so the main-looper Handler stops reposting runnables that
        // reference this detached view.
        mHandler.removeCallbacks(mBackgroundAnimateRunnable);
        mHandler.removeCallbacks(mTextAnimateRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 画出 顺时针方向的 矩形
     *
     * @param canvas
     */
    private void drawCwRect(Canvas canvas) {
        canvas.save(); // 保存当前的坐标系
        // Rotates about the view centre by 45 degrees plus the accumulated angle; at an increment
        // of 10 this is 55 degrees.
        canvas.rotate((45F + mTotalDegreeIncrement) % 360F,mViewWidth / 2,mViewHeight / 2); // 调用save后再旋转坐标系
        // Offset that centres the square: (400 - 282.84) / 2 = 58.58; the same width-based value
        // is used for x and y.
        float leftAndTop = (mViewWidth - mSideLength) / 2;
        canvas.translate(leftAndTop,leftAndTop); // 画布上的坐标往右下
        // After the translate the rectangle is drawn from the origin, spanning 0..mSideLength both
        // ways.
        RectF rt = new RectF();
        rt.left = 0;
        rt.right = rt.left + mSideLength;
        rt.top = 0;
        rt.bottom = rt.top + mSideLength;
        canvas.drawRoundRect(rt,mCorner,mCorner,mCwPaint);
        canvas.restore(); // 恢复保存前的坐标系
    }

    /**
     * 画出 逆时针方向的 矩形
     *
     * @param canvas
     */
    private void drawCcwRect(Canvas canvas) {
        canvas.save(); // 保存当前的坐标系
        // At an increment of 10 the angle is -55; Java's % keeps the sign, so the value stays in
        // (-360, 0]. At increment 0 both squares sit at 45 and -45 degrees, which look alike for a
        // square, so they coincide and part as the angle grows.
        canvas.rotate((-45F - mTotalDegreeIncrement) % 360F, mViewWidth / 2, mViewHeight / 2); // 调用save后再旋转坐标系

        float leftAndTop = (mViewWidth - mSideLength) / 2;
        canvas.translate(leftAndTop, leftAndTop);

        RectF rt = new RectF();
        rt.left = 0;
        rt.right = rt.left + mSideLength;
        rt.top = 0;
        rt.bottom = rt.top + mSideLength;
        canvas.drawRoundRect(rt, mCorner, mCorner, mCcwPaint);

        canvas.restore(); //恢复保存前的坐标系
    }


    /**
     * 画出 内部的 圆
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // Half the side is the radius that touches each square edge at its midpoint, so the offset
        // carries the circle past the straight edges: 282.84 / 2 = 141.42 plus the offset.
        canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, mSideLength / 2 + mCircleRadiusOffset, mCirclePaint);
    }

    //以下方法未被调用

    /**
     * 画出文字
     *
     * @param canvas
     */
    private void drawContentText(Canvas canvas) {
        // 1. 百分比
        String progressText = String.valueOf(mProgress);

        // 2. 百分比的单位
        String progressUnitText = this.mProgressUnitText;

        // 3. 循环显示 加载文字
        String loadingText = mLoadingTextArray[mLoadingIndex % mLoadingTextArray.length];

        // 4.测量文字位置
        Paint.FontMetrics fmProgressText = mProgressValueTextPaint.getFontMetrics();
        float baseLineProgress = -(fmProgressText.bottom + fmProgressText.top) / 2;

        Paint.FontMetrics fmProgressUnitText = mProgressUnitTextPaint.getFontMetrics();
        float baseLineProgressUnit = -(fmProgressUnitText.bottom + fmProgressUnitText.top) / 2;

        Paint.FontMetrics fmLoadingText = mLoadingTextPaint.getFontMetrics();
        float baseLineLoading = -(fmLoadingText.bottom + fmLoadingText.top) / 2;

        float progressTextWidth = mProgressValueTextPaint.measureText(progressText);
        float progressUnitTextWidth = mProgressUnitTextPaint.measureText(progressUnitText);

        float progressTextHeight = fmProgressText.bottom - fmProgressText.top;
        float progressUnitHeight = fmProgressUnitText.bottom - fmProgressUnitText.top;
        float loadingTextHeight = fmLoadingText.bottom - fmLoadingText.top;


        canvas.save();
        canvas.translate(mViewWidth / 2 - (progressUnitTextWidth) / 2, mViewHeight / 2 - (loadingTextHeight) / 2);


        // 1.绘制 百分比
        canvas.drawText(progressText, 0, baseLineProgress, mProgressValueTextPaint);

        // 2.绘制百分比单位
        float xProgressUnit = progressTextWidth / 2 + progressUnitTextWidth / 2;

        float yProgressUnit = (mProgressValueTextPaint.descent()-mProgressValueTextPaint.ascent())/2 -progressUnitHeight / 2 + baseLineProgressUnit;

        canvas.drawText(progressUnitText, xProgressUnit, yProgressUnit, mProgressUnitTextPaint);

        // 3.绘制加载文字
        float xLoading = progressUnitTextWidth / 2;
        float yLoading = (progressTextHeight) / 2 + loadingTextHeight / 2 + baseLineLoading;

        canvas.drawText(loadingText, xLoading, yLoading, mLoadingTextPaint);


        canvas.restore();
    }


    /**
     * 画出文字
     *
     * @param canvas
     */
    private void drawProgressText(Canvas canvas) {
        // 1. 百分比
        // 转换为百分比显示
        String progressText = String.valueOf((int) ((long) mProgress * 100 / mProgressMax));

        // 2. 百分比的单位
        String progressUnitText = this.mProgressUnitText;

        // 3. 循环显示 加载文字
        String loadingText = mLoadingTextArray[mLoadingIndex % mLoadingTextArray.length];

        // 4.测量文字位置
        Paint.FontMetrics fmProgressText = mProgressValueTextPaint.getFontMetrics();

        Paint.FontMetrics fmProgressUnitText = mProgressUnitTextPaint.getFontMetrics();

        Paint.FontMetrics fmLoadingText = mLoadingTextPaint.getFontMetrics();

        // progressText is the percentage rounded down, computed in long so progress times 100
        // cannot overflow an int: 37 of 50 gives 3700 / 50 = 74, and 1 of 3 gives 33.
        float progressTextWidth = mProgressValueTextPaint.measureText(progressText);
        float progressUnitTextWidth = mProgressUnitTextPaint.measureText(progressUnitText);
        // 以第一项文字的宽度居中, 使加载文字的位置不随内容变化
        float loadingTextWidth = mLoadingTextPaint.measureText(mLoadingTextArray[0]);


        // Ascent is negative, so descent minus ascent is the positive height of a line around its
        // baseline.
        float progressTextHeight = fmProgressText.descent - fmProgressText.ascent;
        float progressUnitHeight = fmProgressUnitText.descent - fmProgressUnitText.ascent;

        float loadingTextHeight = fmLoadingText.descent - fmLoadingText.ascent;


        // Left edge that centres number and unit as one run: a 200 px number and a 60 px unit in a
        // 400 px view give x = 200 - 130 = 70.
        float x = mViewWidth / 2 - (progressTextWidth + progressUnitTextWidth ) / 2;
        // Baseline of the number row: the block made of the taller of number and unit plus the
        // caption is centred vertically, and the larger ascent moves from its top to the baseline.
        // Heights 120, 60 and 30 with ascent -100 in a 400 px view give y = 200 - 75 + 100 = 225.
        float y = mViewHeight / 2 - ( Math.max(progressTextHeight,progressUnitHeight) + loadingTextHeight)  / 2  + Math.max(Math.abs(fmProgressText.ascent), Math.abs(fmProgressUnitText.ascent));


        // After the translate, the unit is drawn at progressTextWidth on the number's baseline;
        // the caption's x subtracts x to centre it on the whole view, and its baseline sits one
        // caption height lower.
        canvas.save();
        canvas.translate(x, y);


        // 1.绘制 百分比
        canvas.drawText(progressText, 0, 0, mProgressValueTextPaint);

        // 2.绘制百分比单位
        canvas.drawText(progressUnitText, progressTextWidth , 0, mProgressUnitTextPaint);

        // 3.绘制加载文字
        canvas.drawText(loadingText, mViewWidth / 2 - loadingTextWidth / 2  - x, loadingTextHeight, mLoadingTextPaint);

        canvas.restore();
    }

    /**
     * 画出文字
     *
     * @param canvas
     */
    private void drawCompleteText(Canvas canvas) {
        String loadingDoneText = mDoneText;

        // 测量文字位置
        Paint.FontMetrics fmDoneText = mDoneTextPaint.getFontMetrics();

        // Measured each draw, so a changed mDoneText or paint size is picked up at once.
        float loadingDoneTextWidth = mDoneTextPaint.measureText(loadingDoneText);

        float loadingDoneTextHeight = fmDoneText.descent - fmDoneText.ascent;

        // Left edge that centres the text, since the paint aligns left.
        float x =  mViewWidth / 2 -  loadingDoneTextWidth  / 2;
        // Baseline that centres the span from ascent to descent: a height of 80 and ascent -64 in
        // a 400 px view give y = 200 - 40 + 64 = 224.
        float y =  mViewHeight / 2 -  loadingDoneTextHeight  / 2  + Math.abs(fmDoneText.ascent);

        canvas.save();
        // 这样的画布坐标系的原点 ,   就是处在提示DONE的位置
        canvas.translate(x,y);
        // 绘制 完成文字
        canvas.drawText(loadingDoneText, 0, 0, mDoneTextPaint);
        canvas.restore();

    }

    public void setProgress(int mProgress) {
        // Clamps to 0..mProgressMax: -5 becomes 0, and 150 with a maximum of 100 becomes 100,
        // which onDraw shows as the completion caption.
        this.mProgress = mProgress;
        if (mProgress < 0) {
            this.mProgress = 0;
        }

        if (this.mProgress > mProgressMax) {
            this.mProgress = mProgressMax;
        }

        invalidate();
    }

}
