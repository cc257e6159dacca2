/*
 * Renders pace rows from SportSpeedAdapter and checks their text, then checks the drawn bar pixel
 * by pixel. Native graphics mode makes the draw produce real pixels. The draw helper fixes the
 * speed view at 200×10. Sample points on either side of where the fill should end then tell filled
 * from empty.
 */
package com.valbelia.fundo.btnotification.newui.sport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valbelia.fundo.btnotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The pace rows: position, mm:ss and a bar two thirds of the pace's share of the slowest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SportSpeedAdapterTest {

    @Test
    public void rowShowsPaceAndAScaledBar() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.KCTStyleBlack);
        // The colour the filled part of the bar is expected to have.
        int fill = context.getResources().getColor(R.color.distribute_color_1);
        ListView parent = new ListView(context);

        // 330 of 450 s is 73 %, drawn as 48 % of the 200 px bar.
        View row = new SportSpeedAdapter(context, Arrays.asList(450L, 330L), 450, 300).getView(1, null, parent);
        // The position is shown one-based: index 1 displays "2".
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_position)).getText().toString());
        // 330 s is 5 min 30 s, shown zero-padded as "05:30".
        assertEquals("05:30", ((TextView) row.findViewById(R.id.tv_speed)).getText().toString());
        Bitmap bar = draw(row.findViewById(R.id.speed_view));
        // 48 % of 200 px ends the fill near x = 96, so x = 94 is inside the fill and x = 98 is
        // past it.
        assertEquals(fill, bar.getPixel(94, 5));
        // An opaque dark grey is expected where the bar is unfilled.
        assertEquals(0xFF121212, bar.getPixel(98, 5));

        // No slowest pace: an empty bar.
        View empty = new SportSpeedAdapter(context, Arrays.asList(330L), 0, 0).getView(0, null, parent);
        assertEquals(0xFF121212, draw(empty.findViewById(R.id.speed_view)).getPixel(20, 5));
    }

    private static Bitmap draw(View view) {
        // EXACTLY specs force a 200×10 size regardless of layout params, so pixel positions are
        // fixed.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 10);
        Bitmap bitmap = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
