/*
 * Wraps a raw java.util.HashMap and forwards each call to it, so null keys, null values and
 * replaced entries behave as there.
 */
package ist.palcom.base;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HashMap
{
    private java.util.HashMap hm;

    public HashMap()
    {
	super();
	hm = new java.util.HashMap();
    }

    public void clear() 
    {
	hm.clear();
    }
    
    /**
     * Returns a shallow copy of the inner java.util.HashMap, not a copy of this wrapper, so the
     * result cannot be cast to this class.
     */
    @Override
    public Object clone() 
    {
	return hm.clone();
    }

    public boolean containsKey(Object key)
    {
	return hm.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
	return hm.containsValue(value);
    }
    
    public Object get(Object key)
    {
	return hm.get(key);
    }
    
    public boolean isEmpty() 
    {
	return hm.isEmpty();
    }

    public Object put(Object key, Object value) 
    {
	return hm.put(key, value);
    }

    public Object remove(Object key) 
    {
	return hm.remove(key);
    }

    public int size() 
    {
	return hm.size();
    }

    /**
     * Walks the values, not keys or entries; keySet and values are live views of the inner map.
     */
    public Iterator iterator()
    {
	return hm.values().iterator();
    }
    
    public Set keySet()
    {
	return hm.keySet();
    }
    
    public Collection values()
    {
	return hm.values();
    }
    
    
    public void putAll(Map map)
    {
	hm.putAll(map);
    }
}
