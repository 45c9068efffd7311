/*
 * Uses reflection to check every static field of DrawableResources. Each field's int value must be
 * a drawable resource whose entry name equals the field's name, and there must be exactly 142 such
 * fields. Three sample ids must also load through ContextCompat as a vector, a nine-patch and a
 * state-list drawable.
 */
package com.google.android.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableResourcesTest {
    @Test
    public void everyIdNamesItsDrawableAndEachKindLoads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        int fields = 0;
        for (Field f : DrawableResources.class.getDeclaredFields()) {
            // Only static fields are read, because getInt(null) passes no instance to read from.
            if (!Modifier.isStatic(f.getModifiers())) continue;
            int id = f.getInt(null);
            assertEquals(f.getName(), res.getResourceEntryName(id));
            assertEquals("drawable", res.getResourceTypeName(id));
            fields++;
        }
        // Adding or removing a static field in DrawableResources changes this count and fails the
        // test until the number is updated.
        assertEquals(142, fields);
        assertTrue(ContextCompat.getDrawable(context, DrawableResources.abc_vector_test) instanceof VectorDrawable);
        assertTrue(ContextCompat.getDrawable(context, DrawableResources.abc_ab_share_pack_mtrl_alpha) instanceof NinePatchDrawable);
        assertTrue(ContextCompat.getDrawable(context, DrawableResources.abc_btn_check_material) instanceof StateListDrawable);
    }
}
