/*
 * Extends an image view to draw up to four overlay icons over its image, each only while its flag
 * is set. init() decodes default icons from drawable resources in every constructor. The bitmap
 * setters replace them without redrawing, while the flag setters and clear() call invalidate().
 * onDraw draws them in the order weather, down, select, downing, so later icons cover earlier ones
 * where they overlap, and skips any whose bitmap is null.
 */
package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.maxcares.aliensx.R;

public class DialView extends AppCompatImageView {
    private Paint paint;
    private Bitmap weatherBitmap;
    private Bitmap downBitmap;
    private Bitmap dialBitmap;
    public boolean isShowDowning() {
        return isShowDowning;
    }

    /**
     * Hides the down, select and downing icons with one redraw; the weather flag is left as it is.
     */
    public void clear(){
       isShowDown = false;
       isShowDowning = false;
       isShowSelect = false;
       invalidate();
    };

    public void setShowDowning(boolean showDowning) {
        isShowDowning = showDowning;
        invalidate();
    }

    public Bitmap getDowningBitmap() {
        return downingBitmap;
    }

    /**
     * Like the other bitmap setters, takes effect at the next redraw, since no invalidate() is
     * called here.
     */
    public void setDowningBitmap(Bitmap downingBitmap) {
        this.downingBitmap = downingBitmap;
    }

    private Bitmap downingBitmap;
    public DialView(Context context) {
        super(context);
        init();
    }

    public Bitmap getDialBitmap() {
        return dialBitmap;
    }

    public void setDialBitmap(Bitmap dialBitmap) {
        this.dialBitmap = dialBitmap;
    }

    public boolean isShowWeather() {
        return isShowWeather;
    }

    public void setShowWeather(boolean showWeather) {
        isShowWeather = showWeather;
        invalidate();
    }

    public boolean isShowDown() {
        return isShowDown;
    }

    public void setShowDown(boolean showDown) {
        isShowDown = showDown;
        invalidate();
    }

    public boolean isShowSelect() {
        return isShowSelect;
    }

    public void setShowSelect(boolean showSelect) {
        isShowSelect = showSelect;
        invalidate();
    }

    private boolean isShowWeather;
    private boolean isShowDown;
    private Bitmap selectBitmap;
    private boolean isShowSelect;

    private boolean isShowDowning;

    public Bitmap getWeatherBitmap() {
        return weatherBitmap;
    }

    public void setWeatherBitmap(Bitmap weatherBitmap) {
        this.weatherBitmap = weatherBitmap;
    }

    public Bitmap getDownBitmap() {
        return downBitmap;
    }

    public void setDownBitmap(Bitmap downBitmap) {
        this.downBitmap = downBitmap;
    }

    public Bitmap getSelectBitmap() {
        return selectBitmap;
    }

    public void setSelectBitmap(Bitmap selectBitmap) {
        this.selectBitmap = selectBitmap;
    }



    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The weather icon is centred horizontally and its top sits half its height above the
        // bottom edge, so only its upper half falls inside the view; the halves are integer
        // divisions.
        if(isShowWeather ) {
            if(weatherBitmap!=null)
                canvas.drawBitmap(weatherBitmap, getMeasuredWidth() / 2- weatherBitmap.getWidth()/2, getMeasuredHeight()-weatherBitmap.getHeight()/2, paint);
        }
        if(isShowDown){
            // Placed 1.6 of its size in from the right and bottom: a 50 px icon in a 300 px view
            // is drawn at 220, leaving a 30 px margin.
            if(downBitmap!=null)
                canvas.drawBitmap(downBitmap, getMeasuredWidth()- downBitmap.getWidth()*1.6f, getMeasuredHeight()- downBitmap.getHeight()*1.6f, paint);

        }
        if(isShowSelect){
            // Offset by 1.45 of its width and 1.4 of its height from the right and bottom edges.
            if(selectBitmap!=null)
            canvas.drawBitmap(selectBitmap, getMeasuredWidth()-selectBitmap.getWidth()*1.45f, getMeasuredHeight()- selectBitmap.getHeight()*1.4f, paint);
        }
        if(isShowDowning){
            // Uses the same placement as the down icon, so the two share one spot.
            if(downingBitmap!=null)
                canvas.drawBitmap(downingBitmap, getMeasuredWidth()-  downingBitmap.getWidth()*1.6f, getMeasuredHeight()-  downingBitmap.getHeight()*1.6f, paint);
        }
    }

    private void drawRotateBitmap(Canvas canvas, Paint paint,Bitmap bitmap,float degress,float x,float y) {
        Matrix matrix = new Matrix();
        int px = bitmap.getWidth()/2;
        int py = bitmap.getHeight()/2;
        matrix.postRotate(degress);
        canvas.drawBitmap(bitmap,matrix,paint);
    }


    /**
     * Runs in every constructor, so each instance decodes its own copies of the four drawables.
     */
    private void init() {
        paint = new Paint();
        selectBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.dial_select);;
        weatherBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial_push_icon);
        downBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial_down);
        downingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dial_downing);
    }
}
