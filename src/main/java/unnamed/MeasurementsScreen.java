/*
 * Fills a list screen with measurement records, filtered by age and kind and sorted by
 * RecordDateComparator. It keeps recordIds in step with the rows, so deleting a row or showing its
 * note reaches the right record. initialize opens the "Mereni" store and builds the
 * multiple-choice filter with every kind ticked. refresh rebuilds the rows from scratch, and
 * deleteItem calls it again after removing a record.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

/**
 * Lists measurement records from the last periodDays and of the kinds selected in filterList,
 * newest first. recordIds[i] holds the record id for list row i.
 */
public class MeasurementsScreen extends BaseListScreen {

    /**
     * Type letters and names of the kinds, in MeasurementMenu's order.
     */
    private static final String TYPES = "GCKTVHJ";
    /**
     * NAMES[i] is the name for the letter TYPES.charAt(i); the rows of filterList follow the same
     * order.
     */
    private static final String[] NAMES = {"Glykémie", "Cukr v moči", "Ketolátky v moči", "Krevní tlak", "Váha", "Glykovaný hemoglobin", "Jiné"};

    public RmsStore store;
    public Vector recordIds;

    public MeasurementsScreen(Displayable parent) {
        super("Přehled měření", parent, true, true, "Poznámka");
    }

    public void handleCommand(Displayable d, Command c) {}

    public void initialize() {
        store = new RmsStore("Mereni");
        recordIds = new Vector();

        filterList = new List("Filtr", List.MULTIPLE, NAMES, null);
        for (int i = 0; i < NAMES.length; i++) filterList.setSelectedIndex(i, true);
        filterList.addCommand(new Command("OK", Command.BACK, 1));
        filterList.setCommandListener(this);
    }

    public void refresh() {
        savePeriod();

        // The 1000L makes the product a long; with periodDays 7 the cutoff is 604800000 ms before
        // now.
        Date fromDate = new Date(System.currentTimeMillis() - (periodDays * 1000L) * 24L * 60L * 60L);

        // HistoryFilter keeps the records whose type letter stands in filterText.
        StringBuffer filterText = new StringBuffer();
        // With every kind but Váha ticked, filterText becomes "GCKTHJ".
        for (int i = 0; i < TYPES.length(); i++) {
            if (filterList.isSelected(i)) filterText.append(TYPES.charAt(i));
        }

        RecordEnumeration enumeration = store.enumerate(new HistoryFilter(fromDate, true, filterText.toString()), new RecordDateComparator(), false);

        recordIds.removeAllElements();
        RecordUtils.clearList(this);

        try {
            // Two passes over one enumeration: ids first, then, after reset, the records in the
            // same order, so list row i and recordIds[i] name the same record.
            while (enumeration.hasNextElement()) {
                recordIds.addElement(new Integer(enumeration.nextRecordId()));
            }
            enumeration.reset();

            while (enumeration.hasNextElement()) {
                String record = RecordUtils.readRecordString(enumeration.nextRecord());

                // Measurement layout: status char, base-36 time, '#', type, '#', values, '#',
                // note.
                int indexOf = record.indexOf('#');
                int nextIndexOf = record.indexOf('#', indexOf + 1);
                int afterNextIndexOf = record.indexOf('#', nextIndexOf + 1);

                Calendar calendar = Calendar.getInstance();
                // Character 0 is the status, so the time runs from index 1 up to the first '#'.
                calendar.setTime(new Date(Long.parseLong(record.substring(1, indexOf), 36)));

                // A stored record ending "#T#120/80#" with an empty note becomes a row ending "
                // Krevní tlak 120/80", with no star.
                String text = RecordUtils.formatDateTime(calendar)
                    + ' '
                    + NAMES[TYPES.indexOf(record.charAt(indexOf + 1))]
                    + ' '
                    + record.substring(nextIndexOf + 1, afterNextIndexOf);

                if (record.substring(afterNextIndexOf + 1).trim().length() > 0) text += " *";

                insert(size(), text, null);
            }
        } catch (Exception e) {
            return;
        }
    }

    public void deleteItem(int index) {
        // The row index is turned into its record id before deleting; refresh then rebuilds both
        // the rows and the ids.
        store.deleteRecord(((Integer) recordIds.elementAt(index)).intValue());
        refresh();
    }

    public String getNote(int index) {
        String record = store.readRecord(((Integer) recordIds.elementAt(index)).intValue());

        int indexOf = record.indexOf('#');
        int nextIndexOf = record.indexOf('#', indexOf + 1);

        // Everything after the third '#', i.e. the note.
        return record.substring(record.indexOf('#', nextIndexOf + 1) + 1);
    }
}
