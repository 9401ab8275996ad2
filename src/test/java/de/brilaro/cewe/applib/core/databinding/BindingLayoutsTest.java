/*
 * Finds every generated Binding class in two databinding packages by listing the class files in
 * the classpath's directories. It then inflates each one through its static inflate method on a
 * themed activity and checks that getRoot is not null. Failures are collected with their innermost
 * cause instead of stopping at the first, so one assertion reports every broken binding; a second
 * check makes sure the scan found any class.
 */
package de.brilaro.cewe.applib.core.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each layout inflates through its binding class: the layout holds every view that the binding
 * requires, with the class it casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    private static final String[] PACKAGES = {
            "de.brilaro.cewe.applib.core.databinding", "de.brilaro.cewe.cewefotowelt.databinding"};

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // ThemedActivity sets the app theme before super.onCreate, so theme attributes used by the
        // layouts resolve during inflation.
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String pkg : PACKAGES) {
            for (Class<?> binding : bindingClasses(pkg)) {
                // a layout whose root is <merge> binds only into a parent: it has the two-argument form
                boolean merge = Arrays.stream(binding.getMethods()).noneMatch(m -> m.getName().equals("inflate") && m.getParameterCount() == 3);
                Method inflate = merge
                        ? binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class)
                        : binding.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
                try {
                    // A merge layout adds its views to the given parent, so it gets a fresh
                    // FrameLayout each time. Other layouts share one parent, with attachToParent
                    // false, so nothing is added to it.
                    Object bound = merge ? inflate.invoke(null, inflater, new FrameLayout(activity))
                            : inflate.invoke(null, inflater, parent, false);
                    assertTrue(binding.getMethod("getRoot").invoke(bound) != null);
                    count++;
                } catch (InvocationTargetException e) {
                    // Walks to the innermost cause past the reflection wrapper and any nesting.
                    Throwable cause = e.getCause();
                    while (cause.getCause() != null) cause = cause.getCause();
                    failures.add(binding.getSimpleName() + ": " + cause);
                }
            }
        }
        // Comparing with an empty list puts every failure into the message.
        assertEquals("bindings that fail to inflate: " + failures, Collections.emptyList(), failures);
        // Without this, an empty scan would pass with nothing checked.
        assertTrue("no binding class found", count > 0);
    }

    /**
     * Maps the package to resource directories on the class loader and lists their files; only
     * file: URLs are scanned, so classes inside jars are not found. A name such as
     * "FooBinding.class" loses its 6-character ".class" suffix to give "FooBinding". The
     * LinkedHashSet drops a class found in two directories and keeps discovery order. forName with
     * initialize false loads a class without running its static initializers.
     */
    private static List<Class<?>> bindingClasses(String pkg) throws Exception {
        java.util.Set<Class<?>> result = new java.util.LinkedHashSet<>();
        ClassLoader loader = BindingLayoutsTest.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
            if (!"file".equals(url.getProtocol())) continue;
            File[] files = new File(url.toURI()).listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith("Binding.class")) {
                    result.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        return new ArrayList<>(result);
    }

    /** An activity with the app's theme. */
    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            setTheme(de.brilaro.cewe.cewefotowelt.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }
}
