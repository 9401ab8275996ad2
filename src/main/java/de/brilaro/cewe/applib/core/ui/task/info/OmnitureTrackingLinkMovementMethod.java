package de.brilaro.cewe.applib.core.ui.task.info;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * Opens the links of a text like LinkMovementMethod and tells the app's analytics of each link the
 * user taps (its URL) before it is opened.
 */
public class OmnitureTrackingLinkMovementMethod extends LinkMovementMethod {

    private final Context mContext;

    private OmnitureTrackingLinkMovementMethod(Context context) {
        mContext = context;
    }

    public static OmnitureTrackingLinkMovementMethod getInstance(UIController controller) {
        return new OmnitureTrackingLinkMovementMethod(controller.getContext());
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // the same position as LinkMovementMethod finds the tapped link at
            final int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            final int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            final Layout layout = widget.getLayout();
            if (layout != null) {
                final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                final URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length != 0) {
                    AbsApplicationCewe.getAnalytics(mContext).eventLinkClicked(links[0].getURL());
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
