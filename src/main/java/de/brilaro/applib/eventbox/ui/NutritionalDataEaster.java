/*
 * Supplies the Easter box's nutrition table to ViewNutritionalInformation through ITableData. Four
 * constant arrays of resource ids hold the table, and each getter indexes one of them directly,
 * giving two columns of sweets and eight rows. The arrays must stay aligned: ROWS, UNITS and each
 * inner array of CELLS use the same row order, and COLUMNS and the outer array of CELLS use the
 * same sweet order.
 */
package de.brilaro.applib.eventbox.ui;

import de.brilaro.cewe.applib.eventbox.R;

/**
 * The nutrition table of the Easter box's sweets, per 100 g, as its product page shows it. The
 * figures are the project's sample product data (res/values/nutrition.xml).
 */
public class NutritionalDataEaster implements ITableData
{

   private static final int[] COLUMNS = {R.string.nutrition_easter_eggs, R.string.nutrition_easter_fruit_gum};

   /**
    * Energy appears twice on purpose: UNITS tells the two rows apart, with kJ at index 0 and kcal
    * at index 1.
    */
   private static final int[] ROWS = {R.string.nutrition_row_energy, R.string.nutrition_row_energy, R.string.nutrition_row_fat,
           R.string.nutrition_row_saturates, R.string.nutrition_row_carbohydrate, R.string.nutrition_row_sugars,
           R.string.nutrition_row_protein, R.string.nutrition_row_salt};

   private static final int[] UNITS = {R.string.nutrition_unit_kj, R.string.nutrition_unit_kcal, R.string.nutrition_unit_g,
           R.string.nutrition_unit_g, R.string.nutrition_unit_g, R.string.nutrition_unit_g, R.string.nutrition_unit_g,
           R.string.nutrition_unit_g};

   /** The cells, a column per sweet, a value per row. */
   private static final int[][] CELLS = {
           {R.string.nutrition_easter_eggs_energy_kj, R.string.nutrition_easter_eggs_energy_kcal, R.string.nutrition_easter_eggs_fat,
                   R.string.nutrition_easter_eggs_saturates, R.string.nutrition_easter_eggs_carbohydrate,
                   R.string.nutrition_easter_eggs_sugars, R.string.nutrition_easter_eggs_protein, R.string.nutrition_easter_eggs_salt},
           {R.string.nutrition_easter_fruit_gum_energy_kj, R.string.nutrition_easter_fruit_gum_energy_kcal,
                   R.string.nutrition_easter_fruit_gum_fat, R.string.nutrition_easter_fruit_gum_saturates,
                   R.string.nutrition_easter_fruit_gum_carbohydrate, R.string.nutrition_easter_fruit_gum_sugars,
                   R.string.nutrition_easter_fruit_gum_protein, R.string.nutrition_easter_fruit_gum_salt}};

   @Override
   public String getId()
   {
      return "eventbox_easter";
   }

   @Override
   public int getColumnCount()
   {
      return COLUMNS.length;
   }

   @Override
   public int getRowCount()
   {
      // The count comes from ROWS alone, so UNITS and every inner array of CELLS need at least as
      // many entries, eight here.
      return ROWS.length;
   }

   @Override
   public int getResIdColumnName(int column)
   {
      return COLUMNS[column];
   }

   @Override
   public int getResIdRowName(int row)
   {
      return ROWS[row];
   }

   @Override
   public int getResIdUnit(int row)
   {
      return UNITS[row];
   }

   @Override
   public int getResIdFor(int column, int row)
   {
      // Column comes first, so getResIdFor(1, 1) gives the fruit gum's energy in kcal; an index
      // out of range throws ArrayIndexOutOfBoundsException.
      return CELLS[column][row];
   }
}
