/*
 * Sorts File objects by their last path element, ignoring case, using one shared instance; compare
 * casts both arguments to File and hands them to compareNames.
 */
package com.lanrinex.videoglancer;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator {

    public static final FileNameComparator INSTANCE = new FileNameComparator();

    @Override
    public int compare(Object first, Object second) {
        return this.compareNames((File) first, (File) second);
    }

    // Orders folders by name, ignoring case
    public final int compareNames(File o1, File o2) {
        String name = o1.getName();
        String otherName = o2.getName();
        return name.compareToIgnoreCase(otherName);
    }
}
