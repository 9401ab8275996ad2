/*
 * Gives a UI state its own Bundle that survives save and restore, merged both ways with the
 * parent's state; back always returns to the prior UI state.
 */
package de.brilaro.cewe.applib.core.ui.task

import android.os.Bundle

import de.brilaro.android.core.app2.WDYActivity
import de.brilaro.cewe.applib.core.ui.UIController

abstract class AbsBundleUIS(controller: UIController<*>) :
        AbsUIS<UIController<*>, WDYActivity>(controller, "") {
    var bundle = Bundle()
    
    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        this.bundle.putAll(bundle)
    }
    
    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        // Entries in this bundle overwrite any parent entries that share a key.
        bundle.putAll(this.bundle)
        return bundle
    }
    
    override fun dispatchBackButtonClick(): Boolean {
        goBackToPriorUIState()
        return true
    }
}
