/*
 * Keeps the standard text-selection toolbar of an edit field but disables its autofill,
 * text-assist and process-text (for example translate) entries each time the menu is prepared.
 * Creation always succeeds, every click is reported as unhandled, and destroying the mode does
 * nothing.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status.util

import android.content.Intent
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class BasicEditTextActionModeCallback : ActionMode.Callback {

    /**
     * The autofill id and the textAssist group exist only from API 26, and ACTION_PROCESS_TEXT
     * only from API 23, so each check returns false below its level.
     */
    private fun isAutoFill(item: MenuItem): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.itemId == android.R.id.autofill
        } else false
    }

    private fun isTextAssistAction(item: MenuItem): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            item.groupId == android.R.id.textAssist
        } else false
    }

    private fun isTranslateAction(item: MenuItem): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            item.intent?.action == Intent.ACTION_PROCESS_TEXT
        } else false
    }

    private fun getItems(menu: Menu): List<MenuItem> {
        return (0 until menu.size()).map { menu.getItem(it) }
    }

    /**
     * Matching items are disabled, not removed, and returning true reports that the menu was
     * updated.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        menu?.let { _menu ->
            getItems(_menu).filter { isAutoFill(it) || isTextAssistAction(it) || isTranslateAction(it) }
                .forEach { it.isEnabled = false }
        }

        return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {

    }
}
