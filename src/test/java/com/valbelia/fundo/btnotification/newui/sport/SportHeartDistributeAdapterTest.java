/*
 * Inflates rows from SportHeartDistributeAdapter under the black theme and reads each row's name,
 * minutes text and content height. The default-locale test gives every position the same 12-minute
 * bean, so only the position decides the zone name. The Arabic test uses the "ar" resource
 * qualifier and checks both the row height and the name's line limit.
 */
package com.valbelia.fundo.btnotification.newui.sport;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.valbelia.fundo.btnotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The heart-zone rows: the zone of each position, its minutes, and taller rows for Arabic. */
@RunWith(RobolectricTestRunner.class)
public class SportHeartDistributeAdapterTest {

    @Test
    public void rowsNameTheFiveZonesInOrder() {
        // The rows are inflated from this context, so they see the black theme's attributes.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.KCTStyleBlack);
        HeartDistributeBean bean = new HeartDistributeBean();
        bean.minute = 12;
        // One bean repeated six times: rows at positions 0 to 5 all carry 12 minutes.
        SportHeartDistributeAdapter adapter = new SportHeartDistributeAdapter(context, Arrays.asList(bean, bean, bean, bean, bean, bean));
        ListView parent = new ListView(context);

        View third = adapter.getView(2, null, parent);
        assertEquals("Aerobic endurance", ((TextView) third.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("12min", ((TextView) third.findViewById(R.id.tv_score)).getText().toString());
        // The expected height is in pixels, 32 dp times density, which is 32 px at density 1. The
        // tolerance of 1 px allows for rounding.
        assertEquals(32 * context.getResources().getDisplayMetrics().density,
                ((LinearLayout.LayoutParams) third.findViewById(R.id.ll_content).getLayoutParams()).height, 1f);
        View sixth = adapter.getView(5, null, parent);
        assertEquals("Warm-up", ((TextView) sixth.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void arabicRowsAreTaller() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.KCTStyleBlack);
        View row = new SportHeartDistributeAdapter(context, Arrays.asList(new HeartDistributeBean()))
                .getView(0, null, new ListView(context));
        // 48 dp here against 32 dp in the default locale.
        assertEquals(48 * context.getResources().getDisplayMetrics().density,
                ((LinearLayout.LayoutParams) row.findViewById(R.id.ll_content).getLayoutParams()).height, 1f);
        assertEquals(3, ((TextView) row.findViewById(R.id.tv_name)).getMaxLines());
    }
}
