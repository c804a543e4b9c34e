/*
 * Uploads locally recorded data to a server over HTTP on a background thread, and takes answers, a
 * dosage plan and diet lines from the reply. run repeats syncPass; each pass opens a request, logs
 * in, then streams the sections in order: measurements, activities, medicines, dosage plan, meals,
 * questions and diet. A pass stops early once more than maxSentPerPass sends have been made. stage
 * and lastIndex outlive a pass, so the next pass reopens the interrupted section after the last
 * record sent. Sent records are marked or deleted only when readResponse reports success.
 */
package unnamed;

import tordevik.Tordevik;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class SyncForm extends Form implements Runnable,CommandListener
{
    private StringItem statusItem=new StringItem(null,"");
    
    private Command cancelCommand;
    
    private HttpClient session;

    private String login;

    private String baseUrl;

    private String password;
    
    /**
     * Current section, 0 to 6; reaching stageCount ends the sync.
     */
    private int stage=0;
    
    private int stageCount=7;
    
    /**
     * ID of the last record sent in the current section, or 0 at a section start; the next cursor
     * begins one past it.
     */
    private int lastIndex=0;

    private int startIndex=0;

    /**
     * Counts send calls in the current pass, login included.
     */
    private int sentCount=0;
    
    private int maxSentPerPass=15;
    
    /**
     * When set, confirmed records are deleted instead of having their first character rewritten to
     * 0.
     */
    private boolean deleteOnSync=false;

    
    public SyncForm()
    {
        super("Synchronizace");
        
        deleteOnSync=Tordevik.instance.isMedicineFlag(0);
        
        cancelCommand=new Command("Zrušit",Command.CANCEL,1);
        addCommand(cancelCommand);

        append("Zahájeno...\n");

        setCommandListener(this);

        System.gc();
        new Thread(this).start();

    }

    public void showError(String message) {
        Alert a = new Alert(getTitle(), message, null, AlertType.ERROR);
        // FOREVER keeps the alert until it is dismissed; the main menu follows it.
        a.setTimeout(Alert.FOREVER);
        Tordevik.display.setCurrent(a,Tordevik.instance.mainMenu);
    }

    public void sendLogin() throws IOException
    {
        // Every request opens with this login block of key and value lines.
        send("L\n"+login+"\nP\n"+password+"\nR\n"+36+"\nV\n2\n");
    }
        
    public void send(String request) throws IOException
    {
        // getBytes uses the platform's default character encoding.
        this.session.output.write(request.getBytes());
        
        sentCount++;
    }
    
    
    public boolean syncPass() throws IOException {
        this.session.open();
        
        this.sendLogin();

        this.startIndex=this.lastIndex;
        boolean finish=false;
        this.sentCount=0;

        RecordCursor csRecords=null;
        RecordCursor csActivities=null;
        RecordCursor csMedicines=null;
        RecordCursor csMeals=null;
        RecordCursor csDosages=null;
        RecordCursor csQuestions=null;
        boolean sendDiet=false;
        
        String record;
        
        // Each iteration sends at most one record of a section, except the dosage plan, which goes
        // out whole, and then checks the pass limit.
        while (!finish) {
            switch (this.stage) {
                case 0: // measurements
                    // A cursor is created once per pass and section, starting after lastIndex, and
                    // the section header is sent each time, so a resumed section is reopened in
                    // the new pass.
                    if (csRecords==null) {
                        // The filter '1' picks records whose first character is 1, meaning not yet
                        // sent; markRecordsSent rewrites that character to 0.
                        csRecords=new RecordCursor("Mereni",'1',this.lastIndex);
                        // lastIndex 0 here means no measurement has been sent yet. While never
                        // synced, the server is asked for a plan or a diet unless a local one is
                        // waiting to be uploaded.
                        if (this.lastIndex==0) {
                            if (!Tordevik.instance.isSynced() && !Tordevik.instance.isPlanChanged())
                                this.send("POSLI DAVKOVANI\n");
                            if (!Tordevik.instance.isSynced() && !Tordevik.instance.isDietChanged())
                                this.send("POSLI DIETU\n");
                                
                        }
                        this.send("MERENI\n");
                    }
                    record=csRecords.nextRecord();
                    // End of section: lastIndex returns to 0 so the next section's cursor starts
                    // at ID 1.
                    if (record==null) {
                        this.send("END\n");
                        this.stage++;
                        this.lastIndex=0;
                    }
                    else {
                        // lastIndex follows the cursor, so an interrupted section restarts after
                        // this record.
                        this.lastIndex=csRecords.index;
                        this.send(record+"\n");
                    }
                break;
                            
                case 1:
                    if (csActivities==null) {
                        csActivities=new RecordCursor("Aktiv",'1',this.lastIndex);
                        this.send("AKTIV\n");
                    }

                    record=csActivities.nextRecord();
                    
                    if (record==null) {
                        this.send("END\n");
                        this.stage++;
                        this.lastIndex=0;
                    }
                    else {
                        this.lastIndex=csActivities.index;
                        this.send(record+"\n");
                    }
                    
                break;
                    
                    
                case 2:
                    if (csMedicines==null) {
                        csMedicines=new RecordCursor("Leky",'1',this.lastIndex);
                        this.send("LEKY\n");
                    }

                    record=csMedicines.nextRecord();
                    
                    if (record==null) {
                        this.send("END\n");
                        this.stage++;
                        this.lastIndex=0;
                    }
                    else {
                        this.lastIndex=csMedicines.index;
                        this.send(record+"\n");
                    }
                    
                break;                    
                    

                case 3:
                    // The plan goes out in one go, every record whatever its first character and
                    // regardless of the pass limit, and only when it was changed locally.
                    if (Tordevik.instance.isPlanChanged()) {
                        csDosages=new RecordCursor("Davkovani",'\0',0);
                        this.send("DAVKOVANI\n");
                        while ((record=csDosages.nextRecord())!=null) {
                            this.send(record+"\n");
                        }
                        
                        this.send("END\n");
                        csDosages.store.close();
                    }
                    this.stage++;
                break;
                    
                case 4:                    
                    if (csMeals==null) {
                        csMeals=new RecordCursor("Jidlo",'1',this.lastIndex);
                        this.send("JIDLO\n");                                            
                    }
                    
                    record=csMeals.nextRecord();
                    
                    if (record==null) {
                        this.send("END\n");
                        this.stage++;
                        this.lastIndex=0;
                    }
                    else {
                        // Blanks the field between the first two # signs: 1#a#b#c goes out as
                        // 1##b#c.
                        int startPos=record.indexOf('#');
                        int endPos=record.indexOf('#',startPos+1);
                        
                        this.lastIndex=csMeals.index;
                        this.send(record.substring(0,startPos+1)+record.substring(endPos)+"\n");
                    }
                    
                break;
                    
                case 5:
                    // Questions have no section header; each record is wrapped in its own DOTAZ
                    // block.
                    if (csQuestions==null) {
                        csQuestions=new RecordCursor("Dotaz",'1',this.lastIndex);
                    }
                    
                    record=csQuestions.nextRecord();
                    
                    if (record==null) {
                        this.stage++;
                        this.lastIndex=0;
                    }
                    else {
                        this.send("DOTAZ\n"+record+"\nEND DOTAZ\n");
                        this.lastIndex=csQuestions.index;
                    }
                    
                break;
                    
                case 6:
                    // The diet string is settings record 6, the same record FoodMenu fills its
                    // form from.
                    if (Tordevik.instance.isDietChanged()) {
                        this.send("DIETA\n"+Tordevik.instance.settings.readRecord(6)+"\nEND\n");
                        sendDiet=true;
                    }
                    this.stage++;
                break;
            }
            // Exceeding the limit ends the pass even mid-section: with maxSentPerPass 15 this
            // happens after the 16th send, and a closing END is added for the open section.
            if (this.stage>=this.stageCount || this.sentCount>this.maxSentPerPass) {
                if (this.sentCount>this.maxSentPerPass)
                    this.send("END\n");
                finish=true;
            }
        }
        

        // The reply is read only after the whole request body has been written.
        this.session.finishRequest();
        
        boolean result=this.readResponse();

        if (result) {
            Tordevik.instance.setSynced(true);
            
            // Each cursor still marks how far this pass read, so only the records actually sent
            // are marked.
            this.markRecordsSent(csRecords);
            this.markRecordsSent(csActivities);
            this.markRecordsSent(csMedicines);
            if (csDosages!=null) {
                // The plan that went up is cleared only now that the server has confirmed it, and
                // only if the reply brought no new plan (readResponse then clears the flag itself).
                if (Tordevik.instance.isPlanChanged())
                    csDosages.resetStore();
                Tordevik.instance.setPlanChanged(false);
            }
            if (sendDiet)
                Tordevik.instance.setDietChanged(false);
            this.markRecordsSent(csMeals);
            
            if (csQuestions!=null) {
                // Only the questions this pass sent are deleted; a pass cut short by the limit
                // leaves the others for the next one.
                csQuestions.pushPosition();
                while (csQuestions.nextRecord()!=null)
                    csQuestions.store.deleteRecord(csQuestions.index);
                if (csQuestions.store.getRecordCount()==0)
                    csQuestions.store.reset();
                csQuestions.store.close();
            }
        }
        
        this.session.closeAll();
        
        return result;
    }
    
    /**
     * pushPosition replays exactly the IDs this pass read, each is deleted or marked sent, and
     * popPosition then restores the cursor. A store left empty is reset so its IDs start again at
     * 1, and the store is closed here.
     */
    public void markRecordsSent(RecordCursor cs)
    {
        String record;
        
        if (cs!=null) {
            cs.pushPosition();
            
            while ((record=cs.nextRecord())!=null) {
                if (deleteOnSync)
                    cs.store.deleteRecord(cs.index);
                else
                    cs.store.updateRecord(cs.index,"0"+record.substring(1),0);
            }
            
            cs.popPosition();
            
            if (cs.store.getRecordCount()==0)
                cs.store.reset();
                
            cs.store.close();
        }
    }
    
    /**
     * Parses the reply line by line as a small state machine: mode 0 waits for a section header, 1
     * collects answers, 2 takes a new dosage plan and 3 takes diet lines. A plain END returns to
     * mode 0. Success only means an OK line arrived; exceptions end the reading and are swallowed.
     */
    public boolean readResponse() throws IOException
    {
        RmsStore csDosages=null;
        RmsStore csAnswers=null;
        
        String answer="";
        boolean success=false;
        int mode=0;
        String dosagesStr="";
        String line;
        int pos,pos2;
        
        try {
            while ((line=this.session.readLine())!=null) {
                line=line.trim();
                if (!success) {
                    // Lines are shown on the form until OK arrives, so anything the server writes
                    // before it stays visible.
                    this.append(line+"\n");
                }

                if (line.equals("OK")) {
                    success=true;
                }
                    
                if (line.equals("END")) {
                    // The plan names collected in mode 2 are handed over, and the plan-changed
                    // flag is cleared.
                    if (mode==2) {                        
                        Tordevik.instance.setPlanMedicines(dosagesStr);
                        Tordevik.instance.setPlanChanged(false);
                    }
                    mode=0;
                }
                else {
                    switch (mode) {
                        case 0:
                            if (line.equals("ODPOVED")) {
                                mode=1;
                                if (csAnswers==null)
                                    csAnswers=new RmsStore("Odpoved");
                            }
                            if (line.equals("DAVKOVANI")) {
                                mode=2;
                                csDosages=new RmsStore("Davkovani");
                                // The local plan store is emptied before the server's lines are
                                // added.
                                csDosages.reset();
                            }
                            if (line.equals("DIETA")) {
                                mode=3;
                            }
                        break;
                            
                        case 1: // answers
                            // END ODPOVED differs from END, so it reaches this case; the lines
                            // before it are joined without separators into one answer record.
                            if (line.equals("END ODPOVED")) {
                                csAnswers.addRecord(answer,0); 
                                answer="";
                            }
                            else {
                                answer+=line;
                            }
                        break;

                        case 2: // dosages                            
                            pos=line.indexOf('#');                            
                            pos2=line.indexOf('#',pos+1);                            
                            csDosages.addRecord("1"+line,0);
                            // Keeps the text between the first two # signs: x#abc#y adds abc
                            // followed by a space.
                            dosagesStr+=line.substring(pos+1,pos2)+" ";
                        break;
                            
                        case 3:
                            Tordevik.instance.saveDietLine(line);
                            Tordevik.instance.setDietChanged(false);
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            
        }

        if (csAnswers!=null)
            csAnswers.close();
        if (csDosages!=null)
            csDosages.close();

        return success;
    }
    
    public void run() {
        // setCurrent(this) is deferred; wait for the form so that it does not cover the closing alert
        while (!isShown()) Thread.yield();
        try {
            // Settings records 1, 2 and 3 supply the server base URL, the login and the password.
            this.baseUrl=Tordevik.instance.settings.readRecord(1);
            this.login=Tordevik.instance.settings.readRecord(2);
            this.password=Tordevik.instance.settings.readRecord(3);
            
            // With an empty login no connection is attempted.
            if (this.login.length()==0) {
                this.showError("Nemáte nastaveno přihlašovací jméno a heslo. Použijte položku Nastavení.");
                return;
            }
            
            this.session=new HttpClient();
            this.session.setUrl(this.baseUrl+"midp.php");
            
            boolean result=true;
            
            // A failed pass or a cancelled sync ends the loop; the success alert appears only if
            // every pass succeeded.
            while (this.stage<this.stageCount && result)
                result=this.syncPass();
                
            if (result) {
                Alert a = new Alert(this.getTitle(),"Synchronizace provedena.",null,AlertType.CONFIRMATION);
                a.setTimeout(Alert.FOREVER);
                Tordevik.display.setCurrent(a,Tordevik.instance.mainMenu);
            }

        } catch (IOException e) {
            String message=e.getMessage();
            if (message!=null)
                this.showError(message);
            else
                this.showError("Neznámá chyba"+e.toString());
        }
    }
    
    /**
     * Ends the sync: no further pass starts, and the open connection, if any, is closed.
     */
    public void cancel() throws IOException {
        this.stage=this.stageCount;
        if (this.session!=null)
            this.session.closeAll();
    }
    
    public void commandAction(Command c,Displayable d) {        
        // The only command is Cancel: the main menu is shown first, then the connection is closed.
        Tordevik.instance.showMainMenu();
        try {
            this.cancel();
        } catch (IOException e) {
            this.showError("Caught exception: "+e.toString());
        }
    }    
}
