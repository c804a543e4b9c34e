/*
 * Shows a two-row menu: the first row opens a text box for a new question, the second an
 * AnswerList. Saving the box appends one record to the "Dotaz" store, then shows a confirmation or
 * error alert that returns to the menu. The menu and the box share this listener, which tells them
 * apart by the displayable passed in.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Questions to the doctor: writes a new question to the "Dotaz" store, which SyncForm uploads, and
 * opens the answers that the sync brought.
 */
public class DoctorQuestionsScreen extends List implements CommandListener {

    private TextBox questionBox;
    private Command saveCommand;

    public DoctorQuestionsScreen() {
        super("Dotazy lékaři", List.IMPLICIT);

        this.addCommand(new Command("Zpět", Command.BACK, 1));
        this.setCommandListener(this);

        this.insert(0, "Nový dotaz", null);
        this.insert(1, "Odpovědi", null);

        // Created once and reused: the box holds up to 500 characters and is cleared before each
        // new question.
        this.questionBox = new TextBox("Nový dotaz", "", 500, TextField.ANY);
        // The save command is kept in a field because commandAction recognises it by identity.
        this.questionBox.addCommand(this.saveCommand = new Command("Uložit", Command.SCREEN, 1));
        this.questionBox.addCommand(new Command("Zpět", Command.BACK, 1));
        this.questionBox.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == this.questionBox) {
            if (command == this.saveCommand) {
                // Same layout as the other stores: '1' (not yet sent), base-36 time, '#', text.
                RmsStore store = new RmsStore("Dotaz");
                // A result of -1 from addRecord counts as not saved; the store is closed in either
                // case.
                boolean saved = store.addRecord("1" + Long.toString(Tordevik.getAdjustedDate().getTime(), 36)
                    + "#" + this.questionBox.getString(), 0) != -1;
                store.close();

                Alert alert;
                if (saved) {
                    alert = new Alert("Nový dotaz", "Dotaz byl uložen.", null, AlertType.CONFIRMATION);
                } else {
                    alert = new Alert("Nový dotaz", "Dotaz nebyl uložen.", null, AlertType.ERROR);
                }
                Tordevik.display.setCurrent(alert, this);
            } else {
                // Any other command on the box is its Zpět, which returns to the menu without
                // saving.
                Tordevik.display.setCurrent(this);
            }
        } else if (command.getCommandType() == Command.BACK) {
            Tordevik.instance.showMainMenu();
        } else if (this.getSelectedIndex() == 0) {
            this.questionBox.setString("");
            Tordevik.display.setCurrent(this.questionBox);
        } else {
            // A new AnswerList is built each time, so it reads the answers stored at that moment.
            Tordevik.display.setCurrent(new AnswerList(this));
        }
    }
}
