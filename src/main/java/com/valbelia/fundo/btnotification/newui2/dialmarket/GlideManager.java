/*
 * Static helpers that load an image into an ImageView with Glide, from either a resource id or a
 * URL string. There are three shapes: center crop, circle crop, and center crop with rounded
 * corners. Each short overload supplies default placeholder and error drawables, plus a default
 * radius for rounded loads, and forwards to its full overload, which builds the RequestOptions and
 * starts the request. transformDrawable applies a Glide bitmap transformation to a drawable
 * resource directly, outside any request.
 */
package com.valbelia.fundo.btnotification.newui2.dialmarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valbelia.fundo.btnotification.R;
import com.valbelia.fundo.util.UIUtil;

public class GlideManager {

    /**
     * The int overloads pass the value to Glide's Integer load, which treats it as a resource id.
     */
    public static void glideLoader(Context context, int url, ImageView imageView) {
        glideLoader(context, url, R.drawable.default_img_noraml_bg, R.drawable.default_img_noraml_bg, imageView);
    }

    /**
     * The placeholder shows while loading; the error drawable shows on failure and also serves as
     * the fallback when the model is null. All variants cache everything on disk.
     */
    public static void glideLoader(Context context, int url, int placeHolder, int error, ImageView imageView) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void glideLoader(Context context, String url, ImageView imageView) {
        glideLoader(context, url, R.drawable.default_img_noraml_bg, R.drawable.default_img_noraml_bg, imageView);
    }

    public static void glideLoader(Context context, String url, int placeHolder, int error, ImageView imageView) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * Unlike the String circle overload, this default uses the normal placeholder rather than the
     * circle one.
     */
    public static void glideCircleLoader(Context context, int url, ImageView imageView) {
        glideCircleLoader(context, url, R.drawable.default_img_noraml_bg, R.drawable.default_img_noraml_bg, imageView);
    }

    public static void glideCircleLoader(Context context, int url, int placeHolder, int error, ImageView imageView) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .circleCrop()
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void glideCircleLoader(Context context, String url, ImageView imageView) {
        glideCircleLoader(context, url, R.drawable.default_img_cirle_bg, R.drawable.default_img_cirle_bg, imageView);
    }

    public static void glideCircleLoader(Context context, String url, int placeHolder, int error, ImageView imageView) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .circleCrop()
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    public static void glideRoundLoader(Context context, int url, ImageView imageView, int round) {
        glideRoundLoader(context, url, R.drawable.default_img_round_bg, R.drawable.default_img_round_bg, imageView, round);
    }

    public static void glideRoundLoader(Context context, int url, ImageView imageView) {
        // The default radius is 6 dp converted by UIUtil.dip2px for this context.
        glideRoundLoader(context, url, R.drawable.default_img_round_bg, R.drawable.default_img_round_bg, imageView, UIUtil.dip2px(context, 6.0f));
    }

    /**
     * CenterCrop runs before RoundedCorners, so the corners are cut on the already-cropped bitmap.
     * The reverse order could crop the rounded corners away.
     */
    public static void glideRoundLoader(Context context, int url, int placeHolder, int error, ImageView imageView, int round) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop(), new RoundedCorners(round))
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }



    public static void glideRoundLoader(Context context, String url, ImageView imageView, int round) {
        glideRoundLoader(context, url, R.drawable.default_img_round_bg, R.drawable.default_img_round_bg, imageView, round);
    }

    public static void glideRoundLoader(Context context, String url, ImageView imageView) {
        glideRoundLoader(context, url, R.drawable.default_img_round_bg, R.drawable.default_img_round_bg, imageView, UIUtil.dip2px(context, 6.0f));
    }

    public static void glideRoundLoader(Context context, String url, int placeHolder, int error, ImageView imageView, int round) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop(), new RoundedCorners(round))
                .placeholder(placeHolder)
                .error(error)
                .fallback(error);
        Glide
                .with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }


    /**
     * The bitmap is sized to the drawable's minimum width and height. A drawable reporting zero
     * for either, such as a plain color, makes Bitmap.createBitmap throw.
     */
    public static BitmapDrawable transformDrawable(Context context,
                                                   int resourceId, Transformation<Bitmap> transformation) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getMinimumWidth(),
                drawable.getMinimumHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawable.draw(canvas);
        // Wrapping the bitmap in a pool-backed resource lets the transformation take bitmaps from,
        // and return bitmaps to, Glide's shared pool.
        Resource<Bitmap> bitmapResource = BitmapResource.obtain(bitmap, Glide.get(context).getBitmapPool());
        Resource<Bitmap> result = transformation.transform(context, bitmapResource, bitmap.getWidth(), bitmap.getHeight());
        // A transformation may return its input unchanged. The source is recycled only when a new
        // resource came back, because recycling the returned bitmap would free the result.
        if (!bitmapResource.equals(result)) {
            bitmapResource.recycle();
        }
        // The returned drawable wraps the result's bitmap; Glide does not track that resource
        // after this point.
        return new BitmapDrawable(context.getResources(), result.get());
    }
}
