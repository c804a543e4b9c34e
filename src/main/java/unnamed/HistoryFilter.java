package unnamed;

import java.util.Date;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts a record only if it passes all three tests: kind matches, date is on or after fromDate,
 * and the record is unsent unless includeSent.
 */
public class HistoryFilter implements RecordFilter {

    private String filterText;
    private Date fromDate;
    private boolean includeSent;

    public HistoryFilter(Date fromDate,boolean includeSent,String filterText)
    {
        this.filterText = filterText;
        this.fromDate = fromDate;
        this.includeSent = includeSent;
    }

    public boolean matches(byte[] record)
    {
        String s = new String(record);

        // Layout: chars 0-1, a '1' (unsent) or other flag at index 2, base-36 time up to the next
        // '#', then the kind up to the second '#'.
        boolean unsent = s.substring(2,3).equals("1");
        int p = s.indexOf('#', 3);
        int s1 = s.indexOf('#', p + 1);
        String localDate = s.substring(3, p);
        String kind = s.substring(p + 1, s1);
        long recordDate = Long.parseLong(localDate, 36);

        // A null filterText or null fromDate disables that test; note the text must contain the
        // kind, not the other way round.
        return (((filterText == null) || (filterText.indexOf(kind) != -1)) &&
                ((fromDate == null) || (recordDate >= fromDate.getTime())) &&
                (includeSent || (unsent)));
    }

}
