/*
 * Builds the medicines menu and two views of one catalogue. usedList has one tickable row per
 * catalogue medicine, while choiceGroup and selectedEntries hold only the medicines whose flag is
 * set. Ticks in usedList are written back as flags through Tordevik.instance, and loadSelected
 * then rebuilds the chooser, which EntryFormScreen reaches through the static instance. Row 0 of
 * the menu opens a new DosageList.
 */
package unnamed;

import tordevik.Tordevik;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Medicines menu: the dosage plan and the choice of the medicines in use. Medicine N of the
 * catalogue is in use when medicine flag N of settings record 7 is set; flag 0 belongs to
 * SettingsForm.
 */
public class MedicinesMenu extends List implements CommandListener {

    /**
     * Set by the constructor; EntryFormScreen reads the chooser and selectedEntries through it, so
     * a menu must exist before any entry form is built.
     */
    public static MedicinesMenu instance = null;

    private static final MedicineInfo[] CATALOGUE = {
        new MedicineInfo(1, "Inzulín krátkodobý", "j."),
        new MedicineInfo(2, "Inzulín středně dlouhý", "j."),
        new MedicineInfo(3, "Inzulín dlouhodobý", "j."),
        new MedicineInfo(4, "Inzulín směsný", "j."),
        new MedicineInfo(5, "Metformin", "tbl."),
        new MedicineInfo(6, "Gliklazid", "tbl."),
        new MedicineInfo(7, "Glimepirid", "tbl."),
        new MedicineInfo(8, "Akarbóza", "tbl."),
        new MedicineInfo(9, "Pioglitazon", "tbl.")
    };

    /**
     * The medicines in use; entry i is choice i of choiceGroup.
     */
    public Vector selectedEntries = new Vector();
    public ChoiceGroup choiceGroup = new ChoiceGroup("Lék", Choice.EXCLUSIVE);

    /**
     * Row i of usedList is CATALOGUE[i], so a row index is turned into a medicine id through the
     * catalogue.
     */
    private List usedList;

    public MedicinesMenu() {
        super("Léky", List.IMPLICIT);
        instance = this;

        addCommand(new Command("Zpět", Command.BACK, 1));
        setCommandListener(this);
        insert(0, "Dávkování", null);
        insert(1, "Používané léky", null);

        usedList = new List("Používané léky", List.MULTIPLE);
        for (int i = 0; i < CATALOGUE.length; i++) {
            usedList.append(CATALOGUE[i].name + " (" + CATALOGUE[i].unit + ")", null);
        }
        usedList.addCommand(new Command("OK", Command.BACK, 1));
        usedList.setCommandListener(this);

        loadSelected();
    }

    /**
     * Rebuilds selectedEntries and choiceGroup from the medicine flags.
     */
    private void loadSelected() {
        selectedEntries.removeAllElements();
        // Both are cleared and refilled together, keeping choice i and entry i the same medicine.
        choiceGroup.deleteAll();
        for (int i = 0; i < CATALOGUE.length; i++) {
            if (Tordevik.instance.isMedicineFlag(CATALOGUE[i].id)) {
                selectedEntries.addElement(CATALOGUE[i]);
                choiceGroup.append(CATALOGUE[i].name, null);
            }
        }
    }

    /**
     * Gives the choiceGroup index of a medicine in use, or -1 when its flag is not set.
     */
    public int indexOfId(int id) {
        for (int i = 0; i < selectedEntries.size(); i++) {
            if (((MedicineInfo) selectedEntries.elementAt(i)).id == id) return i;
        }
        return -1;
    }

    /**
     * Searches the whole catalogue, whether the medicine is in use or not; returns null for an
     * unknown id.
     */
    public MedicineInfo findEntry(int id) {
        for (int i = 0; i < CATALOGUE.length; i++) {
            if (CATALOGUE[i].id == id) return CATALOGUE[i];
        }
        return null;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == usedList) {
            // Every row is written, so an unticked row clears its flag; ticking rows 0 and 4 sets
            // only the flags of ids 1 and 5.
            for (int i = 0; i < CATALOGUE.length; i++) {
                Tordevik.instance.setMedicineFlag(CATALOGUE[i].id, usedList.isSelected(i));
            }
            loadSelected();
            Tordevik.display.setCurrent(this);
        } else if (command.getCommandType() == Command.BACK) {
            Tordevik.instance.showMainMenu();
        } else if (getSelectedIndex() == 0) {
            Tordevik.display.setCurrent(new DosageList(this));
        } else {
            // The ticks are reset from the stored flags before the list is shown, so it always
            // opens with the saved choice.
            for (int i = 0; i < CATALOGUE.length; i++) {
                usedList.setSelectedIndex(i, Tordevik.instance.isMedicineFlag(CATALOGUE[i].id));
            }
            Tordevik.display.setCurrent(usedList);
        }
    }
}
