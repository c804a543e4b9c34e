/*
 * Fills the phone's stores through its screens, syncs with the DiaryServer supplied by
 * DiaryServerTest, and checks both the files under the login's folder and the records left on the
 * phone. The server splits each pass into sections. It appends the measurement, activity, medicine
 * and food uploads and replaces the dosage plan. It also checks the password saved by the first
 * sync. Phone records carry a status character, 1 before sending and 0 after.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import tordevik.Tordevik;

/** Settings, and synchronisation with the diary server's stand-in. */
public class SyncTest extends DiaryServerTest {

    private List<String> uploaded(String name) throws Exception {
        // The server writes ISO-8859-1 bytes, and readAllLines would otherwise decode them as
        // UTF-8, which can fail on non-ASCII characters.
        return Files.readAllLines(new File(folder.getRoot(), "jana/" + name).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Stores one glucose value, then backs out so the next step starts from the menu again.
     */
    private static void measure(String value) throws Exception {
        Phone.choose("Měření");
        Phone.choose("Glykémie");
        Phone.type("Hodnota (0.1mmol/l)", value);
        Phone.press("Uložit");
        Phone.alert();
        Phone.press("Zpět");
    }

    /** A dosage plan entry and a dose taken from it. */
    private static void planAndDose() throws Exception {
        Phone.choose("Léky");
        Phone.choose("Používané léky");
        ((javax.microedition.lcdui.List) Phone.screen()).setSelectedIndex(0, true);
        Phone.press("OK");
        Phone.choose("Dávkování");
        Phone.press("Přidat nové");
        Phone.type("Množství", "8");
        Phone.press("Uložit");
        Phone.alert();
        Phone.press("Užít");
        // The dose is saved without typing an amount, yet its LEKY upload carries 8, the amount of
        // the plan entry.
        Phone.press("Uložit");
        Phone.alert();
        Phone.press("Zpět");
        Phone.press("Zpět");
    }

    private static void diet() throws Exception {
        Phone.choose("Jídlo");
        Phone.choose("Dieta");
        Phone.type("Oběd", "60");
        Phone.press("OK");
        Phone.alert();
        Phone.press("Zpět");
    }

    @Test
    public void settingsAreSaved() throws Exception {
        Phone.choose("Nastavení");
        Phone.type("Časová zóna", "2");
        Phone.press("OK");
        Phone.settings(8080, "jana", "heslo", true);
        // Port 8080 becomes the server address in record 1, record 8 keeps the time zone typed
        // earlier and sets hourOffset, and the last argument true shows up as medicine flag 0.
        assertEquals("http://localhost:8080/", Tordevik.instance.settings.readRecord(1));
        assertEquals("jana", Tordevik.instance.settings.readRecord(2));
        assertEquals("heslo", Tordevik.instance.settings.readRecord(3));
        assertEquals("2", Tordevik.instance.settings.readRecord(8));
        assertEquals(2, Tordevik.hourOffset);
        assertTrue(Tordevik.instance.isMedicineFlag(0));
        assertSame(Tordevik.instance.mainMenu, Phone.screen());
    }

    @Test
    public void uploadsEveryStoreAndMarksTheRecordsSent() throws Exception {
        Phone.settings(server.port(), "jana", "heslo", false);
        measure("56");
        Phone.choose("Aktivita");
        Phone.choose("Přidat novou");
        Phone.type("Popis", "Beh");
        Phone.press("Uložit");
        Phone.alert();
        Phone.press("Zpět");
        planAndDose();
        Phone.choose("Jídlo");
        Phone.choose("Přidat jídlo");
        Phone.press("Přidat nové");
        Phone.choose("Ovoce a zelenina");
        Phone.choose("Ovoce");
        Phone.choose("Kiwi");
        Phone.press("Přidat");
        Phone.alert();
        Phone.press("Zapsat");
        Phone.alert();
        Phone.press("Zpět");
        Phone.choose("Dotazy lékaři");
        Phone.choose("Nový dotaz");
        Phone.type(null, "Kolik?");
        Phone.press("Uložit");
        Phone.alert();
        Phone.press("Zpět");
        diet();

        assertEquals("Synchronizace provedena.", Phone.sync());
        assertTrue(uploaded("MERENI").get(0).endsWith("#G#56#"));
        assertTrue(uploaded("AKTIV").get(0).contains("#Beh#"));
        // The uploaded lines are the records as sent, still carrying status 1, as the LEKY pattern
        // shows.
        assertTrue(uploaded("LEKY").get(0).matches("1[0-9a-z]+#1#8#[0-9a-z]+#"));
        assertTrue(uploaded("JIDLO").get(0).endsWith("##8#8#75"));
        assertTrue(uploaded("DOTAZ").get(0).endsWith("#Kolik?"));
        assertTrue(uploaded("DAVKOVANI").get(0).endsWith("#1#8#"));
        assertTrue(uploaded("DIETA").get(0).endsWith("#0#0#60#0#0#0"));
        // The four appended stores stay on the phone, each with its status turned to 0.
        for (String store : new String[] {"Mereni", "Aktiv", "Leky", "Jidlo"}) {
            assertTrue(store, Phone.records(store).get(0).startsWith("0"));
        }
        // Questions are deleted instead, the single plan entry stays, and the plan and diet change
        // flags are cleared.
        assertTrue(Phone.records("Dotaz").isEmpty());
        assertEquals(1, Phone.records("Davkovani").size());
        assertFalse(Tordevik.instance.isPlanChanged() || Tordevik.instance.isDietChanged());
    }

    @Test
    public void severalPassesSendEachRecordOnceAndDeleteThem() throws Exception {
        // With the last settings argument true, the sent measurements are expected gone from the
        // phone, whereas a false argument keeps them marked 0.
        Phone.settings(server.port(), "jana", "heslo", true);
        for (int i = 10; i < 30; i++) measure("" + i);
        assertEquals("Synchronizace provedena.", Phone.sync());
        List<String> uploaded = uploaded("MERENI");
        // Twenty values take more than one pass, yet each arrives once and in entry order, with
        // value i on line i - 10.
        assertEquals(20, uploaded.size());
        for (int i = 10; i < 30; i++) assertTrue(uploaded.get(i - 10).endsWith("#G#" + i + "#"));
        assertTrue(Phone.records("Mereni").isEmpty());
    }

    @Test
    public void aNewPhoneGetsThePlanTheDietAndTheAnswers() throws Exception {
        Phone.settings(server.port(), "jana", "heslo", false);
        planAndDose();
        diet();
        assertEquals("Synchronizace provedena.", Phone.sync());
        // The answer is written after the first sync, so only the second phone's sync collects it.
        Files.write(new File(folder.getRoot(), "jana/ODPOVED").toPath(), "Dobrý den,\nberte 8 j.\n".getBytes("ISO-8859-1"));

        Phone.newPhone();
        Phone.settings(server.port(), "jana", "heslo", false);
        // The plan comes back without its status character, which the phone adds again, and the
        // diet comes back after its first #, stored in settings record 6.
        assertEquals("Synchronizace provedena.", Phone.sync());
        List<String> plan = Phone.records("Davkovani");
        assertEquals(1, plan.size());
        assertTrue(plan.get(0).endsWith("#1#8#"));
        assertTrue(Tordevik.instance.settings.readRecord(6).endsWith("#0#0#60#0#0#0"));
        // The answer's two lines arrive as one record joined with no separator, and the server
        // deletes ODPOVED once it has sent it.
        assertEquals("Dobrý den,berte 8 j.", Phone.records("Odpoved").get(0));
        assertFalse(new File(folder.getRoot(), "jana/ODPOVED").exists());
    }

    @Test
    public void aWrongPasswordOrNoLoginSendsNothing() throws Exception {
        assertEquals("Nemáte nastaveno přihlašovací jméno a heslo. Použijte položku Nastavení.", Phone.sync());

        Phone.settings(server.port(), "jana", "heslo", false);
        assertEquals("Synchronizace provedena.", Phone.sync());
        // The password file already holds heslo from the first sync, so the server refuses jine
        // before writing anything.
        Phone.settings(server.port(), "jana", "jine", false);
        measure("70");
        Phone.choose("Synchronizace");
        Form form = (Form) Phone.screen();
        // The form's last item is filled while the sync runs, so the test polls it every 20 ms for
        // up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!((StringItem) form.get(form.size() - 1)).getText().startsWith("Nesprávné heslo.") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(((StringItem) form.get(form.size() - 1)).getText().startsWith("Nesprávné heslo."));
        // Refused, the measurement keeps status 1, and the MERENI file, which must exist from the
        // first sync for readAllLines to succeed, gains no line.
        assertTrue(Phone.records("Mereni").get(0).startsWith("1"));
        assertTrue(uploaded("MERENI").isEmpty());
    }

    @Test
    public void cancelStartsNoFurtherPass() throws Exception {
        Phone.settings(server.port(), "jana", "heslo", false);
        for (int i = 10; i < 30; i++) measure("" + i);
        // Holding the server keeps the first pass waiting for its reply.
        synchronized (server) {
            Phone.choose("Synchronizace");
            Thread.sleep(1000);
            // The server's sync method is synchronized on this same object, so the pass cannot
            // finish until this block ends, after cancelling.
            Phone.press("Zrušit");
        }
        // The second wait lets the released pass finish writing before the file is read.
        Thread.sleep(1000);
        // The first pass arrived, but its reply was cut off: nothing is marked sent.
        assertTrue(uploaded("MERENI").size() < 20);
        for (String record : Phone.records("Mereni")) assertTrue(record.startsWith("1"));
    }
}
