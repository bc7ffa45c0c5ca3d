/*
 * Holds a page's area count and layout mode plus four parallel lists that grow by one entry on
 * each addItem call: a rectangle as left, top, right, bottom, an extra int, a float array and a
 * text. Index i in each list is the same item. The area count is set once and does not follow the
 * number of items.
 */
package com.peldenix.base;

import java.util.ArrayList;

public final class PageLayout {

	private int areaCount=0;
	private int layoutMode=0;
	private final ArrayList rects = new ArrayList();
	private final ArrayList extras = new ArrayList();
	private final ArrayList texts = new ArrayList();
	private final ArrayList values = new ArrayList();

	public PageLayout(int areaCount, int layoutMode) {
		this.areaCount=areaCount;
		this.layoutMode=layoutMode;
	}

	public int getAreaCount() {
		return areaCount;
	}

	/**
	 * An index past the end gives "" instead of throwing; getValues has no such check.
	 */
	public String getText(int index) {
		return 
				(texts.size()<=index) ? "" : (String)texts.get(index);
	}

	public void addItem(int left, int top, int right, int bottom,
			int extra, float[] itemValues, String text) {
		int[] rect = { left, top, right, bottom };
		rects.add(rect);
		extras.add(Integer.valueOf(extra));
		values.add(itemValues);
		texts.add(text);
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public float[] getValues(int index) {
		return (float[])values.get(index);
	}

	/**
	 * Returns the live list, so caller changes show up here.
	 */
	public ArrayList getRects() {
		return rects;
	}
}
