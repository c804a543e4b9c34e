/*
 * Provides a shared list screen with Back, Delete and optional Note, Filter and Period commands.
 * Every command goes first to the implementation's handleCommand and then to this class's own
 * navigation. The period choice lives in a separate exclusive list. Leaving that list or the
 * filter list refreshes this screen and shows it again. savePeriod turns the chosen period entry
 * back into a day count in periodDays.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public abstract class BaseListScreen extends List implements CommandListener,RecordListView {    
    
    private Command filterCommand=null;
    private Command periodCommand=null;
    private Command noteCommand=null;
    private Command okCommand=null;
    private Command deleteCommand;
    public Command backCommand;    
    
    public List periodList=null;
    public List filterList=null;
    
    public Displayable parentScreen;
    
    /**
     * Field initializers run before the constructor body, so the preselection in the constructor
     * always sees 3 here and marks the second period entry.
     */
    public long periodDays=3;
    public String note=null;
    
    public BaseListScreen(String title,Displayable parentScreen,boolean withPeriodMenu,boolean withFilterMenu,String noteLabel)
    {
        super(title,List.IMPLICIT);
        
        this.parentScreen=parentScreen;
        
        this.backCommand=new Command("Zp\u011bt",Command.BACK,1);
        this.addCommand(this.backCommand);
        
        if (noteLabel!=null) {
            this.noteCommand=new Command(noteLabel,Command.OK,2);
            this.addCommand(this.noteCommand);
        }        
        
        if (withFilterMenu) {        
            this.filterCommand=new Command("Filtr",Command.SCREEN,3);
            this.addCommand(this.filterCommand);        
        }
            
        this.deleteCommand=new Command("Smazat",Command.SCREEN,4);
        this.addCommand(this.deleteCommand);
        
        this.setCommandListener(this);
        
        if (withPeriodMenu) {
            this.periodCommand=new Command("Období",Command.ITEM,5);
            this.addCommand(this.periodCommand);

            String periods[]={"1 den","3 dny","1 týden","2 týdny","1 m\u011bs\u00edc"};
            this.periodList=new List("Období",List.EXCLUSIVE,periods,null);
            this.periodList.setCommandListener(this);
            // OK has Back type, so commandAction treats it as leaving the period list: it
            // refreshes this screen and returns to it.
            this.okCommand=new Command("OK",Command.BACK,1);
            this.periodList.addCommand(this.okCommand);            
            
            // Each tested value maps to one list position; a periodDays other than 1, 3, 7, 14 or
            // 31 leaves nothing preselected.
            if (this.periodDays==1)
                this.periodList.setSelectedIndex(0,true);
            if (this.periodDays==3)
                this.periodList.setSelectedIndex(1,true);
            if (this.periodDays==7)
                this.periodList.setSelectedIndex(2,true);
            if (this.periodDays==14)
                this.periodList.setSelectedIndex(3,true);
            if (this.periodDays==31)
                this.periodList.setSelectedIndex(4,true);                
        }
        
        // initialize and refresh run inside this superclass constructor, so in a subclass they run
        // before that subclass's own field initializers and constructor body.
        this.initialize();
        this.refresh();    
    }
    
    /**
     * Maps the selected period entry back to days, the inverse of the constructor's preselection;
     * without a period list, periodDays keeps its value.
     */
    public void savePeriod() {
        if (this.periodList!=null) {        
            if (this.periodList.isSelected(0))
                this.periodDays=1;
            if (this.periodList.isSelected(1))
                this.periodDays=3;
            if (this.periodList.isSelected(2))
                this.periodDays=7;
            if (this.periodList.isSelected(3))
                this.periodDays=14;
            if (this.periodList.isSelected(4))
                this.periodDays=31;
        }        
    }
            
    public void commandAction(Command command, Displayable displayable)
    {
        // handleCommand sees every command first, from any of the three displayables, before the
        // navigation below runs.
        this.handleCommand(displayable,command);
        
        // Commands from the period or filter list are handled only here; a command of any other
        // type from those lists leaves the display unchanged.
        if (displayable==this.periodList || displayable==this.filterList) {
            if (command.getCommandType()==Command.BACK) {
                this.refresh();
                Tordevik.display.setCurrent(this);
            }
        }
        else if (command.getCommandType()==Command.BACK) {
            Tordevik.display.setCurrent(this.parentScreen);
        }
        else if (command==this.deleteCommand) {
            // getSelectedIndex returns -1 on an empty list, so Delete then does nothing.
            if (this.getSelectedIndex()>=0)
                this.deleteItem(this.getSelectedIndex());
        }
        else if (command==this.filterCommand) {
            Tordevik.display.setCurrent(this.filterList);
        }
        else if (command==this.periodCommand) {
            Tordevik.display.setCurrent(this.periodList);
        }
        else if (command==this.noteCommand) {            
            Alert a=null;

            if (this.getSelectedIndex()>=0) {
                String text=this.getNote(this.getSelectedIndex());

                if (text!=null && text.length()>0)
                    a=new Alert("Poznámka",text,null,AlertType.INFO);
                else
                    a=new Alert("Poznámka","Žádná poznámka.",null,AlertType.INFO);                                

                // An Alert set without a next screen returns to this list when it is dismissed or
                // times out.
                Tordevik.display.setCurrent(a);
            }
        }
    }    
}
