package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * The custom view of the action bar on the screens of the photo cloud: the app's logo, with no
 * title.
 */
public class ViewActionbarCMP extends FrameLayout {

    private ViewActionbarCMP(Context context) {
        super(context);
    }

    /**
     * The app's logo (its icon when it has none) at the left of the bar, as high as the bar.
     */
    public static ViewActionbarCMP createOnlyLeftLogo(UIController<?> controller) {
        Context context = controller.getContext();
        ViewActionbarCMP view = new ViewActionbarCMP(context);
        ApplicationInfo info = context.getApplicationInfo();
        Drawable logo = info.loadLogo(context.getPackageManager());
        if (logo == null) {
            logo = info.loadIcon(context.getPackageManager());
        }

        ImageView image = new ImageView(context);
        image.setImageDrawable(logo);
        image.setScaleType(ImageView.ScaleType.FIT_START);
        image.setAdjustViewBounds(true);
        int padding = UIProperties.dipToPix(8);
        image.setPadding(0, padding, 0, padding);
        view.addView(image, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
