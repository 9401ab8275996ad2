package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.utils.UtilsAndroid
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 *  Headless fragment which starts an intent for result and forwards the result to a listener.
 *  The listener is not persisted; a result which arrives without a listener is kept until one is set.
 *
 *  Typical usage:
 *
 *      String handle = ActivityLauncherFragment.launchIntent(context, intent, (resultCode, data) -> {});
 *
 *  With the handle a new listener can be wired later on again:
 *
 *      ActivityLauncherFragment.setListenerOf(context, handle, (resultCode, data) -> {});
 *
 *  Clean up a pending operation via:
 *
 *      ActivityLauncherFragment.remove(context, handle);
 *
 */
open class ActivityLauncherFragment : Fragment() {

	companion object {
		/**
		 * Codes are 0x7100 OR-ed with the low 8 bits of the sequence, so the 257th call gives
		 * 0x7101 again, the same as the first. Only 256 distinct codes exist, and they fit in 16
		 * bits.
		 */
		private var highByte: Short = 0x7100
		private val sequence = AtomicInteger()

		/**
		 * Generates a new request code.
		 */
		fun generateRequestCode(): Short {
			// fixed high byte combined with the lowermost 8 bits of an incrementing sequence
			return (highByte.toInt() or (sequence.incrementAndGet() and 0x000_000_FF)).toShort()
		}

		@JvmStatic
		@Throws(InterruptedException::class)
		private fun launchIntentWithCustomTag(context: Context, customTag: String, intent: Intent, listener: (Int, Intent?) -> Unit) {
			val fragmentLauncher = ActivityLauncherFragment()
			fragmentLauncher.listener = listener

			val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
			// Anything thrown inside the main-thread block cannot reach the caller directly, so it
			// is parked here and rethrown afterwards.
			val failureRef = AtomicReference<Throwable?>()
			main.ran(Runnable {
				try {
					// commitNow attaches the fragment right away, because a fragment that is not
					// yet added cannot call startActivityForResult.
					activity.supportFragmentManager.beginTransaction().add(fragmentLauncher, customTag).commitNow()
					fragmentLauncher.startActivityForResult(intent, fragmentLauncher.requestCode.toInt())
				} catch (e: Throwable) {
					failureRef.set(e)
				}
			})

			// rethrow a failure of the main thread, a state loss becomes an interruption
			val failure = failureRef.get() ?: return
			try {
				// The failure is rethrown so the catch can sort it by type.
				throw failure
			} catch (e: IllegalStateException) {
				// A commit after the activity state was saved fails with this message. It is
				// turned into an interruption, and every other failure passes through unchanged.
				if (e.message?.contains("onSaveInstanceState") == true) {
					throw InterruptedException()
				}
				throw e
			}
		}

		/**
		 * This method launches the given intent with the activity of the given context and captures
		 * the onActivityResult with the given listener.
		 *
		 * It returns a handle which can be forwarded to Bundle (putString) and must be kept across
		 * onResume operations.
		 */
		@JvmStatic
		@Throws(InterruptedException::class)
		fun launchIntent(context: Context, startIntent: Intent, listener: (Int, Intent?) -> Unit): String {
			// A random tag gives every launch its own fragment, and the tag is the handle returned
			// to the caller.
			val customTag = UUID.randomUUID().toString()
			launchIntentWithCustomTag(context, customTag, startIntent, listener)
			return customTag
		}

		/**
		 * Changes the listener of the previously launched intent. Throws if no such pending
		 * operation is found.
		 */
		@JvmStatic
		fun setListenerOf(context: Context, customTag: String, listener: (Int, Intent?) -> Unit) {
			val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
			// This is set inside the main-thread block and read afterwards to decide whether to
			// throw.
			var success = false
			main.ran(Runnable {
				val fragment = activity.supportFragmentManager.findFragmentByTag(customTag)

				if (fragment != null) {
					(fragment as ActivityLauncherFragment).listener = listener
					success = true
				}
			})
			if (!success) {
				throw RuntimeException("fragment not found $customTag")
			}
		}

		/**
		 * this will use the custom tag to find an existing pending operation and either wire the
		 * new listener to it or start a new intent.
		 */
		@JvmStatic
		@Throws(InterruptedException::class)
		fun launchSingleIntent(context: Context, customTag: String, intentFactory: () -> Intent, listener: (Int, Intent?) -> Unit) {
			val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
			main.ran(Runnable {
				// If the tagged fragment is not an ActivityLauncherFragment, the chain yields null
				// and a new launch is started under the same tag.
				activity.supportFragmentManager.findFragmentByTag(customTag)?.let { it ->
					(it as? ActivityLauncherFragment)?.let { launcher -> launcher.listener = listener }
				} ?: launchIntentWithCustomTag(context, customTag, intentFactory(), listener)
			})
		}

		/**
		 * Remove the pending operation from the Activity's FragmentManager.
		 */
		@JvmStatic
		@Throws(InterruptedException::class)
		fun remove(context: Context, customTag: String) {
			val activity = UtilsAndroid.contextToActivity(context) as AppCompatActivity
			main.ran(Runnable {
				activity.supportFragmentManager.findFragmentByTag(customTag)?.let {
					val transaction = activity.supportFragmentManager.beginTransaction()
					transaction.remove(it)
					transaction.commit()
				}
			})
		}

	}


	/**
	 * Each instance draws a fresh code, and onCreate replaces it after a recreation.
	 */
	protected var requestCode: Short = generateRequestCode()
	protected var result: SavedResult? = null

	/**
	 * By default, this fragment removes itself from the activity once the result has been dispatched.
	 */
	var autoRemove: Boolean = true
	var listener: ((Int, Intent?) -> Unit)? = null
		/**
		 * Setting a listener replays a result that arrived while no listener was set.
		 */
		@Synchronized set(value) {
			field = value
			dispatchSavedResult()
		}


	init {
		// Not retained, so the listener is lost on recreation and only the saved request code
		// survives.
		setRetainInstance(false)
	}

	/**
	 * If we get a result back post it to our listener. If there is no listener, remember the
	 * result.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (requestCode == this.requestCode.toInt()) {
			// The result is stored before dispatch, so it is still there if no listener is set
			// yet.
			result = SavedResult(resultCode, data)

			dispatchSavedResult()
		}
	}


	protected fun dispatchSavedResult() {
		result?.let {
			// The dispatch is posted, so the listener never runs inside the setter or inside
			// onActivityResult.
			main.runLater(Runnable {
				dispatchResult(it)
			})
		}
	}

	protected fun dispatchAutoRemove() {
		if (autoRemove) {
			main.runNow(Runnable {
				// The removal allows state loss, so it still goes through after the activity state
				// was saved.
				val transaction = activity!!.supportFragmentManager.beginTransaction()
				transaction.remove(this@ActivityLauncherFragment)
				transaction.commitNowAllowingStateLoss()
			})
		}
	}

	protected fun dispatchResult(result: SavedResult) {
		listener?.also {
			// A result is delivered only once, so a later posted dispatch of it does nothing.
			if (this@ActivityLauncherFragment.result !== result) return
			this@ActivityLauncherFragment.result = null
			// The fragment is removed before the listener runs.
			dispatchAutoRemove()
			it.invoke(result.resultCode, result.data)
		}.elvis {
			this@ActivityLauncherFragment.result = result
			result
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// only persist the request code, because the code is together with class and tag a globally
		// unique identifier, which resolves to this fragment at the time of the processing
		outState.putShort("requestCode", requestCode)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// if we just loosed the fragment during an activity destruction and recreation, use the reference as identifier of the pending request code
		savedInstanceState?.let { this.requestCode = it.getShort("requestCode") }
	}

	protected class SavedResult(var resultCode: Int, var data: Intent?)
}
