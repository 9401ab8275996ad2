/*
 * Restarts an activity in two steps. startRestartActivity stores the target class name in an
 * intent extra and launches RestartActivity. RestartActivity's onCreate then resolves that name by
 * reflection, starts the target and finishes itself.
 */
package de.brilaro.cewe.applib.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import de.brilaro.android.core.app2.WDYActivity
import de.brilaro.android.core.concurrent.main

/**
 * Starts the activity whose class name is passed in the intent extras and finishes itself.
 */
class RestartActivity : WDYActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activityNameFromIntent = intent?.getStringExtra(EXTRA_ACTIVITY)

        // A missing extra (NullPointerException) or an unknown class name is wrapped in a
        // RuntimeException, so onCreate fails instead of finishing silently.
        val activityClazz = try {
            Class.forName(activityNameFromIntent ?: throw NullPointerException()) as Class<out Activity>
        } catch (t: Throwable) {
            throw RuntimeException("failed to create restartActivity", t)
        }


        main.runNow {
            val restartIntent = Intent(this, activityClazz)
            startActivity(restartIntent)
            finish()
        }
    }

    companion object {
        private const val EXTRA_ACTIVITY = "activity";

        @JvmStatic
        fun startRestartActivity(context: Context, activity: Class<out Activity>) {
            val intent = Intent(context, RestartActivity::class.java).apply {
                // The class travels as its name string because the intent extra carries a String;
                // onCreate reads it back by the same key.
                putExtra(EXTRA_ACTIVITY, activity.name)
            }
            context.startActivity(intent)
        }
    }

}
