package de.brilaro.cewe.applib.core.ui.task.pricelist_new;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers footnotes in the order they are first referenced and builds the footnote text.
 * <p>
 * Footnotes that might be added:
 * </p>
 * <ul>
 * <li>DELIVERY_DAYS: Notice about how long delivery usually takes</li>
 * <li>DELIVERY_WILL_GET_LONGER: Notice that delivery might take longer</li>
 * <li>SHIPPING_COSTS: Notice about shipping costs</li>
 * <li>QUANTITY_SURCHARGE: Notice about surcharges for the ordered quantity</li>
 * </ul>
 */
public class PriceListFootnoteManager {

    /**
     * Order in this list does not decide numbering. Numbers follow the order of first reference.
     */
    List<Footnote> mFootnotes;

    Context mContext;

    public PriceListFootnoteManager(Context context) {
        mContext = context;

        reset();
    }


    /**
     * Clears all assigned numbers, so the next page numbers its footnotes from 1 again.
     */
    public void reset() {
        mFootnotes = new ArrayList<>();
        mFootnotes.add(new Footnote(FootnoteType.QUANTITY_SURCHARGE, R.string.pl_footnote_quantity_surcharge));

        mFootnotes.add(new Footnote(FootnoteType.SHIPPING_COSTS, R.string.pl_footnote_shipping_costs));

        mFootnotes.add(new Footnote(FootnoteType.DELIVERY_DAYS, R.string.pl_footnote_delivery_days));

        mFootnotes.add(new Footnote(FootnoteType.DELIVERY_WILL_GET_LONGER, R.string.pl_footnote_adds_to_delivery_days));
    }

    /**
     * One more than the highest number assigned so far. With 1 and 2 taken this returns 3, and
     * with none taken it returns 1.
     */
    private int getLowestAvailableFootnote() {
        int higestFound = 0;
        for (PriceListFootnoteManager.Footnote footnote : mFootnotes) {
            if (footnote.getNumber() != -1 && footnote.getNumber() > higestFound) {
                higestFound = footnote.getNumber();
            }
        }

        return higestFound + 1;
    }

    /**
     * Returns an HTML superscript marker. A type absent from the list gives an empty string.
     */
    public String getFootnoteAddon(FootnoteType type) {
        String result = "";

        for (Footnote footnote : mFootnotes) {
            if (footnote.getType() == type) {
                // if number is -1 no number has yet been assigned to this footnote
                // so we assign now the next unused number.
                if (footnote.getNumber() == -1) {
                    footnote.setNumber(getLowestAvailableFootnote());
                }

                result += "<small><small><sup>&nbsp;" + footnote.getNumber() + "</sup></small></small>";
                break;
            }
        }

        return result;
    }

    /**
     * Emits referenced footnotes in numeric order. The list size bounds i because numbers run from
     * 1 to at most that size. If nothing was referenced, the result is empty.
     */
    public String createFootnoteText() {
        List<Footnote> footnotes = mFootnotes;
        String footnoteText = "";
        for (int i = 1; i <= footnotes.size(); i++) {
            for (Footnote footnote : mFootnotes) {
                if (footnote.getNumber() == -1) {
                    continue;
                }
                if (footnote.getNumber() == i) {
                    footnoteText += "<small><small><sup>" + footnote.getNumber() + "</sup></small></small>&nbsp;" + mContext
                            .getResources().getString(footnote.getStringRes()) + "<br>";
                }
            }
        }
        return footnoteText;
    }

    public enum FootnoteType {
        QUANTITY_SURCHARGE,
        SHIPPING_COSTS,
        DELIVERY_DAYS,
        DELIVERY_WILL_GET_LONGER
    }

    static class Footnote {
        /**
         * -1 means no number has been assigned yet.
         */
        private int mNumber = -1;
        private int mStringRes;
        private FootnoteType mType;

        public Footnote(FootnoteType type, int stringRes) {
            mStringRes = stringRes;
            mType = type;
        }

        public int getNumber() {
            return mNumber;
        }

        public void setNumber(int number) {
            mNumber = number;
        }

        public int getStringRes() {
            return mStringRes;
        }

        public FootnoteType getType() {
            return mType;
        }
    }

}
