/*
 * Sets up the shared EmojiCompat instance when a provider is constructed, using a downloadable
 * emoji font request with retries and manual metadata loading, and starts the load right away.
 * get() returns that instance and blocks the caller while loading has not yet succeeded. A
 * previously failed load is started once more, the state is polled every 20 ms until it leaves the
 * loading state or the timeout passes, and a timeout or failure is raised as an exception.
 */
package de.brilaro.android.emojicompat

import android.content.Context

import androidx.core.provider.FontRequest
import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.FontRequestEmojiCompatConfig

import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderException
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderFailedException
import de.brilaro.android.emojicompat.exceptions.EmojiCompatProviderTimeoutException
import de.brilaro.android.emojicompat.internal.logInitCallback
import de.brilaro.android.emojicompat.internal.StopWatchNow

import org.slf4j.LoggerFactory

/**
 * Provides the EmojiCompat support for emoji rendering on text.
 */
class EmojiCompatProvider(context: Context) {

    init {
        val config = FontRequestEmojiCompatConfig(
            context,
            fontRequest
        )
        // retry the font download with exponential backoff for up to 10 minutes
        config.setRetryPolicy(FontRequestEmojiCompatConfig.ExponentialBackoffRetryPolicy(600_000))
        // With the manual strategy nothing loads until load() is called, which is why init is
        // followed by load() below.
        config.setMetadataLoadStrategy(EmojiCompat.LOAD_STRATEGY_MANUAL)

        // render these codepoints with emoji presentation style by default
        config.setUseEmojiAsDefaultStyle(
            true,
            listOf<Int>(0x23, 0x2A, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0xA9, 0xAE)
        )
        // Replace-all makes every emoji use the downloaded font's glyphs, even those the system
        // font could render.
        config.setReplaceAll(true)

        LoggerFactory.getLogger("javaClass").info("Initializes EmojiCompat ...")
        val initCompat = EmojiCompat.init(config)
        initCompat.load()
        initCompat.logInitCallback()
    }

    companion object {
        /**
         * The certificate array is used to verify the font provider package before fonts are
         * accepted from it.
         */
        private val fontRequest = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            "Noto Color Emoji Compat",
            R.array.com_google_android_gms_fonts_certs
        )
    }

    /**
     * InterruptedException comes from Thread.sleep if the waiting thread is interrupted.
     */
    @Throws(InterruptedException::class, EmojiCompatProviderException::class)
    private fun EmojiCompat.awaitInit(timeoutMillis: Long) {
        // retry the loading after a previous failure
        if (loadState == EmojiCompat.LOAD_STATE_FAILED) {
            LoggerFactory.getLogger("javaClass").info("Initializes EmojiCompat again after previous failure ...")
            load()
            logInitCallback()
        }

        // poll until loading has finished or the timeout is reached
        val stopWatchNow = StopWatchNow()
        // The timeout is measured from the stopwatch's creation and checked before each sleep, so
        // the wait can overrun by about one 20 ms step; the default 20_000 ms allows roughly 1000
        // polls.
        while (loadState == EmojiCompat.LOAD_STATE_LOADING && stopWatchNow.currentMillis() < timeoutMillis) {
            Thread.sleep(20)
        }

        // There is no else branch, so a succeeded state returns normally.
        when (loadState) {
            EmojiCompat.LOAD_STATE_LOADING -> {
                // still loading even after timeout
                throw EmojiCompatProviderTimeoutException(stopWatchNow.currentSeconds())
            }

            EmojiCompat.LOAD_STATE_FAILED -> {
                // loading failed
                throw EmojiCompatProviderFailedException()
            }
        }
    }

    @Throws(InterruptedException::class, EmojiCompatProviderException::class)
    fun get(timeoutMillis: Long = 20_000): EmojiCompat {
        val compat = EmojiCompat.get()
        // Already-loaded instances skip waiting entirely.
        if (compat.loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            compat.awaitInit(timeoutMillis)
        }
        return compat
    }

}
