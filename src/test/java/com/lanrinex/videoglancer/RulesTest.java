/*
 * Checks MapsKt.toMap from app.maps on an empty map, a one-entry map and a three-entry map. Each
 * result must be a snapshot: changes made to the source map afterwards never appear in it, and a
 * LinkedHashMap source keeps its insertion order in the copy.
 */
package com.lanrinex.videoglancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.maps.MapsKt;

/**
 * The map copies of app.maps.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void toMapCopiesZeroOneOrManyEntriesInOrder() {
        assertTrue(MapsKt.toMap(new HashMap<String, Integer>()).isEmpty());

        Map<String, Integer> one = new HashMap<>();
        one.put("a", 1);
        Map<String, Integer> oneCopy = MapsKt.toMap(one);
        // Overwriting the source after the copy proves the copy kept the old value 1 and did not
        // just wrap the source.
        one.put("a", 2);
        assertEquals(Collections.singletonMap("a", 1), oneCopy);

        Map<String, Integer> many = new LinkedHashMap<>();
        many.put("c", 3);
        many.put("a", 1);
        many.put("b", 2);
        Map<String, Integer> manyCopy = MapsKt.toMap(many);
        // Removing "a" from the source must still leave all three keys in the copy. They stay in
        // insertion order c, a, b, not sorted order.
        many.remove("a");
        assertEquals(Arrays.asList("c", "a", "b"), new ArrayList<>(manyCopy.keySet()));
        assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(manyCopy.values()));
    }
}
