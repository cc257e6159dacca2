// Stand-in for the MediaTek SDK's camera preview (com.mtk.app.remotecamera, not served here): the
// camera is a device that is not here, so the view shows a plain frame naming the lens in use; a
// picture is that frame, saved as a JPEG in the app's pictures folder.
package com.mtk.app.remotecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.valbelia.fundo.btnotification.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AspectCameraView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFront;
    private boolean mPreviewing;
    private int mShots;

    public AspectCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(48);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void onResume() {
        mPreviewing = true;
        invalidate();
    }

    public void onPause() {
        mPreviewing = false;
        invalidate();
    }

    public void onDestroy() {
        mPreviewing = false;
    }

    public void switchCamera() {
        mFront = !mFront;
        invalidate();
    }

    /**
     * Saves the frame now shown; returns the picture's file.
     */
    public File takePicture() throws IOException {
        int w = getWidth() > 0 ? getWidth() : 480;
        int h = getHeight() > 0 ? getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), w, h);
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File file = new File(dir, BuildConfig.remoteCameraPicFilenamePrefix + time + "_" + (++mShots) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas, getWidth(), getHeight());
    }

    private void drawFrame(Canvas canvas, int w, int h) {
        canvas.drawColor(mPreviewing ? Color.DKGRAY : Color.BLACK);
        canvas.drawText(mFront ? "front camera" : "back camera", w / 2f, h / 2f, mPaint);
    }
}
