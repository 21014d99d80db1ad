/* Stand-in for the map SDK (see README): a text label on the map. */
package com.baidu.mapapi.map;

import android.view.Gravity;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
	/**
	 * Alignment takes Gravity values, while the SDK's TextOptions defines its own alignment
	 * constants with other numbers.
	 */
	public static final int ALIGN_CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
	public static final int ALIGN_BOTTOM = Gravity.BOTTOM;

	public int bgColor;
	public int fontSize;
	public int fontColor;
	public String text;
	public LatLng position;
	public int align;

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions align(int horizontal, int vertical) {
		align = horizontal | vertical;
		return this;
	}

	@Override
	Overlay create() {
		return new Overlay(this);
	}
}
