/*
 * Shows the native login and register view as a separate screen and returns a LoginState to
 * whoever launched it. The companion launches it through ActivityLauncherFragment under a fixed
 * tag. The activity result is turned into a LoginState and posted to the listener through
 * main.runLater. The view's callbacks pass RegisteredAndLoggedIn or LoggedIn to finishWithResult.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.brilaro.android.core.concurrent.main
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.ui.UIController
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.ActivityWithLoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister
import de.brilaro.cewe.applib.core.utils.ActivityLauncherFragment

class UserLoginActivity : AppCompatActivity(), ActivityWithLoginState {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controller = UIController.getInstance(this)
        if (controller != null) {
            // Registers this activity as the outside context of the UI controller, if one exists
            // for it.
            controller.setOutsideContext(this)
        }
        setContentView(R.layout.user_login_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The toolbar's navigation icon acts like the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        val loginView = findViewById<ViewLoginRegister>(R.id.login_view)
        loginView.setListener(object : ViewLoginRegister.IViewLoginRegister {
            override fun onRegisteredUserAndLoggedIn() {
                finishWithResult(LoginState.RegisteredAndLoggedIn)
            }

            override fun onFinishedLogin() {
                finishWithResult(LoginState.LoggedIn)
            }
        })
    }

    companion object {
        private const val TAG_USER_LOGIN_ACTIVITY = "USER_LOGIN_ACTIVITY"
        fun makeStartIntent(context: Context): Intent {
            return Intent(context.applicationContext, UserLoginActivity::class.java)
        }

        fun launchOrAttachListener(context: Context, listener: (LoginState) -> Unit) {
            // TAG_USER_LOGIN_ACTIVITY identifies this launch to ActivityLauncherFragment. The
            // request code is ignored, and only the result Intent, which may be null, is read.
            ActivityLauncherFragment.launchSingleIntent(context, TAG_USER_LOGIN_ACTIVITY,
                    { makeStartIntent(context) },
                    { requestCode: Int, data: Intent? ->
                        main.runLater(Runnable { listener(ActivityWithLoginState.getResult(data)) })
                    })
        }
    }
}
