/*
 * Drives the measurement screens on a fresh phone for each test. It saves a blood pressure reading
 * and checks its raw record. It then checks an overview whose rows are narrowed by kind and
 * widened by period, along with showing a note and deleting a record.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Date;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Measurements and their overview. */
public class MeasurementTest {

    @Before
    public void openMeasurementMenu() throws Exception {
        Phone.newPhone();
        Phone.choose("Měření");
    }

    private static void measure(String kind, long time, String value, String note) throws Exception {
        Phone.choose(kind);
        Phone.date(time);
        // The value field is taken as item 1 of the form, whatever its label is for the chosen
        // kind.
        Phone.type(((javax.microedition.lcdui.Form) Phone.screen()).get(1).getLabel(), value);
        Phone.type("Poznámka", note);
        Phone.press("Uložit");
        assertEquals("Měření bylo uloženo.", Phone.alert());
    }

    @Test
    public void recordsBloodPressure() throws Exception {
        Phone.choose("Krevní tlak");
        Phone.type("Systolický (mmHg)", "120");
        Phone.type("Diastolický (mmHg)", "80");
        Phone.press("Uložit");
        assertEquals("Měření bylo uloženo.", Phone.alert());
        assertEquals("Měření", Phone.title());
        // Blood pressure is stored under letter T with both values joined by '/', and with an
        // empty note.
        assertTrue(Phone.records("Mereni").get(0).endsWith("#T#120/80#"));
    }

    @Test
    public void overviewFiltersByPeriodAndKindShowsNoteAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        measure("Glykémie", now - 3600000, "56", "nalacno");
        measure("Váha", now - 7200000, "80", "");
        measure("Glykovaný hemoglobin", now - 5 * 86400000L, "45", "");

        Phone.choose("Přehled zaznamenaných");
        String[] rows = Phone.rows();
        // The haemoglobin reading from five days back is left out by the current period, and the
        // newer glycaemia row comes first.
        assertEquals(2, rows.length);
        assertTrue(rows[0].endsWith(" Glykémie 56 *"));
        assertTrue(rows[1].endsWith(" Váha 80"));

        Phone.press("Filtr");
        ((List) Phone.screen()).setSelectedIndex(4, false);
        // Row 4 of the filter, Váha, was unticked just above, so only the glycaemia row stays.
        Phone.press("OK");
        assertEquals(1, Phone.rows().length);

        Phone.press("Období");
        Phone.select("1 týden");
        Phone.press("OK");
        rows = Phone.rows();
        assertEquals(2, rows.length);
        assertTrue(rows[1].endsWith(" Glykovaný hemoglobin 45"));

        Phone.select(rows[0]);
        Phone.press("Poznámka");
        assertEquals("nalacno", Phone.alert());

        Phone.select(rows[1]);
        Phone.press("Smazat");
        assertEquals(1, Phone.rows().length);
        // No record with type letter H, the haemoglobin one, is left.
        for (String record : Phone.records("Mereni")) assertFalse(record.contains("#H#"));
    }
}
