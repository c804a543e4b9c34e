package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import tordevik.Tordevik;

/**
 * Test harness: runs the MIDlet in MicroEmulator's headless mode, in this JVM, and acts as the
 * user: picks rows, presses commands and fills fields on the current screen, on the emulator's
 * event thread.
 */
public class Phone {

    /** Launches the MIDlet on a new phone, with empty record stores. */
    public static void newPhone() throws Exception {
        // Cleared so that waitForStart waits for the new MIDlet's instance, not the one from an
        // earlier run.
        Tordevik.instance = null;
        // The system class loader makes the MIDlet share this test's classes, so Tordevik.instance
        // and its statics are the ones the test reads.
        Headless.main(new String[] {"--usesystemclassloader", "tordevik.Tordevik"});
        waitForStart();
    }

    /** Launches the MIDlet again on the same phone, or on a new one the first time. */
    public static void launch() throws Exception {
        // There is no emulator before the first newPhone. After that, launch reuses it and its
        // record stores, which StartTest relies on across launches.
        if (MIDletBridge.getMicroEmulator() == null) {
            newPhone();
            return;
        }
        Tordevik.instance = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForStart();
    }

    private static void waitForStart() throws Exception {
        // Waits at most 10 s. On timeout it goes on, and the test's next assertion fails instead.
        long end = System.currentTimeMillis() + 10000;
        while ((Tordevik.instance == null || Tordevik.display.getCurrent() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        settle();
    }

    /**
     * Waits until the events queued so far, such as a new current screen, are handled; an exited
     * MIDlet handles none, so the wait is bounded.
     */
    public static void settle() throws Exception {
        // The lock is held while the runnable is queued, and the runnable must take it before
        // notifying. So the notify cannot come before the wait and be lost.
        final Object done = new Object();
        final boolean[] ran = {false};
        synchronized (done) {
            Tordevik.display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            // The loop also copes with wakeups that come before the runnable has run.
            long end = System.currentTimeMillis() + 3000;
            while (!ran[0] && System.currentTimeMillis() < end) done.wait(100);
        }
    }

    public static Displayable screen() {
        return Tordevik.display.getCurrent();
    }

    public static String title() {
        return screen().getTitle();
    }

    /**
     * getDeclaredMethod finds only methods declared in Displayable itself, not in a subclass.
     * setAccessible lets it call them when they are not public.
     */
    private static Object call(Object target, String name) throws Exception {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /** Hands a command to the current screen's listener on the event thread, as a key press does. */
    public static void fire(final Command command) throws Exception {
        // Taken before queuing, so the command goes to the screen it was pressed on even if the
        // screen changes first.
        final Displayable current = screen();
        final CommandListener listener = (CommandListener) call(current, "getCommandListener");
        final Exception[] thrown = {null};
        Tordevik.display.callSerially(new Runnable() {
            public void run() {
                try {
                    listener.commandAction(command, current);
                } catch (RuntimeException e) {
                    thrown[0] = e;
                }
            }
        });
        // The first wait covers the command, the second the screens it queued meanwhile.
        settle();
        settle();
        if (thrown[0] != null) throw thrown[0];
    }

    /** Presses the command with this label on the current screen. */
    public static void press(String label) throws Exception {
        Vector commands = (Vector) call(screen(), "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            // Labels must match exactly; the first matching command is pressed.
            if (command.getLabel().equals(label)) {
                fire(command);
                return;
            }
        }
        fail("no command " + label + " on " + title());
    }

    /** Selects the first row of the current list that starts with text. */
    public static void select(String text) throws Exception {
        // The current screen must be a List. The first row that starts with the text is used, so
        // "7:00" picks the first 7:00 row.
        List list = (List) screen();
        list.setSelectedIndex(row(list, text), true);
    }

    /** Selects a row and opens it, as the select key does on an implicit list. */
    public static void choose(String text) throws Exception {
        select(text);
        fire(List.SELECT_COMMAND);
    }

    private static int row(Choice choice, String text) {
        for (int i = 0; i < choice.size(); i++) {
            if (choice.getString(i).startsWith(text)) return i;
        }
        fail("no row " + text);
        // Never reached, since fail throws.
        return -1;
    }

    public static String[] rows() {
        List list = (List) screen();
        String[] rows = new String[list.size()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getString(i);
        return rows;
    }

    /** Types text into the field with this label on the current form or text box. */
    public static void type(String label, String text) {
        // A TextBox has one text, so the label is ignored there; callers pass null.
        if (screen() instanceof TextBox) ((TextBox) screen()).setString(text);
        else ((TextField) field(label)).setString(text);
    }

    /** The records of a store that the program made, oldest first. */
    public static java.util.List<String> records(String name) throws Exception {
        // With false the store is not created. A name the program never made throws instead of
        // giving an empty list.
        RecordStore store = RecordStore.openRecordStore(name, false);
        java.util.List<String> records = new java.util.ArrayList<String>();
        // Record IDs start at 1 and grow with each new record, so ID order is oldest first.
        // Deleted IDs throw and are skipped.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                records.add(RecordUtils.readRecordString(store.getRecord(id)));
            } catch (InvalidRecordIDException deleted) {
            }
        }
        return records;
    }

    /** Sets the date field of the current form (MicroEmulator keeps its label apart). */
    public static void date(long time) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof DateField) ((DateField) form.get(i)).setDate(new java.util.Date(time));
        }
    }

    /** The item of the current form with this label. */
    public static Item field(String label) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            String itemLabel = form.get(i).getLabel();
            // A null label matches an item that has no label, as settings uses for the choice
            // group.
            if (label == null ? itemLabel == null : label.equals(itemLabel)) return form.get(i);
        }
        fail("no field " + label + " on " + title());
        return null;
    }

    /** Nastavení, from the main menu: the diary server on this port of this machine, and the login. */
    public static void settings(int port, String login, String password, boolean deleteAfterSync) throws Exception {
        choose("Nastavení");
        type("Server", "http://localhost:" + port + "/");
        type("Login", login);
        type("Heslo", password);
        ((ChoiceGroup) field(null)).setSelectedIndex(0, deleteAfterSync);
        press("OK");
    }

    /** Synchronizace, from the main menu; returns the alert it ends with. */
    public static String sync() throws Exception {
        choose("Synchronizace");
        return alert();
    }

    /** The text of the alert on screen; it is then dismissed, leading to the next screen. */
    public static String alert() throws Exception {
        // Alerts can come from a background thread, such as a sync, so this polls for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!(screen() instanceof Alert) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue("no alert but " + title(), screen() instanceof Alert);
        // Read before dismissing, since dismissing replaces the screen.
        String text = ((Alert) screen()).getString();
        fire(Alert.DISMISS_COMMAND);
        return text;
    }
}
