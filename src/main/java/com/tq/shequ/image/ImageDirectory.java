/*
 * Holds one picture folder: its name, its list of image paths, and a separately stored count.
 * Adapters use the first path as the cover and show the count beside it.
 */
package com.tq.shequ.image;

import java.util.ArrayList;

public class ImageDirectory {

	private String name;

	private ArrayList images;

	private int count;

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImages(ArrayList images) {
		this.images = images;
	}

	public ArrayList getImages() {
		return images;
	}

	public int getCount() {
		return count;
	}
}
