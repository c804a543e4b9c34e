/*
 * Wraps one MIDP record store, opened or created by name, and stores each record as a single
 * string encoded with writeUTF. Failures are caught inside each method. Counts and IDs then come
 * back as -1, reads as null and updates as false, while deletes, resets and closes fail silently
 * or only print the exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RmsStore {
    private String name;
    
    private RecordStore store;

    public RmsStore(String name) {
        this.name=name;
        try {
            // true creates the store when it does not exist; if opening fails, store stays null
            // and later calls end in their catch blocks.
            this.store=RecordStore.openRecordStore(this.name,true);            
        }
        catch (RecordStoreException e) {
            System.out.println(e);
        }
    }

    public int getRecordCount() {
        int ret=-1;
        try {
            ret=this.store.getNumRecords();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }

    public int getFreeSpace() {
        int ret=-1;
        try {
            ret=this.store.getSizeAvailable();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }
    
    
    public RecordEnumeration enumerate(RecordFilter filter,RecordComparator comparator,boolean keepUpdated) {
        RecordEnumeration ret=null;
        try {
            ret=this.store.enumerateRecords(filter,comparator,keepUpdated);
        }
        catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }
    
    /**
     * The next ID the store will assign; RecordCursor uses it as the exclusive end of its walk, so
     * -1 on failure makes that walk empty.
     */
    public int getNextId() {
        int ret=-1;
        try {
            ret=this.store.getNextRecordID();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        return ret;
    }
    
    public String readRecord(int index) {
        String ret=null;
        try {
            // getRecord throws for a deleted or missing ID, which this catch turns into null, the
            // value RecordCursor skips over.
            ByteArrayInputStream bIn=new ByteArrayInputStream(this.store.getRecord(index));            
            // readUTF expects the two-byte length prefix that addRecord and updateRecord write.
            ret=new DataInputStream(bIn).readUTF();            
        }
        catch (Exception e) {}        
        return ret;
    }
    
    public void deleteRecord(int i) {
        try {
            // Errors are swallowed, so a caller cannot tell whether the record was removed.
            this.store.deleteRecord(i);
        }
        catch (Exception e) {
            
        }
        
    }
    
    /**
     * Empties the store by deleting and recreating it. If deleting fails, it reopens the store and
     * deletes every ID below the next free one; deleteRecord ignores IDs that do not exist.
     */
    public void reset()  {
        try {
            // The store must be closed before deleteRecordStore can remove it; a recreated store
            // starts its IDs at 1 again.
            this.store.closeRecordStore();
            try {
                RecordStore.deleteRecordStore(this.name);
                this.store=RecordStore.openRecordStore(this.name,true);
            }
            catch (Exception e) {
                this.store=RecordStore.openRecordStore(this.name,true);
                for (int i=1,end=this.store.getNextRecordID();i<end;i++)
                    this.deleteRecord(i);                    
            }
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    public void close() {
        try {
            this.store.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * Returns the ID the store assigned, or -1 on any failure.
     */
    public int addRecord(String what,int offset) {
        int ret=-1;
        ByteArrayOutputStream bOut=new ByteArrayOutputStream();
        DataOutputStream dOut=new DataOutputStream(bOut);
        
        try {
            dOut.writeUTF(what);
            byte b[]=bOut.toByteArray();
            ret=this.store.addRecord(b,offset,b.length);                
        }
        catch (Exception e) {
        }
        return ret;
    }

    /**
     * Replaces the whole content of an existing ID; returns false when the ID is gone or writing
     * fails.
     */
    public boolean updateRecord(int index,String what,int offset) {
        ByteArrayOutputStream bOut=new ByteArrayOutputStream();
        DataOutputStream dOut=new DataOutputStream(bOut);
        
        try {
            dOut.writeUTF(what);
            byte b[]=bOut.toByteArray();
            this.store.setRecord(index,b,offset,b.length);                
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
    
    

} // class RmsStore
