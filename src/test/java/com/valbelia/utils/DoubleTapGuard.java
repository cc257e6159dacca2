package com.valbelia.utils;

import java.lang.reflect.Field;

/**
 * ButtonUtils keeps its last tap in a static field, which outlives a Robolectric test while each
 * test's clock starts anew; tests that tap guarded views clear it first.
 */
public class DoubleTapGuard {

    public static void reset() {
        try {
            Field last = ButtonUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
