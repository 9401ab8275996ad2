/*
 * Turns an Address into multi-line text that follows the address layout chosen by type, ISO
 * country and key account. Each layout row becomes one line, and the fields in a row are joined by
 * single spaces. Each field's value is read by reflection from the Address through the
 * layout-to-model field mappings.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.address;

import de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings;
import de.brilaro.cewe.resources.address_layouts.xml.Field;
import de.brilaro.cewe.resources.address_layouts.xml.Layout;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressType;
import de.brilaro.cewe.xtci.model.Address;

import java.io.IOException;

public class UtilAddress
{
   /**
    * For example, rows [first, last] and [street] holding "A", "B" and "C" give "A B\nC". Layout
    * lookup errors propagate to the caller.
    */
   public static String makeFlatAddress(AddressLayoutProvider pAddressLayoutProvider, Address pAddress,
            AddressType pType, int pKeyaccount) throws IOException, InterruptedException
   {
      Layout layout = pAddressLayoutProvider.getAddressLayout(pType.getId(), pAddress.getIsoCountry(), pKeyaccount);
      StringBuilder txt = new StringBuilder();
      AddressFieldMappings mappings = AddressFieldMappings.get();
      for (Layout.Row row : layout.getRows())
      {
         // A newline goes only between rows. If every field before a row added no text, txt is
         // still empty and that row gets no newline.
         if (txt.length() > 0)
         {
            txt.append("\n");
         }
         Character prevDelimiter = null;
         for (Field field : row.getFields())
         {
            if (prevDelimiter != null)
            {
               txt.append(prevDelimiter);
            }
            // The delimiter is set only after the first field, so spaces fall between fields and
            // never before the first one.
            prevDelimiter = ' ';
            var mapping = mappings.getMappingByLayoutField(field.getName());
            java.lang.reflect.Field accessor = mapping.xtciAccessor;
            // A layout field with no model accessor adds no text, but the next field still gets
            // its separating space.
            if (accessor != null)
            {
               try
               {
                  // A null value adds nothing, though the space before it has already been appended.
                  String value = (String) accessor.get(pAddress);
                  if (value != null)
                  {
                     txt.append(value);
                  }
               }
               catch (IllegalAccessException e)
               {
                  // A reflection access failure is rethrown unchecked because the method does not
                  // declare it.
                  throw new RuntimeException(e);
               }
            }
         }
      }
      return txt.toString();
   }
}
