/*
 * Stand-in for androidx.emoji:emoji (not served here). The real config downloads the requested
 * emoji font from a font provider app; this one takes the machine's fonts: a font file named like
 * the requested family in the machine's font folders, else the system's default typeface (whose
 * fallback chain holds the device's emoji font).
 */
package androidx.emoji.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.provider.FontRequest;

import java.io.File;
import java.util.Locale;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    /** The folders where the machine keeps its fonts. */
    private static final String[] FONT_DIRS = {"/system/fonts", "/usr/share/fonts"};

    private final FontRequest mFontRequest;
    private RetryPolicy mRetryPolicy;

    public FontRequestEmojiCompatConfig(@NonNull Context context, @NonNull FontRequest request) {
        mFontRequest = request;
    }

    /**
     * Sets how a failed font load is retried; without a policy it is not retried.
     */
    public FontRequestEmojiCompatConfig setRetryPolicy(RetryPolicy policy) {
        mRetryPolicy = policy;
        return this;
    }

    @Override
    Typeface loadTypeface() throws InterruptedException {
        final File fontFile = findFontFile(mFontRequest.getQuery());
        if (fontFile == null) {
            return Typeface.DEFAULT;
        }
        while (true) {
            try {
                return Typeface.createFromFile(fontFile);
            } catch (RuntimeException e) {
                final long delay = mRetryPolicy == null ? -1 : mRetryPolicy.getRetryDelay();
                if (delay < 0) {
                    throw e;
                }
                Thread.sleep(delay);
            }
        }
    }

    /**
     * @return a .ttf or .otf file whose name, spaces and case aside, starts the requested family
     *         name or is started by it ("NotoColorEmoji.ttf" for "Noto Color Emoji Compat"); null
     *         when the machine has none
     */
    private static File findFontFile(String family) {
        final String wanted = normalize(family);
        for (String dir : FONT_DIRS) {
            final File found = findFontFile(new File(dir), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static File findFontFile(File dir, String wanted) {
        final File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                final File found = findFontFile(file, wanted);
                if (found != null) {
                    return found;
                }
                continue;
            }
            final String name = file.getName().toLowerCase(Locale.ROOT);
            if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
                continue;
            }
            final String base = normalize(name.substring(0, name.length() - 4));
            if (!base.isEmpty() && (wanted.startsWith(base) || base.startsWith(wanted))) {
                return file;
            }
        }
        return null;
    }

    private static String normalize(String name) {
        return name.replaceAll("[\\s_-]", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Says how long to wait before a failed font load is tried again.
     */
    public abstract static class RetryPolicy {
        /** @return the milliseconds to wait before the next try, or a negative value to give up */
        public abstract long getRetryDelay();
    }

    /**
     * Retries after 1 s, then after twice the last wait each time, until the given total time since
     * the first failure has passed.
     */
    public static class ExponentialBackoffRetryPolicy extends RetryPolicy {
        private final long mTotalMs;
        private long mRetryOrigin;
        private long mNextDelay = 1000;

        public ExponentialBackoffRetryPolicy(long totalMs) {
            mTotalMs = totalMs;
        }

        @Override
        public long getRetryDelay() {
            final long now = SystemClock.uptimeMillis();
            if (mRetryOrigin == 0) {
                mRetryOrigin = now;
            }
            final long left = mTotalMs - (now - mRetryOrigin);
            if (left <= 0) {
                return -1;
            }
            final long delay = Math.min(mNextDelay, left);
            mNextDelay *= 2;
            return delay;
        }
    }
}
