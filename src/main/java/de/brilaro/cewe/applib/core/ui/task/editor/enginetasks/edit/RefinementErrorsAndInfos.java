package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.applib.core.R;

/**
 * Why a text area can't be refined (printed with a foil or varnish), and what was adjusted so
 * that it can. A check gives the product of the codes of the requirements the area fails; each
 * code is a distinct prime, so the product tells every failed requirement apart ("code % c == 0"
 * for each failed c), and 1 (the empty product) or 0 means none failed.
 */
public final class RefinementErrorsAndInfos {

    /**
     * The requirements of a refined area, each with its prime code.
     */
    public enum ErrorCode {
        /** No area is marked: the user is told to drag the refinement onto a text area. */
        DragNDropHint(2, R.string.refinement_hint_drag_and_drop, 0),
        /** Only the cover's areas can be refined. */
        NotOnCover(3, R.string.refinement_error_not_on_cover, 0),
        /** Only text areas can be refined. */
        WrongAreaType(5, R.string.refinement_error_wrong_area_type, 0),
        /** The text is smaller than the refinement's minimum size. */
        TextSizeTooSmall(7, R.string.refinement_error_text_size, R.string.refinement_adjusted_text_size),
        /** The text uses a font the refinement can't print. */
        FontNotOnWhitelist(11, R.string.refinement_error_font, R.string.refinement_adjusted_font),
        /** The text holds emojis, which can't be refined. */
        TextContainsEmoji(13, R.string.refinement_emoji_not_supported, R.string.refinement_adjusted_emoji);

        private final int mCode;
        private final int mResIdError;
        private final int mResIdAdjustment;

        ErrorCode(int code, int resIdError, int resIdAdjustment) {
            mCode = code;
            mResIdError = resIdError;
            mResIdAdjustment = resIdAdjustment;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * @return true if the code holds this requirement
         */
        public boolean isContainedIn(int code) {
            return code != 0 && code % mCode == 0;
        }

        /**
         * @param code the product of failed requirements
         * @return true if every requirement that the code holds is one of the given ones (also
         * when it holds none)
         */
        public static boolean containsOnlyThisErrorCodes(int code, ErrorCode... allowed) {
            if (code == 0) {
                return true;
            }
            int rest = Math.abs(code);
            for (ErrorCode c : allowed) {
                while (rest % c.mCode == 0) {
                    rest /= c.mCode;
                }
            }
            return rest == 1;
        }
    }

    private RefinementErrorsAndInfos() {
    }

    public static int getCode(ErrorCode errorCode) {
        return errorCode.getCode();
    }

    /**
     * @return the requirements the code holds, in the order of {@link ErrorCode}
     */
    private static List<ErrorCode> decode(int code) {
        final List<ErrorCode> out = new ArrayList<>();
        for (ErrorCode c : ErrorCode.values()) {
            if (c.isContainedIn(code)) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * @return the messages of the failed requirements, one a line
     */
    public static String getErrorText(Context context, int code) {
        final List<String> lines = new ArrayList<>();
        for (ErrorCode c : decode(code)) {
            lines.add(context.getString(c.mResIdError));
        }
        return join(lines);
    }

    /**
     * @return what was adjusted for the failed requirements that are adjusted automatically (the
     * font, the text size, the emojis), one a line
     */
    public static String getAdjustmentText(Context context, int code) {
        final List<String> lines = new ArrayList<>();
        for (ErrorCode c : decode(code)) {
            if (c.mResIdAdjustment != 0) {
                lines.add(context.getString(c.mResIdAdjustment));
            }
        }
        return join(lines);
    }

    private static String join(List<String> lines) {
        final StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
