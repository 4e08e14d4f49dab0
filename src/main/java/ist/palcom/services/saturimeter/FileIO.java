package ist.palcom.services.saturimeter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

/** *********************************************************************** */
/*
 * FileIO.java
 */
/** *********************************************************************** */

public class FileIO { 

private File     aFile    = null;
private FileReader inStream = null;
private FileWriter outStream = null;

	// C O N S T R U C T O R
	//
	public FileIO(String filename) { 

		//create a new file and stream for I/O functions
		aFile = new File("C:\\"+filename);
		
		try {
			inStream = new FileReader(aFile);
		} catch(FileNotFoundException e) {e.printStackTrace();}

		try {
			// The FileWriter is opened in append mode, so the reader opened just above still sees
			// the existing content.
			outStream = new FileWriter(aFile, true);
		} catch(Exception e) {e.printStackTrace();}
		
		System.out.println("Have now created a file for read & write operations.");
	}
	
	//FILE CLOSE	
	//
	public int close() {

		try {
			inStream.close();
			outStream.close();
	
			return 1;
		} 
		catch(Exception e) {}
		
		return -1;
	}
	
	//FILE WRITE LINE	
	//
	public int write(String s) {

		// Each line is flushed at once, so written data is on disk before the call returns.
		try { outStream.write(s+"\n"); outStream.flush(); }
		catch(Exception e) {return -1;}
		
		System.out.println("Saved to File:"+s);
		
		return 1;
	}

	//FILE READ LINE
	//
	public String read() {
		
		int value = 0;
		String s = "";

		try { 
		
			// Reads one character at a time up to a newline (10), which is dropped; at end of file
			// it returns what was read so far, empty when nothing was.
			while (value != 10) { 

				value = inStream.read();
				// end of file reached without a newline
				if (value == -1) break;
				if (value != 10) s = s + (char)value;
			} 			
		}
		catch(Exception e) {return "";}
		
		System.out.println("Read from File:"+s);
		
		return s;
	}
}
