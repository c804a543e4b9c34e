/*
 * Settings form whose fields load from settings records 1, 2, 3 and 8 and from medicine flag 0.
 * Its only command, OK, is of type BACK; it writes every field back, updates Tordevik.hourOffset,
 * and returns to the main menu.
 */
package unnamed;

import tordevik.Tordevik;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements CommandListener
{
    private TextField serverField;
    private TextField loginField;
    private TextField passwordField;
    private TextField timeZoneField; 
    private ChoiceGroup optionsGroup;

    public SettingsForm()
    {
        super("Nastavení");
        addCommand(new Command("OK",Command.BACK,1));
        serverField = new TextField("Server",Tordevik.instance.settings.readRecord(1),100,TextField.URL);
        loginField = new TextField("Login",Tordevik.instance.settings.readRecord(2),100,TextField.ANY);
        passwordField = new TextField("Heslo",Tordevik.instance.settings.readRecord(3),100,TextField.PASSWORD);
        // Up to 3 numeric characters.
        timeZoneField = new TextField("Časová zóna",Tordevik.instance.settings.readRecord(8),3,TextField.NUMERIC);
        optionsGroup = new ChoiceGroup(null,Choice.MULTIPLE);
        optionsGroup.append("Smazat záznamy po synchronizaci",null);
        // The single checkbox at index 0 mirrors medicine flag 0, and commandAction writes it back
        // to the same flag.
        optionsGroup.setSelectedIndex(0,Tordevik.instance.isMedicineFlag(0));
        append(serverField);
        append(loginField);
        append(passwordField);
        append(optionsGroup);
        append(timeZoneField);
        setCommandListener(this);
    }
    
    public void commandAction(Command command,Displayable cd)
    {
        if(command.getCommandType() == Command.BACK)
        {
            Tordevik.instance.settings.updateRecord(1,serverField.getString(),0);
            Tordevik.instance.settings.updateRecord(2,loginField.getString(),0);
            Tordevik.instance.settings.updateRecord(3,passwordField.getString(),0);
            try
            {
            	// A blank or unparsable entry sets the offset to 0.
            	Tordevik.hourOffset = Integer.parseInt(timeZoneField.getString());
            }
            catch(Exception e)
            {
            	Tordevik.hourOffset = 0;
            }
            // Record 8 gets the parsed number, not the raw text, so a blank field is stored as "0"
            // and matches the in-memory offset.
            Tordevik.instance.settings.updateRecord(8,Integer.toString(Tordevik.hourOffset),0);
            Tordevik.instance.setMedicineFlag(0,optionsGroup.isSelected(0));
            Tordevik.instance.showMainMenu();
        }
    }
}
