/*
 * Comparator that sorts strings in reverse natural order by negating compareTo, so "b" comes
 * before "a". The AlbumActivity field is stored but not read.
 */
package com.calvanix.mmirror;

import java.util.Comparator;

class ReverseStringComparator implements Comparator<String> {
    final AlbumActivity albumActivity;

    ReverseStringComparator(AlbumActivity albumActivity) {
        this.albumActivity = albumActivity;
    }

    public int compareReverse(String string1, String string2) {
        return -string1.compareTo(string2);
    }

    @Override
    public int compare(String obj1, String obj2) {
        return compareReverse(obj1, obj2);
    }
}
