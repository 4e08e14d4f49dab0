/*
 * Swing table model of shared services that appends one AccessibleService per row. Each row shows
 * the service name, a URN built from its local service ID, and a fixed status text. Every cell is
 * read-only. add, clear and the data reads are synchronized on the model, and each change fires
 * the matching table event.
 */
package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.gui.RascalActionHandler;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class SharedServicesTable extends AbstractTableModel {
	  protected static int NUM_COLUMNS = 3;
	  protected static int START_NUM_ROWS = 5;

	  private String[] columnNames = {" Service Name", 
	                                  "Device URN",
	                                  "Status"};
	  
	  
	  protected Vector data = new Vector();

	  public SharedServicesTable(RascalActionHandler handler) {}

	  public int getColumnCount() { return columnNames.length; }
	 
	  public synchronized int  getRowCount() { return data.size(); }

	  public String getColumnName(int col) { return columnNames[col]; }

	  public synchronized Object getValueAt(int row, int column) {
		  try {
			  AccessibleService p =
				  (AccessibleService)data.elementAt(row);
			  switch(column) {
			  case 0: return p.getInfo().getName();
			  // Unlike the accessible-services table, which uses the device ID, this URN is built
			  // from the whole local SID string.
			  case 1: URN urn = new URN (p.getInfo().getLocalSID().toString());
			  		  return urn;
			  // Status is the constant "N.A." for every row.
			  case 2: return "N.A.";
			  default: return "";
			  }
		  } catch(Exception e) {
			  e.printStackTrace();
			  return "";
		  }
	  }
	  
	  public synchronized void add(AccessibleService service){
		  data.add(service);
		  this.fireTableRowsInserted(data.size() - 1, data.size() - 1);
	  }
	 
	  public boolean isCellEditable(int row, int col) { return false; }

	  /**
	   * Probes row 0; on an empty table getValueAt catches the failed lookup and returns "", so
	   * the reported class is String.
	   */
	  public Class getColumnClass(int c) {
		  return getValueAt(0, c).getClass();
	  }

	  public synchronized void clear() {
		  data.removeAllElements();
		  fireTableDataChanged();
	  }
}
