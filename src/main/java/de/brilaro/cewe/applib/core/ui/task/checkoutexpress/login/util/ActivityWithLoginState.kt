/*
 * Passes a LoginState back from a finishing activity to its caller. finishWithResult wraps the
 * state in a private Parcelable, stores it under one intent extra and sets RESULT_OK. getResult
 * reads that extra back from the returned intent. The state travels only as its enum name, so
 * writeToParcel and createFromParcel must agree on that single string.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.util

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState

/**
 * Interface containing [finishWithResult] and [getResult] for clean returning the result of [LoginState] of an activity.
 */
interface ActivityWithLoginState {

    fun Activity.finishWithResult(loginState: LoginState) {
        val intent = Intent().apply {
            putExtra(RESULT_EXTRA_LOGIN_STATE, LoginActivityResult(loginState))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        private const val RESULT_EXTRA_LOGIN_STATE = "LOGIN_STATE"

        /**
         * Falls back to LoginState.Canceled when the intent is null or lacks the extra, for
         * example when the activity finished without calling finishWithResult.
         */
        fun getResult(intent: Intent?): LoginState {
            intent?.getParcelableExtra<LoginActivityResult>(RESULT_EXTRA_LOGIN_STATE)?.let {
                return it.loginState
            }

            return LoginState.Canceled
        }
    }

    private data class LoginActivityResult(val loginState: LoginState) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(loginState.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LoginActivityResult> {
                override fun createFromParcel(source: Parcel): LoginActivityResult {
                    // Reverses writeToParcel with LoginState.valueOf, which throws
                    // IllegalArgumentException for a name that is not in the enum.
                    return LoginActivityResult(LoginState.valueOf(source.readString()!!))
                }

                override fun newArray(size: Int): Array<LoginActivityResult?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }
}
