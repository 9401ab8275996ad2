/*
 * Stand-in for androidx.emoji:emoji (not served here): a small working EmojiCompat. Emoji are
 * found with the Unicode emoji properties of the platform's ICU, and spanned with an EmojiSpan
 * that draws them with the typeface that the config loads from the machine's fonts.
 */
package androidx.emoji.text;

import android.graphics.Typeface;
import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_DEFAULT = 3;

    /** The font is loaded as soon as {@link #init} is called. */
    public static final int LOAD_STRATEGY_DEFAULT = 0;
    /** The font is loaded only when {@link #load} is called. */
    public static final int LOAD_STRATEGY_MANUAL = 1;

    /** Spans only the emoji the system font can't draw, or all when the config replaces all. */
    public static final int REPLACE_STRATEGY_DEFAULT = 0;
    /** Spans every emoji found. */
    public static final int REPLACE_STRATEGY_ALL = 1;
    /** Spans only the emoji the system font can't draw. */
    public static final int REPLACE_STRATEGY_NON_EXISTENT = 2;

    private static final int VARIATION_SELECTOR_TEXT = 0xFE0E;
    private static final int VARIATION_SELECTOR_EMOJI = 0xFE0F;
    private static final int COMBINING_KEYCAP = 0x20E3;
    private static final int ZERO_WIDTH_JOINER = 0x200D;
    private static final int TAG_FIRST = 0xE0020;
    private static final int TAG_LAST = 0xE007E;
    private static final int TAG_CANCEL = 0xE007F;

    private static final Object sLock = new Object();
    private static volatile EmojiCompat sInstance;

    private final Config mConfig;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<InitCallback> mInitCallbacks = new ArrayList<>();
    private volatile int mLoadState = LOAD_STATE_DEFAULT;
    private volatile Throwable mLoadError;
    private volatile EmojiMetadata mMetadata;

    private EmojiCompat(Config config) {
        mConfig = config;
    }

    /**
     * Makes the process-wide instance with the given config; later calls return the first one.
     * Unless the config asks for manual loading, loading starts at once.
     */
    @NonNull
    public static EmojiCompat init(@NonNull Config config) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new EmojiCompat(config);
                if (config.mMetadataLoadStrategy == LOAD_STRATEGY_DEFAULT) {
                    sInstance.startLoad();
                }
            }
            return sInstance;
        }
    }

    /** @return whether {@link #init} was called */
    public static boolean isConfigured() {
        return sInstance != null;
    }

    /**
     * @throws IllegalStateException when {@link #init} was not called before
     */
    @NonNull
    public static EmojiCompat get() {
        final EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return instance;
    }

    /**
     * Starts loading the font of a config with {@link #LOAD_STRATEGY_MANUAL}; does nothing while it
     * loads or after it loaded. A failed load is started again.
     */
    public void load() {
        if (mConfig.mMetadataLoadStrategy != LOAD_STRATEGY_MANUAL) {
            throw new IllegalStateException("load() is only for a config with LOAD_STRATEGY_MANUAL");
        }
        startLoad();
    }

    private void startLoad() {
        synchronized (sLock) {
            if (mLoadState == LOAD_STATE_LOADING || mLoadState == LOAD_STATE_SUCCEEDED) {
                return;
            }
            mLoadState = LOAD_STATE_LOADING;
        }
        new Thread(() -> {
            try {
                final Typeface typeface = mConfig.loadTypeface();
                mMetadata = new EmojiMetadata(typeface);
                finishLoad(LOAD_STATE_SUCCEEDED, null);
            } catch (Throwable e) {
                finishLoad(LOAD_STATE_FAILED, e);
            }
        }, "EmojiCompatLoad").start();
    }

    private void finishLoad(int state, Throwable error) {
        final List<InitCallback> callbacks;
        synchronized (sLock) {
            mLoadError = error;
            mLoadState = state;
            callbacks = new ArrayList<>(mInitCallbacks);
            mInitCallbacks.clear();
        }
        for (InitCallback callback : callbacks) {
            notify(callback, state, error);
        }
    }

    private void notify(final InitCallback callback, final int state, final Throwable error) {
        mMainHandler.post(() -> {
            if (state == LOAD_STATE_SUCCEEDED) {
                callback.onInitialized();
            } else {
                callback.onFailed(error);
            }
        });
    }

    /**
     * Registers a callback that is told on the main thread when loading ends; when it has ended
     * already, the callback is told at once.
     */
    public void registerInitCallback(@NonNull InitCallback initCallback) {
        synchronized (sLock) {
            if (mLoadState != LOAD_STATE_SUCCEEDED && mLoadState != LOAD_STATE_FAILED) {
                mInitCallbacks.add(initCallback);
                return;
            }
        }
        notify(initCallback, mLoadState, mLoadError);
    }

    public int getLoadState() {
        return mLoadState;
    }

    /**
     * Finds the emoji in the region [start, end) of the text and puts an {@link EmojiSpan} on each
     * one that is to be replaced, at most maxEmojiCount of them. A Spannable text gets the spans
     * itself; another text with emoji to span is copied into a SpannableString; a text without any
     * is returned as it is.
     *
     * @throws IllegalStateException when the font has not been loaded
     */
    @Nullable
    public CharSequence process(@Nullable CharSequence charSequence, int start, int end, int maxEmojiCount,
                                int replaceStrategy) {
        if (mLoadState != LOAD_STATE_SUCCEEDED) {
            throw new IllegalStateException("Not initialized yet");
        }
        if (charSequence == null) {
            return null;
        }
        if (start < 0 || end < start || end > charSequence.length()) {
            throw new IllegalArgumentException("start and end must lie in the text, start before end");
        }
        // The typeface comes from the system's fonts, so the system draws every emoji that it
        // draws: only a config that replaces all, or the strategy ALL, has emoji to span.
        final boolean replaceAll = replaceStrategy == REPLACE_STRATEGY_ALL
                || (replaceStrategy == REPLACE_STRATEGY_DEFAULT && mConfig.mReplaceAll);
        if (!replaceAll || maxEmojiCount <= 0) {
            return charSequence;
        }
        Spannable spannable = charSequence instanceof Spannable ? (Spannable) charSequence : null;
        if (spannable != null) {
            for (EmojiSpan old : spannable.getSpans(start, end, EmojiSpan.class)) {
                if (spannable.getSpanStart(old) >= start && spannable.getSpanEnd(old) <= end) {
                    spannable.removeSpan(old);
                }
            }
        }
        int count = 0;
        int i = start;
        while (i < end && count < maxEmojiCount) {
            final int emojiEnd = emojiEnd(charSequence, i, end);
            if (emojiEnd < 0) {
                i += Character.charCount(Character.codePointAt(charSequence, i));
                continue;
            }
            if (spannable == null) {
                spannable = new SpannableString(charSequence);
            }
            spannable.setSpan(new EmojiSpan(mMetadata), i, emojiEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            count++;
            i = emojiEnd;
        }
        return spannable != null ? spannable : charSequence;
    }

    /**
     * @return the end of the emoji that starts at index i, or -1 when none starts there
     */
    private int emojiEnd(CharSequence text, int i, int end) {
        final int cp = Character.codePointAt(text, i);
        int j = i + Character.charCount(cp);
        if (UCharacter.hasBinaryProperty(cp, UProperty.REGIONAL_INDICATOR)) {
            if (j < end && UCharacter.hasBinaryProperty(Character.codePointAt(text, j), UProperty.REGIONAL_INDICATOR)) {
                j += 2;
                return UCharacter.hasBinaryProperty(text.subSequence(i, j), UProperty.RGI_EMOJI) ? j : -1;
            }
            return -1;
        }
        if (!UCharacter.hasBinaryProperty(cp, UProperty.EMOJI)) {
            return -1;
        }
        if (j < end && Character.codePointAt(text, j) == VARIATION_SELECTOR_TEXT) {
            return -1;
        }
        // the longest sequence of emoji parts: selectors, keycap, skin tones, tags, joined emoji
        while (j < end) {
            final int next = Character.codePointAt(text, j);
            if (next == VARIATION_SELECTOR_EMOJI || next == COMBINING_KEYCAP
                    || UCharacter.hasBinaryProperty(next, UProperty.EMOJI_MODIFIER)
                    || (next >= TAG_FIRST && next <= TAG_CANCEL)) {
                j += Character.charCount(next);
            } else if (next == ZERO_WIDTH_JOINER && j + 1 < end
                    && UCharacter.hasBinaryProperty(Character.codePointAt(text, j + 1), UProperty.EMOJI)) {
                j += 1 + Character.charCount(Character.codePointAt(text, j + 1));
            } else {
                break;
            }
        }
        final CharSequence sequence = text.subSequence(i, j);
        if (UCharacter.hasBinaryProperty(sequence, UProperty.RGI_EMOJI)) {
            return j;
        }
        final int single = i + Character.charCount(cp);
        if (j == single) {
            // a character that is text by default: emoji when the config says so
            return mConfig.isEmojiByDefault(cp)
                    && UCharacter.hasBinaryProperty(new StringBuilder().appendCodePoint(cp)
                    .appendCodePoint(VARIATION_SELECTOR_EMOJI), UProperty.RGI_EMOJI) ? j : -1;
        }
        // not a known sequence: the first character alone may still be one
        return UCharacter.hasBinaryProperty(text.subSequence(i, single), UProperty.RGI_EMOJI) ? single : -1;
    }

    /**
     * Told on the main thread when loading ends.
     */
    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(@Nullable Throwable throwable) {
        }
    }

    /**
     * How EmojiCompat loads its font and which emoji it spans.
     */
    public abstract static class Config {
        int mMetadataLoadStrategy = LOAD_STRATEGY_DEFAULT;
        boolean mReplaceAll;
        boolean mUseEmojiAsDefaultStyle;
        final Set<Integer> mEmojiAsDefaultStyleExceptions = new HashSet<>();

        /**
         * @return the typeface that draws the emoji; runs off the main thread
         */
        abstract Typeface loadTypeface() throws Exception;

        public Config setMetadataLoadStrategy(int strategy) {
            mMetadataLoadStrategy = strategy;
            return this;
        }

        /**
         * Whether every emoji is spanned, also those the system font draws.
         */
        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }

        /**
         * Whether characters that are text by default (such as U+263A) count as emoji without an
         * emoji variation selector, except the given code points.
         */
        public Config setUseEmojiAsDefaultStyle(boolean useEmojiAsDefaultStyle,
                                                @Nullable List<Integer> emojiAsDefaultStyleExceptions) {
            mUseEmojiAsDefaultStyle = useEmojiAsDefaultStyle;
            mEmojiAsDefaultStyleExceptions.clear();
            if (emojiAsDefaultStyleExceptions != null) {
                mEmojiAsDefaultStyleExceptions.addAll(emojiAsDefaultStyleExceptions);
            }
            return this;
        }

        boolean isEmojiByDefault(int codePoint) {
            return mUseEmojiAsDefaultStyle && !mEmojiAsDefaultStyleExceptions.contains(codePoint);
        }
    }
}
