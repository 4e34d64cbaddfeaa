/*
 * Stand-in for the alert library's OnItemClickListener: told which AlertView button was pressed
 * (-1 for cancel, then destructive, then other buttons, counted from 0).
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
