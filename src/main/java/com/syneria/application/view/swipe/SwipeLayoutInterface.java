/*
 * Reports a swipe layout's current status and opens or closes it.
 */
package com.syneria.application.view.swipe;

public interface SwipeLayoutInterface {
	SwipeLayout.Status getCurrentStatus();

	void open();

	void close();
}
