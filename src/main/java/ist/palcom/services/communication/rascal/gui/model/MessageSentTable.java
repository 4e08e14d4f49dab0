/*
 * Swing table model of sent messages, newest first, showing each MessageDate as receiver, time,
 * content and technology. add inserts at row 0 or, while the table is pinned, parks the entry in a
 * queue instead. setPin(false) flushes that queue into the table. All changes and data reads are
 * synchronized on the model, so the pinned flag, the queue and the rows change together.
 */
package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.mal.Message;
import ist.palcom.mal.MultiPartMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class MessageSentTable extends AbstractTableModel {
	  protected static int NUM_COLUMNS = 4;
	  protected static int START_NUM_ROWS = 5;
	  
	  /**
	   * While true, add sends new entries to queued, so the rows already shown keep their
	   * positions.
	   */
	  protected boolean pinned = false;
	  protected List queued = new ArrayList();

	  private String[] columnNames = {"To", 
			  						  "Date",
			  						  "Content",
			  						  "Technology"};
	  
	  
	  protected Vector data = new Vector();

	  public int getColumnCount() { return columnNames.length; }
	 
	  public synchronized int  getRowCount() { return data.size(); }

	  public String getColumnName(int col) { return columnNames[col]; }

	  public synchronized Object getValueAt(int row, int column) {
		  try {
			  MessageDate p =
				  (MessageDate)data.elementAt(row);
			  switch(column) {
			  case 0: return p.getMessage().getReceiverDeviceID().toString();
			  case 1: return p.getSentTime().toString();
			  // For a multipart message only the part at index 1 is shown; otherwise the whole
			  // message's data is turned into the String.
			  case 2: Message part;
			  		  if (p.getMessage() instanceof MultiPartMessage)
			  			  part = ((MultiPartMessage)p.getMessage()).getPart(1);
			  		  else
			  			part = p.getMessage();
			  		  return new String(part.getData());
			  case 3: return p.getTechnology();
			  default: return "";
			  }
		  } catch(Exception e) {
			  e.printStackTrace();
			  return "";
		  }
	  }
	  
	  public synchronized void add(MessageDate message){
		  if (!pinned){
			  data.add(0, message);
			  this.fireTableRowsInserted(0, 0);
		  }
		  else
			  queued.add(message);
	  }
	 
	  public Class getColumnClass(int c) {
		  return getValueAt(0, c).getClass();
	  }

	  public synchronized void clear() {
		  data.removeAllElements();
		  fireTableDataChanged();
	  }
	  
	  public synchronized void setPin(boolean value){
		  pinned = value;
		  
		  if (!pinned){ //If this is being unpinned, add the queued messages to the table
			  int size = queued.size();
			  
			  // Each queued entry is inserted at index 0 in queue order, so the most recently
			  // queued one ends on top. Queued A, B, C become rows C, B, A above the old rows, and
			  // a single event covers rows 0 to 2.
			  Iterator it = queued.iterator();
			  while(it.hasNext()){
				  MessageDate msg = (MessageDate)it.next();
				  data.add(0, msg);
			  }
			  
			  if (size > 0)
				  this.fireTableRowsInserted(0, size - 1);
			  // Emptying the queue after the flush stops a later unpin from inserting the same
			  // entries again.
			  queued.clear();
		  }
	  }

}
