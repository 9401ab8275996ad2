/*
 * Handles each incoming intent URI after setup by stopping the setup progress and letting the
 * parser switch the UI state forward with the controller.
 */
package de.brilaro.cewe.cewefotowelt;

import android.net.Uri;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.modules.CeweUriParser;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.cewefotowelt.ui.UIController;

import std.Procedure;

class IntentUriCallback implements Procedure<Uri> {
    final ActivityCeweFotowelt activity;
    final CeweUriParser parser;
    final UIController controller;

    IntentUriCallback(ActivityCeweFotowelt activity, CeweUriParser parser, UIController controller) {
        this.activity = activity;
        this.parser = parser;
        this.controller = controller;
    }

    @Override
    public void apply(Uri uri) {
        SetupProgress.stopOperation();
        parser.switchUIStateFromIntentUri(UIStates.UIDirection.Forward, controller);
    }
}
