/*
 * Shows a form for one measurement whose input fields depend on a single type character, saves it
 * to the "Mereni" store and returns to the caller's screen after an alert. The constructor picks
 * the fields from the type. Saving joins the date, type, value and note into "1<base36
 * time>#type#values#note", the layout whose timestamp removeOldRecords compares when pruning.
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

public class MeasurementForm extends Form implements CommandListener {

    /**
     * Expected to be G, T, H, V, J, C or K; any other character gets only the date and note fields
     * and saves an empty value.
     */
    private char type;
    private Command saveCommand;
    private Command backCommand;
    public Displayable returnScreen;

    public DateField dateField;
    public TextField noteField;

    public TextField valueField = null;
    public TextField diastolicField = null;

    public RmsStore records;

    public MeasurementForm(String title, char type, Displayable returnScreen) {
        super(title);

        this.type = type;
        this.returnScreen = returnScreen;

        append(dateField = new DateField("Čas", DateField.DATE_TIME));
        // Defaults to the offset-adjusted clock, so a new entry matches getAdjustedDate used
        // elsewhere.
        dateField.setDate(Tordevik.getAdjustedDate());

        switch (this.type) {
            case 'G': {
                // A three-character numeric field caps entries at 999 in the stated unit.
                append(valueField = new TextField("Hodnota (0.1mmol/l)", "", 3, TextField.NUMERIC));
            } break;
            case 'T': {
                append(valueField = new TextField("Systolický (mmHg)", "", 3, TextField.NUMERIC));
                append(diastolicField = new TextField("Diastolický (mmHg)", "", 3, TextField.NUMERIC));
            } break;
            case 'H': {
                append(valueField = new TextField("Hodnota (promile)", "", 3, TextField.NUMERIC));
            } break;
            case 'V': {
                append(valueField = new TextField("Hodnota (kg)", "", 3, TextField.NUMERIC));
            } break;
            case 'J': {
                append(valueField = new TextField("Hodnota", "", 10, TextField.ANY));
            } break;
            case 'C': {
                // Free text of up to five characters, such as "++".
                append(valueField = new TextField("Hodnota (0,+,++,...)", "", 5, TextField.ANY));
            } break;
            case 'K': {
                append(valueField = new TextField("Hodnota (0,+,++,...)", "", 5, TextField.ANY));
            } break;
        }

        append(noteField = new TextField("Poznámka", "", 100, TextField.ANY));

        saveCommand = new Command("Uložit", Command.SCREEN, 1);
        backCommand = new Command("Zpět", Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);

        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable screen) {
        // Any BACK command returns to the caller's screen without saving.
        if (command.getCommandType() == Command.BACK) {
            Tordevik.display.setCurrent(returnScreen);
        } else if (command == saveCommand) {
            // A fresh store is opened for each save and closed right after the add.
            records = new RmsStore("Mereni");

            String values = "";

            switch (type) {
                case 'G':
                case 'H':
                case 'V':
                case 'J':
                case 'C':
                case 'K': {
                    values = valueField.getString();
                } break;
                case 'T': {
                    // Blood pressure is stored as "systolic/diastolic", for example "120/80".
                    values = valueField.getString() + '/' + diastolicField.getString();
                } break;
            }

            // The timestamp comes from the date field, so a time the user edited is what pruning
            // later compares against.
            String record = "1"
            + Long.toString(dateField.getDate().getTime(), 36)
            + "#"
            + type
            + "#"
            + values
            + "#"
            + noteField.getString();

            // A result of -1 from addRecord counts as a failed save.
            boolean success = records.addRecord(record, 0) != -1;
            records.close();

            Alert alert;

            if (success) {
                alert = new Alert(getTitle(), "Měření bylo uloženo.", null, AlertType.CONFIRMATION);
            } else {
                alert = new Alert(getTitle(), "Měření nebylo uloženo.", null, AlertType.ERROR);
            }

            // The alert is shown first, then returnScreen.
            Tordevik.display.setCurrent(alert, returnScreen);
        }
    }
}
