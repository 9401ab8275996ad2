/*
 * Shows a store picker for printing: construction checks internet access on a forked thread, then
 * on the main thread opens either an offline fullscreen dialog with a reload button or the
 * location finder searching for printers. Each store shown in the finder gets an extra bottom view
 * that loads the print articles that store supports and shows a price table, a no-prices note or
 * an error note. The select button is enabled only when articles exist. The
 * isGoingToPhotoselection lock is shared by the select button, the reload path and the price view,
 * and results reach the caller through OnSelection or the cancel Runnable.
 */
package de.brilaro.cewe.applib.print.ui.task.store_picker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.locfinder.AbsExtraBottomView;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.dsError.UtilDSError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.concurrent.FlatLock;

public class LocationFinderDialog
{
    Context                               mContext;
    ArticleProvider                       mArticleProvider;
    XTCIService                           mXtciService;
    OnSelection                           mOnSelection;
    Runnable                              mOnCancel;
    /**
     * Taken by the select button and never released in this class; the reload handler and
     * getExtraStoreView check it so that, once a store is chosen, no map is reopened and no price
     * view is built.
     */
    FlatLock                              isGoingToPhotoselection = new FlatLock();

    /**
     * init() starts the connectivity check at once, so creating the object is enough to show a
     * dialog. Both callbacks are invoked without null checks, so they must be non-null.
     */
    public LocationFinderDialog(Context context, OnSelection onSelection, Runnable onCancel)
    {
        mContext = context;
        mOnCancel = onCancel;
        mOnSelection = onSelection;
        init();
    }

    public Context getContext()
    {
        return mContext;
    }

    public Resources getResources()
    {
        return mContext.getResources();
    }

    public void init()
    {

        // The HTTP check can block for up to the connect timeout, so it runs on a forked thread.
        // Only the choice of view goes back to the main thread, because Android views and dialogs
        // must be created there.
        Forked.forkRun(() ->
        {
            final boolean connectedToInternet = connectToInternet();
            main.runNow(() ->
            {
                if (connectedToInternet)
                {
                    initMapView(getContext());
                } else
                {
                    initOfflineView(getContext());
                }
            });
        });
    }


    private void initOfflineView(final Context context)
    {
        final ViewInstantPrintOffline offLineView = new ViewInstantPrintOffline(getContext());

        String searchDescription = getResources().getString(R.string.st_tile_photos_instant_btn_search);

        final FullscreenDialogBuilder builder = UtilDialog.createFullscreen(UIController.getInstance(context), offLineView, searchDescription);
        // Auto-dismiss is off, so the back handler does the dismissal itself and then reports
        // cancellation; both are posted through postIn(10, ...) rather than run inline.
        builder.setAutoDismiss(false);
        builder.setBackButtonListener((f)->
                UIController.getInstance(context).postIn(10, () -> {
                    f.dismiss();
                    mOnCancel.run();
                }));

        final Dialog dialog = builder.create().show();

        // Reload re-runs the connectivity check off the main thread and stops the spinner on it.
        // The offline dialog is dismissed and the map opened only if the device is now online and
        // no store has been chosen. Otherwise the dialog stays and can be reloaded again.
        offLineView.setReloadClickListener((v) ->
        {
            offLineView.startReloading();

            Forked.fork(()->
            {
                final boolean connectedToInternet = connectToInternet();

                main.run(()->
                {
                    offLineView.stopReloading();
                    if (connectedToInternet && !isGoingToPhotoselection.isLocked())
                    {
                        UIController.getInstance(context).postIn(10,()->
                        {
                            dialog.dismiss();
                        } );

                        initMapView(context);
                    }
                });
            });

        });
    }

    private void initMapView(final Context context)
    {
        // These must be set before any price view is built, because getPriceView hands
        // mArticleProvider to ViewInstantPrintCosts.
        mXtciService = UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getXTCI();
        mArticleProvider = UIController.getInstance(context).getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();

        final LocationFinderFactory locFinderFactory = LocationFinderFactory.getInstance();
        // The first lambda starts a printer search once the finder is ready. The result callback
        // only reacts to cancellation, because a chosen store is delivered through the extra
        // bottom view's button instead.
        locFinderFactory.showDialog(context, true, (locFinder) ->
                {
                    locFinder.search(LocationQuery.queryPrinters(UIController.getInstance(context).getCEWE().getModule(CWMXTCIService.class).getConfigurationAbstraction()));
                },
                (location, cancelled) ->
                {
                    if (cancelled)
                    {
                        mOnCancel.run();
                    }
                    return;
                }, R.string.locfinder_sizes_prices, R.string.st_tile_photos_instant_btn_search, createExtraBottomView(context, locFinderFactory));
    }


    private AbsExtraBottomView createExtraBottomView(final Context context, final LocationFinderFactory locFinderFactory)
    {
        return new AbsExtraBottomView(context)
        {
            @Override
            public ExtraViewButtonClickListener getButtonClickListener()
            {
                return (view, storeLocation) ->
                {
                    // tryLock lets the first tap through. Because the lock is never released here,
                    // later taps neither close the finder nor call onSelection again.
                    if (isGoingToPhotoselection.tryLock())
                    {
                        locFinderFactory.closeDialog(context);
                        mOnSelection.onSelection(storeLocation);
                    }
                };
            }

            @Override
            public String getButtonText()
            {
                return getContext().getString(R.string.st_tile_photos_instant_btn_select);
            }

            @Override
            public boolean showCloseButton()
            {
                // Read from a boolean resource, so whether the close button appears can vary by
                // resource configuration.
                return getContext().getResources().getBoolean(R.bool.filial_finder_show_close_button);
            }

            @Override
            protected View getExtraStoreView(final StoreLocation location, final XTCIService xtciService) throws InterruptedException
            {
                // The button is disabled and the keyboard closed before any lookup, so the button
                // stays off unless articles are found below.
                main.runNow(() ->
                {
                    setActionButtonEnabled(false);
                    UtilsAndroid.closeKeyboard(context, getWindowToken());
                });

                // A null location, or a store already chosen, falls through to the plain no-prices
                // view.
                if (location != null && !isGoingToPhotoselection.isLocked())
                {
                    // Holds the view built inside the main-thread lambda so it can be returned
                    // from this method.
                    final AtomicReference<View> ref = new AtomicReference<>();
                    try
                    {

                        UtilDSError.handleErrors(getContext(), () ->
                        {
                            List<Article> supportedDfmPrintArticles = UtilPrintTypes.getSupportedDfmPrintArticles(getContext(), location);
                            main.ran(() ->
                            {
                                // A store with no supported articles gets the default no-prices
                                // text and a disabled button. A store with, say, three articles
                                // enables the button and gets a three-row price table.
                                if (supportedDfmPrintArticles.isEmpty())
                                {
                                    ref.set(getNoPricesView());
                                } else
                                {
                                    setActionButtonEnabled(true);
                                    ref.set(getPriceView(getContext(), supportedDfmPrintArticles));
                                }
                            });
                        });
                    } catch (XTCIException e)
                    {
                        // An XTCIException is logged with the store's customer id and shown as the
                        // generic no-internet text. The button stays disabled.
                        LoggerFactory.getLogger(this.getClass()).error("Could not get prices for store " + location.getCustomerId().getValue(), e);
                        ref.set(getNoPricesView(R.string.error_nointernet_generic));
                    }

                    return ref.get();
                } else
                {
                    // The message mentions null, but this branch is also reached when the
                    // selection lock is already held.
                    LoggerFactory.getLogger(this.getClass()).error("Store location == null?? ");
                    return getNoPricesView();
                }
            }

            @Override
            protected boolean hasExtraView()
            {
                return true;
            }
        };
    }

    // Checks connectivity with a short HTTP request
    private boolean connectToInternet()
    {
        HttpURLConnection urlConnection = null;
        try
        {
            // The target can be overridden with the system property connectivity.check.url; only
            // the connect timeout of 1500 ms is set.
            urlConnection = (HttpURLConnection) (new URL(System.getProperty("connectivity.check.url", "http://www.google.com")).openConnection());
            urlConnection.setRequestProperty("User-Agent", "Test");
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setConnectTimeout(1500);
            urlConnection.connect();
            // Only status 200 counts as online. Any other code reaches the final return false, an
            // IOException returns false, and the finally block disconnects in every case.
            if (urlConnection.getResponseCode() == 200)
            {
                return true;
            }
        } catch (IOException e)
        {
            return false;
        } finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    private View getPriceView(final Context context, final List<Article> articles)
    {
        return new ViewInstantPrintCosts(context, articles, mArticleProvider);
    }

    private View getNoPricesView()
    {
        return getNoPricesView(null);
    }

    /**
     * A null id selects the default no-prices string, otherwise the given resource id is shown.
     * The padding is 20 dp converted to pixels.
     */
    private View getNoPricesView(final Integer textId)
    {
        final int pad = UIProperties.dipToPix(20);
        TextView view = new TextView(getContext());
        if (textId == null)
        {
            view.setText(R.string.locfinder_filial_has_no_prices);
        } else
        {
            view.setText(textId.intValue());
        }

        view.setTextAppearance(getContext(), de.brilaro.cewe.applib.core.R.style.TextAppearance_Small);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * Called at most once per dialog, with the chosen store, right after the finder dialog is
     * closed.
     */
    public static interface OnSelection
    {
        void onSelection(StoreLocation location);
    }
}
