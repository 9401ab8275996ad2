/*
 * Turns the cart list's per-item actions into cart changes and project operations: a quantity
 * change rebuilds the order, removal asks for confirmation first, editing opens the project behind
 * the order, and duplicating or adding a recipient copies the project in a background task and
 * then switches the screen to the copy. Subclasses supply update(), which is called after a
 * quantity change and after a confirmed removal so the list is rebuilt. They also supply the check
 * for a leaving screen and the way a workspace project is opened. The controller and workspace
 * given to the constructor are kept for all of these actions.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

import android.content.res.Resources;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.OnClickListener;
import de.brilaro.android.core.ui.dialogs.androidstandard.progress.ViewProgressTaskList;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.ShoppingCartAction;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.ModelHelper;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.Scrapers;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;

import std.Function;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.DS;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Sets up how to deal with quantity changes, duplicating, deleting and editing orders.
 */
public abstract class ShoppingCartProjectActionCallback implements ProjectActionCallback {

    /**
     * Gives access to the context, the modules and the content view, and is disabled while the
     * delete dialog is open.
     */
    private UIController mController;
    /**
     * Source of the projects that are copied.
     */
    private CWWorkspace mWorkspace;

    /**
     * @param controller the uicontoller used
     * @param workspace  the workspace to  get orders from
     */
    public ShoppingCartProjectActionCallback(UIController controller, CWWorkspace workspace) {
        mController = controller;
        mWorkspace = workspace;
    }



    /**
     * When the qantity has been changed the quantity within the cartorder is changed, too
     * @param order the order
     * @param quantity the new quantity
     */
    @Override
    public void onQuantityChange(final ModelProject order, int quantity) {
        // The order is replaced rather than changed in place (see setOrderCount), and update()
        // then rebuilds the list from the new cart contents.
        setOrderCount(order.getCartOrder(), quantity);
        update();
    }

    /**
     * Hier kündigt die Bestellung (also der Artikel "Postkarte" oder "Fotobuch") einen Löschversuch
     * an. Dabei wird erst einmal nachgefragt, ob die Bestellung wirklich gelöscht werden soll.
     */
    @Override
    public void onOrderRemove(final ModelProject order) {
        final Resources res = mController.getContext().getResources();
        // The plural is requested for a count of 1 because exactly one product is removed here.
        final String message = res.getQuantityString(R.plurals.cart_confirm_delete_x_product, 1);

        Log.d(getClass(), "### isDisappearing(): " + isDisappearingOrDisappeared());
        // When the screen is leaving or has already left, the request is dropped without asking
        // and without disabling the controller.
        if (isDisappearingOrDisappeared())
        {
            return;
        }

        // The controller stays disabled while the dialog is open, so the list takes no further
        // actions in the meantime. Both buttons dismiss the dialog, and the dismiss listener below
        // then enables the controller again.
        mController.setEnabled(false);

        Dlg.buildMessage(mController.getContext()) //
               .setMessage(message) //
               .addButtonCancel(new OnClickListener()
               {
                   @Override
                   public void onClick(Dialog dialog)
                   {
                       dialog.dismiss();
                   }
               }) //
               .addButtonYes(new OnClickListener()
               {
                   @Override
                   public void onClick(Dialog dialog)
                   {
                       dialog.dismiss();
                       // Removal, the analytics event and the refresh happen only on the yes path,
                       // so cancel leaves the cart unchanged.
                       ModelHelper.removeOrder(order.getCartOrder(), mController);

                       mController.getCEWE().getModule(CWMAnalytics.class).getAnalytics().eventShoppingCart(ShoppingCartAction.SCREMOVE);
                       update();
                   }
               }).setOnDismissListener(new Dialog.ListenerOnDismiss<DialogMessage>() {
                   @Override
                   public void onDismiss(DialogMessage dialog, boolean cancel) {
                       mController.setEnabled(true);
                   }
               }) //
               .setCancelable(false) //
               .create().show();
    }

    @Override
    public void onOrderEdit(final ModelProject order) {
        Result result = order.getProjectSummary().get(DTId.class);
        result.assertOk();
        Id dsId = (Id) result.get();
        // The last segment of the project's data source id is used as the path that the subclass
        // opens.
        String projectPath = dsId.getLastSegment();
        openWorkspaceProject(mWorkspace,projectPath);


    }

    @Override
    public void onAddRecipient(ModelProject order) {
        // Copying runs in the background while the progress dialog, shown at the end of this
        // method, blocks the screen and cannot be cancelled.
        final Task job = TaskWithProgress.create(Exec.inBackground(), Float.class, taskContext ->
        {
            String id = order.getProjectId();
            return mWorkspace.createCopy(id);

        });
        final String msgOk = mController.getContext().getString(R.string.online_projects_queue_job_clone_success);
        // The completion handler runs on the main thread so it can switch screens and show the
        // snackbar. When the copy fails, nothing is shown and the current screen stays.
        job.whenDone(Exec.inMain(), (Function<Result, Result<CWProject, ?>>) result ->
        {

            if (result.isOk()) {
                CWProject newProject = (CWProject) result.get();

                // finales switchen
                ProjectSpecifics.switchToUISPostcard(UIStates.UIDirection.Forward, mController, "open cloned postcard", newProject, false, true);
                // The indefinite snackbar stays on the controller's content view until its OK
                // action dismisses it.
                Snackbar snackbar = Snackbar.make(mController.getContentView(), msgOk, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

                snackbar.show();

            }
            return Result.none();

        });

        Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, job);
    }


    @Override
    public void onProjectDuplicate(final ModelProject incomingProject) {
        // Unlike onAddRecipient, the copy here is renamed and then opened with the general switch
        // instead of the postcard switch.
        final Task job = TaskWithProgress.create(Exec.inBackground(), Float.class, taskContext ->
        {
            String id = incomingProject.getProjectId();
            Result<CWProject, ?> result = mWorkspace.createCopy(id);
            // A failed copy ends the task with that error before any rename is tried.
            if (result.hasErr()) {
                return Result.err(result.getErr());
            }

            CWProject projectCopy = result.get();

            String title = mController.getContext().getString(R.string.pm_copy_of, projectCopy.getDisplayName());

            // the copy gets its own name "copy of ..."
            Result txresult = DS.executeTransaction(projectCopy.getData(), DataSource.IsolationLevel.Default,
                    transaction -> Scrapers.writeProjectName(transaction, title));
            // The rename runs in one transaction on the copy's data. If it fails, the task fails
            // with that error, although the copy already exists in the workspace at that point.
            if (txresult.hasErr()) {
                return Result.err(txresult.getErr());
            }

            // On success the task's result is the copy, which the completion handler then opens.
            return result;
        });


        final String msgOk = mController.getContext().getString(R.string.online_projects_queue_job_clone_success);
        job.whenDone(Exec.inMain(), (Function<Result, Result<CWProject, ?>>) result ->
        {

            if (result.isOk()) {
                CWProject newProject = (CWProject) result.get();

                // finales switchen
                ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, mController, "open cloned postcard", newProject, false);
                Snackbar snackbar = Snackbar.make(mController.getContentView(), msgOk, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

                snackbar.show();

            }
            return Result.none();

        });

        Dlg.showTask(mController.getContext(), Optional.none(), ViewProgressTaskList.TaskType.NOT_CANCELABLE, job);
    }



    /**
     * Sets the quantity of a cartOrder
     * @param order a cartOrder
     * @param count the quantity to be set
     */
    private void setOrderCount(Order order, int count) {
        // A null order is rejected before anything is removed from the cart.
        if (order == null) {
            throw new IllegalArgumentException("null order not allowed");
        }

        Cart cart = mController.getCEWE().getModule(CWMCart.class).getCartmanager().getCart();

        // The quantity is changed by removing the order and adding a new Order with the same id
        // and content id, then committing the cart. For example, an order with count 1 set to 3
        // leaves one order with that id and content id and a count of 3.
        Order removedOrder = ModelHelper.removeOrder(order, mController);

        // The replacement is added only when the helper reports that it removed this very
        // instance; otherwise the cart stays as the removal left it.
        if (order == removedOrder && order != null) {
            Order newOrder = new Order(removedOrder.getId(), removedOrder.getContentId(), count);


            cart.getOrders().add(newOrder);
            try {
                // A failed commit is only logged, while the in-memory cart already holds the new
                // order.
                cart.commit();
            } catch (IOException e) {
                Log.d(getClass(), e.getMessage());
            }
        }
    }

    /**
     * Called after a quantity change and after a confirmed removal to rebuild the view.
     */
    protected abstract void update();

    /**
     * While this is true, removal requests are ignored.
     */
    protected abstract boolean isDisappearingOrDisappeared();

    /**
     * Receives the last segment of the project's data source id from onOrderEdit.
     */
    protected abstract void openWorkspaceProject(CWWorkspace workspace , String projectId);


}
