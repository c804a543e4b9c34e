/*
 * Lists planned medicine doses from the "Davkovani" store in the order set by
 * RecordDateComparator. Each row shows the time, medicine name, amount, unit, and " *" when the
 * dose has a note. Names and units are looked up in MedicinesMenu.instance, which also gives the
 * choice-group position that Use and Edit preselect before opening an EntryFormScreen prefilled
 * from the parallel vectors. Use and Edit show an alert if the dose's medicine is not in that
 * group. Add shows one if no medicines are selected. Deleting a dose marks the plan as changed.
 */
package unnamed;

import tordevik.Tordevik;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;

/**
 * The four parallel vectors share the list index: entry i of ids, medicineIds, dates and
 * amounts belongs to row i.
 */
public class DosageList extends BaseListScreen 
{
    public RmsStore store;
    public Vector ids;
    public Vector medicineIds;
    public Vector dates;
    public Vector amounts;

    public Command newCommand;
    public Command editCommand;
    public Command useCommand;

    public DosageList(Displayable returnTo)
    {
        super("Dávkování léků",returnTo,false,false,"Poznámka");
        addCommand(newCommand = new Command("Přidat nové",Command.SCREEN,1));
        addCommand(editCommand = new Command("Upravit",Command.SCREEN,1));
        addCommand(useCommand = new Command("Užít",Command.OK,1));
    }

    public void handleCommand(Displayable cd,Command command)
    {
        if(cd==this)
        {
            if(command== useCommand)
            {
                int selIndex = getSelectedIndex();
                if(selIndex >= 0)
                {
                    // indexOfId turns the stored medicine id into its position in MedicinesMenu's
                    // choice group; -1 means the medicine is not there.
                    int listIndex = MedicinesMenu.instance.indexOfId(((Integer)medicineIds.elementAt(selIndex)).intValue());
                    if(listIndex != -1)
                    {
                        Date recordDate = (Date)dates.elementAt(selIndex);
                        Calendar recCal = Calendar.getInstance();
                        Calendar nowCal = Calendar.getInstance();
                        recCal.setTime(recordDate);
                        nowCal.setTime(Tordevik.getAdjustedDate());
                        // Keeps the planned hour and minute but moves the date to today: a dose
                        // stored at 1 January 08:30, used on 5 March, gets a scheduled time of 5
                        // March 08:30.
                        recCal.set(Calendar.YEAR,nowCal.get(Calendar.YEAR));
                        recCal.set(Calendar.MONTH,nowCal.get(Calendar.MONTH));
                        recCal.set(Calendar.DAY_OF_MONTH,nowCal.get(Calendar.DAY_OF_MONTH));
                        // Edit passes the record id in this position where Use and Add pass 0, and
                        // Use passes 0 as the second number where Add and Edit pass 1.
                        EntryFormScreen entry = new EntryFormScreen("Užít",0,0,this);
                        // The form's date is the actual current time of taking the dose, while
                        // scheduledDate carries the planned time for today.
                        entry.dateField.setDate(Tordevik.getAdjustedDate());
                        entry.scheduledDate = recCal.getTime();
                        entry.amountField.setString((String)amounts.elementAt(selIndex));
                        // Selects the dose's medicine in the choice group owned by
                        // MedicinesMenu.instance; the same group is preselected by Edit.
                        MedicinesMenu.instance.choiceGroup.setSelectedIndex(listIndex,true);
                        Tordevik.display.setCurrent(entry);
                    }
                    else
                    {
                        Alert alert = new Alert("Užití léků","Tento lék není mezi používanými. Smažte ho nebo přidejte do používaných.",null,AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        Tordevik.display.setCurrent(alert);
                    }
                }
            }
            else if(command==newCommand)
            {
                // A new dose needs at least one selected medicine to choose from.
                if(MedicinesMenu.instance.selectedEntries.size()>0)
                {
                    EntryFormScreen entry = new EntryFormScreen("Nové dávkování",1,0,this);
                    // 25200000 ms is 7 hours after the epoch; less the device time zone's offset it
                    // is 07:00 in that zone, which the DateField shows.
                    entry.dateField.setDate(new Date(25200000 - TimeZone.getDefault().getRawOffset())); // 07:00 as the default time
                    Tordevik.display.setCurrent(entry);
                }
                else
                {
                    Alert alert = new Alert("Dávkování léků","Nastavte si nejdříve používané léky.",null,AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Tordevik.display.setCurrent(alert);
                }
            }
            else if(command==editCommand)
            {
                int selIndex = getSelectedIndex();
                if(selIndex >= 0)
                {
                    int id = ((Integer)ids.elementAt(selIndex)).intValue();
                    int listIndex = MedicinesMenu.instance.indexOfId(((Integer)medicineIds.elementAt(selIndex)).intValue());
                    Date date;
                    if(listIndex != -1)
                    {
                        date = (Date)dates.elementAt(selIndex);
                        EntryFormScreen form = new EntryFormScreen("Změna dávkování",1,id,this);
                        form.dateField.setDate(date);
                        form.amountField.setString((String)amounts.elementAt(selIndex));
                        // Notes are not kept in the vectors, so the note is read again from the
                        // store.
                        form.noteField.setString(getNote(selIndex));
                        MedicinesMenu.instance.choiceGroup.setSelectedIndex(listIndex,true);
                        Tordevik.display.setCurrent(form);
                    }
                    else
                    {
                        Alert alert = new Alert("Změna dávkování","Tento lék není mezi používanými. Smažte ho nebo přidejte do používaných.",null,AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        Tordevik.display.setCurrent(alert);
                    }
                }
            }
        }
    }

    public void initialize()
    {
        store = new RmsStore("Davkovani");
        ids = new Vector();
        dates = new Vector();
        medicineIds = new Vector();
        amounts = new Vector();
    }

    public void refresh()
    {
        RecordEnumeration enumt;
        RecordDateComparator comparator = new RecordDateComparator(true);
        // The enumeration is not tracking, so changes to the store show only after the next
        // refresh.
        enumt = store.enumerate(null, comparator, false);

        ids.removeAllElements();
        dates.removeAllElements();
        medicineIds.removeAllElements();
        amounts.removeAllElements();
        RecordUtils.clearList(this);
        try
        {
            // First pass collects ids; after reset the second pass reads records in the same
            // order, so ids, rows and the other vectors share indices.
            while(enumt.hasNextElement())
            {
                int id = enumt.nextRecordId();
                ids.addElement(new Integer(id));
            }

            enumt.reset();

            String label = null;

            while(enumt.hasNextElement())
            {
                String r = RecordUtils.readRecordString(enumt.nextRecord());

                // Layout: a leading flag character, then the base-36 time, medicine id, amount and
                // note, split by '#'. For example "1rs0#12#2#" is 36000 ms, medicine 12, amount
                // "2" and an empty note. The note runs to the end, so it may itself contain '#'.
                int p = r.indexOf('#');
                int s = r.indexOf('#',p+1);
                int e = r.indexOf('#',s+1);

                // Starts at index 1 to skip the leading flag character.
                long localDate = Long.parseLong(r.substring(1,p),36);

                Date d = new Date(localDate);

                Calendar c = Calendar.getInstance();
                String medicineId = r.substring(p+1,s);
                int medicineNumber = 0;
                MedicineInfo medInfo = null;
                try
                {
                    // A non-numeric medicine id leaves medicineNumber at 0 and medInfo null.
                    medicineNumber = Integer.parseInt(medicineId);
                    medInfo = MedicinesMenu.instance.findEntry(medicineNumber);
                }
                catch(NumberFormatException e1)
                {
                    // do nothing
                }

                String medicineAmount = r.substring(s+1,e);
                String notes = r.substring(e+1);
                String noteMark = "";
                if(notes.trim().length()>0)
                    noteMark = " *";

                c.setTime(d);
                label = RecordUtils.formatTime(c) + " " + medInfo.name
                             + " " + medicineAmount
                             + " " + medInfo.unit
                             + noteMark;

                insert(size(),label,null);

                // The date, amount and medicine id are added only after the row is inserted,
                // keeping them aligned with the rows.
                dates.addElement(d);
                amounts.addElement(medicineAmount);
                medicineIds.addElement(new Integer(medicineNumber));
            }
        }
        catch(Exception e1)
        {
            // do nothing
        }
    }

    public void deleteItem(int selIndex)
    {
        int id = ((Integer)ids.elementAt(selIndex)).intValue();
        store.deleteRecord(id);
        Tordevik.instance.setPlanChanged(true);
        refresh();
    }

    /**
     * Reads the record again and returns everything after the third '#': "1rs0#12#2#after food"
     * gives "after food".
     */
    public String getNote(int selIndex)
    {
        int id = ((Integer)ids.elementAt(selIndex)).intValue();
        String r = store.readRecord(id);
        int p = r.indexOf('#');
        int s = r.indexOf('#',p+1);
        int e = r.indexOf('#',s+1);
        return r.substring(e+1);
    }
}
