/*
 * Activity menu as an implicit list: one entry opens the recorded activities, one opens a new
 * ActivityForm, and one opens a form that gives carbohydrate advice. The list and the advice form
 * share this object as their command listener, so commandAction tells them apart by the
 * displayable and the command. The advice form reads an exercise intensity and a glucose reading,
 * converts them, and shows the matching text from getAdvice in a modal alert. After the alert this
 * menu comes back. Back from either screen goes to the main menu.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class ActivityMenu extends List implements CommandListener {

    public Form adviceForm;
    public Command adviceCommand;
    public ChoiceGroup levelGroup;
    public TextField glycemiaField;

    public ActivityMenu() {
        super("Aktivita", List.IMPLICIT);
        addCommand(new Command("Zpět", Command.BACK, 1));
        setCommandListener(this);
        insert(0, "Přehled zaznamenané", null);
        insert(1, "Přidat novou", null);
        insert(2, "Rady pro přidání jídla", null);
        adviceForm = new Form("Přídání sacharidů");
        adviceForm.setCommandListener(this);
        adviceForm.addCommand(adviceCommand = new Command("Poradit", Command.SCREEN, 1));
        adviceForm.addCommand(new Command("Zpět", Command.BACK, 1));
        String[] levels = {"nízká", "střední", "vysoká"};
        levelGroup = new ChoiceGroup("Zátěž", Choice.EXCLUSIVE, levels, null);
        glycemiaField = new TextField("Glykémie", "50", 3, TextField.NUMERIC);
        adviceForm.append(levelGroup);
        adviceForm.append(glycemiaField);
        adviceForm.setCommandListener(this);
    }

    /**
     * Takes glucose in whole mmol/l and level 1 to 3. Level 1 or lower uses the low table, 2 the
     * medium table, and any other value the high table. Each band is tested on its own and
     * matching texts are concatenated, so a reading of 0 matches every band of the level and
     * returns all of its advice. A nonzero reading hits exactly one band. For example, glycemia 8
     * at level 2 falls only in the 4 to 10 band, and glycemia 8 at level 1 gives only the "nothing
     * to add" text for 7 and above.
     */
    public String getAdvice(int glycemia, int level) {
        String result = "";

        // Values of 0 or below also use the low-intensity table, not only level 1.
        if (level <= 1) {
            if ((glycemia == 0) || (glycemia < 4))
                result += "Při glykémii pod 4 mmol/l přidat jídlo v množství 10 g sacharidů před pohybem.";
            if ((glycemia == 0) || ((glycemia >= 4) && (glycemia < 7)))
                result += "při glykémii 4 až 7 mmol/l přidat jídlo v množství 10 g sacharidů po pohybu.";
            if ((glycemia == 0) || (glycemia >= 7))
                result += "Při glykémii nad 7 mmol/l nepřidávat nic.";
        } else if (level == 2) {
            if ((glycemia == 0) || (glycemia < 4))
                result += "Při glykémii pod 4 mmol/l přidat jídlo v množství 20-40 g sacharidu před pohybem a pak 10 g každou hodinu.";
            if ((glycemia == 0) || ((glycemia >= 4) && (glycemia < 10)))
                result += "Při glykémii 4 až 10 mmol/l přidat jídlo v množství 10 g sacharidů před pohybem a pak 10 g každou hodinu.";
            if ((glycemia == 0) || ((glycemia >= 10) && (glycemia < 17)))
                result += "Při glykémii 10 až 17 mmol/l nepřidávat jídlo.";
            if ((glycemia == 0) || (glycemia >= 17))
                result += "Při glykémii větší než 17 mmol/l nezačínat sportovat!";
        } else {
            if ((glycemia == 0) || (glycemia < 4))
                result += "Při glykémii pod 4 mmol/l přidat jídlo v množství 40 g sacharidů před pohybem a pak po hodině monitorovat glykémii a podle výsledku přidat jídlo.";
            if ((glycemia == 0) || ((glycemia >= 4) && (glycemia < 10)))
                result += "Při glykémii 4 až 10 mmol/l přidat jídlo v množství 20-40 g sacharidů před pohybem a pak každou hodinu totéž.";
            if ((glycemia == 0) || ((glycemia >= 10) && (glycemia < 17)))
                result += "Při glykémii 10 až 17 mmol/l přidat jídlo v množství 10 g sacharidů před pohybem a pak každou hodinu totéž.";
            if ((glycemia == 0) || (glycemia >= 17))
                result += "Při glykémii větší než 17 mmol/l nezačínat sportovat!";
        }
        return result;
    }

    public void commandAction(Command command, Displayable d) {
        if ((d == adviceForm) && (command == adviceCommand)) {
            // The field holds tenths of mmol/l, so 75 becomes 7, and a value under 1 mmol/l counts
            // as 1; a blank field is unknown (0). The level is the 0-based choice plus 1.
            int tenths;
            try {
                // A blank or unparsable field throws and is treated as 0, which getAdvice reads as
                // an unknown reading.
                tenths = Integer.parseInt(glycemiaField.getString());
            } catch (Exception e) {
                tenths = 0;
            }
            // Example: "35" becomes 3 and gets the below-4 advice. "5" becomes 1 rather than 0, so
            // it is not mistaken for unknown. Choice indices 0, 1 and 2 become levels 1, 2 and 3.
            String advice = getAdvice((tenths > 0 && tenths < 10) ? 1 : tenths / 10, 1 + levelGroup.getSelectedIndex());
            Alert alert = new Alert("Rada", advice, null, AlertType.INFO);
            // With FOREVER the alert stays until the user dismisses it, whatever the length of the
            // text.
            alert.setTimeout(Alert.FOREVER);
            Tordevik.display.setCurrent(alert, this);
        } else if (command.getCommandType() == Command.BACK) {
            Tordevik.instance.showMainMenu();
        } else {
            // The implicit list's select command reaches this branch, and the highlighted row
            // picks the target. The list and the new form are created fresh each time with this
            // menu as their return screen. The advice form is reused, so it keeps the last level
            // and reading.
            switch (getSelectedIndex()) {
                case (0):
                    Tordevik.display.setCurrent(new ActivityList(this));
                    break;
                case (1):
                    Tordevik.display.setCurrent(new ActivityForm(this));
                    break;
                case (2):
                    Tordevik.display.setCurrent(adviceForm);
                    break;
            }
        }
    }
}
