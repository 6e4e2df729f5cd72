/*
 * Receives the index of a newly chosen item, such as a color.
 */
package com.elvalia.beautylib;

public interface IntensityListener {
	void onIntensityChanged(int index);
}
