/*
 * Called with the adapter position of an item the user clicked.
 */
package com.elvalia.beautylib;

public interface ItemClickListener 
{
	void onItemClick(int index);
}
