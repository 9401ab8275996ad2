/*
 * Stand-in for androidx.emoji:emoji-appcompat (not served here): an AppCompatEditText whose
 * typed emoji EmojiCompat spans, once it is loaded, so that they are drawn with its typeface.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji.text.EmojiCompat;

/**
 * Spans the whole text after each edit, and only when EmojiCompat has already loaded; unlike the
 * library's widget, text typed while loading gets no spans when loading ends.
 */
public class EmojiAppCompatEditText extends AppCompatEditText {

    public EmojiAppCompatEditText(Context context) {
        super(context);
        init();
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (EmojiCompat.isConfigured()
                        && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    EmojiCompat.get().process(editable, 0, editable.length(), Integer.MAX_VALUE,
                            EmojiCompat.REPLACE_STRATEGY_DEFAULT);
                }
            }
        });
    }
}
