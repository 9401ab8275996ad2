/*
 * Stand-in for androidx.emoji:emoji (not served here): the span that EmojiCompat puts on each
 * emoji it draws. It measures and draws the emoji with the typeface of its metadata.
 */
package androidx.emoji.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

public class EmojiSpan extends ReplacementSpan {

    private final EmojiMetadata mMetadata;

    EmojiSpan(@NonNull EmojiMetadata metadata) {
        mMetadata = metadata;
    }

    /** @return the metadata of the spanned emoji */
    @NonNull
    public EmojiMetadata getMetadata() {
        return mMetadata;
    }

    private Paint emojiPaint(Paint paint) {
        final Paint emojiPaint = new Paint(paint);
        emojiPaint.setTypeface(mMetadata.getTypeface());
        return emojiPaint;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final Paint emojiPaint = emojiPaint(paint);
        if (fm != null) {
            emojiPaint.getFontMetricsInt(fm);
        }
        return (int) Math.ceil(emojiPaint.measureText(text, start, end));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        canvas.drawText(text, start, end, x, y, emojiPaint(paint));
    }
}
