/*
 * Static helpers for records and screens: splitting text on a separator, decoding a record's bytes
 * into one string, emptying a List or Form, and formatting Calendar times.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class RecordUtils
{
    /**
     * Appending the separator makes the last piece count too, and empty pieces are kept: ("#",
     * "a##b") gives "a", "", "b", and an empty text gives one empty string.
     */
    public static Vector split(String separator, String text)
    {
        Vector vector = new Vector();

        int s = 0, e = 0;
        String r = text + separator;
        while ((e = r.indexOf(separator, s)) != -1)
        {
            String str = r.substring(s, e);
            s = e + separator.length();
            vector.addElement(str);
        }
        return vector;
    }

    public static String readRecordString(byte[] b)
    {
        String result = null;
        try
        {
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            DataInputStream di = new DataInputStream(bi);
            // readUTF expects the 2-byte length prefix written by DataOutputStream.writeUTF; any
            // failure makes the method return null.
            result = di.readUTF();
        }
        catch(Exception e)
        {
            // do nothing
        }
        return result;
    }

    public static void clearList(List list)
    {
        // Deleting index 0 until the size is 0 works whatever the number of items.
        while(list.size()>0)
            list.delete(0);
    }

    public static void clearForm(Form form)
    {
        while(form.size()>0)
            form.delete(0);
    }

    public static String padTwoDigits(int value)
    {
        // 5 gives "05" and 12 gives "12".
        return (value < 10) ? "0"+value : Integer.toString(value);
    }

    public static String formatDateTime(Calendar c)
    {
        // MONTH is 0-based, hence the +1; day and hour are not padded, so 7 March 09:05 gives
        // "7.3. 9:05".
        return c.get(Calendar.DAY_OF_MONTH)+ "." + (c.get(Calendar.MONTH)+1) + ". " + c.get(Calendar.HOUR_OF_DAY) + ':' +
                RecordUtils.padTwoDigits(c.get(Calendar.MINUTE));
    }

    public static String formatTime(Calendar c)
    {
        return c.get(Calendar.HOUR_OF_DAY) + ":" + RecordUtils.padTwoDigits(c.get(Calendar.MINUTE));
    }
}
