/*
 * Orders DateGroup items by name in descending order. Negating String.compareTo reverses the
 * natural order, so a group named "b" sorts before one named "a". The Tab2Activity field is not
 * read.
 */
package com.calvanix.mmirror;

import com.calvanix.mmirror.data.DateGroup;

import java.util.Comparator;

class ReverseItemComparator implements Comparator<DateGroup> {
    final Tab2Activity tab2Activity;

    ReverseItemComparator(Tab2Activity tab2Activity) {
        this.tab2Activity = tab2Activity;
    }

    public int compareByNameDesc(DateGroup dateGroup1, DateGroup dateGroup2) {
        return -dateGroup1.getName().compareTo(dateGroup2.getName());
    }

    @Override
    public int compare(DateGroup obj1, DateGroup obj2) {
        return compareByNameDesc(obj1, obj2);
    }
}
