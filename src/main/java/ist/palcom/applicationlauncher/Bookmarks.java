/*
 * Serializable container for assembly bookmarks (plain strings), service bookmarks and one service
 * path. All three start empty. The getters return the live lists, so callers add entries to them
 * directly.
 */
package ist.palcom.applicationlauncher;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Bookmarks implements Serializable {
	private List<String> assemblyBookmarks;
	private List <ServiceDescription> serviceBookmarks;
	private String servicePath;

	public Bookmarks() {
		this.assemblyBookmarks = new LinkedList<String>();
		this.serviceBookmarks = new LinkedList<ServiceDescription>();
		this.servicePath = "";
	}

	public List<String> getAssemblyBookmarks() {
		return assemblyBookmarks;
	}

	public List<ServiceDescription> getServiceBookmarks() {
		return serviceBookmarks;
	}
	
	/**
	 * Replaces the whole service list; assembly bookmarks have no setter and can only be changed
	 * through the returned list.
	 */
	public void setServiceBookmarks(List<ServiceDescription> serviceBookmarks) {
		this.serviceBookmarks = serviceBookmarks;
	}

	public String getServicePath() {
		return servicePath;
	}

	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
}
