package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.geo.Locatiety;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.collections.TypedMap;

import java.util.Locale;

import std.Lang;
import std.None;
import std.Optional;
import std.Procedure;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * A Factory for LocatioFinders in Activities. 
 */
public final class LocationFinderFactory {

    /**
     * The dialog currently shown by this factory instance. closeDialog dismisses it and resets the
     * field to null.
     */
    Dialog mOpenDialog;
    private boolean mRestrictToPartnerCountry;


    private LocationFinderFactory() {
    }

    /**
     * Each call returns a new factory, not a shared one. A dialog can only be closed through the
     * same instance that showed it.
     */
    public static LocationFinderFactory getInstance() {
        return new LocationFinderFactory();
    }

    /**
     * Creates an LocationFinder by choosing version right automatically without having to think about google maps or not.
     * @param context
     * @param useLocale
     * @param textResForSelection
     * @param extraBottomView
     * @param restrictToPartnerCountry
     * @param callbackStoreNotFound
     * @return
     */
    private LocationFinder create(Context context, Locale useLocale, int textResForSelection, AbsExtraBottomView extraBottomView,
                                  boolean restrictToPartnerCountry, Runnable callbackStoreNotFound) {
        // The map finder is used only when the system lists the Google Maps shared library.
        if (isGoogleMapsSupported(context)) {
            BuilderLocationFinderGoogleMap builder = new BuilderLocationFinderGoogleMap(context);
            builder.setLocale(useLocale);
            builder.setTextResForSelection(textResForSelection);
            builder.setExtraBottomView(extraBottomView);
            builder.setRestrictToPartnerCountry(restrictToPartnerCountry);
            builder.setOnNoStoresFoundCallback(callbackStoreNotFound);
            return builder.create();
        } else {
            // This branch sets neither locale nor partner restriction. Those two settings reach
            // only the map-based finder.
            BuilderLocationFinderSimpleList builder = new BuilderLocationFinderSimpleList(context);
            builder.setTextResForSelection(textResForSelection);
            builder.setExtraBottomView(extraBottomView);
            builder.setOnNoStoresFoundCallback(callbackStoreNotFound);
            return builder.create();
        }
    }

    /**
     * Shows a full-screen dialog, and provides a locationFinder with the default bottom view.
     *
     * @param context using activity context
     * @param restrictToPartnerCountry
     * @param locationFinderCallback the callback when locationFinder creation is done (before used, to have control from outside)
     * @param callback callback from dialog informing about dialog events like when the dialog is closes (close button), or if a store was chosen
     */
    public void showDialogSelectStore(final Context context, boolean restrictToPartnerCountry, final Procedure<LocationFinder> locationFinderCallback,
                                      final LocationDialogCallback callback) {
        showDialog(context, restrictToPartnerCountry, R.string.locfinder_select_shop, R.string.cart_btn_choose_store, locationFinderCallback, callback);
    }

    /**
     * Shows a full-screen dialog, and provides a locationFinder with the default bottom view.
     */
    public void showDialog(final Context context, boolean restrictToPartnerCountry, final int textResForSelection, final int titleResId, final Procedure<LocationFinder> locationFinderCallback,
                           final LocationDialogCallback callback) {
        // The default bottom view closes this factory's dialog when its button is pressed.
        showDialog(context, restrictToPartnerCountry, locationFinderCallback, callback, textResForSelection, titleResId, createDefaultExtraBottomView(context, textResForSelection, callback), false);
    }

    /**
     * Shows a full-screen dialog, and provides a locationFinder with the default bottom view.
     */
    public void showDialog(final Context context, boolean restrictToPartnerCountry, final int textResForSelection, final int titleResId, final Procedure<LocationFinder> locationFinderCallback,
                           final LocationDialogCallback callback, boolean showApplyButton) {
        showDialog(context, restrictToPartnerCountry, locationFinderCallback, callback, textResForSelection, titleResId, createDefaultExtraBottomView(context, textResForSelection, callback), showApplyButton);
    }

    /**
     * Shows a full-screen dialog, and provides a locationFinder with a given extraViewShown along with the locationFinder.
     */
    public void showDialog(final Context context, boolean restrictToPartnerCountry, final Procedure<LocationFinder> locationFinderCallback,
                           final LocationDialogCallback callback, int textResForSelection, int titleResId,
                           AbsExtraBottomView extraView) {
        showDialog(context, restrictToPartnerCountry, locationFinderCallback, callback, textResForSelection, titleResId, extraView, false);
    }

    private AbsExtraBottomView createDefaultExtraBottomView(final Context context, int textResForSelection, LocationDialogCallback callback) {
        return new AbsExtraBottomView(context) {
            @Override
            protected boolean hasExtraView() {
                return false;
            }

            @Override
            protected View getExtraStoreView(StoreLocation selectedStore, XTCIService directory) throws InterruptedException {
                return null;
            }

            @Override
            public ExtraViewButtonClickListener getButtonClickListener() {
                // A null selection becomes an empty Optional. A button press is always reported as
                // not cancelled.
                return (v, selectedStore) -> {
                    closeDialog(context);
                    if (callback != null) {
                        callback.onClosed(selectedStore == null ? Optional.none() : Optional.some(selectedStore), false);
                    }
                };
            }

            @Override
            public boolean showCloseButton() {
                // Whether the close button shows is decided by a boolean resource, so it can
                // differ per build.
                return getContext().getResources().getBoolean(R.bool.filial_finder_show_close_button);
            }

            @Override
            public String getButtonText() {
                return getContext().getString(textResForSelection);
            }
        };
    }

    /**
     * Shows a fullscreen dialog with a locationFinder-view on it.
     *
     * @param context using activity context
     * @param restrictToPartnerCountry
     * @param locationFinderCallback the callback, when the locationFinder-creation is done.
     * @param textResForSelection the text for the selection button
     * @param titleResId the title of the dialog
     * @param extraView the extraView which is shown along with the locationFinder
     * @param showApplyButton if true and a callback is given, an apply button will be shown.
     */
	public void showDialog(final Context context, final boolean restrictToPartnerCountry, final Procedure<LocationFinder> locationFinderCallback,
			final LocationDialogCallback callback,
			final int textResForSelection,
			final int titleResId,
			final AbsExtraBottomView extraView,
			final boolean showApplyButton) {
        //Request GPS Permissions and if denied continue anyways

        requestGPSPermission(context, new Runnable() {
            @Override
            public void run() {
                // Runs only after the permission flow has finished, whether or not the permission
                // was granted.
                final LocationFinder locationFinder = createLocationFinder(context, textResForSelection, extraView, restrictToPartnerCountry, callback);
                final FullscreenDialogBuilder builder = FullscreenDialogBuilder.buildAlwaysFullscreenDialog(UIController.getInstance(context), context.getString(titleResId), locationFinder.getView(), 0, null);
                builder.setNoPaddings();
                builder.setFullScreenModeToWrapContent(false);
                builder.setCancelable(true);
                // Auto-dismiss is off so the apply and back handlers decide when the dialog
                // closes.
                builder.setAutoDismiss(false);
                // The apply button is shown only with a callback, because its only job is to
                // report the selection.
                if (showApplyButton && callback != null) {
                    builder.setTextOk(R.string.button_apply);
                    builder.setNextButtonListener(new Dialog.ButtonClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            final Optional<StoreLocation> store = locationFinder.getSelectedStore();

                            // With no store selected, apply does nothing and the dialog stays
                            // open.
                            if (store.isPresent()) {
                                closeDialog(context);
                                callback.onClosed(store, false);
                            }
                        }
                    });
                }

                // Back first closes an open extra view, then the soft keyboard. It closes the
                // dialog only when neither was open, and reports that close as cancelled.
                builder.setBackButtonListener(v -> {
                    if (!locationFinder.closeExtraView()) {
                        if (UtilsAndroid.closeKeyboard(context, locationFinder.getView().getWindowToken())) {
                        } else {
                            closeDialog(context);
                            if (callback != null) {
                                callback.onClosed(locationFinder.getSelectedStore(), true);
                            }
                        }
                    }
                });

                // The finder is destroyed on every dismissal, including closeDialog.
                builder.setOnDismissListener(dialog -> locationFinder.destroy());
                // mOpenDialog is set before the finder callback runs, so the callback and the
                // finder's own callbacks can already close the dialog.
                mOpenDialog = builder.create().show();
                mOpenDialog.show();
                locationFinderCallback.apply(locationFinder);
            }
        });
    }


    /**
     * Performs a GPS Permission Request and runs the runnable afterwards in any case.
     * <p>
     * If the permission is granted but no location service is available, a dialog with a link to the system settings appears first.
     *
     * @param context
     * @param runnable
     */
    private void requestGPSPermission(Context context, final Runnable runnable) {
        final ServicePermissions<?> permissions = UIController.getInstance(context).getServicePermissions();

        UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction();

        permissions.request(ServicePermissions.Feature.AccessFineLocation, new ServicePermissions.ShowRationaleForFeature() {
            @Override
            public boolean show(ServicePermissions.Feature feature, final Task.SettableTask<None> stop) {

                // Dismissing the rationale dialog completes the stop task, which lets the
                // permission request go on.
                final Dlg.IDlgDismissListener onDismiss = (dialog, cancelled) -> stop.set(Result.none());

                Dlg.buildMessage(permissions.getActivity()).setMessage(R.string.locfinder_info_location_permission)
                        .addButton(R.string.button_okay, dialog -> dialog.dismiss())
                        .setOnDismissListener(onDismiss).create().show();

                // The rationale counts as shown only for the fine-location feature.
                return feature.getPermissionId().equals(ServicePermissions.Feature.AccessFineLocation.getPermissionId());
            }
        }, false).whenDone(Exec.inMain(), result -> {
            // In every branch the runnable runs on the main thread. It runs right away when
            // permission is refused or location is on. Otherwise it runs when the settings prompt
            // is dismissed.
            if (result.isOk()) {

                if (!Locatiety.isLocationServiceAvailable(permissions.getActivity())) {


                    Dlg.buildMessage(permissions.getActivity()).setTitle(R.string.dlg_loc_title).setMessage(R.string.dlg_loc_msg)
                            .addButton(R.string.dlg_loc_btn_gotomap, dialog -> {
                                // ok skip again
                                dialog.dismiss();
                            }).addButton(R.string.dlg_loc_btn_opensettings, dialog -> {
                                // Opening the settings does not dismiss the prompt, so the
                                // runnable still waits for the dismissal.
                                final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                ((AbsActivityCewe) permissions.getActivity()).startActivity(intent);
                            }
                            // on dismiss we can do the same that would be done on a cancel-click
                            ).setOnDismissListener((dialog1, cancelled) -> {
                                // Both buttons end up here, so the finder opens whether or not the
                                // user changed the settings.
                                runnable.run();
                            }).create().show();

                } else {
                    runnable.run();
                }

            } else {
                Lang.println("cannot do locationservice {}", result.getErr());
                runnable.run();
            }
            return Result.none();
        });
    }

    /**
     * For Service-usage:
     * Checks GPS permission and creates loc finder
     *
     * @param context
     * @param textResForSelection
     * @param extraBottomView
     * @param restrictToPartnerCountry
     * @param callback
     * @param locationFinderCallback
     */
	public void checkGPSPermissionAndCreateLocationFinder(final Context context, final int textResForSelection, final AbsExtraBottomView extraBottomView,
			final boolean restrictToPartnerCountry, final LocationDialogCallback callback,
			final Procedure<LocationFinder> locationFinderCallback) {
        //Request GPS Permissions and if denied continue anyways

        requestGPSPermission(context, new Runnable() {
            @Override
            public void run() {
                // No dialog is shown on this path. The callback receives the finder and must
                // attach its view itself.
                final LocationFinder locationFinder = createLocationFinder(context, textResForSelection, extraBottomView, restrictToPartnerCountry, callback);
                locationFinderCallback.apply(locationFinder);
            }
        });


    }
		
		/**
		 * Creates a location finder using the locale of the configured client and closes the dialog
		 * when no store was found or a store was chosen.
		 *
		 * @param context
		 * @param textResForSelection
		 * @param extraBottomView
		 * @param restrictToPartnerCountry
		 * @param callback
		 * @return
		 */
		public LocationFinder createLocationFinder(final Context context, final int textResForSelection, final AbsExtraBottomView extraBottomView,
				final boolean restrictToPartnerCountry, final LocationDialogCallback callback) {
			
			CWMConfiguration moduleConfig = UIController.getInstance(context).getCEWE().getModule(CWMConfiguration.class);
			TypedMap config = moduleConfig.getConfiguration();
			// The locale comes from the configured client data, not from the device. If no store
			// is found, the dialog closes and an empty cancelled result is reported.
			final LocationFinder locationFinder = create(context, new CWCXTCIService(config).getXTCIClientData().getLocale(), textResForSelection, extraBottomView, restrictToPartnerCountry, () -> {
                closeDialog(context);
                if (callback != null) {
                    callback.onClosed(Optional.none(), true);
                }
            });

            locationFinder.setOnStoreChosenCallback(selectedStore -> {
                closeDialog(context);
                if (callback != null) {
                    // Reports the finder's current selection, not the lambda argument.
                    callback.onClosed(locationFinder.getSelectedStore(), false);
                }
            });

            return locationFinder;
    }

    public void closeDialog(Context context) {
        // Does nothing when no dialog is open, so repeated calls are harmless.
        if (mOpenDialog != null) {
            // The context must resolve to an activity, because its decor view supplies the window
            // token used to hide the keyboard.
            UtilsAndroid.closeKeyboard(context, UtilsAndroid.contextToActivity(context).getWindow().getDecorView()
                    .getWindowToken());
            mOpenDialog.dismiss();
            mOpenDialog = null;
        }
    }

    private boolean isGoogleMapsSupported(Context context) {
        final String GOOGLE_MAPS_LIBRARY = "com.google.android.maps";
        // check if google maps is on the list of available shared libraries
        final String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
        // A null library list is treated as no maps support.
        if (libraries != null) {
            for (String name : libraries) {
                if (GOOGLE_MAPS_LIBRARY.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }


    public interface LocationDialogCallback {
        /**
         * A call back which returns the selected store. Might be empty if cancel button was clicked.
         * @param selectedStore
         * @param cancelled is true if dialog was closed by cancelButton/androidBTBackButton
         */
        void onClosed(Optional<StoreLocation> selectedStore, boolean cancelled);
    }

    interface PriceListCallBack {
        Task<PricelistResponse> getPriceListForStore(StoreLocation storeLocation);
    }

    /**
     * Only the map-based finder reacts to these options. The list finder ignores them.
     */
    public enum FinderOptions {
        CUSTOM_PICKER, HIDE_LISTVIEW, SHOW_CLIENT_POSITION, SHOW_LISTVIEW_AS_OVERLAY
    }


}
