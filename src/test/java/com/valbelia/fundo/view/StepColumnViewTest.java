package com.valbelia.fundo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelrinor.weloopbtsmartdevice.data.ChartViewCoordinateData;
import com.valbelia.fundo.btnotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The step columns: a bar as tall as its share of maxY, and a dot where a slot has no steps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StepColumnViewTest {

    @Test
    public void barForStepsAndDotForAnEmptySlot() {
        Context context = RuntimeEnvironment.getApplication();
        StepColumnView view = new StepColumnView(context);
        ChartViewCoordinateData data = new ChartViewCoordinateData();
        data.x = 2;
        data.value = 50;
        view.setDatas(Collections.singletonList(data), Arrays.asList("a", "b", "c"), 100, 3);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Margins of 20 px, columns 16 px wide and 172 px apart: slot 2 spans 364..380 and half
        // of the 160 px plot, from y 100 down to 180.
        int bar = context.getResources().getColor(R.color.home_step_text_color);
        int dot = context.getResources().getColor(R.color.home_table_text_color);
        assertEquals(bar, bitmap.getPixel(372, 110));
        assertEquals(0, bitmap.getPixel(372, 90));
        assertEquals(dot, bitmap.getPixel(28, 172));
        assertEquals(0, bitmap.getPixel(110, 172));
    }
}
