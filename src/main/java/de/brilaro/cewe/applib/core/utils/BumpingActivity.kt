/*
 * Defines an activity that logs a debug line when created and then finishes itself, with
 * startIntent building the intent that opens it.
 */
package de.brilaro.cewe.applib.core.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.brilaro.android.core.concurrent.main
import de.brilaro.core.log.Log

class BumpingActivity : AppCompatActivity() {

	companion object {
		@JvmStatic
		fun startIntent(context: Context): Intent {
			return Intent(context.applicationContext, BumpingActivity::class.java)
		}
	}

	/**
	 * Every creation, including a recreation with saved state, logs once and schedules finish.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Log.d(BumpingActivity::class.java, "Bumped")

		// finish right after being created
		main.runLater(Runnable { finish() })
	}
}
