/*
 * Builds the food entries for one meal. Row 0 of the list holds a running sugar and energy total,
 * and the chosen foods sit in the rows below it. The user picks a group in groupList, a kind in
 * itemList and a food in foodList, then enters an amount on amountForm. addFood turns that amount
 * into grams, sugar and energy and appends a row. Group, kind and food data come from resources
 * under /N, read at construction and again on each kind selection. Saving writes every pending
 * entry to the "Jidlo" store, dated now or at the time chosen on dateForm.
 */
package unnamed;

import tordevik.Tordevik;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One listener serves this list and all its helper screens; commandAction tells them apart by the
 * Displayable passed in.
 */
public class AddFoodScreen extends List implements CommandListener
{
  private List groupList, itemList, foodList;
  private Vector foods,groups,entries;
  private Food currentFood;
  private FoodGroup currentGroup;
  private FoodEntry lastEntry;
  private Displayable returnScreen;
  private TextBox searchBox;
  private Command addNewCommand,deleteCommand,saveLaterCommand,saveCommand,selectCommand,searchCommand,nutritionCommand,backCommand,fillCommand;
  private Form amountForm;
  private Form dateForm;
  private ChoiceGroup entryTypeChoice;
  private TextField valueField,percentField;
  private DateField dateField;

  /**
   * Sum of the entries' sugar in tenths of a gram, so 185 means 18.5 g; addFood and the delete
   * command keep it in step with entries.
   */
  private int totalSugar = 0;
  /**
   * Sugar target in whole grams for the current time of day, or 0 when no window applies or the
   * settings cannot be read.
   */
  private int sugarTarget = 0;
  private int totalEnergy = 0;
  /**
   * Index in entryTypeChoice of the option the fill command selects; it is set each time a food is
   * chosen because the options present depend on that food.
   */
  private int fillChoiceIndex;

  /**
   * True when per-kind food files exist; decides how loadFoods finds a kind's foods and whether
   * positions is filled.
   */
  private boolean hasFilePerKind = false;
  /**
   * Byte offsets into the combined food file, with kindCount + 1 entries so that kind id spans
   * positions[id-1] up to positions[id].
   */
  public int[] positions;
  public int kindCount = 0;

  /**
   * Rounds the tenths total half up to whole grams (185 becomes 19, 184 becomes 18) and rewrites
   * row 0, which the constructor creates before the first call.
   */
  public void updateTotals() {
    int tmpSugar = totalSugar/10;
    if(totalSugar %10 >= 5) tmpSugar++;
    set(0, "celkem cukrů: "+tmpSugar+"g energie: "+totalEnergy+"kcal", null);
  }

  public void commandAction(Command c, Displayable d) {
    if(d == this) {
      if(c == saveCommand) {
        saveEntries(Tordevik.getAdjustedDate());
      }
      else if(c == saveLaterCommand) {
        Tordevik.display.setCurrent(dateForm);
        dateField.setDate(Tordevik.getAdjustedDate());
      }
      else if(c == deleteCommand) {
        // Row 0 holds the totals, so list row n maps to entries element n-1; the guard protects
        // the totals row and ignores an empty selection (-1).
        int selected = getSelectedIndex();
        if(selected > 0) {
          FoodEntry tmpEntry = (FoodEntry)entries.elementAt(selected-1);
          totalSugar -= tmpEntry.sugarGrams;
          totalEnergy -= tmpEntry.energy;
          entries.removeElementAt(selected-1);
          delete(selected);
          updateTotals();
        }
      }
      else if(c == addNewCommand) {
        Tordevik.display.setCurrent(groupList);
      }
      else if(c == backCommand) {
        Tordevik.display.setCurrent(returnScreen);
      }
    }
    else if(d == dateForm) {
      if(c == backCommand) {
        Tordevik.display.setCurrent(returnScreen);
      }
      else {
        saveEntries(dateField.getDate());
      }
    }
    else if(d == foodList) {
      if(c == backCommand) {
        Tordevik.display.setCurrent(itemList);
      }
      else if(c == searchCommand) {
        searchBox.setString("");
        Tordevik.display.setCurrent(searchBox);
      }
      else if(c == nutritionCommand) {
        int selected = foodList.getSelectedIndex();
        String str = "";
        currentFood = (Food)foods.elementAt(selected);
        str += "Potravina "+currentFood.name+" ve 100g obsahuje:";
        // A value of -1 marks an unknown nutrient, so its line is left out; FOREVER keeps the
        // alert up until the user dismisses it.
        if(currentFood.sugarPer100!=-1) str += "\n"+currentFood.sugarPer100+"g sacharidů";
        if(currentFood.fat!=-1) str += "\n"+currentFood.fat+"g tuků";
        if(currentFood.protein!=-1) str += "\n"+currentFood.protein+"g bílkovin";
        if(currentFood.energy!=-1) str += "\n"+currentFood.energy+"kcal";
        if(currentFood.pieceWeight>0) str += "\n 1 kus je "+currentFood.pieceWeight+"g";
        Alert alert = new Alert("Nutriční hodnoty",str,null,AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        Tordevik.display.setCurrent(alert);
      }
      else if(d == foodList) {
        int selected = foodList.getSelectedIndex();
        // The choice is trimmed back to the exact-weight option alone, then the pieces and
        // by-sugar options are re-added only when this food supports them, so their indices shift
        // from food to food.
        if(entryTypeChoice.size() == 3) entryTypeChoice.delete(2);
        if(entryTypeChoice.size() == 2) entryTypeChoice.delete(1);
        currentFood = (Food)foods.elementAt(selected);
        // Foods with a piece weight default to one piece; fillChoiceIndex points to where the
        // by-sugar option will land, 2 after the pieces option or 1 without it.
        if(currentFood.pieceWeight>0) {
          entryTypeChoice.append("kusy ("+currentFood.pieceWeight+"g)",null);
          valueField.setString("1");
          entryTypeChoice.setSelectedIndex(1,true);
          fillChoiceIndex = 2;
        }
        else {
          valueField.setString("");
          fillChoiceIndex = 1;
        }
        // By-sugar is offered only for a known positive sugar content other than 100; at 100 g per
        // 100 g the weight equals the sugar, so fill falls back to exact weight at index 0.
        if(currentFood.sugarPer100>0 && currentFood.sugarPer100!=100) {
          entryTypeChoice.append("podle cukrů",null);
        }
         else fillChoiceIndex = 0;
        amountForm.setTitle(currentFood.name);
        percentField.setString("100");
        Tordevik.display.setCurrent(amountForm);
      }
    }
    else if(d == itemList) {
      if(c == backCommand) {
        Tordevik.display.setCurrent(groupList);
      }
      else {
        // Any exception from loadFoods leaves the kind list showing instead of switching to
        // foodList.
        try {
          loadFoods(itemList.getSelectedIndex());
          Tordevik.display.setCurrent(foodList);
        }
        catch(Exception e) {
        }
      }
    }
    else if(d == groupList) {
      if(c == backCommand) {
        Tordevik.display.setCurrent(this);
      }
      else {
        loadGroup(groupList.getSelectedIndex());
        Tordevik.display.setCurrent(itemList);
      }
    }
    else if(d == searchBox) {
      if(c == searchCommand) {
        searchFood(searchBox.getString());
        Tordevik.display.setCurrent(foodList);
      }
      else {
        Tordevik.display.setCurrent(foodList);
      }
    }
    else if(d == amountForm) {
      if(c == backCommand) {
        Tordevik.display.setCurrent(foodList);
      }
      else if(c == fillCommand) {
        // Fill proposes the sugar still missing to reach the target in whole grams: a target of 60
        // with totalSugar 185 gives 60 - 18 = 42.
        if(currentFood.sugarPer100 > 0) {
          entryTypeChoice.setSelectedIndex(fillChoiceIndex,true);
          valueField.setString(String.valueOf(sugarTarget-totalSugar/10));
        }
      }
      else if(addFood(entryTypeChoice.getString(entryTypeChoice.getSelectedIndex()),valueField.getString(),percentField.getString())) {
        // The confirmation rounds the new entry's sugar half up and then returns to this list;
        // when addFood returns false because a field is empty, nothing changes.
        int tmpSugar = lastEntry.sugarGrams/10;
        if(lastEntry.sugarGrams %10 >= 5) tmpSugar++;
        String tmpString = currentFood.name+" "+lastEntry.grams+"g ("+tmpSugar+"g cukrů a "+lastEntry.energy+"kcal)";
        Alert alert = new Alert("Přidávané jídlo","Potravina "+tmpString+" byla přidána.",null,AlertType.CONFIRMATION);
        Tordevik.display.setCurrent(alert,this);
      }
    }
  }

  /**
   * Selects the first food whose name starts with the prefix, ignoring case; with no match the
   * selection stays, and an empty prefix matches the first food. It indexes foods by foodList
   * position, so both must hold the same foods in the same order.
   */
  private void searchFood(String prefix) {
    int len = prefix.length();
    prefix = prefix.toLowerCase();
    for(int i=0; i<foodList.size(); i++) {
      String name = ((Food)foods.elementAt(i)).name;
      if(name.length() >= len && prefix.equals(name.substring(0,len).toLowerCase())) {
        foodList.setSelectedIndex(i,true);
        return;
      }
    }
  }

  public AddFoodScreen(Displayable returnScreen) {
    super("Přidání jídla",IMPLICIT);
    this.returnScreen = returnScreen;

    // Reserves row 0 for the totals line that updateTotals overwrites.
    append("",null);
    updateTotals();

    groupList = new List("Skupiny",IMPLICIT);
    itemList = new List(null,IMPLICIT);
    foodList = new List(null,IMPLICIT);

    groupList.setCommandListener(this);
    itemList.setCommandListener(this);
    foodList.setCommandListener(this);

    addNewCommand = new Command("Přidat nové",Command.SCREEN,1);
    deleteCommand = new Command("Smazat",Command.SCREEN,2);
    saveCommand = new Command("Zapsat",Command.SCREEN,3);
    saveLaterCommand = new Command("Zapsat jindy",Command.SCREEN,4);
    backCommand = new Command("Zpět",Command.BACK,1);
    dateForm = new Form("Datum a čas");
    dateField = new DateField(null,DateField.DATE_TIME);
    dateForm.setCommandListener(this);
    dateForm.append(dateField);
    groupList.addCommand(backCommand);
    itemList.addCommand(backCommand);
    foodList.addCommand(backCommand);
    dateForm.addCommand(backCommand);
    dateForm.addCommand(saveCommand);
    this.addCommand(addNewCommand);
    this.addCommand(deleteCommand);
    this.addCommand(saveCommand);
    this.addCommand(saveLaterCommand);
    this.addCommand(backCommand);
    this.setCommandListener(this);
    // selectCommand is not tested in commandAction; any foodList command other than back, search
    // and nutrition opens the amount form.
    foodList.addCommand(selectCommand = new Command("Vybrat",Command.OK,1));
    foodList.addCommand(searchCommand = new Command("Hledat",Command.SCREEN,1));
    foodList.addCommand(nutritionCommand = new Command("Nutriční hodnoty",Command.SCREEN,1));

    searchBox = new TextBox("Zadejte začátek","",10,TextField.ANY);
    searchBox.addCommand(searchCommand);
    searchBox.addCommand(new Command("Zpět",Command.BACK,1));
    searchBox.setCommandListener(this);

    amountForm = new Form("Přidání potraviny");
    amountForm.addCommand(backCommand);
    amountForm.addCommand(new Command("Přidat",Command.SCREEN,1));

    // Built with all three options; the food branch of commandAction trims the last two and
    // re-adds them per food.
    String[] entryTypes = {"přesná váha","kusy","podle cukrů"};
    entryTypeChoice = new ChoiceGroup("Typ zadání",Choice.EXCLUSIVE,entryTypes,null);
    valueField = new TextField("Hodnota","",5,TextField.NUMERIC);
    percentField = new TextField("Procent","100",3,TextField.NUMERIC);
    amountForm.append(entryTypeChoice);
    amountForm.append(valueField);
    amountForm.append(percentField);
    amountForm.setCommandListener(this);

    // target sugar amount depends on the time of day
    try {
    // Settings record 6 holds '#'-separated targets. Elements 1 to 6 cover the hours 5-8, 9-10,
    // 11-13, 14-15, 16-19 and 20-23, and hours 0-4 leave the target at 0. A missing or non-numeric
    // value lands in the catch.
    Vector diet = RecordUtils.split("#",Tordevik.instance.settings.readRecord(6));
    Calendar c = Calendar.getInstance();
    c.setTime(Tordevik.getAdjustedDate());
    int hour = c.get(Calendar.HOUR_OF_DAY);
    if(hour >= 5 & hour <= 8)
      sugarTarget = Integer.parseInt((String)diet.elementAt(1));
    if(hour >= 9 & hour <= 10)
      sugarTarget = Integer.parseInt((String)diet.elementAt(2));
    if(hour >= 11 & hour <= 13)
      sugarTarget = Integer.parseInt((String)diet.elementAt(3));
    if(hour >= 14 & hour <= 15)
      sugarTarget = Integer.parseInt((String)diet.elementAt(4));
    if(hour >= 16 & hour <= 19)
      sugarTarget = Integer.parseInt((String)diet.elementAt(5));
    if(hour >= 20 & hour <= 23)
      sugarTarget = Integer.parseInt((String)diet.elementAt(6));
    }
    catch(Exception e) {
      sugarTarget = 0;
    }
    // The fill command exists only with a positive target; otherwise fillCommand stays null and
    // never matches in commandAction.
    if(sugarTarget>0) amountForm.addCommand(fillCommand = new Command("Doplnit do "+sugarTarget+"g",Command.ITEM,1));
    // loadData creates the groups, foods and entries vectors that every later command relies on.
    loadData();
  }

  /**
   * Writes every pending entry, carrying on past a failed write, and reports success only if all
   * writes succeeded. Row i+1 supplies each description because row 0 is the totals.
   */
  private boolean saveEntries(Date d) {
    RmsStore rs = new RmsStore("Jidlo");
    boolean saved = true;
    for(int i = 0; i < entries.size(); i++) {
      FoodEntry tmp = (FoodEntry)entries.elementAt(i);
      String desc = getString(i+1);
      // Sugar is stored in whole grams, truncated, so 185 tenths become 18.
      saved &= writeEntry(rs,desc,tmp.sugarGrams/10,d,tmp.foodId,tmp.grams);
    }
    // on a failed write the entries stay on this screen
    if(saved) entries.removeAllElements();
    Alert a = new Alert("Přidávané jídlo",saved ? "Zapsáno." : "Nepodařilo se zapsat.",null,saved ? AlertType.CONFIRMATION : AlertType.ERROR);
    Tordevik.display.setCurrent(a,saved ? returnScreen : this);
    rs.close();
    return saved;
  }

  private boolean writeEntry(RmsStore rs,String desc, int sugarGrams, Date d, int foodId, int grams) {
    // The record is type char "1", the time in milliseconds in base 36, then description, sugar,
    // food id and grams separated by '#'. A return of -1 from addRecord counts as a failed write.
    String value = "1"+Long.toString(d.getTime(),36)+"#"+desc+"#"+sugarGrams+"#"+foodId+"#"+grams;
    if(rs.addRecord(value,0) == -1) return false;
    else return true;
  }

  /**
   * Returns false and changes nothing when value or percent is empty.
   */
  private boolean addFood(String type, String value, String percent) {
    // the second letter tells the entry type: "kusy" = pieces, "podle cukrů" = by sugar
    int calcType = 1;
    if(type.charAt(1) == 'u') calcType = 2;
    if(type.charAt(1) == 'o') calcType = 3;

    if(!value.equals("") && !percent.equals("")) {
      int percentage = Integer.parseInt(percent);
      // The percentage scales the entered number first, and the type then sets its meaning. Two
      // pieces of a 60 g food give 120 g; 30 g of sugar in a food with 60 g per 100 g gives
      // 30*100/60 = 50 g.
      int grams = (Integer.parseInt(value)*percentage)/100;
      switch(calcType) {
        case 2:
          grams = currentFood.pieceWeight*grams;
          break;
        case 3:
          grams = (grams*100)/currentFood.sugarPer100;
          break;
      }
      // unknown values (-1) count as 0
      int sugarGrams = (grams*Math.max(currentFood.sugarPer100,0))/10;
      int energy = (grams*Math.max(currentFood.energy,0))/100;
      totalSugar += sugarGrams;
      totalEnergy += energy;
      // The entry, the new row and both totals change together, so row n+1 always matches entries
      // element n.
      entries.addElement(lastEntry = new FoodEntry(currentFood.id,grams,sugarGrams,energy));
      append(grams+"g "+currentFood.name,null);
      updateTotals();
      return true;
    }
    return false;
  }

  /**
   * Fills groups from the group file and nests kinds from the kind file under them, then picks the
   * food layout. Both text files are read byte by byte as single-byte characters, one
   * ';'-separated record per line, and a final line without a trailing newline is not parsed.
   */
  private void loadData() {
    InputStream in;
    int read;
    String tmp = "";
    Vector tmpSplit;

    RecordUtils.clearList(groupList);
    groups = new Vector();
    foods = new Vector();
    entries = new Vector();
    in = this.getClass().getResourceAsStream("/N/Skupina");
    try {
      while((read = in.read()) != -1) {
        if(read == '\n') {
          tmpSplit = RecordUtils.split(";",tmp);
          final int number = Integer.parseInt((String)tmpSplit.elementAt(0));
          final String groupName = (String)tmpSplit.elementAt(1);
          groups.addElement(new FoodGroup(number,groupName));
          // groupList rows follow groups order, so a row index is also a groups index in
          // loadGroup.
          groupList.append(groupName,null);
          tmp = "";
        }
        else {
          tmp += (char)read;
        }
      }
      in.close();
    }
    catch(IOException e) {}
    in = this.getClass().getResourceAsStream("/N/Druh");
    try {
      while((read = in.read()) != -1) {
        if(read == '\n') {
          tmpSplit = RecordUtils.split(";",tmp);
          final int number = Integer.parseInt(((String)tmpSplit.elementAt(0)));
          final String itemName = (String)tmpSplit.elementAt(1);
          int group = Integer.parseInt(((String)tmpSplit.elementAt(2)));
          // The third field is a 1-based position in the group file, not the group's number field.
          FoodGroup tmpGroup = (FoodGroup)groups.elementAt(group-1);
          tmpGroup.items.addElement(new FoodKind(number,itemName));
          kindCount++;
          tmp = "";
        }
        else {
          tmp += (char)read;
        }
      }
      in.close();
    }
    catch(IOException e) {}

    // The presence of resource /N/1 alone switches to one file per kind.
    try {
      in = this.getClass().getResourceAsStream("/N/1");
      if(in != null) {
        hasFilePerKind = true;
        in.close();
      }
    }
    catch(Exception e) {
      hasFilePerKind = false;
    }

    // without one file per kind, all foods are in one file indexed by 16-bit offsets
    if(!hasFilePerKind) {
      in = this.getClass().getResourceAsStream("/N/Pozice");
      // Each offset is two bytes, high byte first, so bytes 1 and 44 give 1*256+44 = 300.
      positions = new int[kindCount+1];
      int i = 0;
      try {
        while((read = in.read()) != -1) {
          positions[i++] = read*256+in.read();
        }
        in.close();
      }
      catch(IOException e) {}
    }
  }

  /**
   * Shows the chosen group's kinds and keeps the group in currentGroup, which loadFoods needs.
   */
  private void loadGroup(int groupNumber) {
    currentGroup = (FoodGroup)groups.elementAt(groupNumber);
    RecordUtils.clearList(itemList);
    for(int i=0; i<currentGroup.items.size(); i++) {
      FoodKind tmp = (FoodKind)currentGroup.items.elementAt(i);
      itemList.append(tmp.name, null);
    }
    itemList.setTitle(currentGroup.name);
  }

  /**
   * Replaces foods and foodList, in matching order, with the foods of one kind of currentGroup. A
   * per-kind file is read up to 10000 bytes; the combined file is skipped to the kind's start and
   * read only over its span.
   */
  private void loadFoods(int itemNumber) throws IOException {
    RecordUtils.clearList(foodList);
    int read;
    foods.removeAllElements();
    FoodKind tmp = (FoodKind)currentGroup.items.elementAt(itemNumber);
    foodList.setTitle(tmp.name);
    String s = "";
    InputStream in = null;

    int maxRead = 0,readBytes=0;
    if(hasFilePerKind) {
      in = this.getClass().getResourceAsStream("/N/"+String.valueOf(tmp.id));
      maxRead = 10000;
    }
    else {
      in = this.getClass().getResourceAsStream("/N/Vsechno");
      in.skip(positions[tmp.id-1]);
      maxRead = positions[tmp.id]-positions[tmp.id-1];
    }

    try {
      while(readBytes++ < maxRead && (read = in.read()) != -1) {
        // a record ends with 255: id and piece weight as two 7-bit pairs,
        // then sugar, protein and fat (254 = unknown), then the name
        if(read == 255) {
          String foodName = s.substring(7);
          // Two 7-bit values combine as high*128+low, so characters 1 and 2 give 130.
          int foodId = s.charAt(0)*128+s.charAt(1);
          int pieceGrams = s.charAt(2)*128+s.charAt(3);
          int sugarPer100 = s.charAt(4);
          int protein = s.charAt(5);
          int fat = s.charAt(6);
          // 254 becomes -1, the marker the rest of the screen treats as unknown.
          if(sugarPer100==254) sugarPer100 = -1;
          if(protein==254) protein = -1;
          if(fat==254) fat = -1;
          foodList.append(foodName,null);
          foods.addElement(new Food(foodId, foodName, pieceGrams, sugarPer100, fat, protein));
          s = "";
        }
        else {
          s+= (char)read;
        }
      }
    }
    catch(IOException e) {}
    if(in!=null) in.close();
  }

  /**
   * Group number and name with its kinds in file order.
   */
  private class FoodGroup {
    public int id;
    public String name;
    public Vector items;

    FoodGroup(int id, String name) {
      this.id = id;
      this.name = name;
      this.items = new Vector();
    }
  }

  private class FoodKind {
    public int id;
    public String name;

    FoodKind(int id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  /**
   * Nutrients per 100 g as whole numbers, with -1 for unknown; a pieceWeight above 0 enables entry
   * by pieces.
   */
  private class Food {
    public int id;
    public int pieceWeight;
    public int sugarPer100;
    public int fat;
    public int protein;
    public int energy;
    public String name;

    /**
     * Energy counts 4 kcal per gram of protein and sugar and 9 per gram of fat: 3, 10 and 2 g give
     * 12+40+18 = 70 kcal.
     */
    Food(int id, String name, int pieceWeight, int sugarPer100, int fat, int protein) {
      this.id = id;
      this.name = name;
      this.pieceWeight = pieceWeight;
      this.sugarPer100 = sugarPer100;
      this.fat = fat;
      this.protein = protein;
      // -1 (unknown) when any of the three is unknown
      this.energy = (protein<0 || sugarPer100<0 || fat<0) ? -1 : 4*protein + 4*sugarPer100 + 9*fat;
    }
  }
}
