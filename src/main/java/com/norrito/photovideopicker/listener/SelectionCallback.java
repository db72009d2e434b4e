package com.norrito.photovideopicker.listener;

import java.util.ArrayList;

/**
 * Selection callback; every method does nothing by default.
 */
public abstract class SelectionCallback {

	/**
	 * No method is abstract, so subclasses override only the events they need.
	 */
	public void onPhotosPicked(ArrayList<String> photos) {}

	public void onVideosPicked(ArrayList<String> videos) {}

	public void onPhotosCancelled(ArrayList<String> photos) {}

	public void onVideosCancelled(ArrayList<String> videos) {}
}
