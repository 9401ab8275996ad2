/*
 * Hosts a FormAddress and saves its contents to the XTCI service, either as a new address or as an
 * update of the edited one. getFormAddress must run first. It sets the original and working copies
 * and the add or edit mode, and it signals mIsFullyLoaded once the form holds its data;
 * isFullyLoaded blocks on that signal. onSaveAlterations reads and validates the form, may ask for
 * cross-country confirmation, and reports the resulting id, or null on invalid input or failure,
 * through the single listener, which must be set before any save.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.content.Context;
import android.widget.LinearLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.FormAddress;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.core.concurrent.FutureManager;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.concurrent.SimpleCondition;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

public class ViewAddressForm extends LinearLayout
{
   /**
    * Signalled once the form holds its data; isFullyLoaded blocks until then.
    */
   private final SimpleCondition mIsFullyLoaded = new SimpleCondition();
   private UIController mController;
   private Context mContext;
   protected FormAddress mForm;
   /**
    * The working copy that the form writes into before each save.
    */
   private Address mAddressNew;

   /**
    * Keeps the loaded values for the "nothing changed" check and supplies the id used for updates.
    */
   private Address mAddressOriginal;
   private boolean mAddAddress;
   private IViewAddress mListener;

   public ViewAddressForm(Context pContext)
   {
      super(pContext);

      mController = UIController.getInstance(pContext);
      mContext = pContext;

      int padding = UIProperties.GetPadding();
      setPadding(padding, padding, padding, padding);
   }

   public LinearLayout getFormAddress(final Address pAddress, final AddressType pType)
   {
      if (pAddress != null)
      {
         // Edit address
         mAddressOriginal = pAddress;
         // Modifies the caller's Address in place. The clone is made afterwards, so both copies
         // carry number 0.
         mAddressOriginal.setNo(0);

         mAddressNew = pAddress.clone();

         mAddAddress = false;
      }
      else
      {
         // Add address
         mAddressNew = new Address();
         // For a new address, both copies start as empty Addresses.
         mAddressOriginal = mAddressNew.clone();

         mAddAddress = true;
      }

      final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.WRAP_CONTENT);

      LinearLayout containerFormAddressWithExtras = new LinearLayout(mContext);
      containerFormAddressWithExtras.setOrientation(VERTICAL);

      mForm = new FormAddress(getContext(), pType);

      containerFormAddressWithExtras.addView(mForm, lp);

      if (pAddress != null)
      {
         // Load address -> load addresss form async and fill in address
         Task.create(Exec.inBackground(), () ->
         {
            mForm.isLoaded();
            return Result.none();
         }).whenDone(Exec.inMain(), pMainResult ->
         {
            mForm.setForm(mAddressOriginal);
            mIsFullyLoaded.signal();
            return Result.none();
         });
      }
      else
      {
         // Add address -> form is already loaded
         mIsFullyLoaded.signal();
      }

      return containerFormAddressWithExtras;
   }

   public void isFullyLoaded()
   {
      // Blocks without reacting to interrupts. When editing, it must not run on the main thread,
      // because the signal comes from a main-thread callback.
      mIsFullyLoaded.awaitUninterruptibly();
   }

   public String getFlatAddress()
   {
      return mForm.getFlatAddress();
   }

   public void onSaveAlterations(final AddressEnums.Type pType)
   {
      onSaveAlterations(pType, mController.getFutureManager());
   }

   public void onSaveAlterations(final AddressEnums.Type pType, final FutureManager pFutureManager)
   {
      // Copies the form values into the working copy before any comparison or validation.
      mForm.getForm(mAddressNew);

      if (mAddAddress)
      {
         if (mForm.formValidates())
         {
            addNewAddress(pType, pFutureManager);
         }
         else
         {
            // adress doesn't validate -> return null
            mListener.onChangeAddress(null);
         }
      }
      else
      {
         // Edit address
         if (!mAddressNew.isEmpty())
         {
            // An unchanged edit reports the original id without calling the server. An empty
            // working copy skips this shortcut and goes to validation.
            if (mAddressNew.equals(mAddressOriginal))
            {
               // Nothing has changed!
               mListener.onChangeAddress(mAddressOriginal.getId());
               return;
            }
         }
         if (mForm.formValidates())
         {
            if (mForm.needsConfirmationDialog())
            {
               // Ask the user to confirm the cross-country registration first
               main.runLater(() ->
               {
                  DialogAddress.showEFTACrossCountryRegistrationDialog(
                           getContext(),
                           // on confirmed, change the user address
                           () -> changeAddressUser(pFutureManager),
                           // on dismissed, behave as "cancel" was pressed in the
                           // address dialog
                           () -> mListener.onChangeAddress(null)
                  );
               });
            }
            else
            {
               // No confirmation dialog is required, change address
               changeAddressUser(pFutureManager);
            }
         }
         else
         {
            // adress doesn't validate -> return null
            mListener.onChangeAddress(null);
         }
      }
   }

   private void addNewAddress(final AddressEnums.Type typeAddress, final FutureManager futureManager)
   {
      // The form is read again: a retry comes after the user's choice of a recommended address.
      mForm.getForm(mAddressNew);
      // The address is sent as Trusted when the form reports it so, otherwise as Verified.
      AddressEnums.Status status = mForm.isTrusted() ? AddressEnums.Status.Trusted
               : AddressEnums.Status.Verified;

      // On failure, the interceptor first reports null and then lets the form mark the error,
      // passing a retry that runs addNewAddress again. The interceptor returns whatever
      // markOnException returns.
      futureManager.prepare(mController.getCEWE().getModule(CWMXTCIService.class)
                     .getXTCI().addAddressAsync(mAddressNew, typeAddress, status))
              .setThrowableInterceptor(new FutureManager.FailedFutureInterceptor()
              {
                 @Override
                 public boolean intercept(ListenableFuture<?> pListenableFuture, Throwable pThrowable)
                 {
                    mListener.onChangeAddress(null);
                    if (mForm.markOnException(pThrowable.getCause(), () -> addNewAddress(typeAddress, futureManager)))
                    {
                       return true;
                    }
                    return false;
                 }
              })
              .attach()
              .addCallback(new PostFutureCallback<Address>()
              {
                 @Override
                 protected void onCompleted(Address pValue)
                 {
                    // On success, reports the id the server returned for the new address.
                    mListener.onChangeAddress(pValue.getId());
                 }
              });
   }

   private void changeAddressUser(final FutureManager pFutureManager)
   {
      mForm.getForm(mAddressNew);

      AddressEnums.Status status = mForm.isTrusted() ? AddressEnums.Status.Trusted
               : AddressEnums.Status.Verified;

      // The update combines the original's id with the working copy's values.
      pFutureManager.prepare(mController.getCEWE().getModule(CWMXTCIService.class)
                     .getXTCI().updateAddressAsync(mAddressOriginal.getId(), mAddressNew, status))
              .setThrowableInterceptor((pListenableFuture, pThrowable) ->
              {
                 mListener.onChangeAddress(null);
                 if (mForm.markOnException(pThrowable.getCause(), () -> changeAddressUser(pFutureManager)))
                 {
                    return true;
                 }
                 return false;
              })
              .attach().addCallback(new PostFutureCallback<Void>()
      {
         @Override
         protected void onCompleted(Void pValue)
         {
            // mAddressNew was cloned from the original, so this id comes from that copy unless the
            // form changed it.
            mListener.onChangeAddress(mAddressNew.getId());
         }
      });
   }

   public void setListener(final IViewAddress pListener)
   {
      // There is only one listener, and a later call replaces it.
      mListener = pListener;
   }

   public interface IViewAddress
   {
      public void onChangeAddress(final Long pId);
   }
}
