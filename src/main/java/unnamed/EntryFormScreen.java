package unnamed;

import tordevik.Tordevik;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for one medicine entry. Type 1 is a dosage plan entry, a time of day saved to "Davkovani"
 * (added when id is 0, else replacing record id); type 0 is a dose taken, added to "Leky" with the
 * time it was planned for.
 */
public class EntryFormScreen extends Form implements CommandListener {

    private int type;
    private int id;
    private Command saveCommand;
    private Command backCommand;
    public Displayable returnTo;
    public DateField dateField;
    public TextField amountField;
    public TextField noteField;
    public Date scheduledDate;

    public EntryFormScreen(String title, int type, int id, Displayable returnTo) {
        super(title);
        this.type = type;
        this.id = id;
        this.returnTo = returnTo;
        // A plan entry takes only a time of day, while a dose taken takes a full date and time.
        dateField = new DateField("Čas", (type == 1) ? DateField.TIME : DateField.DATE_TIME);
        append(dateField);
        // The chooser is shared with MedicinesMenu; it is removed again when the form is left.
        append(MedicinesMenu.instance.choiceGroup);
        amountField = new TextField("Množství", "", 10, TextField.ANY);
        append(amountField);
        noteField = new TextField("Poznámka", "", 50, TextField.ANY);
        append(noteField);
        saveCommand = new Command("Uložit", Command.SCREEN, 1);
        backCommand = new Command("Zpět", Command.BACK, 1);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable d) {
        MedicinesMenu menu = MedicinesMenu.instance;

        if (command == saveCommand) {
            // The chooser's index is also an index into selectedEntries, which loadSelected builds
            // in step. A medicine must be selected; the index is -1 when none is in use.
            int medicineId = ((MedicineInfo) menu.selectedEntries.elementAt(menu.choiceGroup.getSelectedIndex())).id;
            // Common prefix: '1', base-36 time, '#', medicine id, '#', amount, '#'. A plan entry
            // then adds the note. A dose adds the base-36 planned time, '#' and the note.
            String fields = "1" + Long.toString(dateField.getDate().getTime(), 36)
                + "#" + medicineId
                + "#" + amountField.getString() + "#";
            boolean saved;

            if (type == 1) {
                RmsStore store = new RmsStore("Davkovani");
                if (id == 0) {
                    saved = store.addRecord(fields + noteField.getString(), 0) != -1;
                } else {
                    saved = store.updateRecord(id, fields + noteField.getString(), 0);
                }
                // Left open: the DosageList behind this form reads the same store.

                // Marks the plan as changed, so the next sync uploads it.
                Tordevik.instance.setPlanChanged(true);
            } else {
                RmsStore store = new RmsStore("Leky");
                // scheduledDate has to be set by the caller before a dose is saved.
                saved = store.addRecord(fields + Long.toString(scheduledDate.getTime(), 36) + "#" + noteField.getString(), 0) != -1;
                store.close();
            }

            // This must stay index 1; appending anything before the chooser would change it.
            delete(1);
            ((RecordListView) returnTo).refresh();

            Alert alert;
            if (saved) {
                alert = new Alert(getTitle(), "Záznam byl uložen.", null, AlertType.CONFIRMATION);
            } else {
                alert = new Alert(getTitle(), "Záznam nebyl uložen.", null, AlertType.ERROR);
            }
            Tordevik.display.setCurrent(alert, returnTo);
        } else if (command == backCommand) {
            // Leaving without saving also gives the chooser back.
            delete(1);
            Tordevik.display.setCurrent(returnTo);
        }
    }
}
