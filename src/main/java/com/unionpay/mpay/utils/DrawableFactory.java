package com.unionpay.mpay.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;

public final class DrawableFactory {
	/**
	 * normal is the default; pressed, disabled and checked are used in their states. Any of them
	 * may be null and is then left out.
	 */
	public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable disabled, Drawable checked) {
		// The first state set that matches wins, so pressed beats checked, and checked beats
		// disabled.
		StateListDrawable drawable = new StateListDrawable();
		if (pressed != null) {
			drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
		}
		if (checked != null) {
			drawable.addState(new int[] {android.R.attr.state_checked}, checked);
		}
		if (disabled != null) {
			drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
		}
		if (normal != null) {
			// An empty state set matches every state, so it must be added last or it hides the
			// others.
			drawable.addState(new int[0], normal);
		}
		return drawable;
	}

	/**
	 * A linear gradient from (x0, y0) to (x1, y1), colours placed at stops. The tables give type
	 * -1 or 0 with no sign of what tells them apart, so both draw the same.
	 */
	public static Drawable createGradientDrawable(int type, int[] colors, float[] stops, float x0, float y0, float x1, float y1) {
		ShapeDrawable drawable = new ShapeDrawable(new RectShape());
		// CLAMP repeats the end colours beyond the two points. stops must be null or as long as
		// colors.
		drawable.getPaint().setShader(new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP));
		return drawable;
	}

	/**
	 * A filled shape outlined in its own colour; a negative corner radius counts as 0.
	 */
	public static Drawable createShapeDrawable(int color, int cornerRadius, float strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(Math.max(cornerRadius, 0));
		// Stroke width is truncated: 1.8 becomes 1.
		drawable.setStroke((int) strokeWidth, color);
		return drawable;
	}
}
