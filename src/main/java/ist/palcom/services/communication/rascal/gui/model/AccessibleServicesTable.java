/*
 * Swing table model that lists accessible services, one AccessibleService per row in the order
 * they were added, showing service name, device URN and the network-types string. Rows are kept in
 * a Vector. add, both removes, clear and the row and value getters are synchronized on the model.
 * Each change fires the matching table event so listeners update. isURNrepresented and urnChanged
 * let callers check a device's rows before adding or removing them.
 */
package ist.palcom.services.communication.rascal.gui.model;

import ist.palcom.resource.descriptor.URN;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AccessibleServicesTable extends AbstractTableModel {

	  protected static int NUM_COLUMNS = 3;
	  protected static int START_NUM_ROWS = 5;

	  private String[] columnNames = {"Service Name", 
	                                  "Device URN",
	                                  "Receiving Tech."};
	  
	  
	  protected Vector data = new Vector();

	  public int getColumnCount() { return columnNames.length; }
	 
	  public synchronized int  getRowCount() { return data.size(); }

	  public String getColumnName(int col) { return columnNames[col]; }

	  /**
	   * Column 1 builds a new URN from the device ID's string on every call. Any exception is
	   * printed and turned into an empty string instead of reaching the table, for example a row
	   * index out of range or a null along the descriptor chain.
	   */
	  public synchronized Object getValueAt(int row, int column) {
		  try {
			  AccessibleService p =
				  (AccessibleService)data.elementAt(row);
			  switch(column) {
			  case 0: return p.getInfo().getName();
			  case 1: return new URN (p.getInfo().getLocalSID().getDeviceID().toString());
			  case 2: return p.getNetworkTypes();

			  default: return "";
			  }
		  } catch(Exception e) {
			  e.printStackTrace();
			  return "";
		  }
	  }
	  
	  public synchronized void add(AccessibleService service){
		  data.add(service);
		  // The new row is always the last one, so the reported range is size-1 to size-1; adding
		  // to a table of 3 rows reports row 3.
		  this.fireTableRowsInserted(data.size() - 1, data.size() - 1);
	  }

	  public synchronized void remove(AccessibleService service){
		  int index = data.indexOf(service);
		  if (index >= 0) {
			  data.remove(index);
			  this.fireTableRowsDeleted(index, index);
		  }
	  }
	  
	  /**
	   * Matching is by substring: a row is removed when its device ID string contains the URN's
	   * string. A URN "dev1" would therefore also remove a row for "dev10". Removal goes through
	   * the iterator so the loop stays valid while rows are dropped.
	   */
	  public synchronized void remove(URN deviceURN){
		  int oldSize = data.size();
		  Iterator it = data.iterator();
		  
		  while(it.hasNext()){
			  AccessibleService record = (AccessibleService)it.next();
			  if (record.getInfo().getLocalSID()
						  .getDeviceID().getString().indexOf(deviceURN.getString()) >= 0)
				  it.remove();
		  }
		  
		  // A single change event is fired, and only when some row was removed.
		  if (data.size() != oldSize)
			  this.fireTableDataChanged();
	  }
	 
	  public Class getColumnClass(int c) {
		  // Probes row 0 for the value's class. On an empty table the lookup fails inside
		  // getValueAt, which returns "", so the reported class is String.
		  return getValueAt(0, c).getClass();
	  }

	  public synchronized void clear() {
		  data.removeAllElements();
		  fireTableDataChanged();
	  }
	  
	  /**
	   * Unlike remove(URN), this needs an exact match between the device ID's toString and the
	   * URN's toString.
	   */
	  public boolean isURNrepresented(URN deviceURN){
		  Iterator it = data.iterator();
		  
		  while(it.hasNext()){
			  AccessibleService service = (AccessibleService)it.next();
			  if (service.getInfo()
					  .getLocalSID().getDeviceID().toString().equals(deviceURN.toString()))
				  return true;
		  }
		  
		  return false;
	  }
	  
	  /**
	   * Returns true only when a row for the same device, matched exactly by string, has a
	   * network-types string that differs from the given one. Returns false when no row matches or
	   * when every matching row agrees.
	   */
	  public boolean urnChanged(URN deviceURN, String networkTypes){
		  Iterator it = data.iterator();
		  
		  while(it.hasNext()){
			  AccessibleService service = (AccessibleService)it.next();
			  if (service.getInfo().getLocalSID().getDeviceID().toString().equals(deviceURN.toString()))
				  if (!service.getNetworkTypes().equals(networkTypes))
					  return true;
		  }
		  
		  return false;
	  }
}
