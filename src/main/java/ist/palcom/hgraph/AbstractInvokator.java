package ist.palcom.hgraph;

import java.util.Iterator;

/**
 * AbstractInvokator is an abstract class for implementing
 * invokators.
 *
 * @see Invokator
 *
 */
public abstract class AbstractInvokator implements Invokator {
    private int numLogs;
    private int writeNum = 0;
    private int actualNum = 0;
    public static final int DEFAULT_NUM_LOGS = 100;
    private Value[] logs;
    private IHgraphNode node;
    private String name, description;
    
    /** 
     *
     * Creates a new AbstractInvoator with the defaulf number of 
     * log records (100).
     *
     * @param node IHgraphNode
     * @param name String
     * @param description String
     * 
     */
    public AbstractInvokator(IHgraphNode node,String name,String description) {
        this(DEFAULT_NUM_LOGS,node,name,description);
    }
    
    
    /**
     *
     * Creates a new Invokator with numLogs number of
     * log records.
     *
     * @param numLogs int
     * @param node IHgraphNode
     * @param name String
     * @param description String
     */
    public AbstractInvokator(int numLogs,IHgraphNode node,String name,String description) {
        this.numLogs = numLogs;
        logs = new Value[numLogs];
        this.node = node;
        this.name = name;
        this.description = description;
    }
    
    /**
     * The event is logged before it is routed, so it appears in the log even when FuncFunc refuses
     * the invokator.
     */
    public void invoke(String command,Path path,String returnCommand,Value value){
        HgraphEvent tmp = new HgraphEvent(path,command,returnCommand,value);
        log(System.currentTimeMillis(),tmp);
        // FuncFunc only routes the event if this invokator is registered on the node; otherwise it
        // returns 15 and nothing is delivered.
        node.getFuncFunc().invoke(this,tmp);
    }
    
    /**
     * Overwrites the oldest slot once numLogs entries exist; writeNum always points at the next
     * slot to write.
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
    
    public String getDescription(){
        return description;
    }
    
    public String getName(){
        return name;
    }
    
    /**
     * @param num int
     * @return Value[]
     */
    public Value[] getLast(int num){
    	Value [] tmp = new Value[num];
        if(actualNum < num){
            for(int i = 0; i < actualNum; i++){
		tmp[i] = logs[i];
            }
        }else{
            // When offset is negative the newest num entries wrap past the end of the array and
            // are read in two runs.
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
