/*
 * Keeps a fixed-size ring buffer of the events a handler receives, each stored as a Value keyed by
 * its receipt time in milliseconds as a decimal string. handle records each event through log, and
 * getLast and getLogIterator read the same buffer state. A subclass that overrides handle keeps
 * its logging only by calling super.handle.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public abstract class AbstractHandler implements Handler {
    private int numLogs;
    private int writeNum = 0;
    private int actualNum = 0;
    public static final int DEFAULT_NUM_LOGS = 100;
    private Value[] logs;
    private String name, description;

    
    /** Creates a new instance of AbstractHandler */
    public AbstractHandler(String name,String description) {
        this(DEFAULT_NUM_LOGS,name,description);
    }
    
    
    /** Creates a new instance of AbstractHandler */
    public AbstractHandler(int numLogs,String name,String description) {
        this.numLogs = numLogs;
        logs = new Value[numLogs];
        this.name = name;
        this.description = description;
    }
    
    public String getDescription(){
        return description;
    }
    
    public String getName(){
        return name;
    }
    
    public void handle(HgraphEvent event) {
        log(System.currentTimeMillis(),event);
    }
    
    /**
     * writeNum is the next slot to fill and wraps from numLogs-1 back to 0, overwriting the oldest
     * entry; actualNum stops growing at numLogs, so it counts valid entries.
     */
    protected void log(long time, HgraphEvent event){
        logs[writeNum] = new Value(""+time,event);
        if(writeNum == numLogs-1){
            writeNum = 0;
        }else{
            writeNum++;
        }
        if(actualNum < numLogs){
            actualNum++;
        }
    }
    
    /**
     * @param num int
     * @return Value[]
     */
    public Value[] getLast(int num){
    	Value [] tmp = new Value[num];
        // When fewer than num entries are stored, only slots 0 to actualNum-1 are copied and the
        // rest of the result stays null.
        if(actualNum < num){
            for(int i = 0; i < actualNum; i++){
		tmp[i] = logs[i];
            }
        }else{
            // Returns the newest num entries, oldest first; a negative offset means they wrap past
            // the array end. Example with numLogs 5, writeNum 2 and num 3: offset is -1, so the
            // first loop copies slot 4 and the second copies slots 0 and 1.
            int offset = writeNum - num;
            if(offset < 0){
                int j = 0;
                for(int i = (numLogs+offset); i < numLogs; i++){
                    tmp[j] = logs[i];
                    j++;
                }
                for(int i = 0; i < (num+offset); i++){
                    tmp[j] = logs[i];
                    j++;
		}
            }else{
                int j = 0;
                for(int i = (writeNum - num); i < writeNum; i++){
                    tmp[j] = logs[i%numLogs];
                    j++;
		}
            }                 
        }
	return tmp;
    }
    
    public Iterator getLogIterator(){
        return new LogIterator(logs,numLogs,actualNum,writeNum);
    }
     
}
