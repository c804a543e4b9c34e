/*
 * Lists the meal records from the "Jidlo" store that fall within the last periodDays days, each
 * with its date, description and amount. mealIndices runs parallel to the list rows and holds each
 * row's record id, so deleteItem can remove the record and rebuild the list.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class MealOverviewScreen
  extends BaseListScreen
{
  public RmsStore meals;
  public Vector mealIndices;
  
  public MealOverviewScreen(Displayable returnScreen)
  {
    super("Přehled jídla", returnScreen, true, false, null);
  }
  
  public void deleteItem(int index)
  {
    int recid = ((Integer)mealIndices.elementAt(index)).intValue();
    meals.deleteRecord(recid);
    refresh();
  }
  
  public void handleCommand(Displayable cd, Command c) {}
  
  public void initialize()
  {
    meals = new RmsStore("Jidlo");
    mealIndices = new Vector();
  }
  
  public void refresh()
  {
    savePeriod();
    // The cut-off in milliseconds is now minus periodDays whole days.
    long deadline = System.currentTimeMillis() - periodDays * 1000L * 24L * 60L * 60L;
    
    RecordCursor rs = new RecordCursor(meals, '\0', 0);
    
    mealIndices.removeAllElements();
    RecordUtils.clearList(this);
    
    String record = null;
    
    while ((record = rs.nextRecord()) != null)
    {
      // A record that fails to parse is left out of the list.
      try
      {
        // record: one type char, base-36 time, then '#'-separated description and grams
        int pos1 = record.indexOf('#');
        int pos2 = record.indexOf('#', pos1 + 1);
        int pos3 = record.indexOf('#', pos2 + 1);
        // The time runs from after the type character up to the first '#'; records older than the
        // cut-off are skipped.
        long value = Long.parseLong(record.substring(1, pos1), 36);
        
        if (value >= deadline)
        {
          Date date = new Date(value);
          Calendar c = Calendar.getInstance();
          c.setTime(date);
          
          String description = record.substring(pos1 + 1, pos2);
          String grams = record.substring(pos2 + 1, pos3);
          
          int totalGrams = 0;
          try
          {
            totalGrams = Integer.parseInt(grams);
          }
          catch (NumberFormatException e) {}
          
          String item = RecordUtils.formatDateTime(c) + ' ' + description + " = " + 
            totalGrams + 'g';
          // Added together with the row, keeping row i paired with mealIndices element i.
          mealIndices.addElement(new Integer(rs.index));
          insert(size(), item, null);
        }
      }
      catch (Exception e) {}
    }
  }
  
  public String getNote(int index)
  {
    return null;
  }
}
