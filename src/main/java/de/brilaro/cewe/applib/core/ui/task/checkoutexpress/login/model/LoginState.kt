/*
 * Names four login states: canceled, logged in, registered and logged in, and logged out.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model

enum class LoginState {
    Canceled,
    LoggedIn,
    RegisteredAndLoggedIn,
    LoggedOut
}
