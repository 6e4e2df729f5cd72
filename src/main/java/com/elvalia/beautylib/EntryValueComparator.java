/*
 * Orders Map entries by their values alone, which must be mutually Comparable; keys play no part.
 */
package com.elvalia.beautylib;

import java.util.Comparator;
import java.util.Map;

final class EntryValueComparator implements Comparator
{

            public final int compare(Object  o1, Object  o2)
            {
                return((Comparable)((Map.Entry)(o1)).getValue()).
                       compareTo(((Map.Entry)(o2)).getValue());
            }
}
