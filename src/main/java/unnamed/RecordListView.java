package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * What a list screen over a record store supplies to BaseListScreen: its own commands, its
 * contents, deleting a row and the note shown for a row.
 */
public interface RecordListView {

    /**
     * Commands beyond those BaseListScreen handles itself.
     */
    public void handleCommand(Displayable displayable, Command command);

    public void initialize();

    public void refresh();

    /**
     * index is the list row, here and in getNote.
     */
    public void deleteItem(int index);

    public String getNote(int index);
}
