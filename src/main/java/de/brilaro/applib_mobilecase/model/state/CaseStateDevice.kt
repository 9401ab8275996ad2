/*
 * Case state that holds only the marketing name of the chosen device.
 */
package de.brilaro.applib_mobilecase.model.state

internal data class CaseStateDevice(val deviceMarketingName: String) : CaseState
