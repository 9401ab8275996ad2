package de.brilaro.cewe.cewefotowelt.ui.task.editor.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.designstyle.V2.model.Text;
import de.brilaro.cewe.resources.dlp.DLCManager;

import std.Result;
import std.concurrent.AsyncErr;

/**
 * The texts of the photo book's texts bar: the text rules of the design style for the pages shown
 * (title, headline, body...), each shown by its role in its font, colour and size; dragged onto
 * the page it makes a text in that rule, or gives the text it is dropped on that rule.
 */
public class AdapterPhotobookDesignStyleTexts extends BaseAdapter {

    /** The largest size a text is shown in, in sp. */
    private static final float MAX_SHOWN_SP = 28f;

    private final UIController<?> mController;
    private final List<Text> mTexts;
    private final Map<String, Typeface> mTypefaces = new HashMap<>();

    public AdapterPhotobookDesignStyleTexts(UIController<?> controller, List<Text> texts) {
        mController = controller;
        mTexts = new ArrayList<>(texts);
    }

    /**
     * Makes the fonts of the texts available (downloaded from the content server if needed), so
     * that the texts are shown in them; call it off the main thread.
     *
     * @return true if every font could be had; the others are shown in the default font
     */
    public boolean isInited() {
        final DLCManager dlc = mController.getCEWE().getModule(CWMResources.class).getFactory().getDlcManager();
        boolean all = true;
        for (Text text : mTexts) {
            final String font = text.getFont();
            synchronized (mTypefaces) {
                if (font == null || font.isEmpty() || mTypefaces.get(font) != null) {
                    continue;
                }
            }
            Typeface typeface = null;
            if (dlc != null) {
                final Result<File, AsyncErr> file = dlc.ensureFont(font).await();
                if (file.isOk()) {
                    try {
                        typeface = Typeface.createFromFile(file.get());
                    } catch (RuntimeException e) {
                        LoggerFactory.getLogger(AdapterPhotobookDesignStyleTexts.class).warn("can't read the font " + font, e);
                    }
                }
            }
            all &= typeface != null;
            synchronized (mTypefaces) {
                mTypefaces.put(font, typeface);
            }
        }
        return all;
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public Text getItem(int position) {
        return mTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(mController.getContext());
            view.setGravity(Gravity.CENTER);
            view.setSingleLine();
            final int padding = UIProperties.dipToPix(8);
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final Text text = getItem(position);
        view.setText(text.getName());
        view.setTextColor(text.getColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.min(text.getFontSizeDp(), MAX_SHOWN_SP));
        final Typeface typeface;
        synchronized (mTypefaces) {
            typeface = mTypefaces.get(text.getFont());
        }
        view.setTypeface(typeface);
        return view;
    }
}
