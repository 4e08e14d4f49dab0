/*
 * Checks that a LinearMap's key set keeps each key once, in first-put order, in step with
 * values(), and that it can be changed through the set itself.
 */
package ist.palcom.collections;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LinearSetTest {

    /** AbstractService indexes keySet().toArray() in step with values(). */
    @Test
    public void keysComeOnceInTheOrderOfTheValues() {
        LinearMap map = new LinearMap();
        map.put("b", "1");
        map.put("a", "2");
        map.put("b", "3");
        assertArrayEquals(new Object[] {"b", "a"}, map.keySet().toArray());
        assertArrayEquals(new Object[] {"3", "2"}, map.values().toArray());
        LinearSet set = map.keySet();
        set.remove("b");
        // "a" is already in the set, so adding it again leaves just [a].
        set.add("a");
        assertArrayEquals(new Object[] {"a"}, set.toArray());
    }
}
