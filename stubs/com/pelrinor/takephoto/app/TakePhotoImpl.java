// Stand-in for TakePhoto's TakePhotoImpl (not served here): starts the system camera or picker,
// copies what comes back into a file, crops it to the crop options and compresses it to the
// compress config with android.graphics, and hands the files to the listener.
package com.pelrinor.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrinor.takephoto.compress.CompressConfig;
import com.pelrinor.takephoto.model.CropOptions;
import com.pelrinor.takephoto.model.TImage;
import com.pelrinor.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {
    static final int PICK_FROM_CAPTURE = 0x5101;
    static final int PICK_FROM_GALLERY = 0x5102;
    static final int PICK_MULTIPLE = 0x5103;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private int limit;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        pick(MediaStore.ACTION_IMAGE_CAPTURE, null, PICK_FROM_CAPTURE, outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        pick(MediaStore.ACTION_IMAGE_CAPTURE, null, PICK_FROM_CAPTURE, outPutUri, options);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(Intent.ACTION_GET_CONTENT, "image/*", PICK_FROM_GALLERY, outPutUri, options);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        pick(Intent.ACTION_GET_CONTENT, "image/*", PICK_MULTIPLE, null, null);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    /**
     * The camera returns its picture as the "data" bitmap, so no file of the app is exposed to it.
     */
    private void pick(String action, String type, int requestCode, Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(action);
        if (type != null) {
            intent.setType(type);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (requestCode == PICK_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(null, "no activity for " + action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_CAPTURE && requestCode != PICK_FROM_GALLERY && requestCode != PICK_MULTIPLE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            if (requestCode == PICK_MULTIPLE) {
                List<Uri> uris = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && i < limit; i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
                ArrayList<TImage> images = new ArrayList<>();
                for (Uri uri : uris) {
                    File out = new File(activity.getCacheDir(), "takephoto_" + System.nanoTime() + ".jpg");
                    images.add(TImage.of(save(decode(uri), out).getPath()));
                }
                listener.takeSuccess(TResult.of(images));
                return;
            }
            Bitmap bitmap;
            if (requestCode == PICK_FROM_CAPTURE) {
                // Without EXTRA_OUTPUT the camera app hands back only a small thumbnail in "data",
                // far below the full picture TakePhoto saves through the output URI.
                bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            } else {
                bitmap = data == null || data.getData() == null ? null : decode(data.getData());
            }
            if (bitmap == null) {
                listener.takeFail(null, "no picture");
                return;
            }
            // No crop screen is shown: TakePhoto lets the user choose the area in the system's or
            // its own crop screen, while this cuts the centred area without asking.
            if (cropOptions != null) {
                bitmap = crop(bitmap, cropOptions);
            }
            File out = outPutUri != null ? new File(outPutUri.getPath())
                    : new File(activity.getCacheDir(), "takephoto_" + System.nanoTime() + ".jpg");
            // The saved file, already cropped and compressed, becomes the original path; TakePhoto
            // reports the compressed file separately through TImage's compress path.
            listener.takeSuccess(TResult.of(TImage.of(save(bitmap, out).getPath())));
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    private Bitmap decode(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + uri);
            }
            return bitmap;
        }
    }

    /**
     * Cuts the largest centred part of the aspect ratio, then scales it to the output size.
     */
    static Bitmap crop(Bitmap src, CropOptions options) {
        int w = src.getWidth();
        int h = src.getHeight();
        int aspectX = options.getAspectX() > 0 ? options.getAspectX() : options.getOutputX();
        int aspectY = options.getAspectY() > 0 ? options.getAspectY() : options.getOutputY();
        Rect part = new Rect(0, 0, w, h);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                int cw = (int) ((long) h * aspectX / aspectY);
                part.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
            } else {
                int ch = (int) ((long) w * aspectY / aspectX);
                part.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
            }
        }
        int outW = options.getOutputX() > 0 ? options.getOutputX() : part.width();
        int outH = options.getOutputY() > 0 ? options.getOutputY() : part.height();
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, part, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Writes a JPEG; with a compress config the picture is first scaled to maxPixel on its long
     * side and the quality lowered until the file fits maxSize.
     */
    private File save(Bitmap bitmap, File out) throws Exception {
        int quality = 100;
        if (compressConfig != null && compressConfig.getMaxPixel() > 0) {
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > compressConfig.getMaxPixel()) {
                float scale = compressConfig.getMaxPixel() / (float) longSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (compressConfig != null && compressConfig.getMaxSize() > 0
                && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bytes.writeTo(fos);
        }
        return out;
    }
}
