/*
 * Walks every field of R.layout, derives the generated binding class name from it, and skips
 * layouts that have no such class. Each class found is inflated into a throwaway FrameLayout
 * inside a started activity, and every public instance field is then read back and checked. The
 * final count guards against the loop matching almost no classes and passing anyway.
 */
package com.dratenex.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each binding class in the build inflates its layout and finds every view, of the class it expects. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    @Test
    public void everyBuiltBindingInflatesItsLayout() throws Exception {
        Activity activity = Robolectric.buildActivity(belderio.CLActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> checked = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            String name = "";
            // Each underscore-separated part of the name is capitalised and joined, so
            // activity_main gives ActivityMain and the class looked up is ActivityMainBinding.
            for (String part : layout.getName().split("_")) {
                name += Character.toUpperCase(part.charAt(0)) + part.substring(1);
            }
            Class<?> cls;
            try {
                cls = Class.forName("com.dratenex.browser.databinding." + name + "Binding");
            } catch (ClassNotFoundException notBuilt) {
                continue;
            }
            ViewBinding binding;
            try {
                Method inflate = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                // attachToParent is false, so the FrameLayout only supplies layout parameters.
                // Because inflate is static, invoke gets null as its target.
                binding = (ViewBinding) inflate.invoke(null, inflater, new FrameLayout(activity), false);
            } catch (NoSuchMethodException merge) { // a <merge> layout inflates into its parent
                binding = (ViewBinding) cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class)
                        .invoke(null, inflater, new FrameLayout(activity));
            }
            for (Field field : cls.getFields()) {
                // Static fields are skipped. Each instance field holds one view that the binding
                // found by id.
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object view = field.get(binding);
                assertNotNull(cls.getSimpleName() + "." + field.getName(), view);
                assertTrue(field.getType().isInstance(view));
            }
            assertNotNull(binding.getRoot());
            checked.add(cls.getSimpleName());
        }
        assertTrue(checked.size() > 70);
    }
}
