package com.calvanix.mmirror;

import com.calvanix.mmirror.data.DateGroup;

import java.util.Comparator;

/**
 * Orders date groups by name, descending. For example, "b" comes before "a".
 */
class ReverseItemComparator implements Comparator {
    final Tab2Activity tab2Activity;

    ReverseItemComparator(Tab2Activity tab2Activity) {
        this.tab2Activity = tab2Activity;
    }

    public int compareByNameDesc(DateGroup dateGroup1, DateGroup dateGroup2) {
        // A null name throws NullPointerException.
        return -dateGroup1.getName().compareTo(dateGroup2.getName());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByNameDesc((DateGroup) obj1, (DateGroup) obj2);
    }
}
