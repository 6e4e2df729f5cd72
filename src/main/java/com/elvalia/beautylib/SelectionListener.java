/*
 * Told the index that became selected, whether by a click or by code.
 */
package com.elvalia.beautylib;

public interface SelectionListener {
	void onSelected(int index);
}
