package unnamed;

import java.util.Date;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts a record only if it passes all three tests: notes match, date is on or after d, and
 * main-event flag is set unless tlFlag.
 */
public class HistoryFilter implements RecordFilter {

    private String filterText;
    private Date d;
    private boolean tlFlag;

    public HistoryFilter(Date d,boolean tlFlag,String filterText)
    {
        this.filterText = filterText;
        this.d = d;
        this.tlFlag = tlFlag;
    }

    public boolean matches(byte[] record)
    {
        String s = new String(record);

        // Layout: chars 0-1, a '1' or other flag at index 2, base-36 time up to the next '#',
        // then notes up to the second '#'.
        boolean mainEvent = s.substring(2,3).equals("1");
        int p = s.indexOf('#', 3);
        int s1 = s.indexOf('#', p + 1);
        String localDate = s.substring(3, p);
        String notes = s.substring(p + 1, s1);
        long recordDate = Long.parseLong(localDate, 36);

        // A null filterText or null d disables that test; note the text must contain the notes,
        // not the other way round.
        return (((filterText == null) || (filterText.indexOf(notes) != -1)) &&
                ((d == null) || (recordDate >= d.getTime())) &&
                (tlFlag || (mainEvent)));
    }

}
