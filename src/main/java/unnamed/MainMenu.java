/*
 * Shows the top-level menu with seven icon rows and opens a fresh screen for the chosen section.
 * The title can come from the Tordevik-Title application property. An eighth register row appears
 * only for an unregistered app launched more than five times. Exit shuts the MIDlet down.
 */
package unnamed;

import tordevik.Tordevik;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
	public MainMenu()
	{
		super("Diabetes", List.IMPLICIT);
		
		String title = Tordevik.instance.getAppProperty("Tordevik-Title");
		if (title != null) this.setTitle(title);
		addCommand(new Command("Konec", Command.EXIT, 1));
		setCommandListener(this);
		Image[] theImages = loadIcons(".png");
		insert(0, "Měření", theImages[0]);
		insert(1, "Aktivita", theImages[1]);
		insert(2, "Léky", theImages[2]);
		insert(3, "Jídlo", theImages[3]);
		insert(4, "Dotazy lékaři", theImages[4]);
		insert(5, "Synchronizace", theImages[5]);
		insert(6, "Nastavení", theImages[6]);
		if (!Tordevik.instance.registered && Tordevik.instance.launchCount > 5)
		{
		  insert(7, "Registrovat", null);
		}
	}
	
	/**
	 * Fills the slot matching each menu row; if one image fails to load, the images after it in
	 * this load order stay null, and their rows show no icon.
	 */
	private Image[] loadIcons(String theExtension) {
	    Image[] retVal = new Image[7];
	    
	    try {
	        retVal[3] = Image.createImage("/Jidlo" + theExtension);
	        retVal[1] = Image.createImage("/Aktiv" + theExtension);
	        retVal[2] = Image.createImage("/Leky" + theExtension);
	        retVal[0] = Image.createImage("/Mereni" + theExtension);
	        retVal[5] = Image.createImage("/Synchro" + theExtension);
	        retVal[4] = Image.createImage("/Dotaz" + theExtension);
	        retVal[6] = Image.createImage("/Nastaveni" + theExtension);
	    }
	    catch (IOException e) {
	    }
	    
		return retVal;
	}

	/**
	 * A selection in the implicit list arrives as the SCREEN-type select command; the row index
	 * picks the section, and every selection builds a new screen.
	 */
	public void commandAction(Command c, Displayable cd) {
		if(c.getCommandType() == Command.EXIT) {
			Tordevik.instance.destroyApp(false);
			Tordevik.instance.notifyDestroyed();
		}
		else
			if(c.getCommandType() == Command.SCREEN) {
				switch(getSelectedIndex()) {
					case 0: {				
						MeasurementMenu menu = new MeasurementMenu();
						Tordevik.display.setCurrent(menu);
						break;}
					case 1: {
						Tordevik.display.setCurrent(new ActivityMenu());
						break;}
					case 2: {
						Tordevik.display.setCurrent(new MedicinesMenu());
						break;}
					case 3: {
						Tordevik.display.setCurrent(new FoodMenu());
						break;}
					case 4: {
						Tordevik.display.setCurrent(new DoctorQuestionsScreen());
						break;}
					case 5: {
						Tordevik.display.setCurrent(new SyncForm());
						break;}
					case 6: {
						Tordevik.display.setCurrent(new SettingsForm());
						break;}
					// Row 7 exists only when the constructor added the register row.
					case 7:
         			        {
						Tordevik.instance.showRegistrationForm();
						break;}
				}
			}
	}
}
