/*
 * Lists activity records from the "Aktiv" store that fall within the chosen period and maps list
 * rows back to record ids for deleting and for note lookup. Records have the form "<flag><base36
 * time>#activity#duration#note". refresh first collects ids from the sorted, filtered enumeration,
 * then resets it and reads the records in the same order. That way entry i of recordIds matches
 * list row i, which deleteItem and getNote depend on.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;

public class ActivityList extends BaseListScreen {

    public RmsStore store;
    /**
     * Integer record ids in list-row order, rebuilt by each refresh.
     */
    public Vector recordIds;

    public ActivityList(Displayable nextScreen) {
        super("Přehled aktivity", nextScreen, true, false, "Poznámka");
    }

    public void handleCommand(Displayable d, Command c) {}

    /**
     * refresh, deleteItem and getNote all need the store and id list set here.
     */
    public void initialize() {
        store = new RmsStore("Aktiv");
        recordIds = new Vector();
    }

    public void refresh() {
        savePeriod();

        // The cutoff uses the real clock, not the offset-adjusted one; 7 days gives 604,800,000
        // ms.
        Date fromDate = new Date(System.currentTimeMillis() - (periodDays * 1000L) * 24L * 60L * 60L);

        RecordDateComparator comparator = new RecordDateComparator();
        HistoryFilter filter = new HistoryFilter(fromDate, true, null);

        RecordEnumeration enumeration = store.enumerate(filter, comparator, false);

        recordIds.removeAllElements();
        RecordUtils.clearList(this);

        try {
            while (enumeration.hasNextElement()) {
                int rid = enumeration.nextRecordId();
                recordIds.addElement(new Integer(rid));
            }
            // Rewinding makes the second pass return records in the same order as the ids just
            // collected.
            enumeration.reset();

            while (enumeration.hasNextElement()) {
                String record = RecordUtils.readRecordString(enumeration.nextRecord());

                int indexOf = record.indexOf('#');
                int nextIndexOf = record.indexOf('#', indexOf + 1);
                int afterNextIndexOf = record.indexOf('#', nextIndexOf + 1);

                // Skips the leading flag character; the timestamp is base 36.
                String timestampStr = record.substring(1, indexOf);
                String activity = record.substring(indexOf + 1, nextIndexOf);

                long timestamp = Long.parseLong(timestampStr, 36);
                Date date = new Date(timestamp);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                String duration = record.substring(nextIndexOf + 1, afterNextIndexOf);
                String note = record.substring(afterNextIndexOf + 1);

                String noteMark = "";
                // A star marks rows whose note is not blank.
                if (note.trim().length() > 0) noteMark = " *";

                String text = RecordUtils.formatDateTime(calendar)
                    + ' '
                    + activity
                    + " ("
                    + duration
                    + " min)"
                    + noteMark;

                insert(size(), text, null);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * index is a list row; refresh rebuilds both the list and the ids so they stay aligned.
     */
    public void deleteItem(int index) {
        int rid = ((Integer)recordIds.elementAt(index)).intValue();
        store.deleteRecord(rid);

        refresh();
    }

    public String getNote(int index) {
            int rid = ((Integer)recordIds.elementAt(index)).intValue();

            String record = store.readRecord(rid);

            int indexOf = record.indexOf('#');
            int nextIndexOf = record.indexOf('#', indexOf + 1);
            int afterNextIndexOf = record.indexOf('#', nextIndexOf + 1);

            // The note is everything after the third '#', so it may itself contain '#'.
            return record.substring(afterNextIndexOf + 1);
    }
}
