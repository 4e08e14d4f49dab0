/*
 * Adds nothing to HashMap; its constructor only sets up the empty inner map.
 */
package ist.palcom.base;

public class HashMapSubclass extends HashMap
{
    public HashMapSubclass()
    {
        super();
    }
}
