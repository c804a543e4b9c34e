/*
 * Shows a three-entry food menu that opens the add-food screen, the meal overview or a six-field
 * diet form, and returns to the main menu on Back. Opening the diet form fills it from settings
 * record 6 and caches those values in dietValues. Confirming compares each field with that cache
 * and saves all six through saveDiet only when at least one differs.
 */
package unnamed;

import tordevik.Tordevik;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class FoodMenu extends List implements CommandListener
{
    private Form dietForm;
    private TextField dietFields[];
    /**
     * Last loaded or confirmed value per meal field, in form order; null until the form has been
     * loaded from a complete record or confirmed.
     */
    private String dietValues[]=new String[6];
    
    public FoodMenu()
    {
        super("Jídlo",List.IMPLICIT);
        
        this.addCommand(new Command("Zp\u011bt",Command.BACK,1));

        this.setCommandListener(this);
        
        this.insert(0,"P\u0159idat j\u00eddlo",null);
        this.insert(1,"P\u0159ehled",null);        
        this.insert(2,"Dieta",null);
        
        this.dietForm=new Form("Dieta");
        this.dietForm.addCommand(new Command("OK",Command.BACK,1));
        // Each numeric field accepts at most three characters.
        this.dietFields=new TextField[6];
        this.dietForm.append(this.dietFields[0]=new TextField("Sn\u00eddan\u011b","",3,TextField.NUMERIC));
        this.dietForm.append(this.dietFields[1]=new TextField("P\u0159esn\u00edd\u00e1vka","",3,TextField.NUMERIC));
        this.dietForm.append(this.dietFields[2]=new TextField("Ob\u011bd","",3,TextField.NUMERIC));
        this.dietForm.append(this.dietFields[3]=new TextField("Sva\u010dina","",3,TextField.NUMERIC));
        this.dietForm.append(this.dietFields[4]=new TextField("Ve\u010de\u0159e","",3,TextField.NUMERIC));
        this.dietForm.append(this.dietFields[5]=new TextField("Druh\u00e1 ve\u010de\u0159e","",3,TextField.NUMERIC));
        this.dietForm.setCommandListener(this);        
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // The form carries only its OK command, so any command from it means confirm.
        if (displayable==this.dietForm) {
            boolean changed=false;
            for (int i=0;i<6;i++) {
                // && binds tighter than ||: a field counts as changed when it differs from a
                // cached value, or when nothing was cached and the field is not empty. Example:
                // cached 120 with field 120 gives no change; cached null with field 95 gives a
                // change.
                if (this.dietValues[i]!=null && !this.dietValues[i].equals(this.dietFields[i].getString()) || this.dietValues[i]==null && this.dietFields[i].getString().length()>0)
                    changed=true;
                // An empty field is stored as "0".
                if (this.dietFields[i].getString().length()>0)
                    this.dietValues[i]=this.dietFields[i].getString();
                else
                    this.dietValues[i]="0";
            }

            if (changed) {
                Tordevik.instance.saveDiet(this.dietValues);
                
                Alert a=new Alert("Dieta","Uloženo.",null,AlertType.CONFIRMATION);
                // The confirmation alert returns to this menu when it ends.
                Tordevik.display.setCurrent(a,this);
            }
            else {
                Tordevik.display.setCurrent(this);            
            }
        }
        else {
            if (command.getCommandType()==Command.BACK) {
                Tordevik.instance.showMainMenu();
            }
            else {
                switch (this.getSelectedIndex()) {
                    case 0:
                        Tordevik.display.setCurrent(new AddFoodScreen(this));
                    break;
                    
                    case 1:
                        Tordevik.display.setCurrent(new MealOverviewScreen(this));
                    break;

                    case 2:
                        // Record 6 is split on #; with fewer than seven parts the fields and the
                        // cache keep their previous contents.
                        Vector values=RecordUtils.split("#",Tordevik.instance.settings.readRecord(6));
                        // the six values follow the first element
                        if (values.size()>=7) {
                            for (int i=0;i<6;i++)
                                this.dietFields[i].setString(this.dietValues[i]=(String)values.elementAt(i+1));
                        }
                        Tordevik.display.setCurrent(this.dietForm);
                    break;
                }
            }
        }
    }    
}
