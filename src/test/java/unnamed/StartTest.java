/*
 * Launches the application repeatedly against one persistent settings store, so each test builds
 * on the state the one before left. That is why the name order set on the class is required.
 * Record 9 counts launches and decides the alert, the extra menu row and the registration form.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import tordevik.Tordevik;

/** Start, launch counter, registration check and exit; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void a_firstLaunchSeedsSettingsAndShowsMenu() throws Exception {
        Phone.launch();
        assertSame(Tordevik.instance.mainMenu, Phone.screen());
        // The first launch writes the default server address to record 1 and starts the launch
        // count in record 9 at 1.
        assertEquals("http://www.health-notes.example/tordevik/", Tordevik.instance.settings.readRecord(1));
        assertEquals("1", Tordevik.instance.settings.readRecord(9));
        assertEquals(7, Phone.rows().length);
    }

    @Test
    public void b_launchesFrom51NagThenShowMenu() throws Exception {
        // Setting the count to 59 makes this launch the 60th, which the alert reports.
        Tordevik.instance.settings.updateRecord(9, "59", 0);
        Phone.launch();
        assertTrue(Phone.alert().startsWith("Spustili jste aplikaci již 60x."));
        assertSame(Tordevik.instance.mainMenu, Phone.screen());
        // Index 7 is an eighth row, beyond the seven shown after the first launch.
        assertEquals("Registrovat", Phone.rows()[7]);
    }

    @Test
    public void c_exit() throws Exception {
        Phone.press("Konec");
        assertNotSame(Tordevik.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void d_fromLaunch100TheRegistrationFormRefusesAWrongCode() throws Exception {
        Tordevik.instance.settings.updateRecord(9, "119", 0);
        Phone.launch();
        assertTrue(Phone.alert().endsWith("je třeba ihned zaregistrovat."));
        Phone.type("Login", "jana");
        Phone.type("Kód", "12345");
        Phone.press("Registrovat");
        assertEquals("Nesprávný kód.", Phone.alert());
        assertEquals("Registrace", Phone.title());
        // The wrong code keeps the form open and the application unregistered, yet the typed login
        // is already stored in record 2 while record 10 stays empty.
        assertFalse(Tordevik.instance.registered);
        assertEquals("jana", Tordevik.instance.settings.readRecord(2));
        assertEquals("", Tordevik.instance.settings.readRecord(10));
    }
}
