/*
 * Resolves Firebase dynamic links from an incoming intent and acts on their query data: it records
 * campaign and user properties, and checks and stores a referral code (CREF). parseDynamicLink is
 * the single entry point to Firebase, and each public method passes it a callback that runs only
 * after a non-null link has been resolved. CREF handling takes three steps: wait for the XTCI
 * service and configuration callbacks, check the code inside Forked.fork, and post any dialogs to
 * the main thread. When a valid code names a different key account from the one already
 * configured, the user is asked to confirm before the partner is reset and the code is stored.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ReferralReceiver;
import de.brilaro.cewe.applib.core.analytics.campaigns.CampaignManager;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.xtci.CREF;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.core.collections.TypedMap;
import de.brilaro.core.concurrent.Forked;

import java.io.IOException;

import org.slf4j.LoggerFactory;

import std.Procedure;

/**
 * Utility Class to handle DynamicLinks used in marketing-campaigns
 */
public class UtilDynamicLinks {
    /**
     * Passed as the tag of every CREFStore created in this class, so all CREFs from dynamic links
     * are kept under this one tag.
     */
    public static final String FIREBASE_TAG = "CREF_FIREBASE";

    private static void parseDynamicLink(Context context, Intent intent, Procedure<Uri> intentUriProcedure){
        try {
            // getDynamicLink returns a Task immediately; the listeners registered below run when
            // that task completes.
            Task<PendingDynamicLinkData> task = FirebaseDynamicLinks.getInstance().getDynamicLink(intent);

            task.addOnSuccessListener((pendingDynamicLinkData) -> {
                // Firebase reports success with null data when the intent carries no dynamic link,
                // and the callback is then skipped.
                if (pendingDynamicLinkData != null) {
                    Uri deepLink = pendingDynamicLinkData.getLink();
                    LoggerFactory.getLogger(UtilDynamicLinks.class).info("dynlink:success " + deepLink);
                    intentUriProcedure.apply(deepLink);
                } else {
                    LoggerFactory.getLogger(UtilDynamicLinks.class).info("dynlink:success NO DEEPLINK");
                }
            });

            // Failures and cancellations are only logged; the caller's callback never runs in
            // those cases.
            task.addOnFailureListener((e) -> LoggerFactory.getLogger(UtilDynamicLinks.class).error("dynlink:error", e));
            task.addOnCompleteListener((t) -> LoggerFactory.getLogger(UtilDynamicLinks.class).info("dynlink:completed"));
            task.addOnCanceledListener(() -> LoggerFactory.getLogger(UtilDynamicLinks.class).info("dynlink:canceled"));
        } catch (Throwable th) {
            // Errors thrown while setting up the task go to crashOnce under a fixed key and are
            // not rethrown to the caller.
            AbsApplicationCewe.crashOnce(context, "PARSE_DYNAMIC_LINK_FAILURE", th);
        }
    }

    public static void showDeeplinkOnDevelopmentMode(AbsActivityCewe context, Intent intent){
        parseDynamicLink(context, intent, (deepLink) -> {

            UtilDialog.showMessageOnDevelopmentMode(context, "Received firebase dynamic deeplink: \n" + deepLink);

            CampaignManager campaignManager = CampaignManager.getInstance(context);

            try {
                // Parameters are split from the first '?'. A link ending in "?ka=7&campaign=x1"
                // yields "?ka=7" and "campaign=x1", so key "ka" gets value "7" and key "campaign"
                // gets "x1". A link without '?' makes substring(-1) throw, and the catch below
                // logs that.
                for (String parameter : deepLink.toString().substring(deepLink.toString().indexOf('?')).split("&")) {
                    // The key is the text before the first '=', without a leading '?'. The value
                    // is whatever follows the first '=', or the whole text if there is none.
                    String key = parameter.substring(parameter.startsWith("?") ? 1 : 0, parameter.indexOf('=') < 0 ? parameter.length() : parameter.indexOf('='));
                    // Keys are matched exactly and case-sensitively. Unknown keys are ignored, and
                    // a repeated key is applied again for each occurrence.
                    if (key.equals("ka"))
                        campaignManager.setUserProperty(CampaignManager.UserProperty.KA, parameter.substring(parameter.indexOf('=')+1));
                    if (key.equals("country"))
                        campaignManager.setUserProperty(CampaignManager.UserProperty.COUNTRY, parameter.substring(parameter.indexOf('=')+1));
                    if (key.equals("cref")) {
                        campaignManager.setUserProperty(CampaignManager.UserProperty.CREF, parameter.substring(parameter.indexOf('=') + 1));
                        CREF cref = CREF.fromString(parameter);
                        ReferralReceiver.CREFStore store = new ReferralReceiver.CREFStore(context, FIREBASE_TAG);
                        // This check runs asynchronously and stores the CREF only if it is valid
                        // and none was set until now.
                        changeKeyaccountIfNeeded(context, cref, store);
                    }
                    if (key.equals("campaign")){
                        String campaignHash = parameter.substring(parameter.indexOf('=')+1);
                        LoggerFactory.getLogger(UtilDynamicLinks.class).info("Received dynamic-link from campaign: \"" + campaignHash + "\"");
                        // Each campaign parameter starts its campaign through the shared
                        // CampaignManager instance.
                        CampaignManager.getInstance(context).startCampaign(campaignHash);
                    }
                }
            } catch (Exception e){
                // Any exception here stops processing of the remaining parameters and is only
                // logged.
                LoggerFactory.getLogger(UtilDynamicLinks.class).info("Tried to decode deeplink and failed", e);
            }
        });
    }

    public static void handleCREFIfPresent(AbsActivityCewe context, Intent intent){
        parseDynamicLink(context, intent, (deepLink) -> {
            try {
                // Unlike the development-mode path, this passes the whole link text to
                // CREF.fromString.
                CREF cref = CREF.fromString(deepLink.toString());
                LoggerFactory.getLogger(UtilDynamicLinks.class).info("Got CREF via dynamic link!: " + cref);
                ReferralReceiver.CREFStore store = new ReferralReceiver.CREFStore(context, FIREBASE_TAG);
                changeKeyaccountIfNeeded(context, cref, store);
            } catch (IllegalArgumentException | NullPointerException e) {
                // Parse failures caught here are only logged; the user sees no dialog.
                LoggerFactory.getLogger(UtilDynamicLinks.class).error("Could not parse CREF");
                LoggerFactory.getLogger(UtilDynamicLinks.class).error(e.getMessage());
            }
        });
    }

    private static void changeKeyaccountIfNeeded(AbsActivityCewe context, CREF cref, ReferralReceiver.CREFStore store){
        // CHECK if there is a keyaccount already set and if the cref keyaccount is equal to the xtciServices keyaccount -> else we got ourself a new keyaccount
        AbsApplicationCewe.onXtciService(context, (xtciService) -> AbsApplicationCewe.onConfiguration(context, (configuration) -> Forked.fork(new Runnable() {
            @Override
            public void run() {
                LoggerFactory.getLogger(UtilDynamicLinks.class).info("Checking if given cref is valid...");
                CWMCustomization cwmCustomization = context.getCEWE().getModule(CWMCustomization.class);
                boolean crefIsValid = cwmCustomization.checkCREF(context.getCEWE(), cref);
                if (!crefIsValid) {
                    // Dialogs belong on the main thread, so the invalid-code message is posted
                    // there.
                    main.runLater(() -> {
                        //Show Dialog to inform user about invalid CREF.
                        Dlg.showMessage(context, R.string.fb_invalid_cref);
                    });
                }
                // Set CREF if none was set until now
                if (crefIsValid && store.getCREF() == null) {
                    store.setCREF(cref);
                }

                // A new service is built from the configuration delivered by the callback, and its
                // key account is what the CREF is compared against.
                CWCXTCIService xtciService = new CWCXTCIService(configuration);
                //check if we already have partner and if CREF keyaccount differs from partner keyaccount, we need confirmation to use the new keyaccount (and with it the new product range)
                if (crefIsValid && xtciService.getKeyaccount() != null && !xtciService.getKeyaccount().equals(cref.getKeyaccount())){
                    // If no key account is set yet, no partner has been chosen and no confirmation
                    // is needed; the store step above covers that case.
                    LoggerFactory.getLogger(UtilDynamicLinks.class).info("Already have set a keyaccount, but got a new one via dynamic link!: " + cref);
                    // An earlier CREF may already be in the store, so in this case the new one is
                    // stored only if the user confirms.
                    showChangeTradingPartnerDialog(context, cref, store);
                }
            }
        })));
    }

    private static void showChangeTradingPartnerDialog(AbsActivityCewe context, CREF cref, ReferralReceiver.CREFStore store){
        // The dialog is built through main.runNow, because this point is reached from the forked
        // check.
        main.runNow(() -> {
            DialogMessage dialog = Dlg.buildMessage(context)
                    .setMessage(R.string.partner_change_via_deeplink_msg)
                    .addButtonYes(d -> {
                        try {
                            // The partner is reset before the CREF is saved. If the reset throws,
                            // the IOException is rethrown unchecked, and the dialog stays open
                            // with the old CREF kept.
                            UtilPartnerSelection.resetPartner(UIController.getInstance(context));
                        } catch (IOException e) {
                            throw new RuntimeException("Failed to open HP-Selection", e);
                        }
                        d.dismiss();
                        // This overwrites any CREF already stored, unlike the null check in the
                        // background step.
                        store.setCREF(cref);
                    })
                    .addButtonNo(Dialog::dismiss)
                    .create()
                    .show();
        });
    }

    private static void checkKeyAccount(AbsActivityCewe context, String keyaccountString, String country){
        // A missing key account or country makes this method do nothing.
        if (keyaccountString == null || country == null){
            return;
        }

        // A non-numeric key account throws NumberFormatException here, before any callback is
        // registered.
        int keyaccount = Integer.parseInt(keyaccountString);

        AbsApplicationCewe.onXtciService(context, (xtciService) -> AbsApplicationCewe.onConfiguration(context, (configuration) -> {
            // The service is built from the engine's configuration module, not from the
            // configuration passed to the callback.
            TypedMap systemMapCWEngine = context.getCEWE().getModule(CWMConfiguration.class).getConfiguration();
            CWCXTCIService cwService = new CWCXTCIService(systemMapCWEngine);

            // With no key account, the new values are written directly. A different key account
            // requires the user's confirmation, and an equal one changes nothing.
            if (cwService.getKeyaccount() == null){
                cwService.setKeyaccount(keyaccount);
                cwService.setCountry(country);
            } else if (cwService.getKeyaccount() != keyaccount) {
                showChangeKeyaccountDialog(context, keyaccount, country, cwService);
            }
        }));
    }

    private static void showChangeKeyaccountDialog(AbsActivityCewe context, int keyaccount, String country, CWCXTCIService service){
        main.runNow(() -> {
            DialogMessage dialog = Dlg.buildMessage(context)
                    .setMessage(R.string.partner_change_via_deeplink_msg)
                    .addButtonYes(d -> {
                        try {
                            // Follows the same flow as the CREF dialog: reset the partner first,
                            // then dismiss and write the new key account and country. Choosing No
                            // leaves both unchanged.
                            UtilPartnerSelection.resetPartner(UIController.getInstance(context));
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        d.dismiss();
                        service.setKeyaccount(keyaccount);
                        service.setCountry(country);
                    })
                    .addButtonNo(Dialog::dismiss)
                    .create()
                    .show();
        });
    }



}
