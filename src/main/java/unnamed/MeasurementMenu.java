/*
 * Lists the measurement kinds and returns to the main menu on Back. The first entry opens the
 * overview of recorded measurements. Each other entry opens a MeasurementForm titled with that
 * entry's own label and given a one-letter type code.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MeasurementMenu extends List implements CommandListener  {
    
    public MeasurementMenu() {        
        super("M\u011b\u0159en\u00ed",List.IMPLICIT);
        
        this.addCommand(new Command("Zp\u011bt",Command.BACK,1));

        this.setCommandListener(this);
        
        this.insert(0,"P\u0159ehled zaznamenan\u00fdch",null);
        this.insert(1,"Glykémie",null);
        this.insert(2,"Cukr v mo\u010di",null);        
        this.insert(3,"Ketolátky v mo\u010di",null);        
        this.insert(4,"Krevní tlak",null);
        this.insert(5,"Váha",null);
        this.insert(6,"Glykovaný hemoglobin",null);
        this.insert(7,"Jiné",null);        
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command.getCommandType()==Command.BACK) {
            Tordevik.instance.showMainMenu();
        }
        else {
            // 0 means no form: it stays 0 for the overview entry and when nothing is selected
            // (index -1), so only entries 1 to 7 reach the form.
            char type=0;
            // The type letters follow list order, so inserting or reordering entries in the
            // constructor must be matched here.
            switch (this.getSelectedIndex()) {
                case 0:
                    Tordevik.display.setCurrent(new MeasurementsScreen(this));
                break;
                    
                case 1:
                    type='G';
                break;

                case 2:
                    type='C';
                break;
                    
                case 3:
                    type='K';
                break;

                case 4:
                    type='T';
                break;

                case 5:
                    type='V';
                break;                                                                
                
                case 6:
                    type='H';
                break;
                    
                case 7:
                    type='J';
                break;
            }
            
            if (type!=0) {
                Tordevik.display.setCurrent(new MeasurementForm(this.getString(this.getSelectedIndex()),type,this));
            }
        }
    }    
}
