/*
 * Picks one login path while a waiting dialog is shown and reports a LoginState to the callback.
 * It tries silent auto-login first, then an OAuth2 web flow, then an OpenConnect web flow, and
 * falls back to the native user login screen. The first path that applies ends the search.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login

import android.content.Context

import de.brilaro.android.core.concurrent.main
import de.brilaro.android.core.ui.dialogs.WaitingDialog
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OAuth2LoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.flow.OpenConnectLoginFlow
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util.UtilAuthXtci
import de.brilaro.core.concurrent.Interrupt
import de.brilaro.dsError.UtilDSError

object LoginController {
    /**
     * JvmOverloads gives Java callers a version without tryAutoLogin, which then defaults to true.
     */
    @JvmStatic
    @JvmOverloads
    fun launchOrAttachListener(context: Context, tryAutoLogin: Boolean = true, onLoginResult: (LoginState) -> Unit) {
        WaitingDialog.forRunnable(context, true, null, Runnable {
            try {
                UtilDSError.handleErrors(context, Interrupt.ExceptionalRunnable {
                    // When tryAutoLogin is false, auto-login is skipped here, and skipAutoLogin
                    // tells both flows below to skip it too.
                    if (tryAutoLogin && UtilAuthXtci.tryAutoLogin(context)) {
                        main.runLater(Runnable { onLoginResult(LoginState.LoggedIn) })
                        return@ExceptionalRunnable
                    }
                    val skipAutoLogin = !tryAutoLogin
                    val flow: LoginFlow?
                    flow = OAuth2LoginFlow.tryCreateFromOrderingDetails(context, skipAutoLogin)
                    if (flow != null) {
                        // The same onLoginResult goes to the launched screen, which reports the
                        // outcome itself; this method returns without waiting.
                        WebLoginActivity.launchOrAttachListener(context, flow, onLoginResult)
                        return@ExceptionalRunnable
                    }
                    val iddFlow = OpenConnectLoginFlow.tryCreateFromOrderingDetails(context, skipAutoLogin)
                    if (iddFlow != null) {
                        WebLoginActivity.launchOrAttachListener(context, iddFlow, onLoginResult)
                        return@ExceptionalRunnable
                    }
                    // This line runs only when neither web flow could be created from the ordering
                    // details.
                    UserLoginActivity.launchOrAttachListener(context, onLoginResult)
                })
            } catch (e: Throwable) {
                // Any throwable escaping handleErrors is reported as Canceled. Like the
                // auto-login result, this call is posted through main.runLater.
                main.runLater(Runnable { onLoginResult(LoginState.Canceled) })
            }
        })
    }
}
