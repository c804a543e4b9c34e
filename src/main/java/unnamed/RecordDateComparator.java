/*
 * Orders raw store records by the base-36 time stored inside them, newest first unless built with
 * ascending set to true.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;

public class RecordDateComparator implements RecordComparator {
	
	/**
	 * False by default, which gives newest-first order.
	 */
	private boolean ascending = false;


	
	public RecordDateComparator() {
		super();
		ascending = false;
	}

	public RecordDateComparator(boolean ascending) {
		super();
		this.ascending = ascending;
	}

	public int compare(byte[] val1, byte[] val2) {
		
		
		// records are ordered by the base-36 time stored from offset 3 up to the next '#'
		String str1 = new String(val1);
		String str2 = new String(val2);
		
		int pos1 = str1.indexOf('#', 3);
		int pos2 = str2.indexOf('#', 3);
		
		String entryDate1 = str1.substring(3, pos1);
		String entryDate2 = str2.substring(3, pos2);
		
		long l1 = Long.parseLong(entryDate1, 36);
		long l2 = Long.parseLong(entryDate2, 36);
		
		if (ascending) {
			return (l1 < l2 ? -1 :(l1 > l2 ? 1 : 0));
		}
		
		// In descending order a later time sorts before an earlier one.
		return (l1 > l2 ? -1 :(l1 < l2 ? 1 : 0));
	}
		
}
