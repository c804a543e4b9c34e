/*
 * Drives the activity screens through Phone, on a fresh phone for each test. It covers saving an
 * activity, its overview row with a star for a note, showing the note and deleting, the order of
 * two records, and the advice form for food before exercise.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Before;
import org.junit.Test;

/** Activities, their overview, and the advice before exercise. */
public class ActivityTest {

    @Before
    public void openActivityMenu() throws Exception {
        Phone.newPhone();
        Phone.choose("Aktivita");
    }

    /**
     * Fills the new-activity form with a fixed description and 30 minutes, so only the time and
     * the note differ between rows.
     */
    private static void addActivity(long time, String note) throws Exception {
        Phone.choose("Přidat novou");
        Phone.date(time);
        Phone.type("Popis", "Chuze");
        Phone.type("Délka (minuty)", "30");
        Phone.type("Poznámka", note);
        Phone.press("Uložit");
        assertEquals("Aktivita byla uložena.", Phone.alert());
    }

    /**
     * Builds the time prefix of an expected row with RecordUtils.formatDateTime.
     */
    private static String rowTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        return RecordUtils.formatDateTime(calendar);
    }

    @Test
    public void recordsListsShowsNoteAndDeletesAnActivity() throws Exception {
        long time = System.currentTimeMillis() - 3600000;
        addActivity(time, "po obede");
        assertEquals("Aktivita", Phone.title());

        Phone.choose("Přehled zaznamenané");
        assertArrayEquals(new String[] {rowTime(time) + " Chuze (30 min) *"}, Phone.rows());
        // An empty prefix matches every row, so this selects the first one.
        Phone.select("");
        Phone.press("Poznámka");
        assertEquals("po obede", Phone.alert());
        Phone.press("Smazat");
        assertEquals(0, Phone.rows().length);
        // The record store must be empty as well, not only the list.
        assertTrue(Phone.records("Aktiv").isEmpty());
    }

    @Test
    public void overviewListsA35ByteRecordNewestFirst() throws Exception {
        long older = System.currentTimeMillis() - 7200000;
        long newer = older + 3600000;
        // "1" + time + "#Chuze#30#" + note is 35 bytes, so writeUTF's length byte is '#'.
        String note = "xxxxxxxxxxxxxxxxxxxxxxxx".substring(0, 35 - 11 - Long.toString(older, 36).length());
        addActivity(older, note);
        addActivity(newer, "");

        Phone.choose("Přehled zaznamenané");
        // The newer activity comes first, and only the older one, which has a note, carries the
        // star.
        assertArrayEquals(new String[] {rowTime(newer) + " Chuze (30 min)", rowTime(older) + " Chuze (30 min) *"}, Phone.rows());
    }

    @Test
    public void advisesCarbohydratesBeforeExercise() throws Exception {
        Phone.choose("Rady pro přidání jídla");
        Phone.type("Glykémie", "75");
        ((ChoiceGroup) Phone.field("Zátěž")).setSelectedIndex(1, true);
        Phone.press("Poradit");
        assertEquals("Při glykémii 4 až 10 mmol/l přidat jídlo v množství 10 g sacharidů před pohybem a pak 10 g každou hodinu.", Phone.alert());
        assertEquals("Aktivita", Phone.title());

        // A blank field is an unknown glycaemia: the advice of every band.
        Phone.choose("Rady pro přidání jídla");
        Phone.type("Glykémie", "");
        Phone.press("Poradit");
        assertTrue(Phone.alert().startsWith("Při glykémii pod 4 mmol/l přidat jídlo v množství 20-40 g"));
    }
}
