/*
 * A wheel spinner with four wheels, for font family, typeface, size and alignment, that edits a
 * FontSettings object in place. setFontSettings stores the object and moves the wheels to its
 * values. Wheel changes, and taps on the selected item, write back into the same object through
 * onFontSettingsChanged. Changing the family wheel reloads the typeface wheel with that family's
 * typefaces. setFontSettings must be called before a wheel changes, because the change handler
 * writes into mFontSettings without a null check.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.ITypeface;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.MVW_Wheelspinner;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.FontSettings;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterAlignment;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterFontFamily;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterFontSize;
import de.brilaro.cewe.applib.core.ui.task.editor.adapter.AdapterTypeface;
import de.brilaro.html.BlockElement;
import de.brilaro.wdg.android.AndroidGraphics;

import java.util.List;

public class ViewFontSettings extends LinearLayout
{
    private FontSettings mFontSettings;
    private AdapterAlignment mAdapterAlignment;
    /**
     * setFontSettings treats indexes in this manager's family list as positions on the family
     * wheel.
     */
    private FontManager mFontManager = AndroidGraphics.getInstance().getFontManager();
    private AdapterFontSize mAdapterFontSize;
    private AdapterTypeface mAdapterTypeface;
    private AdapterFontFamily mAdapterFontFamily;
    protected UIController mController;
    private MVW_Wheelspinner mWsFontSettings;

    public ViewFontSettings(final UIController rController)
    {
        super(rController.getContext());
        mController = rController;
        // The content is built in the constructor, so the spinner and all adapters exist before
        // setFontSettings can be called.
        addView(createContent(rController.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public FontSettings getFontSettings()
    {
        return mFontSettings;
    }

    /**
     * Linear search by exact family name. It returns -1 for an unknown family, which makes
     * setFontSettings stop after storing the settings.
     */
    private int getPositionOfFontFamilyBy(String value)
    {
        List<FontFamily> fonts = mFontManager.getFontFamilies();
        for (int i = 0; i < fonts.size(); i++)
        {
            if (fonts.get(i).getName().equals(value))
                return i;
        }
        return -1;
    }

    /**
     * Index of the typeface within the family, compared with equals, or -1 if the family does not
     * contain it.
     */
    private int getPositionOfTypeface(FontFamily ffFound, ITypeface rTypeface)
    {
        List<ITypeface> typefaces = ffFound.getTypefaces();
        for (int i = 0; i < typefaces.size(); i++)
        {
            if (typefaces.get(i).equals(rTypeface))
                return i;
        }
        return -1;
    }

    /**
     * Index of the mode in the enum's declaration order, used as the alignment wheel position. A
     * null mode matches nothing and gives -1.
     */
    private int getPositionOfMode(BlockElement.InlineElementLayouter.Mode modeAlignment)
    {
        final BlockElement.InlineElementLayouter.Mode[] values = BlockElement.InlineElementLayouter.Mode.values();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(modeAlignment))
                return i;
        }
        return -1;
    }

    /**
     * A null argument keeps the previous settings. Otherwise the settings are stored first, so
     * later wheel changes edit this object even when no wheel can be positioned.
     */
    public void setFontSettings(final FontSettings fontSettings)
    {
        if (fontSettings == null)
            return;
        mFontSettings = fontSettings;
        //Try to determine position of current font type
        final int familyPosition = getPositionOfFontFamilyBy(fontSettings.typeface.getFamilyName());
        if (familyPosition < 0)
            return;

        FontFamily ffFound = mFontManager.getFontFamilies().get(familyPosition);
        // The typeface wheel is loaded with the found family before a typeface position is chosen,
        // so the index from getPositionOfTypeface fits that wheel.
        mAdapterTypeface.setFontFamily(ffFound);
        final int typefacePosition = getPositionOfTypeface(ffFound, fontSettings.typeface);
        final int alignmentPosition = getPositionOfMode(fontSettings.modeAlignment);
        // The wheels move only when the typeface belongs to the family. The selection is posted to
        // the spinner's message queue rather than applied at once.
        if (typefacePosition >= 0)
            mWsFontSettings.post(new Runnable()
            {
                @Override public void run()
                {
                    mWsFontSettings.selectChildBy(mAdapterFontFamily, familyPosition);
                    mWsFontSettings.selectChildBy(mAdapterTypeface, typefacePosition);
                    // The size position is the offset from the adapter's first size, capped at the
                    // last entry. For example, size 24 with start 6 gives 18, which becomes 9 if
                    // the adapter holds only 10 sizes.
                    int pos = (int) (fontSettings.size - mAdapterFontSize.getSizeStart());
                    pos = (pos >= mAdapterFontSize.getCount()) ? mAdapterFontSize.getCount() - 1 : pos;
                    mWsFontSettings.selectChildBy(mAdapterFontSize, pos);
                    mWsFontSettings.selectChildBy(mAdapterAlignment, alignmentPosition);
                }
            });
    }

    public View createContent(Context rCtx)
    {
        mWsFontSettings = new MVW_Wheelspinner(rCtx);
        // The listeners are attached before the adapters are created; they only read the adapter
        // fields when they fire.
        mWsFontSettings.setOnItemChangedListener(new MVW_Wheelspinner.OnItemChangedListener()
        {
            @Override public void onItemChanged(Adapter rAdapterWheel, int pos, boolean viaTouch)
            {
                // A family change reloads the typeface wheel and requests layout, because the
                // number of typefaces and their widths change.
                if (rAdapterWheel == mAdapterFontFamily)
                {
                    final FontFamily item = mAdapterFontFamily.getItem(pos);
                    mAdapterTypeface.setFontFamily(item);
                    mWsFontSettings.requestLayout();
                }
                onFontSettingsChanged(rAdapterWheel, pos);
            }
        });
        mWsFontSettings.setGravity(Gravity.FILL);
        // A tap on the already selected item applies it again through the same path as a wheel
        // change; taps on other items are ignored.
        mWsFontSettings.setOnItemClickedListener(new MVW_Wheelspinner.OnItemClickedListener()
        {
            @Override public void onSelectedItemClicked(Adapter rAdapterWheel, int pos)
            {
                onFontSettingsChanged(rAdapterWheel, pos);
            }

            @Override public void onItemClicked(Adapter rAdapterWheel, int pos)
            {
                //do nothing
            }
        });

        mAdapterFontFamily = new AdapterFontFamily(rCtx, mFontManager);
        mAdapterTypeface = new AdapterTypeface(rCtx);
        mAdapterFontSize = new AdapterFontSize(rCtx);
        mAdapterAlignment = new AdapterAlignment(rCtx);
        // Wheel order is family, typeface, size, alignment, and each wheel is told apart later by
        // adapter identity.
        mWsFontSettings.setMultipleAdapters(new ListAdapter[]{mAdapterFontFamily, mAdapterTypeface,
                mAdapterFontSize, mAdapterAlignment});

        // Minimum widths are larger on screens that are not phones: 150 versus 180 dp for families
        // and 90 versus 120 dp for typefaces.
        mWsFontSettings.setMinimumWidthByAdapter(mAdapterFontFamily,
                UIProperties.dipToPix(UIProperties.IsScreenSmarphone() ? 150 : 180));
        mWsFontSettings.setMinimumWidthByAdapter(mAdapterTypeface,
                UIProperties.dipToPix(UIProperties.IsScreenSmarphone() ? 90 : 120));
        return mWsFontSettings;
    }

    /**
     * Writes the picked value into the shared FontSettings, choosing the field by which adapter
     * fired. Picking a family also sets the name and resets the typeface to that family's first
     * one. An adapter not listed here changes nothing.
     */
    private void onFontSettingsChanged(Adapter rAdapterWheel, int pos)
    {
        if (rAdapterWheel == mAdapterFontFamily)
        {
            final FontFamily item = mAdapterFontFamily.getItem(pos);
            mFontSettings.name = item.getName();
            mFontSettings.typeface = item.getTypefaces().get(0);
        }
        if (rAdapterWheel == mAdapterTypeface)
        {
            mFontSettings.typeface = mAdapterTypeface.getItem(pos);
        }
        if (rAdapterWheel == mAdapterFontSize)
        {
            mFontSettings.size = mAdapterFontSize.getItem(pos).intValue();
        }
        if (rAdapterWheel == mAdapterAlignment)
        {
            mFontSettings.modeAlignment = mAdapterAlignment.getItem(pos);
        }
    }

    protected int getContentMinHeight()
    {
        // Minimum content height of 204 dp, returned in pixels.
        return UIProperties.dipToPix(204);
    }

}
