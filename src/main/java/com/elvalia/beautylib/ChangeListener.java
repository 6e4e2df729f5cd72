/*
 * Callback without arguments, fired after a selection such as a color click.
 */
package com.elvalia.beautylib;

public interface ChangeListener {
	void onChanged();
}
