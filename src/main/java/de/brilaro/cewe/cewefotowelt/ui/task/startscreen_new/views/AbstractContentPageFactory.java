package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are views made on demand, with a title each.
 */
public abstract class AbstractContentPageFactory extends PagerAdapter {

    /**
     * @return a new view for the page
     */
    protected abstract View getView(int i);

    public abstract String getTitle(int i);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = getView(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }
}
