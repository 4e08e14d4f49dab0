/*
 * Carries one command through the h-graph: the target path, the command name, an optional return
 * command and value, and a source path. No constructor sets the source; FuncFunc.invoke fills it
 * in and replaces the target with its absolute form before delivery.
 */
package ist.palcom.hgraph;

import ist.palcom.palcomthreads.Event;

public class HgraphEvent extends Event {
    private String command;
    private String returnCommand;
    private Path fromPath;
    private Path toPath;
    private Value value;
    
    /** Creates a new instance of HgraphEvent */
    public HgraphEvent(Path toPath, String command, Value value) {
        this.toPath = toPath;
        this.command = command;
        this.value = value;
    }
    
    public HgraphEvent(Path toPath, String command, String returnCommand, Value value){
       this.toPath = toPath;
       this.command = command; 
       this.value = value;
       this.returnCommand = returnCommand;
    }

    /**
     * The shorter constructors leave value null, and this one also leaves returnCommand null.
     */
    public HgraphEvent(Path toPath, String command) {
        this.toPath = toPath;
        this.command = command;
    }

    public HgraphEvent(Path toPath, String command, String returnComand) {
        this.toPath = toPath;
        this.command = command;
        this.returnCommand = returnComand;
    }

    public String getCommand(){
        return command;
    }
    
    public String getReturnCommand(){
    	return returnCommand;
    }
    
    public Path getFromPath(){
        return fromPath;
    }
    
    public Path getToPath(){
        return toPath;
    }
    
    public void setFromPath(Path fromPath){
        this.fromPath = fromPath;
    }
    
    public void setToPath(Path toPath){
        this.toPath = toPath;
    }
    
    public Value getValue(){
    	return value;
    }
    
    public void setValue(Value value){
    	this.value = value;
    }

}
