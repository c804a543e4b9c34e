/*
 * Walks the record IDs of one store upward and returns only strings whose first character equals
 * filterPrefix (0 accepts all). It can also replay the part already read; index holds the ID last
 * returned.
 */
package unnamed;

public class RecordCursor {
    public RmsStore store;
    
    private char filterPrefix;    
    
    private int cursor;
    private int end;
    private int start;
    /**
     * Next free ID at creation; records added later lie beyond the walk.
     */
    private int hardEnd;
    
    public int index;

    public RecordCursor(String storeName,char filterPrefix,int startIndex)
    {
        this.filterPrefix=filterPrefix;
        // Starts just after startIndex, so passing the last ID handled resumes with the next one.
        this.cursor=this.start=startIndex+1;
        this.store=new RmsStore(storeName);
        this.hardEnd=this.end=this.store.getNextId();
    }
    
    public RecordCursor(RmsStore store,char filterPrefix,int startIndex)
    {
        this.filterPrefix=filterPrefix;
        this.cursor=this.start=startIndex+1;
        this.store=store;
        this.hardEnd=this.end=this.store.getNextId();
    }
    
    public boolean matchesFilter(String record)
    {
        if (this.filterPrefix==0)
            return true;
        else if (record==null)
            return false;
        
        if (record.length()<1)
            return false;
        
        if (record.charAt(0)!=this.filterPrefix)
            return false;
            
        return true;
    }
    
    /**
     * Limits the walk to the IDs already passed and rewinds; for example start 5 and cursor 9
     * replay IDs 5 to 8, and popPosition then continues from 9 up to hardEnd.
     */
    public void pushPosition()
    {
        this.end=this.cursor;
        this.cursor=this.start;
    }

    public void popPosition()
    {
        this.cursor=this.end;
        this.end=this.hardEnd;
    }

    public void resetStore()
    {
        this.store.reset();
    }

    public String nextRecord()
    {
        String ret=null;
        // Deleted or unreadable IDs read as null and are skipped like filtered ones.
        while (this.cursor < this.end && ret==null) {
            this.index=this.cursor++;
            
            ret=this.store.readRecord(this.index);
            
            if (!this.matchesFilter(ret))
                ret=null;
        }
        return ret;
    }

       
}
