/*
 * Checks that a new-file selection limited to one file, placed in the app's main activity and
 * forwarded to a ViewFilePickerExperience, leaves no fragment tagged for the select/deselect all
 * menu.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A source's photos shown in a photo choice of one photo (a phone case's) offer no select/deselect all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTest.HostedApp.class)
public class ViewFilePickerExperienceTest {

    @Test
    public void aChoiceOfOnePhotoOffersNoSelectAll() throws Exception {
        ActivityCeweFotowelt activity = Robolectric.buildActivity(ActivityCeweFotowelt.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ViewNewFileSelection choice = new ViewNewFileSelection(activity);
        // The limit of one is set before the view is attached and forwarded, because it is the
        // condition under test.
        choice.setFileLimit(1);
        activity.addContentView(choice, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // forwardTo hands the selection to the picker experience, and the main looper is idled
        // after it so any menu fragment would be added by the time of the check.
        choice.forwardTo(new ViewFilePickerExperience(activity));
        ShadowLooper.idleMainLooper();
        // The menu is looked up by the tag that MenuParams derives from its menu resource. A null
        // result means no fragment with that tag was added.
        assertNull("the select all menu is offered", activity.getSupportFragmentManager()
                .findFragmentByTag(new MenuManager.MenuParams(R.menu.filepicker_select_deselect_all).getTag()));
    }
}
