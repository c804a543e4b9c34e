/*
 * Drives the medicines screens on a fresh phone for each test. It ticks the medicines in use and
 * reads back their flags, then adds, edits, takes and deletes a dosage plan entry. It also checks
 * the refusals given when no medicine is in use.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import tordevik.Tordevik;

/** Medicines in use, the dosage plan, and doses taken. */
public class MedicinesTest {

    @Before
    public void openMedicinesMenu() throws Exception {
        Phone.newPhone();
        Phone.choose("Léky");
    }

    /**
     * Clears every tick first, so only the given catalogue rows end up in use; with no rows given,
     * none is.
     */
    private static void useMedicines(int... rows) throws Exception {
        Phone.choose("Používané léky");
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) Phone.screen();
        for (int i = 0; i < list.size(); i++) list.setSelectedIndex(i, false);
        for (int row : rows) list.setSelectedIndex(row, true);
        Phone.press("OK");
        assertEquals("Léky", Phone.title());
    }

    private static void planEntry(String amount) throws Exception {
        Phone.press("Přidat nové");
        Phone.type("Množství", amount);
        Phone.press("Uložit");
        assertEquals("Záznam byl uložen.", Phone.alert());
    }

    @Test
    public void choosesTheMedicinesInUse() throws Exception {
        useMedicines(0, 4);
        // Rows 0 and 4 are the medicines with ids 1 and 5, so characters 1 and 5 of record 7 are
        // set.
        assertEquals("0100010000", Tordevik.instance.settings.readRecord(7));
        assertEquals(2, MedicinesMenu.instance.choiceGroup.size());
        assertEquals("Metformin", MedicinesMenu.instance.choiceGroup.getString(1));
    }

    @Test
    public void addsEditsTakesAndDeletesAPlanEntry() throws Exception {
        useMedicines(0, 4);
        Phone.choose("Dávkování");
        planEntry("8");
        // The row shows the time, the first medicine in use, and the amount with its unit.
        assertArrayEquals(new String[] {"7:00 Inzulín krátkodobý 8 j."}, Phone.rows());

        Phone.select("7:00");
        Phone.press("Upravit");
        Phone.type("Množství", "10");
        Phone.press("Uložit");
        assertEquals("Záznam byl uložen.", Phone.alert());
        assertArrayEquals(new String[] {"7:00 Inzulín krátkodobý 10 j."}, Phone.rows());

        Phone.press("Užít");
        Phone.press("Uložit");
        assertEquals("Záznam byl uložen.", Phone.alert());
        List<String> doses = Phone.records("Leky");
        assertEquals(1, doses.size());
        String[] fields = doses.get(0).split("#");
        // Split on '#', field 1 is the medicine id, field 2 the amount and field 3 the planned
        // time.
        assertEquals("1", fields[1]);
        assertEquals("10", fields[2]);
        // 25200000 ms is seven hours, so the planned time falls seven hours into its day, matching
        // the 7:00 row.
        assertEquals(25200000L, Long.parseLong(fields[3], 36) % 86400000L);

        // The flag is cleared here, so the assertion below shows that deleting an entry sets it
        // again.
        Tordevik.instance.setPlanChanged(false);
        Phone.press("Smazat");
        assertEquals(0, Phone.rows().length);
        assertTrue(Phone.records("Davkovani").isEmpty());
        assertTrue(Tordevik.instance.isPlanChanged());
    }

    @Test
    public void refusesAPlanWithoutMedicinesAndADoseOfAMedicineNotInUse() throws Exception {
        useMedicines(2);
        Phone.choose("Dávkování");
        planEntry("12");
        Phone.press("Zpět");
        // No medicine is left in use, while the plan entry for medicine id 3 remains.
        useMedicines();

        Phone.choose("Dávkování");
        Phone.press("Užít");
        assertTrue(Phone.alert().startsWith("Tento lék není mezi používanými."));
        Phone.press("Přidat nové");
        assertEquals("Nastavte si nejdříve používané léky.", Phone.alert());
    }
}
