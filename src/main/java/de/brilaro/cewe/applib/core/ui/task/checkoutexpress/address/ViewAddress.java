/*
 * Builds the address editor view: a vertical layout with a 1-pixel full-width spacer above the
 * address form that ViewAddressForm builds for the given address and type. A null address yields
 * an empty form for adding an address.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.model.Address;

public class ViewAddress extends ViewAddressForm
{
   public ViewAddress(Context context, Address pAddress, AddressType pType)
   {
      super(context);

      setOrientation(LinearLayout.VERTICAL);

      // These are layout params for a full-width spacer view 1 pixel high.
      LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

      addView(new View(context), spacerParams);

      // getFormAddress also sets the edit-or-add state that onSaveAlterations relies on later.
      addView(getFormAddress(pAddress, pType),
               new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
   }
}
