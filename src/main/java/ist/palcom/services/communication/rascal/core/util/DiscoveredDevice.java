package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDServiceList;

import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.HashMap;
import jade.util.leap.Iterator;
import jade.util.leap.List;
import jade.util.leap.Map;

import java.util.Date;

/**
 * The <i>DiscoveredDevice</i> class represents the device being
 * discovered by Rascal on a specific media.
 */

public class DiscoveredDevice {
    
	/* Device information */
	private PRDDevice deviceInfo;
    
	/* Services availables on this device */
	private PRDServiceList services;
	
	/* 
	 * Technologies supported and the last time updated 
	 * ID: Technology name, Value: date (last updated)
	 */
	private Map technologies;

	/**
	 * The logger is only used to report technologies removed through removeTechnology.
	 */
	private Logger myLogger = Logger.getMyLogger(getClass().getName());

	/**
	 * The device starts with no technologies and null services until setServices is called.
	 */
	public DiscoveredDevice(PRDDevice deviceInfo)	{
		this.deviceInfo = deviceInfo;
		technologies = new HashMap();		 
	}

	public PRDDevice getDeviceInfo() { return deviceInfo; }
	
	public PRDServiceList getServices() { return services; }
	public void setServices(PRDServiceList services) { this.services = services; }

	/**
	 * Return the technologies available for this device.
	 * @return the technologies 
	 */
	public String getTechnologiesString() { 
		// Each key is followed by a trailing bar, e.g. keys "bt" and "wifi" give "bt|wifi|"; no
		// keys give an empty string. Order follows the map's iteration.
		String techs = new String();
		Iterator it = technologies.keySet().iterator();
		while (it.hasNext()){
			String tec = (String)it.next(); // media is a String
			techs = techs.concat(tec + "|");
		}
		return techs; 
	}
	
	/**
	 * Update the time stamp for the respective technology.
	 * @param technology being used to receive the PRD
	 */
	public void updateTechnology(String technology) { 
		Date now = new Date();
		// Putting an existing technology again replaces its timestamp instead of adding a
		// duplicate.
		technologies.put(technology, now);
	}
	
	/**
	 * Clean the respective technology found earlier 
	 */
	public void clean(String technology) {
		// Removing the last technology also drops the service list, because the device can no
		// longer be reached.
		this.technologies.remove(technology);
		if ( this.technologies.size() == 0 ) {
			services = null;
		}
	}
	
	/**
	 * Return the media this device can be reached at.
	 * @return the media (Strings)
	 */
	public List getTechnologies() {			
		// Returns a new list of the keys, so changing it leaves the map unchanged.
		List all_technologies = new ArrayList();
		Iterator it = technologies.keySet().iterator();
		while (it.hasNext()){
			all_technologies.add(it.next()); // media is a String
		}
		return all_technologies;		
	}

	/**
	 * Remove a technology from a device, regardless of the last time updated
	 * @param technology the technology to remove
	 */
	public void removeTechnology(String technology) {
		// Only logs when the technology was present; unlike clean, this keeps the services even if
		// no technology is left.
		Date last = (Date)technologies.remove(technology);
		if ( last != null ) {
			// report the technology was removed from the device
			myLogger.log(Logger.INFO, "Got a MediaDownNotification. Removed technology " + technology + " from device " + getDeviceInfo().getDeviceID()); 

		}
	}
	
}
