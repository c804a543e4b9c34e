/*
 * Acts as the MIDlet entry point and owns the shared display, the settings record store and the
 * main menu. The constructor builds the registration form and then calls loadSettings. That call
 * seeds default records on a first run, reads the hour offset, adds one to the launch count,
 * checks the saved registration key and frees record-store space. startApp then shows the main
 * menu, a reminder alert or the registration form, depending on launchCount and registered. The
 * flag, plan and diet helpers read and rewrite fixed settings records in place, so they need the
 * records that loadSettings creates.
 */
package tordevik;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.MainMenu;
import unnamed.RmsStore;

public class Tordevik extends MIDlet implements CommandListener {

    /**
     * Set in the constructor, so other screens can reach this MIDlet through the static reference.
     */
    public static Tordevik instance = null;
    public static Display display;

    /**
     * Hours added to the real clock by getAdjustedDate; loaded from settings record 8, and left
     * unchanged if that record does not parse.
     */
    public static int hourOffset = 0;
    public int launchCount;

    public boolean registered = false;

    private Form registrationForm;
    private TextField codeField;
    private TextField loginField;
    private Command registerCommand;
    private int failedAttempts = 0;

    public MainMenu mainMenu = null;
    public RmsStore settings = null;

    public void showMainMenu() {
        display.setCurrent(mainMenu);
    }

    public static Date getAdjustedDate() {
        // The offset product is computed in int and then added to the long time; an offset of 2
        // adds 7,200,000 ms.
        return new Date(System.currentTimeMillis() + (hourOffset * 1000 * 60 * 60));
    }

    public Tordevik() {
        // Settings records are addressed by 1-based id in the order loadSettings creates them: 1
        // addr, 2 login, 4 plan's medicines, 5 sync flags, 6 diet, 7 medicine flags, 8 hour
        // offset, 9 launch count, 10 registration key.
        settings = new RmsStore("Nastaveni");

        instance = this;
        display = Display.getDisplay(this);

        registrationForm = new Form("Registrace");
        // This read runs before loadSettings seeds the default records, so on a first run the
        // store is still empty at this point.
        registrationForm.append(loginField = new TextField("Login", settings.readRecord(2), 10, TextField.ANY));
        registrationForm.append(codeField = new TextField("Kód", "", 10, TextField.NUMERIC));

        registrationForm.addCommand(registerCommand = new Command("Registrovat", Command.SCREEN, 1));
        registrationForm.setCommandListener(this);

        // Must run before startApp, which depends on launchCount and registered being set here.
        loadSettings();

        mainMenu = new MainMenu();
    }

    /**
     * Builds the expected code from the saved login in record 2, not from the login field, with a
     * fixed suffix appended. Starting at 50, each adjacent character pair adds charAt(i)*i*10 +
     * charAt(i+1), so the first pair adds only the second character's code. The decimal total must
     * equal code exactly.
     */
    public boolean checkRegistrationCode(String code) {
        int counter = 50;

        String string = settings.readRecord(2) + "q%&58s";

        for (int i = 0; i < string.length() - 1; i++) {
            counter += string.charAt(i) * i * 10 + string.charAt(i + 1);
        }

        return code.equals("" + counter);
    }

    public void loadSettings() {
        // Nasetuj defaultní hodnoty, pokud seznam nastavení je prázdný
        if (settings.getRecordCount() == 0) {
            settings.addRecord("http://www.health-notes.example/tordevik/", 0); // addr
            settings.addRecord("", 0); // login
            settings.addRecord("", 0);
            settings.addRecord("", 0); // plan's medicines
            // Index 0 marks plan changed, 1 diet changed and 2 synced; ten zeros give setSyncFlag
            // ten valid positions.
            settings.addRecord("0000000000", 0); // sync flags
            settings.addRecord("", 0); // diet
            settings.addRecord("0000000000", 0); // medicine flags
            settings.addRecord("0", 0); // hour offset
            settings.addRecord("0", 0); // launch count
            settings.addRecord("", 0); // registration key
        }

        try {
            hourOffset = Integer.parseInt(settings.readRecord(8));
        } catch (Exception e) {}

        try {
            // A missing or non-numeric count restarts from 0.
            launchCount = Integer.parseInt(settings.readRecord(9));
        } catch (Exception e) {
            launchCount = 0;
        }

        // Each construction counts as one launch. The new count is written back at once; a failed
        // write is ignored, so the count then lives only in memory for this run.
        launchCount++;

        try {
            settings.updateRecord(9, Integer.toString(launchCount), 0);
        } catch (Exception e) {
        }

        // Registration is rechecked from the saved key on every start, so a different login in
        // record 2 makes an earlier key fail.
        registered = checkRegistrationCode(settings.readRecord(10));

        trimFoodRecords();
    }

    /**
     * Prunes the measurement, activity and medicine stores, plus the optional extra store passed
     * as extraStore. days == -1 removes only records marked '0'.
     */
    public void pruneStores(int days, RmsStore extraStore) {
        RmsStore store;

        // Each store is opened, pruned and closed in turn; extraStore is pruned but not closed
        // here, because its caller closes it.
        store = new RmsStore("Mereni");
        removeOldRecords(days, store);
        store.close();
        store = null;

        if (extraStore != null) removeOldRecords(days, extraStore);

        store = new RmsStore("Aktiv");
        removeOldRecords(days, store);
        store.close();
        store = null;

        store = new RmsStore("Leky");
        removeOldRecords(days, store);
        store.close();
        store = null;
    }

    /**
     * Walks record ids downward from getNextId to 1 and skips ids that read as null. A record is
     * deleted when its first character is '0', or, if days is not -1, when the base-36 timestamp
     * between character 1 and the first '#' is older than the cutoff. With days 7 the cutoff is
     * now minus 604,800,000 ms.
     */
    public void removeOldRecords(int days, RmsStore store) {
        int nextId = store.getNextId();
        String record;
        Date time = null;

        // Long constants keep the day product from overflowing int.
        if (days != -1) time = new Date(System.currentTimeMillis() - (days * 1000L * 24L * 60L * 60L));

        for (int i = nextId; i > 0; i--) {
            record = store.readRecord(i);
            boolean delete = false;

            if (record != null) {
                if (days != -1)
                delete = (Long.parseLong(record.substring(1, record.indexOf('#')), 36)) < time.getTime();

                if ((record.charAt(0) == '0') || delete)
                {
                    store.deleteRecord(i);
                }
            }
        }
    }

    /**
     * Cleans up in stages while the food store has under 1024 bytes free. First it removes
     * '0'-marked records if space is low or the store has more than 50 records, then it removes
     * food records older than 7 days, then records older than 31, 29 and so on down to 3 days. The
     * food store is included only at 5 and 3 days; the loop stops once days reaches 1.
     */
    public void trimFoodRecords() {
        int minimumFreeBytes = 1024;
        int maximumRecords = 50;
        RmsStore foodStore = new RmsStore("Jidlo");

        if ((foodStore.getFreeSpace() < minimumFreeBytes)
        || (foodStore.getRecordCount() > maximumRecords)) {
            pruneStores(-1, foodStore);
        }

        if (foodStore.getFreeSpace() < minimumFreeBytes) {
            removeOldRecords(7, foodStore);
        }

        int days = 31;

        while ((foodStore.getFreeSpace() < minimumFreeBytes) && (days >= 3)) {
            if (days >= 7) {
                pruneStores(days, null);
            } else {
                pruneStores(days, foodStore);
            }

            days -= 2;
        }

        foodStore.close();
    }

    /**
     * Rewrites record 5 with the character at position set to '1' or '0'; position must be below
     * the string length, ten with the default, or setCharAt throws.
     */
    public void setSyncFlag(int position, boolean value) {
        StringBuffer buffer = new StringBuffer(settings.readRecord(5));

        if (value) {
            buffer.setCharAt(position, '1');
        } else {
            buffer.setCharAt(position, '0');
        }

        settings.updateRecord(5, buffer.toString(), 0);
    }

    /**
     * Uses the same scheme on record 7, the string read by isMedicineFlag.
     */
    public void setMedicineFlag(int position, boolean value) {
        StringBuffer buffer = new StringBuffer(settings.readRecord(7));

        if (value) {
            buffer.setCharAt(position, '1');
        } else {
            buffer.setCharAt(position, '0');
        }

        settings.updateRecord(7, buffer.toString(), 0);
    }

    public void setPlanChanged(boolean value) {
        setSyncFlag(0, value);
    }

    public void setDietChanged(boolean value) {
        setSyncFlag(1, value);
    }

    public void setSynced(boolean value) {
        setSyncFlag(2, value);
    }

    /**
     * Replaces record 6 with "1", the base-36 offset-adjusted time, '#' and the text, the same
     * layout the stores pruned by removeOldRecords use.
     */
    public boolean saveDietLine(String diet) {
        Date date = getAdjustedDate();

        String record = "1" + Long.toString(date.getTime(), 36)
            + '#'
            + diet;

        // Marks the diet as changed, so the next sync uploads it.
        setDietChanged(true);

        return settings.updateRecord(6, record, 0);
    }

    /**
     * data needs at least six entries; each one becomes a '#'-separated field after the timestamp.
     */
    public boolean saveDiet(String data[]) {
        Date date = getAdjustedDate();

        String record = "1" + Long.toString(date.getTime(), 36)
            + '#'
            + data[0]
            + '#' + data[1]
            + '#' + data[2]
            + '#' + data[3]
            + '#' + data[4]
            + '#' + data[5];

        setDietChanged(true);

        return settings.updateRecord(6, record, 0);
    }

    public void setPlanMedicines(String medicines) {
        settings.updateRecord(4, medicines, 0);
    }

    public boolean isPlanChanged() {
        // Each sync flag is read from a fixed index: 0 plan, 1 diet, 2 synced.
        return (settings.readRecord(5)).charAt(0) == '1';
    }

    public boolean isDietChanged() {
        return (settings.readRecord(5)).charAt(1) == '1';
    }

    public boolean isMedicineFlag(int position) {
        return (settings.readRecord(7)).charAt(position) == '1';
    }

    public boolean isSynced() {
        return (settings.readRecord(5)).charAt(2) == '1';
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == registerCommand) {
            // The login is saved first, because checkRegistrationCode derives the expected code
            // from record 2 rather than from the field.
            settings.updateRecord(2, loginField.getString(), 0);

            registered = checkRegistrationCode(codeField.getString());

            if (registered && (failedAttempts++ < 10)) {
                settings.updateRecord(10, codeField.getString(), 0);

                Alert alert = new Alert("Registrace", "Děkujeme za Vaši podporu.", null, AlertType.CONFIRMATION);
                display.setCurrent(alert, mainMenu);
            } else {
                Alert alert = new Alert("Registrace", "Nesprávný kód.", null, AlertType.ERROR);
                display.setCurrent(alert);
            }

        }
    }

    public void pauseApp() {}

    public void showRegistrationForm() {
        display.setCurrent(registrationForm);
    }

    public void startApp() {
        // Registered users, and anyone at 50 launches or fewer, go straight to the menu. Launches
        // 51 to 99 show a modal reminder and then the menu. Launch 100 and above shows an error
        // alert followed by the registration form.
        if (!registered && (launchCount > 50)) {
            Alert alert;
            if ((launchCount > 50) && (launchCount < 100)) {
                alert = new Alert("Registrace", "Spustili jste aplikaci již " + launchCount + "x. Tato aplikace je třeba zaregistrovat, jinak přestane po 100 spuštěních fungovat.", null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, mainMenu);
            } else {
                alert = new Alert("Konec", "Spustili jste aplikaci již " + launchCount + "x. Tato aplikace je třeba ihned zaregistrovat.", null, AlertType.ERROR);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert, registrationForm);
            }
        } else {
            display.setCurrent(mainMenu);
        }
    }

}
