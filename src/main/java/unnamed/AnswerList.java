/*
 * Lists stored answers from the "Odpoved" store, each shown as its first 20 characters followed by
 * "...". A Vector of record ids runs parallel to the rows, so a selected index maps back to its
 * record for deleting or reading. The store and the id vector stay null until initialize runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;

public class AnswerList extends BaseListScreen {

    public RmsStore store;
    public Vector ids;

    public AnswerList(Displayable aktualni) {
        super("Odpovědi", aktualni, false, false, "Ukázat");
    }

    public void handleCommand(Displayable cd, Command command) {
    }

    public void initialize() {
        store = new RmsStore("Odpoved");
        ids = new Vector();
    }

    public void refresh() {
        // Two passes over one enumeration: first all ids, then after reset the records in the same
        // order, so ids entry i matches row i. An exception stops the listing silently.
        RecordEnumeration zaznamy = store.enumerate(null, null, true);

        ids.removeAllElements();
        RecordUtils.clearList(this);
        try {
            while (zaznamy.hasNextElement()) {
                int id = zaznamy.nextRecordId();
                ids.addElement(new Integer(id));
            }

            zaznamy.reset();

            while (zaznamy.hasNextElement()) {
                byte[] b = zaznamy.nextRecord();
                String r = RecordUtils.readRecordString(b);
                insert(size(), r.substring(0, Math.min(20, r.length())) + "...", null);
            }
            // A tracking enumeration listens to the store until it is destroyed; each refresh
            // makes a new one.
            zaznamy.destroy();
        } catch (Exception e) {
        }
    }

    public void deleteItem(int selIndex) {
        // Refreshing after the delete rebuilds ids and rows together, so the indices stay aligned.
        int id = ((Integer) ids.elementAt(selIndex)).intValue();
        store.deleteRecord(id);
        refresh();
    }

    public String getNote(int selIndex) {
        int id = ((Integer) ids.elementAt(selIndex)).intValue();
        return store.readRecord(id);
    }
}
