/*
 * Builds an entry form for one activity (date and time, description, duration in minutes, note),
 * with the date set from Tordevik's adjusted current date. Saving appends one text record to the
 * "Aktiv" store, shows a confirmation or error alert and then returns to the screen given to the
 * constructor; Back returns at once without saving.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ActivityForm extends Form implements CommandListener {

    private Command saveCommand;
    private Command backCommand;
    public Displayable returnTo;
    public DateField dateField;
    public TextField noteField;
    public TextField descriptionField = null;
    public TextField durationField = null;
    public RmsStore store;

    public ActivityForm(Displayable returnTo) {
        super("Nová aktivita");
        this.returnTo = returnTo;
        dateField = new DateField("Čas", DateField.DATE_TIME);
        append(dateField);
        dateField.setDate(Tordevik.getAdjustedDate());
        descriptionField = new TextField("Popis", "", 50, TextField.ANY);
        append(descriptionField);
        durationField = new TextField("Délka (minuty)", "", 3, TextField.NUMERIC);
        append(durationField);
        noteField = new TextField("Poznámka", "", 50, TextField.ANY);
        append(noteField);
        saveCommand = new Command("Uložit", Command.SCREEN, 1);
        backCommand = new Command("Zpět", Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable d) {
        // The test is on the command type, so any BACK command attached to this form leaves
        // without saving.
        if (command.getCommandType() == Command.BACK) {
            Tordevik.display.setCurrent(returnTo);
        } else if (command == saveCommand) {
            // The store is opened for each save and closed right after the write, before the alert
            // is shown.
            store = new RmsStore("Aktiv");
            // Layout: a '1', the epoch milliseconds in base 36, then description, duration and
            // note, each after a '#'; for example 36000 ms with empty fields gives "1rs0###".
            String record =
                    "1" + Long.toString(dateField.getDate().getTime(), 36)
                    + "#" + descriptionField.getString() + '#' + durationField.getString() + "#" + noteField.getString();
            // A returned id of -1 is treated as a failed save; any other id counts as saved.
            int id = store.addRecord(record, 0);
            boolean saved = false;
            if (id != -1) {
                saved = true;
            }
            store.close();

            Alert alert;

            if (saved) {
                alert = new Alert(this.getTitle(), "Aktivita byla uložena.", null, AlertType.CONFIRMATION);
            } else {
                alert = new Alert(this.getTitle(), "Aktivita nebyla uložena.", null, AlertType.ERROR);
            }
            // The alert is shown first, and returnTo becomes current once the alert is dismissed
            // or times out.
            Tordevik.display.setCurrent(alert, returnTo);
        }
    }
}
