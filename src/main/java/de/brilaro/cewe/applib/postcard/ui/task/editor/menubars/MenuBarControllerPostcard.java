package de.brilaro.cewe.applib.postcard.ui.task.editor.menubars;

import android.view.Gravity;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.CWPrjEngineCtrl;
import de.brilaro.cewe.applib.core.ui.task.editor.cwprjenginectrl.HistoryAction;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Address;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaHtmlWithAddress;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.HtmlTextEditorPPM;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;

/**
 * The menu bars of the postcard's editor, over its page: the address area's menu bar
 * ({@link MenuBarAddress}) while the address area is selected. The address the user accepts is
 * kept in the area and becomes its text, a line for each part of the address.
 */
public class MenuBarControllerPostcard extends FrameLayout {

    private final UIS_Editor<?, ?, ?, ?> mEditor;
    private final MenuBarAddress mMenuBarAddress;

    public MenuBarControllerPostcard(UIS_Editor<?, ?, ?, ?> editor, CWProject<? extends ProjectDocument> project) {
        super(editor.getContext());
        mEditor = editor;
        mMenuBarAddress = new MenuBarAddress(editor, project);
        mMenuBarAddress.setBackgroundColor(0xE0303030);
        mMenuBarAddress.setVisibility(GONE);
        mMenuBarAddress.setListenerPostcardAddress((address, locale, status) -> setAddress(address));
        addView(mMenuBarAddress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Shows the menu bar of the selected area; none while no address area is selected.
     */
    public void setSelectedArea(Area area) {
        final boolean address = area != null && area.getType() == AreaType.HtmlWithAddress;
        mMenuBarAddress.setSelectedArea(address ? area : null);
        mMenuBarAddress.setVisibility(address ? VISIBLE : GONE);
    }

    /**
     * Opens the address form of the selected address area.
     */
    public void editAddress() {
        if (mMenuBarAddress.getSelectedModelArea() != null) {
            mMenuBarAddress.edit();
        }
    }

    private void setAddress(Address address) {
        final Area area = mMenuBarAddress.getSelectedModelArea();
        if (area == null) {
            return;
        }
        synchronized (area.getParentDocument()) {
            final AreaHtmlWithAddress recipient = area.getAbstraction(AreaHtmlWithAddress.class);
            recipient.setAddress(address);
            final HtmlTextEditorPPM text = HtmlTextEditorPPM.editHTML(recipient);
            text.setText(lines(address));
            text.invalidate();
        }
        final CWPrjEngineCtrl<?> engine = mEditor.getPrjEngineCtrl();
        if (engine != null) {
            engine.invalidate();
            engine.dispatchUndoSnapshot(HistoryAction.SET_CONTENT);
        }
    }

    /**
     * @return the address as it is written on the card: company, name, street, addition, postal
     * code and city, country; empty parts left out
     */
    static String lines(Address a) {
        final StringBuilder sb = new StringBuilder();
        for (String line : new String[]{a.getCompany(), join(a.getFirstname(), a.getLastname()),
                join(a.getStreet(), a.getHouseNumber()), a.getAddressAddition(), join(a.getZip(), a.getCity()), a.getCountry()}) {
            if (line != null && !line.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(line.trim());
            }
        }
        return sb.toString();
    }

    private static String join(String first, String second) {
        return (first == null ? "" : first.trim()) + " " + (second == null ? "" : second.trim());
    }
}
