package de.brilaro.applib.eventbox.ui;

/**
 * A table of string resources, as ViewNutritionalInformation shows it: a header per column, and
 * per row a name, a unit and one value per column.
 */
public interface ITableData
{
   /**
    * @return identifies the table, so the same table is not built twice
    */
   String getId();

   int getColumnCount();

   int getRowCount();

   int getResIdColumnName(int column);

   int getResIdRowName(int row);

   int getResIdUnit(int row);

   /**
    * @return the value of the cell, column first
    */
   int getResIdFor(int column, int row);
}
