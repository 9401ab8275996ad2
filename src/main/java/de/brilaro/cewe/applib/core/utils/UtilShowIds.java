package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

/**
 * Developer tool that shows the resource ids behind the screens: texts read through the wrapped
 * resources start with the name of their string, and inflated views tell the name of their id as
 * tooltip and content description.
 */
public final class UtilShowIds {

    private static final String[] VIEW_PACKAGES = {"android.widget.", "android.webkit.", "android.app."};

    private UtilShowIds() {
    }

    /**
     * Resources whose texts start with "[name] ", the name of their string resource.
     */
    public static class ResourcesWrapperShowIds extends Resources {
        private final Resources mBase;

        @SuppressWarnings("deprecation")
        public ResourcesWrapperShowIds(Context context, Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            mBase = base;
        }

        private String name(int id) {
            try {
                return "[" + mBase.getResourceEntryName(id) + "] ";
            } catch (NotFoundException e) {
                return "[" + Integer.toHexString(id) + "] ";
            }
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            return name(id) + mBase.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            return name(id) + mBase.getString(id);
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            return name(id) + mBase.getString(id, formatArgs);
        }
    }

    /**
     * @return an inflater like the given one whose inflated views show the names of their ids
     */
    public static LayoutInflater wrapLayoutInflaterShowIds(Context context, LayoutInflater original) {
        return new ShowIdsInflater(original, context);
    }

    private static final class ShowIdsInflater extends LayoutInflater {
        ShowIdsInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new ShowIdsInflater(this, newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : VIEW_PACKAGES) {
                try {
                    final View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            return super.onCreateView(name, attrs);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            final View view = super.inflate(parser, root, attachToRoot);
            showIds(view);
            return view;
        }

        private void showIds(View view) {
            if (view.getId() != View.NO_ID) {
                try {
                    final String name = view.getResources().getResourceEntryName(view.getId());
                    view.setTooltipText(name);
                    view.setContentDescription(name);
                } catch (Resources.NotFoundException e) {
                    // a generated id has no name
                }
            }
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    showIds(group.getChildAt(i));
                }
            }
        }
    }
}
