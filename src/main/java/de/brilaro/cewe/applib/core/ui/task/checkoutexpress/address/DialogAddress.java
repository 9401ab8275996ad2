/*
 * Builds the checkout address dialogs: a fullscreen billing editor, a shipping editor that can
 * send to the billing address instead, and a partner and country notice used before a
 * cross-country address change. Each editor dialog wraps a ViewAddress, starts fully transparent,
 * and fades in after a background task has waited for the form to finish loading. Saving goes
 * through the view's onSaveAlterations. The view reports back through its listener, and only a
 * non-null id closes the dialog and reaches ListenerAddress. getFlatAddress renders an address as
 * text on a background executor through UtilAddress.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.util.Pair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderMessage;
import de.brilaro.android.core.ui.dialogs.DialogMessage;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.fullscreendialog.FullscreenDialogBuilder;
import de.brilaro.android.core.ui.layouts.LayoutLinear;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.UtilCountrySelection;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.CartChanges;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps.DialogDelivery;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.core.concurrent.Forked;

import java.io.IOException;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

public class DialogAddress
{
   /**
    * Returns a task that resolves to the address rendered as lines of text.
    */
   public static Task<String> getFlatAddress(final UIController pController, final Address pAddress,
            final AddressType pType)
   {
      // Runs on a background executor because makeFlatAddress declares IOException and
      // InterruptedException. Any exception becomes a Failed AsyncErr result instead of
      // propagating.
      return Task.create(Exec.inBackground(), () ->
      {
         // The resources module supplies both the address layout provider and the key account that
         // selects the layout.
         var resModule = pController.getCEWE().getModule(CWMResources.class);
         var factory = resModule.getFactory();
         try
         {
            return Result.<String, AsyncErr>ok(
                     UtilAddress.makeFlatAddress(factory.getAddressLayoutProvider(), pAddress, pType,
                              factory.getServiceProvider().getKeyaccount()));
         }
         catch (Exception e)
         {
            return Result.<String, AsyncErr>err(
                     new AsyncErr(AsyncErr.AsyncErrType.Failed, e));
         }
      });
   }

   /**
    * Opens the dialog for editing or adding the billing address; a null pAddress gives an empty
    * form for a new one. Auto-dismiss is off, so pressing next does not close the dialog. It
    * closes only after the view reports a saved address id.
    */
   public static Dialog showBilling(Context pContext, final Address pAddress,
            final ListenerAddress pListener, boolean pShowDelete)
   {
      var viewAddress = new ViewAddress(pContext, pAddress, AddressType.BILLING_PRIVATE_MAIL);
      // Hidden at first so the form does not appear half-filled while an existing address is
      // loaded asynchronously.
      viewAddress.setAlpha(0f); // fade in dialog

      var title = pContext.getString(R.string.bill_adress);
      FullscreenDialogBuilder builder = UtilDialog.createFullscreenWrapped(
               UIController.getInstance(pContext),
               viewAddress, title, 0.8f);

      builder.setAutoDismiss(false);

      // Back only informs the caller through onCancel.
      builder.setBackButtonListener(pDialog -> pListener.onCancel(pDialog));

      builder.setNextButtonListener(pDialog ->
      {
         // Validation and the server call run asynchronously in the view, and the outcome arrives
         // later through the listener set below.
         viewAddress.onSaveAlterations(AddressEnums.Type.Billing);
      });

      builder.setOnDismissListener(new Dialog.ListenerOnDismiss()
      {
         @Override
         public void onDismiss(Dialog pDialog, boolean pUser)
         {
            // Only a dismissal caused by the user counts as a cancel, so the programmatic dismiss
            // after a successful save does not call onCancel.
            if (pUser)
            {
               pListener.onCancel(pDialog);
            }
         }
      });

      // The view listener below keeps this reference so it can dismiss the dialog after a save.
      final Dialog dialog = builder.create().show();

      // Fade in forms on complete address load
      Task.create(Exec.inBackground(), () ->
      {
         // Blocks this background thread until the form has been filled, or returns at once for a
         // new address. The fade therefore starts only when the content is final.
         viewAddress.isFullyLoaded();

         return Result.none();
      }).whenDone(Exec.inMain(), pMainResult ->
      {
         // The fade uses the platform's short animation duration and starts 150 ms after loading
         // completes.
         int shortAnimTime = pContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

         main.runDelayed(() ->
         {
            ObjectAnimator anim = ObjectAnimator.ofFloat(viewAddress, View.ALPHA, 0f, 1f);
            anim.setDuration(shortAnimTime);
            anim.start();
         }, 150);

         return Result.none();
      });

      // The id is stored on the cart before the null check, so an invalid or failed save also
      // passes null to setBillingAddress.
      viewAddress.setListener(pNewAddressId ->
      {
         UIController.getInstance(pContext).getCEWE().getModule(CWMCart.class)
                  .getProperties()
                  .setBillingAddress(pNewAddressId);

         if (pNewAddressId == null)
         {
            // Null address -> don't close the dialog for user interactions
            return;
         }

         // The dismiss is posted with a 10 ms delay. The caller receives null, not the id, because
         // the new billing id was already stored in the cart properties above.
         UIController.getInstance(pContext).postIn(10, () -> dialog.dismiss());
         pListener.onAddressChanged(null);
      });

      return dialog;
   }

   /**
    * Opens the shipping dialog, where a radio group chooses between the billing address, which
    * hides the form, and another address, which shows it. The billing option starts disabled and
    * is enabled and selected by a background check.
    */
   public static Dialog showShipping(Context pContext, final CartChanges pChanges, final Address pAddress,
            final ListenerAddress pListener, boolean pShowDelete, boolean pOpenAddDialog)
   {
      var container = new LinearLayout(pContext);
      container.setOrientation(LinearLayout.VERTICAL);
      // The whole container, radio buttons included, stays transparent until the address form is
      // loaded.
      container.setAlpha(0f);

      var viewAddress = new ViewAddress(pContext, pAddress, AddressType.SHIPPING_PRIVATE_MAIL);

      int padding = UIProperties.GetPadding();
      int doublePadding = 2 * padding;

      var pnlRadioGroup = new RadioGroup(pContext);
      pnlRadioGroup.setOrientation(LinearLayout.VERTICAL);
      pnlRadioGroup.setPadding(doublePadding, doublePadding, doublePadding, doublePadding);

      final AppCompatRadioButton radioButtonBilling = new AppCompatRadioButton(pContext);
      radioButtonBilling.setText(pContext.getString(R.string.checkout_send_to_billing_address));
      // LinkMovementMethod makes links inside the label text clickable.
      radioButtonBilling.setMovementMethod(LinkMovementMethod.getInstance());
      radioButtonBilling.setOnCheckedChangeListener((pButtonView, pIsChecked) ->
      {
         if (!pIsChecked)
         {
            return;
         }

         // Selected checked view -> hide address form
         viewAddress.setVisibility(View.INVISIBLE);
      });
      // Stays disabled until the background check below accepts the billing address.
      radioButtonBilling.setEnabled(false);
      radioButtonBilling.setSingleLine(false);
      radioButtonBilling.setPadding(padding, padding, padding, padding);
      pnlRadioGroup.addView(radioButtonBilling, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT, 1));

      final AppCompatRadioButton radioButtonOther = new AppCompatRadioButton(pContext);
      radioButtonOther.setText(pContext.getString(R.string.checkout_send_to_other_address));
      radioButtonOther.setMovementMethod(LinkMovementMethod.getInstance());
      radioButtonOther.setOnCheckedChangeListener((pButtonView, pIsChecked) ->
      {
         if (!pIsChecked)
         {
            return;
         }

         // Selected checked view -> show address view
         viewAddress.setVisibility(View.VISIBLE);
      });
      radioButtonOther.setEnabled(true);
      radioButtonOther.setSingleLine(false);
      radioButtonOther.setPadding(padding, padding, padding, padding);

      pnlRadioGroup.addView(radioButtonOther, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      // "Other address" is the default choice, so the form stays visible unless the check below
      // switches to billing.
      radioButtonOther.setChecked(true);

      // Runs off the main thread because it blocks on the billing address future and reads
      // ordering details; the UI change goes back through main.runNow.
      Forked.forkRunIgnoreInterrupt(() ->
      {
               boolean enable = false;

               try
               {
                  List<Country> countries;
                  final XTCIService xtciService = AbsApplicationCewe.getXtciService(pContext);

                  final Address mainAddress = xtciService.getBillingAddressAsync().get();

                  // With no billing address on record, the billing option stays disabled.
                  if (mainAddress.isEmpty())
                  {
                     return;
                  }

                  // When the address being edited equals the billing address, the billing option
                  // is allowed without a country check.
                  if (mainAddress.equals(pAddress))
                  {
                     enable = true;
                  }
                  else
                  {
                     // Enable only if the billing address country is one of the ordering countries
                     var countriesAq = xtciService.getOrderingDetails().getContent().getCountries();
                     countries = countriesAq.getCountries();

                     // The country name must equal the billing address country string exactly. For
                     // example, a billing country "Austria" enables the option only if a Country
                     // named "Austria" is in the ordering list. The first match ends the loop.
                     for (Country currentCountry : countries)
                     {
                        if (currentCountry.getName()
                                 .equals(mainAddress.getCountry()))
                        {
                           enable = true;
                           break;
                        }
                     }
                  }
               }
               catch (Exception e)
               {
                  // Any exception is logged and leaves enable false, so the user keeps the "other
                  // address" form.
                  LoggerFactory.getLogger(DialogAddress.class).warn(e.getMessage());
               }

               if (enable)
               {
                  // Checking billing fires its listener, which hides the form. The radio group
                  // then unchecks "other".
                  main.runNow(() ->
                  {
                     radioButtonBilling.setEnabled(true);
                     radioButtonBilling.setChecked(true);
                  });
               }
            }
            );

      container.addView(pnlRadioGroup, new LayoutLinear.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.WRAP_CONTENT));

      container.addView(viewAddress);

      var title = pContext.getString(R.string.sc_title_shipping_address);
      // Unlike the billing dialog, this one is built with a DialogDelivery size spec.
      FullscreenDialogBuilder builder = UtilDialog.createOptionalFullscreenWrapped(
               UIController.getInstance(pContext),
               container, title, 0.8f, new DialogDelivery.DialogDeliverySizeSpec());

      builder.setAutoDismiss(false);

      builder.setBackButtonListener(pDialog -> pListener.onCancel(pDialog));

      builder.setNextButtonListener(pDialog ->
      {
         // The form's visibility records the radio choice. Visible means "other address" and saves
         // the form. Invisible means billing was chosen, so the dialog closes and reports null
         // without saving anything.
         if (viewAddress.getVisibility() == View.VISIBLE)
         {
            viewAddress.onSaveAlterations(AddressEnums.Type.Shipping);
         }
         else
         {
            UIController.getInstance(pContext).postIn(10, () -> pDialog.dismiss());
            pListener.onAddressChanged(null);
         }
      });

      // Left empty, so a user dismissal does not call onCancel here, unlike in the billing dialog.
      builder.setOnDismissListener(new Dialog.ListenerOnDismiss()
      {
         @Override
         public void onDismiss(Dialog pDialog, boolean pUser)
         {
         }
      });

      final Dialog dialog = builder.create().show();

      // Unlike the billing dialog, this passes the saved id to the caller and does not write it to
      // the cart.
      viewAddress.setListener(pNewAddressId ->
      {
         if (pNewAddressId == null)
         {
            // Null address -> don't close the dialog for user interactions
            return;
         }

         UIController.getInstance(pContext).postIn(10, () -> dialog.dismiss());
         pListener.onAddressChanged(pNewAddressId);
      });

      // Fade in the content once the address form is fully loaded
      Task.create(Exec.inBackground(), () ->
      {
         // Waits for the form to be filled; the fade then applies to the whole container.
         viewAddress.isFullyLoaded();
         return Result.none();
      }).whenDone(Exec.inMain(), pResult ->
      {
         int shortAnimTime = container.getResources().getInteger(android.R.integer.config_shortAnimTime);
         main.runDelayed(() ->
         {
            ObjectAnimator anim = ObjectAnimator.ofFloat(container, View.ALPHA, 0f, 1f);
            anim.setDuration(shortAnimTime);
            anim.start();
         }, 150);
         return Result.none();
      });

      return dialog;
   }

   /**
    * Shows a notice with the partner name and country. OK clears the cart's shipping address and
    * delivery type, commits the cart, and then runs pOnConfirmed. The body runs through
    * main.runNow because it builds UI.
    */
   public static void showEFTACrossCountryRegistrationDialog(
            Context pContext,
            Runnable pOnConfirmed,
            Runnable pOnDismissed)
   {
      main.runNow(() ->
      {
         final UIController uiController = UIController.getInstance(pContext);

         final DialogBuilderMessage dialogBuilder = Dlg.buildMessage(pContext);

         final Result<Pair<String, String>, ?> partnerNameAndCountry = UtilPartnerSelection.getPartnerNameAndCountry(pContext);
         final String other = pContext.getString(R.string.other_unknown);
         // If the partner lookup fails, the generic "other unknown" string is shown. On success, a
         // first value "A" and second value "B" are formatted into the message as "A, B".
         String partnerText = partnerNameAndCountry.isOk() ?
                  pContext.getString(R.string.dialog_partner_shipping, partnerNameAndCountry.get().first + ", " + partnerNameAndCountry.get().second) : other;

         dialogBuilder.setMessage(partnerText);

         dialogBuilder.addButton(R.string.button_okay, pDialog ->
         {
            pDialog.dismiss();

            // The changes go through a wrapper over the cart module's property map and are then
            // committed on the module.
            var cartProps = new CEWECartProperties(
                     uiController.getCEWE().getModule(CWMCart.class).getProperties().getProperties());
            cartProps.setShippingAddress(null);
            cartProps.setDeliveryType(null);
            uiController.getCEWE().getModule(CWMCart.class).commit();

            if (pOnConfirmed != null)
            {
               pOnConfirmed.run();
            }
         });

         // The country-change button appears only for multi-customer setups. It resets the partner
         // selection and rethrows any IOException unchecked.
         if (UtilCountrySelection.isMulticustomer(uiController,
                  uiController.getCEWE().getModule(CWMCustomization.class)))
         {
            dialogBuilder.addButton(R.string.dialog_partner_country_change, pDialog ->
            {
               pDialog.dismiss();
               try
               {
                  UtilPartnerSelection.resetPartner(UIController.getInstance(pContext));
               }
               catch (IOException pE)
               {
                  throw new RuntimeException(pE);
               }
            });
         }

         Dialog dialog = dialogBuilder.create();

         if (pOnDismissed != null)
         {
            // pUser is ignored, so pOnDismissed runs whatever caused the dismissal.
            dialog.setOnDismissListener((Dialog.ListenerOnDismiss<DialogMessage>) (pDialog, pUser) -> pOnDismissed.run());
         }

         dialog.show();
      });
   }

   /**
    * Callback contract for the two editor dialogs. onAddressChanged receives null from the billing
    * dialog and from the shipping dialog's billing choice, and receives the saved id after a
    * shipping form save.
    */
   public interface ListenerAddress
   {
      public void onAddressChanged(final Long pNewAddressId);

      public void onCancel(Dialog pDialog);

      public void onDelete(final Address pAddress, final Dialog pDialog);
   }
}
