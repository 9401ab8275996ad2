/*
 * Checks that the password field uses a PasswordTransformationMethod both in the SMB share login
 * dialog and in the cloud login view. The SMB login runs with a ContextProvider whose auth cache
 * holds nothing. Its dialog is taken as Robolectric's latest dialog, and the field inside it is
 * found by its hint.
 */
package de.brilaro.cewe.applib.core.sources;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.cewe.applib.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The logins of the network share and of the cloud hide the typed password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginPasswordTest {

    @Test
    public void theShareAndTheCloudLoginHideThePassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SourceSmb().login(new ContextProvider() {
            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public AuthCache getAuthCache() {
                // Returns null for every key and ignores writes, so the login finds no stored
                // credential.
                return new AuthCache() {
                    @Override
                    public String get(String key) {
                        return null;
                    }

                    @Override
                    public void put(String key, String credential) {
                    }

                    @Override
                    public void remove(String key) {
                    }
                };
            }
        });
        // Runs posted main-thread work so the dialog is showing before it is looked up.
        ShadowLooper.idleMainLooper();
        String password = activity.getString(R.string.filepicker_smb_password);
        // If no field has this hint, field returns null and the assertion below throws a
        // NullPointerException.
        EditText share = field(ShadowDialog.getLatestDialog().getWindow().getDecorView(), password);
        assertTrue(share.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The cloud login view is built directly and its mPassword field read, with no dialog
        // involved.
        EditText cloud = new SourceCWCloud.ViewCmpLogin(activity).mPassword;
        assertTrue(cloud.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Depth-first search: returns v if it is an EditText whose hint equals the text, otherwise the
     * first match among its children in order, or null.
     */
    private static EditText field(View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        // Because of the instanceof check in the loop condition, a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
