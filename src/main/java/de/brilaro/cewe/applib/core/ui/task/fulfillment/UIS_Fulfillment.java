/*
 * Runs the order-transfer screen: it starts a new purchase or resumes an interrupted one on the
 * fulfillment processor in a background task, shows progress, and answers the processor's
 * callbacks as its XTCIFulfillmentFrontendService. The blocking callbacks (getSessionEndReason,
 * disableDuplicateCheck, retryAgain, executeFormbasedPayment) post UI work to the controller and
 * make the calling thread wait on a SettableFuture until a dialog choice completes it. The retry,
 * login and cancel helpers share the active purchase id, the cancel dialog and the last progress.
 * Calls run in this order: construction, then startOrResumePurchase, which picks the progress
 * view, then onProgress and notifyProduced updates, then onPurchaseComplete or onPurchaseCanceled,
 * which switch screens, and finally release undoes the window and bitmap-pool changes.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.DecErrType;
import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.IBitmap;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.StandardActionbarConfigurator;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.core.utils.UtilOrientation;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.analytics.actions.OrderAction;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMFulfillment;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.cart.ViewOrderProject;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.internal.GroupCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.TextEmojiIssue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.applib.core.ui.views.ViewTimeLine;
import de.brilaro.cewe.applib.core.ui.views.future.CustomActionFutureManager;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.UtilDrawable;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.cart.ProviderResponse;
import de.brilaro.cewe.cart.XTCIFulfillmentFrontendService;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.ppm.validation.ProductionEmojiEmbeddingFailedException;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.enums.SessionEndReason;
import de.brilaro.cewe.xtci.model.OrderDeclarationResponse;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.HandlerFactory;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SettableFuture;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.lang.OutOfMemoryRuntimeException;
import de.brilaro.core.lang.RefBoolean;
import de.brilaro.core.log.Log;
import de.brilaro.dsError.UtilDSError;
import de.brilaro.shoppingcart.CartOrderpartsCalculations;
import de.brilaro.shoppingcart.Order;
import de.brilaro.wdg.android.BitmapPoolFactory;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * This UI shows order progress and handles error conditions.
 */
public class UIS_Fulfillment<UICtrl extends UIController<?>, Act extends AbsActivityCewe<? extends AbsApplicationCewe>>
        extends AbsUIS_Fulfillment<UICtrl, Act> implements XTCIFulfillmentFrontendService {

    /**
     * Set by the background purchase task once the processor has returned an id. Every cancel path
     * and the delay-finish toggles read it through getUninterruptibly, so they depend on that task
     * having stored it.
     */
    private ConditionalValue<String> mActivePurchaseId = new ConditionalValue<>();

    /**
     * Only one of these two views is created, chosen by mPreviewEnabled when the purchase task
     * completes. The other stays null, which is why the progress callbacks null-check the view
     * they use.
     */
    private ViewPrepareProgress mPreviewViewProgress;
    private ViewProgressNew mViewProgress;

    /**
     * A single worker thread, so preview bitmaps for notifyProduced and notifyProducedArea are
     * rendered one at a time in the order they are submitted.
     */
    private Executor mRenderExec = Exec.newFixedThreadPool(1, "renderPreviews", 5);
    /**
     * Records whether bitmap pooling was on before this screen turned it off, so release can turn
     * it back on only in that case.
     */
    private boolean mEnableBitmapPoolingOnFinish;
    private XTCIFulfillmentProcessor mFulfillmentProcessor;
    /**
     * The previous progress report, read and written only inside runnables posted by onProgress.
     * It stays null until the first report, and that first report always counts as a stage change.
     */
    private XTCIFulfillmentProcessor.FulfillmentProgress mLastProgress;
    /**
     * Holds only the most recently built cancel-confirmation dialog. Payment, retry and completion
     * paths dismiss it so it cannot stay on screen behind a newer dialog or a finished order.
     */
    private Dialog mDialogCancel;
    private boolean mResume;
    /**
     * Read once at construction. Both the view choice and the preview rendering in notifyProduced
     * and notifyProducedArea follow this value, even if the configuration changes later.
     */
    private boolean mPreviewEnabled;
    protected PPE_Fulfillment mPPE;
    private FulfillmentEventQueue mQueue;

    protected UIS_Fulfillment(UICtrl ctrl, String resumeId, CartOrderpartsCalculations calculations, ViewTimeLine timeline) throws SwitchingException {
        super(ctrl, calculations, timeline);
        CWMAnalytics analytics = ctrl.getCEWE().getModule(CWMAnalytics.class);
        analytics.getAnalytics().setActiveScreen(UIS_Fulfillment.class.getSimpleName(), ctrl.getActivity());

        // Pooling is switched off for the whole lifetime of this screen, and the earlier state is
        // restored in release.
        mEnableBitmapPoolingOnFinish = BitmapPoolFactory.isPoolingEnabled();
        BitmapPoolFactory.disablePooling();
        // Placeholder shown until the purchase task completes and startOrResumePurchase replaces
        // it with a progress view.
        setContentView(new ViewPleaseWait(getContext()));
        mFulfillmentProcessor = getCEWE().getModule(CWMFulfillment.class).getFulfillmentProcessor();
        mLastProgress = null;
        // Resume mode changes where onPurchaseCanceled leads: back to the start screen instead of
        // the checkout confirmation.
        mResume = resumeId != null;
        mPreviewEnabled = ctrl.getCEWE().getModule(CWMCustomization.class).getConfiguration().isFulFillmentPreviewEnabled();
        mPPE = new PPE_Fulfillment(ctrl);
        mQueue = getCEWE().getModule(CWMFulfillment.class).getEventQueue();

        // Only one purchase may run at a time. If one is already active, only a message is shown
        // and the constructor returns early, so no purchase starts, the keep-screen-on flag and
        // action bar are not set, and mCartCalculated keeps its value from the superclass
        // constructor.
        if (mFulfillmentProcessor.getActivePurchases().size() > 0) {
            DialogBuilderFactory
                    .showMessageDialog(
                            getContext(),
                            null,
                            TextRes.from(R.string.not_more_than_one_fulfillment)
                    );
            return;
        }

        // Starts the background task before the window and toolbar setup below, which does not
        // depend on it. Progress callbacks that arrive before the view exists are dropped by their
        // null checks.
        startOrResumePurchase(resumeId, calculations);
        this.mCartCalculated = calculations;

        Window window = getController().getActivity().getWindow();
        // Keeps the display on during a possibly long render and upload, and release clears this
        // flag again.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Passing true installs the up-arrow handler that asks to cancel, because cancelling is
        // still possible at this point.
        setupActionBar(true);

        // Pads the close icon so it is 24dp wide and as tall as the smaller of the toolbar's
        // measured height and the minimum click size. For example, with a measured toolbar height
        // of 0 the icon gets a height of 0.
        Drawable menuClose = UtilDrawable.getPaddedDrawable(getContext(), R.drawable.global_icon_menu_close, UIProperties.dipToPix(24f), Math.min(getToolBar().getMeasuredHeight(), getContext().getResources().getDimensionPixelSize(R.dimen.minClickSize)));
        // Posted so the indicator is set after the action bar configuration above has been
        // applied, which would otherwise replace it.
        getController().post(() -> getController().getActivity().getSupportActionBar().setHomeAsUpIndicator(menuClose));
    }

    /**
     * Resume path: passes no cart calculations and no timeline, and the processor resumes the
     * purchase stored under uid.
     */
    public static UIS_Fulfillment resume(UIController ctrl, String uid) throws SwitchingException {
        return new UIS_Fulfillment(ctrl, uid, null, null);
    }

    /**
     * New-order path: resumeId is null, so startOrResumePurchase starts a fresh purchase from
     * these calculations.
     */
    public static UIS_Fulfillment order(UIController ctrl, CartOrderpartsCalculations calculations, ViewTimeLine timeLine) throws SwitchingException {
        return new UIS_Fulfillment(ctrl, null, calculations, timeLine);
    }

    public static UIS_Fulfillment order(UIController ctrl, CartOrderpartsCalculations calculations) throws SwitchingException {
        return new UIS_Fulfillment(ctrl, null, calculations, null);
    }

    /**
     * Rebuilds the action bar from scratch with the transfer title. With progressNotStarted true,
     * the up action routes to the cancel-confirmation dialog. With false, clear() has already
     * removed any earlier up action, so the toolbar no longer offers cancelling.
     */
    private void setupActionBar(boolean progressNotStarted) {
        final String title = getRString(R.string.nav_transfer);
        Log.w(UIS_Fulfillment.class, "Setting ActionBarCustomViewTitle from UIS_Fulfillment! (Title: " + title + ")");

        final UIController.CWActionbarConfigurator configurator = getActionbarConfigurator();
        configurator.clear().setTitle(R.string.nav_transfer);
        if (progressNotStarted) {
            ((StandardActionbarConfigurator) configurator).setHierarchyUpAction(new StandardActionbarConfigurator.OnMenuItemClicked() {
                @Override
                public void onMenuItemClicked(MenuItem mi) {
                    onCancelOrder();
                }
            });
        }
        configurator.apply();
    }

    /**
     * Runs the processor call on a GCD task named "purchase" and swaps in the progress view once
     * it completes. The purchase id is stored only after resumeInterruptedPurchase or purchase
     * returns.
     */
    private void startOrResumePurchase(String resumeId, CartOrderpartsCalculations calculations) {
        getFutureManager().
                prepare(
                        GCD.<Void>submit("purchase", () -> {
                            if (resumeId != null) {
                                mFulfillmentProcessor.resumeInterruptedPurchase(resumeId);
                                mActivePurchaseId.set(resumeId);
                            } else {
                                // mark the unfinished orders as unconfirmed
                                List<String> contentIds = new LinkedList<>();
                                for (Order order : getCEWE().getModule(CWMCart.class).getCartmanager().getCart().getOrders()) {
                                    contentIds.add(order.getContentId());
                                }
                                // Records the content ids of every cart order under "unfinished"
                                // before the purchase starts. onCancelOrderWithoutDialog,
                                // onCancelOrder and onPurchaseCanceled remove this record, and
                                // onPurchaseComplete replaces it with the confirmed order ids.
                                UnconfirmedOrdersToken.putUnconfirmed("unfinished", contentIds);

                                // The returned id becomes the handle for all later cancel and
                                // delay-finish calls on the processor.
                                String id = mFulfillmentProcessor.purchase(calculations, getCEWE().getModule(CWMXTCIService.class).getXTCI(), true);
                                mActivePurchaseId.set(id);
                            }
                            return null;
                        })
                ).attach().
                addCallback(new PostFutureCallback<Void>() {
                    @Override
                    protected void onCompleted(Void result) {
                        // Chooses the view only after the purchase call has finished, so the
                        // preview view is created together with the PPE instance that supplies its
                        // bitmaps.
                        if (mPreviewEnabled) {
                            mPreviewViewProgress = createViewPrepareProgress();
                            setContentView(mPreviewViewProgress);
                        } else {
                            mViewProgress = createViewProgressNew();
                            setContentView(mViewProgress);
                        }
                    }
                });
    }

    protected ViewPrepareProgress createViewPrepareProgress() {
        return new ViewPrepareProgress(getController(), mPPE, true);
    }

    protected ViewProgressNew createViewProgressNew() {
        return new ViewProgressNew(getController().getContext());
    }

    /**
     * Builds a new CustomActionFutureManager on every call. It shares no state between calls and
     * uses a null second argument.
     */
    public FutureManager getFutureManager() {
        return new CustomActionFutureManager(getController().getContext(), null);
    }

    /**
     * Called once cancelling is no longer possible. It rebuilds the action bar without the up
     * action that leads to the cancel dialog.
     */
    @Override
    public void signalCancellationNoLongerPossible() {
        setupActionBar(false);
    }

    /**
     * Undoes what the constructor set up: it destroys the preview engine, restores pooling only if
     * it was on before, clears the keep-screen-on flag and dismisses a cancel dialog that is still
     * open, then lets the superclass finish.
     */
    @Override
    protected void release() {
        if (mPPE != null) {
            mPPE.destroy();
        }
        if (mEnableBitmapPoolingOnFinish) {
            BitmapPoolFactory.enablePooling();
        }

        Window window = getController().getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mDialogCancel != null) {
            mDialogCancel.dismiss();
        }
        super.release();
    }

    /**
     * Back always leads to the cancel-confirmation dialog, and returning true consumes the event
     * so the default back handling never runs.
     */
    @Override
    public boolean dispatchBackButtonClick() {
        onCancelOrder();
        return true;
    }

    /**
     * Confirming the cancel removes the unconfirmed-orders record and goes back to checkout
     * confirmation. Declining does nothing more, because the second callback is null.
     */
    private None onCancelOrder() {
        onCancelOrder(() -> {
            UnconfirmedOrdersToken.removeUnconfirmed();
            goBackToConfirmation();
        }, null);
        return None.NIL;
    }

    private void post(Runnable run) {
        getController().post(run);
    }

    /**
     * Cancels the active purchase and drops the unconfirmed record without asking the user. Any
     * exception is only printed, which skips the record removal, but the finally block still
     * returns to checkout confirmation.
     */
    private None onCancelOrderWithoutDialog() {
        try {
            mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
            UnconfirmedOrdersToken.removeUnconfirmed();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            goBackToConfirmation();
        }
        return None.NIL;
    }

    /**
     * Shows the cancel-confirmation dialog. Its first button cancels the purchase and then runs
     * onCanceled, even if cancel threw, and its second button only runs onNotCanceled. Either
     * callback may be null.
     */
    private void onCancelOrder(final Runnable onCanceled, final Runnable onNotCanceled) {
        // When the screen is leaving or gone, no dialog is shown and neither callback runs.
        if (isDisappearingOrDisappeared()) {
            return;
        }
        // hold back the order finish while the cancel dialog is shown
        mFulfillmentProcessor.setDelayOrderFinishOf(mActivePurchaseId.getUninterruptibly(), true);

        // Not cancelable, so the only ways out are the two buttons or a dismissal from code, such
        // as the dismiss calls in release, retryAgain or onPurchaseComplete.
        mDialogCancel = Dlg.buildMessage(mContext).setMessage(R.string.fulfillment_msg_cancel).
                addButton(TextRes.from(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        try {
                            mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (onCanceled != null) {
                                onCanceled.run();
                            }
                        }
                    }
                }).
                addButton(TextRes.from(R.string.dialog_result_btn), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        if (onNotCanceled != null) {
                            onNotCanceled.run();
                        }
                    }
                }).setOnDismissListener((dialog, cancelled) -> {
                    // Every way of closing this dialog lifts the delay set just before it, so the
                    // processor may finish the order again whichever choice was made.
                    mFulfillmentProcessor.setDelayOrderFinishOf(mActivePurchaseId.getUninterruptibly(), false);
                }
        ).setCancelable(false).create();

        mDialogCancel.show();
    }

    /**
     * Logs the payment request and then shows the website payment dialog on the default handler.
     * The dialog itself completes syncLock with the provider response.
     */
    private void handlePaymentFormDialog(
            SettableFuture<ProviderResponse> syncLock,
            XTCIFulfillmentProcessor.PurchaseFormPaymentContext context) {

        Logger logger = org.slf4j.LoggerFactory.getLogger(UIS_Fulfillment.class);
        logger.info("requesting payment for {}", context.getOrderId());

        if (context.getProjectIds() != null) {
            logger.info("contains projects {}", Collections.toString(context.getProjectIds()));
        }
        if (context.getMoney() != null) {
            logger.info("price to pay {}", context.getMoney());
        }

        // The dialog must be created on the handler's thread, while the caller in
        // executeFormbasedPayment blocks on syncLock.get().
        HandlerFactory.getInstance().getDefaultHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        final DialogWebsiteFormPayment dlg = new DialogWebsiteFormPayment(getContext(), context, syncLock);
                        // Closes a cancel dialog that is still open so it does not sit behind the
                        // payment form.
                        if (mDialogCancel != null) {
                            mDialogCancel.dismiss();
                        }
                        dlg.show();
                        // Cancelling the payment form opens the cancel-confirmation dialog.
                        // Confirming completes syncLock with null as the provider response.
                        // Declining calls this method again with the same future and context,
                        // which shows a fresh payment dialog.
                        dlg.setOnCancelListener(di -> {
                            onCancelOrder(() -> syncLock.set(null), () -> {
                                handlePaymentFormDialog(syncLock, context);
                            });
                        });

                        // The payment dialog is closed as soon as syncLock completes, successfully
                        // or not, including completion with null from the cancel path.
                        syncLock.addCallback(new PostFutureCallback<ProviderResponse>() {
                            @Override
                            protected void onCompleted(ProviderResponse result) {
                                dlg.dismiss();
                            }

                            @Override
                            protected void onFailed(Throwable error) {
                                super.onFailed(error);
                                dlg.dismiss();
                            }
                        });
                    }
                }
        );
    }


    /**
     * The posted runnable only sets OTHERS, so after a round trip through the controller's post
     * queue this always returns OTHERS. The caller must not be the thread that runs posted work,
     * or get() would never return.
     */
    @Override
    public SessionEndReason getSessionEndReason() {


        SettableFuture<SessionEndReason> syncLock = SettableFuture.create();

        post(new Runnable() {
            @Override
            public void run() {
                syncLock.set(SessionEndReason.OTHERS);
            }
        });

        try {
            return syncLock.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers the processor's question whether to repeat an order that was flagged as a duplicate.
     * It returns true only when the second dialog button is pressed, and false for the first
     * button or for any error that is not code 10. The calling thread blocks until then.
     */
    @Override
    public boolean disableDuplicateCheck(final Throwable responseXTCI) {
        LoggerFactory.getLogger(UIS_Fulfillment.class).error("got duplicate check error", responseXTCI);
        final SettableFuture<Boolean> future = SettableFuture.create();
        post(() -> {
            // Only errors of code 10 open the dialog. Every other code completes the future with
            // false at once, in the else branch below.
            if (XTCIException.isException(responseXTCI, 10)) {
                DialogBuilderContent dialoge = DialogBuilderFactory.getInstance().newDialogBuilderContent(getContext());
                dialoge.setSizeSpec(DialogBuilderContent.SizeSpecDlg.contentMaxWidth(UIProperties.dipToPix(600f)));
                OrderDeclarationResponse previouslyReceivedOrder = (OrderDeclarationResponse) XTCIException.getResponseFromThrowable(responseXTCI, 10);
                String message = getRString(R.string.fulfillment_msg_cancel);
                if (previouslyReceivedOrder != null) {
                    String previousOrderTimeStamp = previouslyReceivedOrder.getContent().getPreviousOrderTimeStamp().getValue();
                    // The base text is the cancel message. When the server sent the earlier order,
                    // a second paragraph adds that order's time as HH:mm and its id.
                    // getFormattedDate returns null if the timestamp does not parse.
                    message += ("\n\n" + getRString(R.string.fulfillment_msg_duplicate_order, getFormattedDate(previousOrderTimeStamp), previouslyReceivedOrder.getContent().getPreviousOrderId()));
                }
                // Lists every project in the workspace index with no filter or sorting, then scans
                // each one's stored order information for the earlier order.
                Result<List<DTO>, DSErr> refListProjects = DS.list(
                        getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace().getIndex().get(),
                        DSQuery.Query.create(DSQuery.ProjectionBuilder.all(), DSQuery.FilterBuilder.none(), DSQuery.SortingBuilder.none()));
                refListProjects.assertOk();
                Id idDuplicate = null;
                for (DTO dto : refListProjects.get()) {
                    DTOrderInformation.CWOrderInformations orderInformations = dto.get(DTOrderInformation.class, null);
                    if (previouslyReceivedOrder != null && orderInformations != null) {
                        for (DTOrderInformation.CWOrderInfomation orderInfo : orderInformations.getOrderInformations()) {
                            // A project matches when one of its order records has both the same
                            // timestamp and the same order id as the earlier order. If several
                            // match, the last project found wins, because the loop never stops
                            // early.
                            if (orderInfo.getTimestamp().equals(previouslyReceivedOrder.getContent().getPreviousOrderTimeStamp().getValue()) &&
                                    orderInfo.getOrderId().equals(previouslyReceivedOrder.getContent().getPreviousOrderId().getValue())) {
                                idDuplicate = dto.get(DTId.class, null);
                            }
                        }
                    }
                }
                LinearLayout linearLayout = new LinearLayout(getContext());
                int margin = UIProperties.dipToPix(10f);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView textViewMessage = new TextView(getContext());
                textViewMessage.setPadding(margin, margin, margin, margin);
                textViewMessage.setText(message);
                textViewMessage.setTextSize(18f);

                linearLayout.addView(textViewMessage);
                // The project card appears only when a matching project was found. Otherwise the
                // dialog shows only the message.
                if (idDuplicate != null)
                    linearLayout.addView(getProjectLayout(idDuplicate));

                dialoge.setContent(linearLayout);
                dialoge.setCancelable(false);
                // Both buttons complete the future before dismissing. Since the dialog is not
                // cancelable, there is no other way out that would leave the blocked caller
                // waiting.
                dialoge.addButton(TextRes.from(getRString(R.string.cancel)), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        future.set(false);
                        dialog.dismiss();
                    }
                });
                dialoge.addButton(TextRes.from(getRString(R.string.dialog_result_btn)), new OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        future.set(true);
                        dialog.dismiss();
                    }
                });
                dialoge.create().show();
            } else {
                future.set(false);
            }
        });
        try {
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a card for one project from its display name, the first article's name and the teaser
     * image. In landscape the thumbnail sits left, 100dp tall, and the card takes the remaining
     * width through weight 1. In portrait the thumbnail and card are stacked at full width.
     */
    private LinearLayout getProjectLayout(Id idProject) {
        int margin = UIProperties.dipToPix(10f);
        LinearLayout layoutProject = new LinearLayout(getContext());
        CWProject<?> project = (CWProject<?>) getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace().load(idProject.getLastSegment()).get();
        DataSourcePool datasourcePool = DataSourcePool.create(project.getData());
        String description = "";

        // The thumbnail is the teaser image in the project's extra-image folder, addressed inside
        // the project's own data and loaded asynchronously through a pool built on that data.
        Id fpToThumbnail =
                Id.create(
                        project.getData().getId(),
                        Path.create(
                                CWProject.EXTRA_IMAGE_FOLDER_ID,
                                CWProject.EXTRA_IMAGE_TEASER_ID
                        )
                );

        // A missing entity leaves the description empty instead of failing the dialog.
        try {
            description = createDescriptionOther(project);
        } catch (EntityNotFoundException e) {
            // nothing to do
        }
        ViewOrderProject viewOrderProject = new ViewOrderProject(getContext());
        viewOrderProject.setShowQuantity(false);
        ModelProject modelProject = new ModelProject();
        modelProject.setTitle(project.getDisplayName());
        modelProject.setDescription(description);
        viewOrderProject.setModel(modelProject);
        viewOrderProject.setPadding(margin, margin, margin, margin);

        ViewImage2 thumbnailView = new ViewImage2(getContext());
        thumbnailView.setImageAsync(datasourcePool, fpToThumbnail);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams2;

        layoutProject.setPadding(0, 0, 0, UIProperties.GetMarginMin());
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {

            layoutProject.setOrientation(LinearLayout.HORIZONTAL);
            layoutProject.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(100f));
            layoutProject.addView(thumbnailView, layoutParams2);

            // A width of 1 with weight 1 lets the card take all horizontal space left beside the
            // thumbnail.
            layoutParams1 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            layoutProject.addView(viewOrderProject, layoutParams1);
        } else {

            layoutProject.setOrientation(LinearLayout.VERTICAL);
            layoutProject.addView(thumbnailView, layoutParams1);
            layoutProject.addView(viewOrderProject, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layoutProject;
    }

    /**
     * Returns the name of the first article id only, followed by a newline, or an empty string
     * when the project has no article ids. The later ids are never read.
     */
    private String createDescriptionOther(CWProject<?> project) throws EntityNotFoundException {
        StringBuilder text = new StringBuilder();
        CWResources resources = getController().getCEWE().getModule(CWMResources.class).getFactory();
        Iterator<Integer> it = project.getArticleIds().iterator();
        if (it.hasNext()) {
            int articleId = it.next();
            String articleName = resources.getArticleProvider().getName(articleId);
            boolean isArticle = resources.getArticleProvider().hasArticle(articleId);
            boolean isAddon = resources.getArticleProvider().hasAddon(articleId);

            // Each id must be exactly one of article or addon. Neither, or both, throws an
            // InternalError rather than producing a description.
            if (!isAddon && !isArticle) {
                throw new InternalError("you have to check and repair using cartmanager.scrubForCalculation");
            }

            if (isArticle && isAddon) {
                throw new InternalError(articleId + " is article AND addon at the same time");
            }
            text.append(articleName).append("\n");
        }

        return text.toString();
    }

    /**
     * Reads the server timestamp as CET wall time and returns only the hour and minute. The output
     * format has no zone set, so it uses the device's default zone: 14:30:00 CET shows as 14:30 on
     * a device set to CET. A string that does not parse returns null, and because parse(String)
     * reads from the start, trailing text after the seconds is ignored.
     */
    private String getFormattedDate(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
        inputFormat.setTimeZone(TimeZone.getTimeZone("CET"));
        Date date = null;
        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }

        Date timeStamp = new Date(date.getTime());
        return outputFormat.format(timeStamp);
    }


    /**
     * Decides whether the processor should retry after an error. true means retry, false means
     * give up, and the calling thread blocks until a dialog or branch completes the future. The
     * branches are checked in order, so a late-payment failure is caught before the generic
     * payment-failure branch that offers a retry.
     */
    @Override
    public boolean retryAgain(final Throwable throwable) {
        LoggerFactory.getLogger(UIS_Fulfillment.class).error("got retryable error", throwable);
        final SettableFuture<Boolean> syncLock = SettableFuture.create();
        post(new Runnable() {
            @Override
            public void run() {
                if (mDialogCancel != null) {
                    mDialogCancel.dismiss();
                }
                // A late payment failure cannot be retried: OK completes with false and cancels
                // the purchase.
                if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.LatePaymentFailedException.class)) {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
                    builder.setMessage(R.string.libcewe_ordermanager_orderfailed);
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            syncLock.set(false);
                            mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (XTCIException.isException(throwable, 2)) {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
                    builder.setMessage(R.string.session_expired);
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            syncLock.set(false);
                            mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (Objects.traceContains(throwable, XTCIFulfillmentProcessor.PaymentFailedException.class)) {
                    // A payment failure lets the user choose: OK retries, while cancel gives up
                    // and cancels the purchase. The dialog is not cancelable, so one of the two
                    // buttons must complete the future.
                    DialogBuilderMessage message = DialogBuilderFactory
                            .getInstance()
                            .newDialogBuilderMessage(getContext())
                            .setMessage(R.string.message_payment_failed_try_again)
                            .addButton(TextRes.from(android.R.string.ok), dialog -> {
                                syncLock.set(true);
                                dialog.dismiss();
                            })
                            .addButton(TextRes.from(android.R.string.cancel), dialog -> {
                                syncLock.set(false);
                                mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
                                dialog.dismiss();
                            })
                            .setCancelable(false);
                    message.create().show();
                } else if (XTCIException.isNetworkException(throwable)) {

                    // OK retries and cancel gives up, then opens the cancel-confirmation dialog.
                    // Closing the dialog any other way gives up and cancels through onDismiss.
                    final RefBoolean gotCancelled = new RefBoolean(false);
                    final RefBoolean gotOkay = new RefBoolean(false);
                    DefaultFutureManager.showExceptionDialog(mContext, throwable, new Runnable() {
                        @Override
                        public void run() {
                            gotOkay.set(true);
                            syncLock.set(true);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            gotCancelled.set(true);
                            syncLock.set(false);
                            onCancelOrder();
                        }
                    }, new Dialog.ListenerOnDismiss() {
                        @Override
                        public void onDismiss(Dialog dialog, boolean dismissedByUser) {
                            if (gotOkay.get() || gotCancelled.get()) {
                                return; // avoid this if we confirmed or cancelled this by ourself
                            }
                            UIS_Fulfillment.this.onDismiss(syncLock);
                        }
                    });

                } else if (XTCIException.isException(throwable, 10)) {
                    // Code 10 gives up and cancels silently. No dialog is shown here, unlike in
                    // disableDuplicateCheck, which handles the same code.
                    syncLock.set(false);
                    mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);
                } else if (Objects.traceContains(throwable, CertificateException.class)) {
                    // A certificate error offers retry or give up. Giving up cancels without a
                    // further confirmation.
                    DialogSSLFail.createSSLFailDialog(
                            getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics(),
                            getContext(),
                            new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    syncLock.set(true);
                                    dialog.dismiss();
                                }
                            },
                            new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    syncLock.set(false);
                                    dialog.dismiss();
                                    onCancelOrderWithoutDialog();
                                }
                            }
                    ).setCancelable(false).
                            create().show();
                } else if (Objects.traceContainsMessage(throwable, "No space left on device")) {
                    // Detected from the exception message text. The only button gives up and
                    // cancels the order.
                    Dlg.buildMessage(getContext()).
                            setMessage(R.string.not_enough_memory_general).
                            addButtonOk(new OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    syncLock.set(false);
                                    dialog.dismiss();
                                    onCancelOrderWithoutDialog();
                                }
                            }).
                            setCancelable(false).create().show();

                } else {
                    // A decoding failure whose cause chain holds neither a data-source nor an IO
                    // error goes straight to the decoding message in the else branch. Any other
                    // case goes through the trace matching below.
                    final DecodingException decodingException = Lang.firstInTrace(throwable, DecodingException.class);
                    if (decodingException == null || Lang.traceContains(decodingException, DSErr.class, IOException.class)) {
                        // Each handler below completes syncLock, directly or through a dialog or
                        // login path. Lang.unmatched sends anything no handler accepts to the
                        // generic error dialog.
                        Lang.matchTrace(throwable,

                                Lang.unmatched(th -> onOtherError(throwable, syncLock)),

                                Lang.is(ProductionEmojiEmbeddingFailedException.class, a -> {
                                    onProductionEmojiEmbeddingFailedException(a, syncLock);
                                    return None.NIL;
                                }),

                                Lang.is(XTCIFulfillmentProcessor.FulfillmentException.class, a ->
                                        UIS_Fulfillment.this.onFulfillmentException(throwable, syncLock)
                                ),

                                // the cause may be a data source error
                                Lang.is(IOException.class, a -> {
                                    // An IOException may wrap a data-source error in its cause. If
                                    // handleDataSourceError returns false, or there is no cause,
                                    // the error is logged and the order is cancelled through
                                    // onDismiss.
                                    if (throwable.getCause() != null) {
                                        if (handleDataSourceError(throwable.getCause(), syncLock, true)) {
                                            return None.NIL;
                                        }
                                    }
                                    Log.e(this.getClass(), throwable);
                                    onDismiss(syncLock);
                                    return None.NIL;
                                }),
                                Lang.is(DSErr.class, a -> {
                                    // Passes the outer throwable's cause, not the matched DSErr,
                                    // to handleDataSourceError. A false result logs the error and
                                    // cancels through onDismiss.
                                    if (handleDataSourceError(throwable.getCause(), syncLock, true)) {
                                        return None.NIL;
                                    }
                                    Log.e(this.getClass(), throwable);
                                    onDismiss(syncLock);
                                    return None.NIL;

                                }),
                                Lang.is(DecErr.class, DecErrType.DataSource, (a) -> {
                                    // A decoding error of type DataSource passes the whole
                                    // throwable to handleDataSourceError. When that returns false,
                                    // the error is printed and the order is cancelled.
                                    if (handleDataSourceError(throwable, syncLock, true)) {
                                        return None.NIL;
                                    }

                                    a.print();
                                    onDismiss(syncLock);
                                    return None.NIL;

                                }),
                                Lang.is(DecErr.class, DecErrType.Io, a -> {
                                    // A decoding error of type Io shows the internet dialog with
                                    // withCancel true, so choosing not to retry also cancels the
                                    // order.
                                    showInternetDialog(throwable, syncLock, true);
                                    return None.NIL;
                                }),
                                Lang.is(DecErr.class, a -> {

                                    String imageName = null;
                                    // The image's readable name is looked up in the global VFS
                                    // pool only when the error carries an id. A missing id or a
                                    // failed lookup shows the message without a name.
                                    if (a.getId().asNullable() != null) {
                                        Result<DTO, DSErr> refImage = DS.get(getController().getGlobalVFSPool(), a.getId().get());
                                        if (refImage.isOk()) {
                                            imageName = DS.getReadableName(refImage.get());
                                        }
                                    }

                                    showDecodingError(imageName, syncLock);
                                    return None.NIL;

                                })
                        );
                    } else {
                        showDecodingError(decodingException.getImageName(), syncLock);
                    }
                }
            }
        });
        // Blocks the processor's thread until one of the branches above has completed syncLock.
        // Interruption or failure is rethrown as a RuntimeException.
        try {
            return syncLock.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prefixes the decode-failure text with the image name when there is one. OK gives up and
     * cancels the order without a further question.
     */
    private void showDecodingError(String imageName, SettableFuture<Boolean> syncLock) {
        String unableToDecode = getContext().getResources().getString(R.string.error_decoding_image);
        if (imageName != null) {
            unableToDecode = imageName + ": " + unableToDecode;
        }
        Dlg.buildMessage(getContext())
                .setMessage(unableToDecode)
                .addButtonOk(dlg -> {
                    dlg.dismiss();
                    syncLock.set(false);
                    onCancelOrderWithoutDialog();
                })
                .create()
                .show();
    }

    /**
     * Shows the internet-error dialog. Retry completes with true. Declining, or closing the dialog
     * any other way, either cancels the order (withCancel true) or just completes with false,
     * leaving the order to the caller. A null syncLock is tolerated on every path.
     */
    private void showInternetDialog(final Throwable throwable, SettableFuture<Boolean> syncLock, boolean withCancel) {

        final RefBoolean gotCancelled = new RefBoolean(false);
        final RefBoolean gotOkay = new RefBoolean(false);
        final boolean doCancelOnFailure = withCancel;

        // The flags let the dismiss listener below tell a close caused by one of the two actions
        // from any other close.
        DefaultFutureManager.getDialogErrorInternet(mContext, () -> {
            if (syncLock != null) {
                syncLock.set(true);
            }
            gotOkay.set(true);
        }, () -> {
            gotCancelled.set(true);
            if (doCancelOnFailure) {
                onDismiss(syncLock);
            } else if (syncLock != null) {
                syncLock.set(false);
            }
        }, throwable, new Dialog.ListenerOnDismiss() {
            @Override
            public void onDismiss(Dialog dialog, boolean dismissedByUser) {
                if (gotOkay.get() || gotCancelled.get()) {
                    return; // avoid this if we confirmed or cancelled this by ourself
                }
                if (doCancelOnFailure) {
                    UIS_Fulfillment.this.onDismiss(syncLock);
                } else if (syncLock != null) {
                    syncLock.set(false);
                }
            }
        }, false).show();
    }

    /**
     * Shows the right dialog for a data-source error in the trace. It returns true when it has
     * taken over completing syncLock, through login, the internet dialog or the generic error
     * dialog. It returns false when it showed only an informational message whose OK leaves
     * syncLock untouched, or when matching returned an error, so the caller must complete it.
     */
    private boolean handleDataSourceError(Throwable throwable, SettableFuture<Boolean> syncLock, boolean withCancel) {
        Result<Boolean, Err> result = Lang.matchTrace(throwable,

                Lang.unmatched(tr -> {
                    onOtherError(throwable, syncLock);
                    return Result.ok(true);
                }),

                Lang.is(DSErr.class, DSErr.DSErrType.AuthenticationDenied, (a) -> {

                    // The data source id is taken from the error's id when present, otherwise from
                    // its own data-source id field. Without either, the generic error dialog
                    // handles it.
                    final String dataSourceId;
                    if (a.getId().isPresent()) {
                        dataSourceId = a.getId().get().getDataSourceId();
                    } else if (a.getDataSourceId().isPresent()) {
                        dataSourceId = a.getDataSourceId().get();
                    } else {
                        dataSourceId = null;
                    }

                    if (dataSourceId == null) {
                        // some error without an id?
                        onOtherError(throwable, syncLock);
                        return Result.ok(true);
                    }
                    // Hands syncLock to the login flow, which completes it once login succeeds or
                    // is given up.
                    loginToDataSource(dataSourceId, syncLock, withCancel);
                    return Result.ok(true);

                }),

                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, (a) -> {
                    showInternetDialog(throwable, syncLock, withCancel);
                    return Result.ok(true);
                }),

                Lang.is(DSErr.class, DSErr.DSErrType.ServiceUnavailable, (a) -> {
                    showInternetDialog(throwable, syncLock, withCancel);
                    return Result.ok(true);
                }),
                Lang.is(DSErr.class, DSErr.DSErrType.ResourceNotFound, (a) -> {
                    // A missing resource shows the one-file-not-found message with a quantity of
                    // 1. Returning false leaves syncLock for the caller, which cancels the order.
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
                    builder.setMessage(
                            getController().getResources()
                                    .getQuantityString(
                                            R.plurals.pb_check_files_not_found,
                                            1
                                    )
                    );
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // Same dialog and false result as the ResourceNotFound branch, so the caller
                    // cancels the order in both cases.
                    return Result.ok(false);

                }),
                Lang.is(DSErr.class, DSErr.DSErrType.NoData, (a) -> {
                    DialogBuilderMessage builder = DialogBuilderFactory.getInstance().newDialogBuilderMessage(getContext());
                    builder.setMessage(
                            getController().getResources()
                                    .getQuantityString(
                                            R.plurals.pb_check_files_not_found,
                                            1
                                    )
                    );
                    builder.setCancelable(false);
                    builder.addButton(R.string.button_okay, new OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return Result.ok(false);
                })
        );
        // An error result from matching counts as not handled.
        if (result.isOk()) {
            return result.get();
        } else {
            return false;
        }
    }

    /**
     * Logs in to the source guessed from dataSourceId and completes syncLock with true on success.
     * An unknown source completes with false at once. Otherwise a background task keeps trying
     * until login succeeds or the loop is stopped.
     */
    private void loginToDataSource(String dataSourceId, SettableFuture<Boolean> syncLock, boolean withCancel) {
        Optional<ISourceManager.ISource> source = SourceManager.get().guessSourceByDataSourceId(dataSourceId);
        if (!source.isPresent()) {
            syncLock.set(false);
            return;
        }

        Task.create(Exec.inBackground(), () -> {

            RefBoolean again = new RefBoolean(true);
            // Repeats the login until it succeeds, which returns early with true, or until again
            // becomes false. An interrupt error stops the loop. A channel error stops it when the
            // user declines the retry in the internet dialog. Any other error retries at once.
            do {
                Result<Void, ? extends Err> result = source.get().login(getController()).await();
                if (result.isOk()) {
                    syncLock.set(true);
                    return Result.none();
                } else {
                    if (UtilDSError.isInterrupt(result.getErr())) {
                        again.set(false);
                    } else {
                        Lang.<Err, Result<None, Err>>matchTrace(result.getErr(),

                                Lang.unmatched(a -> {
                                    again.set(true);
                                    return Result.none();
                                }),

                                Lang.is(DSErr.class, DSErr.DSErrType.ChannelError, (a) -> {
                                    // Shows the internet dialog on the posted thread with
                                    // withCancel false and waits for the user's choice. Retry
                                    // keeps looping, while declining or an interrupt ends the
                                    // loop.
                                    final SettableFuture<Boolean> futureShowingError = SettableFuture.create();
                                    final Throwable throwable = a.asException();
                                    post(() -> handleDataSourceError(throwable, futureShowingError, false));

                                    try {
                                        if (!futureShowingError.get()) {
                                            again.set(false);
                                        }
                                    } catch (InterruptedException e) {
                                        again.set(false);
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    }

                                    return Result.none();
                                })


                        );

                    }
                }
            } while (again.get());


            // Reached only when the login loop was given up. With withCancel true the order is
            // cancelled through onDismiss; otherwise syncLock gets false and the caller decides.
            if (withCancel) {
                onDismiss(syncLock);
            } else if (syncLock != null) {
                syncLock.set(false);
            }
            return Result.none();
        });


    }

    /**
     * Shows the generic exception dialog. OK retries. Cancel gives up and chooses how to leave:
     * data-source and decoding errors cancel without asking, out-of-memory errors do nothing more,
     * and any other error asks first through the cancel-confirmation dialog. Closing the dialog
     * any other way gives up and cancels through onDismiss.
     */
    private None onOtherError(Throwable throwable, SettableFuture<Boolean> syncLock) {
        final RefBoolean gotCancelled = new RefBoolean(false);
        final RefBoolean gotOkay = new RefBoolean(false);
        DefaultFutureManager.showExceptionDialog(
                mContext,
                throwable,
                new Runnable() {
                    @Override
                    public void run() {
                        gotOkay.set(true);
                        syncLock.set(true);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        gotCancelled.set(true);
                        syncLock.set(false);
                        // The future is already false here, so when the cancel-confirmation dialog
                        // is declined the processor has still been told not to retry.
                        Lang.matchTrace(throwable,
                                Lang.unmatched(a -> onCancelOrder()),
                                Lang.is(DecErr.class, a -> onCancelOrderWithoutDialog()),
                                Lang.is(DSErr.class, a -> onCancelOrderWithoutDialog()),

                                Lang.is(OutOfMemoryRuntimeException.class, a -> {
                                    return Result.none();
                                }),
                                Lang.is(OutOfMemoryError.class, a -> {
                                    return Result.none();
                                })
                        );
                    }
                },
                new Dialog.ListenerOnDismiss() {
                    @Override
                    public void onDismiss(Dialog dialog, boolean dismissedByUser) {
                        if (gotOkay.get() || gotCancelled.get()) {
                            return; // avoid this if we confirmed or cancelled this by ourself
                        }
                        UIS_Fulfillment.this.onDismiss(syncLock);
                    }
                }
        );
        return None.NIL;
    }

    /**
     * The common give-up path: it completes the future with false when there is one, then cancels
     * the purchase without a dialog and returns to checkout confirmation.
     */
    private None onDismiss(SettableFuture<Boolean> syncLock) {
        if (syncLock != null) {
            syncLock.set(false);
        }
        onCancelOrderWithoutDialog();
        return None.NIL;
    }

    /**
     * Handles processor-side fulfillment errors. The cast relies on the matching in retryAgain
     * having found a FulfillmentException, since the outer throwable is what is cast here.
     */
    private None onFulfillmentException(Throwable throwable, SettableFuture<Boolean> syncLock) {

        XTCIFulfillmentProcessor.FulfillmentException fe = (XTCIFulfillmentProcessor.FulfillmentException) throwable;

        // A cancellation reported by the processor ends the retry loop quietly, with no dialog.
        if (fe.isException(XTCIFulfillmentProcessor.FulfillmentCancellationException.class)) {
            syncLock.set(false);
        } else {
            final RefBoolean gotCancelled = new RefBoolean(false);
            final RefBoolean gotOkay = new RefBoolean(false);
            DefaultFutureManager.showExceptionDialog(
                    mContext,
                    throwable,
                    new Runnable() {
                        @Override
                        public void run() {
                            gotOkay.set(true);
                            syncLock.set(true);
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            gotCancelled.set(true);
                            // Cancels the purchase and returns to checkout confirmation without a
                            // further question.
                            onCancelOrderWithoutDialog();
                        }
                    },
                    new Dialog.ListenerOnDismiss() {
                        @Override
                        public void onDismiss(Dialog dialog, boolean dismissedByUser) {
                            if (gotOkay.get() || gotCancelled.get()) {
                                return; // avoid this if we confirmed or cancelled this by ourself
                            }
                            UIS_Fulfillment.this.onDismiss(syncLock);
                        }
                    }
            );
        }
        return None.NIL;
    }

    /**
     * The first button cancels the purchase, stores one emoji issue for the failing area and opens
     * the project. Closing the dialog any other way gives up and cancels; buttonPressed keeps the dismiss
     * listener from doing that after the button.
     */
    private void onProductionEmojiEmbeddingFailedException(ProductionEmojiEmbeddingFailedException e,
                                                           SettableFuture<Boolean> futureShowingError) {
        final RefBoolean buttonPressed = new RefBoolean(false);
        Dlg.buildMessage(getContext()).
                setCancelable(false).
                setMessage(R.string.pb_text_broken_emoji).
                addButton(R.string.check_goto_first_page, dialog -> {
                    dialog.dismiss();
                    buttonPressed.set(true);
                    futureShowingError.set(false);
                    // The purchase is cancelled before the issue is stored and the project is
                    // opened, so the editor shows the failing emoji area instead of the order
                    // continuing.
                    mFulfillmentProcessor.cancel(mActivePurchaseId.getUninterruptibly(), true);

                    List issues = java.util.Collections.singletonList(
                            new TextEmojiIssue(e.getArea(), GroupCheck.getAreaPlanes(e.getArea()), e)
                    );

                    // A single-element list stored as the pending issues, to be shown when the
                    // project opens.
                    UtilProject.setPendingProjectIssues(getContext(), issues);
                    openWorkspaceProject(getController().getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace(), e.getProjectId());

                }).
                setOnDismissListener((dialog, cancelled) -> {
                    if (!buttonPressed.get()) {
                        futureShowingError.set(false);
                        onDismiss(futureShowingError);
                    }
                }).
                create().show();
        // The analytics event is logged on a forked thread whenever this dialog is shown,
        // whichever way it is later closed.
        Forked.forkRunIgnoreInterrupt(() -> {
            AbsApplicationCewe.getAnalytics(this.getContext()).eventIssue(IssueAction.EMOJI_ORDER);
        });
    }

    @Override
    protected boolean releasePriorStateChange(Runnable runnable) {
        return false;
    }

    /**
     * Replaces this screen, moving backward, with the express checkout screen, passing true to its
     * constructor.
     */
    private void goBackToConfirmation() {
        setGoingBackward(new AbsUserInterfaceState.OnSwitchState() {
            @Override
            public AbsUserInterfaceState switchState() throws SwitchingException {
                return new UIS_CheckoutExpress<>(getController(), true);
            }
        });
    }

    /**
     * Posts each report to the posting thread. The active view receives it, and the preview view
     * also gets the previous report for comparison. Analytics fire only when the stage changes, so
     * PREPARE, PREPARE, UPLOAD sends RENDER_STARTED once and then UPLOAD_STARTED once.
     */
    @Override
    public void onProgress(final XTCIFulfillmentProcessor.FulfillmentProgress fulfillmentProgress) {
        post(() -> {
            if (mPreviewEnabled) {
                if (mPreviewViewProgress != null) {
                    mPreviewViewProgress.onProgress(fulfillmentProgress, mLastProgress);
                }
            } else {
                if (mViewProgress != null) {
                    mViewProgress.onProgress(fulfillmentProgress);
                }
            }
            // The first report counts as a change because mLastProgress is still null. Stages
            // other than PREPARE and UPLOAD send no event.
            if (mLastProgress == null || fulfillmentProgress.getCurrentStage() != mLastProgress.getCurrentStage()) {
                switch (fulfillmentProgress.getCurrentStage()) {
                    case PREPARE: {
                        getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.RENDER_STARTED);
                    }
                    break;
                    case UPLOAD: {
                        getController().getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.UPLOAD_STARTED);
                    }
                    break;
                }
            }
            // Updated after the view call so the preview view compared the new report against the
            // one before it.
            mLastProgress = fulfillmentProgress;
        });
    }

    /**
     * Closes a leftover cancel dialog, replaces the unfinished record with the confirmed order
     * ids, empties the cart and logs success, then switches to the order-success screen. A null
     * purchaseResult still reaches the success screen, with an empty id list.
     */
    @Override
    public void onPurchaseComplete(XTCIFulfillmentProcessor.PurchaseResult purchaseResult, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderingInformation, String iccColor) {
        if (mDialogCancel != null) {
            mDialogCancel.dismiss();
        }
        List<String> orderIds = new ArrayList<>();
        if (purchaseResult != null) {
            for (XTCIFulfillmentProcessor.XTCIPurchase p : purchaseResult.getPurchases()) {
                orderIds.add(p.getOrderId());
            }
            LoggerFactory.getLogger(UIS_Fulfillment.class).info("Got a non-null purchaseResult");
        }

        // Stored under "unconfirmed" this time. Before the purchase, the same store held content
        // ids under "unfinished".
        UnconfirmedOrdersToken.putUnconfirmed("unconfirmed", orderIds);
        getCEWE().getModule(CWMCart.class).clear();
        getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventOrder(OrderAction.SUCCESSFUL);

        // Read again from the configuration here, not taken from mPreviewEnabled, but in both
        // cases the preview view is used only if it exists.
        final boolean finalPreviewEnabled = getController().getCEWE().getModule(CWMCustomization.class).getConfiguration().isFulFillmentPreviewEnabled();

        final Runnable switchToUISOrderSuccess = () -> {
            ProjectSpecifics.switchToUISOrderSuccess(UIStates.UIDirection.Forward, getController(), "", purchaseResult, orderingInformation, iccColor, orderIds);
        };

        // With an existing preview view, the switch waits until its upload animation has finished.
        // In every other case it happens at once.
        getController().post(() -> {
            if (finalPreviewEnabled) {
                if (mPreviewViewProgress != null) {
                    mPreviewViewProgress.setOnUploadAnimationFinishedRunnable(switchToUISOrderSuccess);
                } else {
                    switchToUISOrderSuccess.run();
                }
            } else {
                switchToUISOrderSuccess.run();
            }
        });
    }

    /**
     * In resume mode this always returns to the start screen, and drops the unconfirmed record
     * only for a real cancellation. Otherwise a cancellation drops the record and returns to
     * checkout confirmation, while a non-cancel end shows the generic error dialog.
     */
    @Override
    public void onPurchaseCanceled(String purchaseId, boolean cancelled, Throwable cause) {
        post(() -> {
            if (mResume) {
                if (cancelled) {
                    UnconfirmedOrdersToken.removeUnconfirmed();
                }
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, getController());
            } else {
                if (cancelled) {
                    UnconfirmedOrdersToken.removeUnconfirmed();
                    goBackToConfirmation();
                } else {
                    // A new future is passed that nothing waits on, so the dialog's choice only
                    // decides which cancel or retry path runs.
                    onOtherError(cause, SettableFuture.create());
                }
            }
        });
    }

    /**
     * With previews on, the bitmap for the group or print just produced is rendered on the single
     * render thread and shown on the main thread. Other progress types, or a null bitmap, produce
     * an error result and nothing is shown. With previews off, only the product name label is
     * updated.
     */
    @Override
    public void notifyProduced(final XTCIFulfillmentProcessor.ProducerProgress progress) {
        if (mPreviewEnabled) {
            Task.create(mRenderExec, () -> {
                IBitmap iBitmap = null;
                if (progress instanceof XTCIFulfillmentProcessor.GroupProducerProgress) {
                    iBitmap = mPPE.getGroupBitmap(progress.getPrjId(),
                            ((XTCIFulfillmentProcessor.GroupProducerProgress) progress).getCurrentGrpId());
                } else if (progress instanceof XTCIFulfillmentProcessor.PrintProducerProgress) {
                    iBitmap = mPPE.getPrintBitmap(progress.getPrjId(),
                            ((XTCIFulfillmentProcessor.PrintProducerProgress) progress).getCurrentPrint());
                }

                if (iBitmap != null) {
                    return Result.ok(iBitmap);
                } else {
                    // A failed render is not reported anywhere: the main-thread step below just
                    // skips it.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed));
                }
            }).whenDone(Exec.inMain(), result -> {
                // The preview view is used without a null check and depends on mPreviewEnabled
                // having created it in startOrResumePurchase.
                if (result.isOk()) {
                    mPreviewViewProgress.displayCurrentPreview(result.get(),
                            mPPE.getArticleName(progress.getPrjId()));
                }
                return Result.none();
            });
        } else {
            // The plain view shows only the article name of the project being produced, and needs
            // both the view and the preview engine to exist.
            if (mViewProgress != null && mPPE != null) {
                mViewProgress.setNextProduct(
                        mPPE.getArticleName(progress.getPrjId())
                );
            }
        }
    }

    /**
     * Same flow as notifyProduced, but for a single produced area: the bitmap comes from the
     * area's project, area data and area id.
     */
    @Override
    public void notifyProducedArea(XTCIFulfillmentProcessor.AreaProducerProgress progress) {
        if (mPreviewEnabled) {
            Task.create(mRenderExec, () -> {
                IBitmap iBitmap = mPPE.getAreaBitmap(
                        progress.getPrjId(),
                        progress.getProducedArea(),
                        progress.getAreaId()
                );

                if (iBitmap != null) {
                    return Result.ok(iBitmap);
                } else {
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed));
                }
            }).whenDone(Exec.inMain(), result -> {
                if (result.isOk()) {
                    mPreviewViewProgress.displayCurrentPreview(result.get(),
                            mPPE.getArticleName(progress.getPrjId()));
                }
                return Result.none();
            });
        } else {
            if (mViewProgress != null && mPPE != null) {
                mViewProgress.setNextProduct(
                        mPPE.getArticleName(progress.getPrjId())
                );
            }
        }
    }

    /**
     * Blocks the processor's thread until the payment dialog completes the future. The result is
     * the provider's response, or null when the user confirmed cancelling from the payment form.
     */
    @Override
    public ProviderResponse executeFormbasedPayment(
            XTCIFulfillmentProcessor.PurchaseFormPaymentContext context) {

        SettableFuture<ProviderResponse> syncLock = SettableFuture.create();

        // Two hops to reach the dialog: this post, then the default handler post inside
        // handlePaymentFormDialog.
        post(() -> {
            handlePaymentFormDialog(syncLock, context);
        });

        try {
            // Any interruption or failure while waiting is rethrown unchecked to the processor.
            return syncLock.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    @Override
    public void notifyOrders(List<String> orderIds) {
        // nothing to do
    }

    protected void onNotifyOrderProject(CWProject<? extends ProjectDocument> project) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "orderfulfillment";
    }


}
