/*
 * Builds UI states whose whole input is one Parcelable kept under the key "args". withArgs feeds a
 * fresh Bundle through onRestoreInstanceState, which reads the args back and calls onCreate.
 * Saving writes them again, so a later restore repeats the same path.
 */
package de.brilaro.cewe.applib.core.ui.task

import android.os.Bundle
import android.os.Parcelable

import de.brilaro.cewe.applib.core.ui.UIController

abstract class AbsParcelableArgsUIS<Args : Parcelable>(controller: UIController<*>) :
        AbsBundleUIS(controller) {
    private lateinit var args: Args
    
    protected abstract fun onCreate(args: Args)
    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        // Throws IllegalStateException when the bundle holds nothing under "args"; the cast to
        // Args is unchecked.
        args = bundle.getParcelableArgs()
        onCreate(args)
    }
    
    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        // args must already be set by a restore, or the lateinit access throws.
        return bundle.withParcelableArgs(args)
    }
}

fun <T : AbsParcelableArgsUIS<Args>, Args : Parcelable> T.withArgs(args: Args): T {
    onRestoreInstanceState(Bundle().withParcelableArgs(args))
    return this
}

inline fun <reified Args : Parcelable> Bundle.hasParcelableArgs(): Boolean {
    return getParcelable<Parcelable>("args") is Args
}

fun <Args : Parcelable> Bundle.getParcelableArgs(): Args {
    return (getParcelable<Parcelable>("args")
        ?: throw IllegalStateException("Bundle $this has no arguments")) as Args
}

fun <Args : Parcelable> Bundle.putParcelableArgs(args: Args) {
    putParcelable("args", args)
}

fun <Args : Parcelable> Bundle.withParcelableArgs(args: Args): Bundle {
    putParcelableArgs(args)
    return this
}
