package de.brilaro.cewe.applib.core.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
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
        AppCompatActivity activity = Robolectric.buildActivity(ThemedActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        FrameLayout parent = new FrameLayout(activity);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (String pkg : PACKAGES) {
            for (Class<?> binding : bindingClasses(pkg)) {
                Method inflate = binding.getMethod("inflate", LayoutInflater.class,
                        android.view.ViewGroup.class, boolean.class);
                try {
                    ViewBinding bound = (ViewBinding) inflate.invoke(null, inflater, parent, false);
                    assertTrue(bound.getRoot() != null);
                    count++;
                } catch (InvocationTargetException e) {
                    failures.add(binding.getSimpleName() + ": " + e.getCause());
                }
            }
        }
        assertEquals("bindings that fail to inflate: " + failures, Collections.emptyList(), failures);
        assertTrue("no binding class found", count > 0);
    }

    private static List<Class<?>> bindingClasses(String pkg) throws Exception {
        List<Class<?>> result = new ArrayList<>();
        ClassLoader loader = BindingLayoutsTest.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
            if (!"file".equals(url.getProtocol())) continue;
            File[] files = new File(url.toURI()).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith("Binding.class")) {
                    result.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, loader));
                }
            }
        }
        return result;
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
