package app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import android.support.v4.graphics.ColorUtils;
import android.support.v7.content.res.AppCompatResources;

/**
 * Helper methods for obtaining theme-related values, and constants for state lists.
 */
public class ThemeColors {
	/**
	 * A negated state id matches when that state is absent, here "not enabled".
	 */
	public static final int[] disabledState = new int[] { -android.R.attr.state_enabled };
	public static final int[] focusedState = new int[] { android.R.attr.state_focused };
	public static final int[] pressedState = new int[] { android.R.attr.state_pressed };
	public static final int[] checkedState = new int[] { android.R.attr.state_checked };
	public static final int[] emptyState = new int[0];

	/**
	 * Returns a disabled version of the theme color for a given attribute.
	 *
	 * @param context context whose theme is used
	 * @param attr    theme attribute
	 */
	public static int getDisabledThemeColor(Context context, int attr) {
		ColorStateList stateList = getThemeColorStateList(context, attr);
		// A stateful list already defines its disabled color; the default color is the fallback
		// when no disabled entry exists.
		if (stateList != null && stateList.isStateful())
			return stateList.getColorForState(disabledState, stateList.getDefaultColor());

		// Otherwise fade the plain color by the theme's disabledAlpha. Example: alpha 255 with
		// disabledAlpha 0.38 gives round(96.9) = 97. The TypedValue is reused per thread.
		ThreadLocal<TypedValue> value = typedValueCache;
		TypedValue typedValue = value.get();
		if (typedValue == null)
			value.set(typedValue = new TypedValue());
		context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
		float disabledAlpha = typedValue.getFloat();
		int color = getThemeColor(context, attr);
		return ColorUtils.setAlphaComponent(color, Math.round(disabledAlpha * Color.alpha(color)));
	}

	public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

	/**
	 * Returns a theme color for the specified attribute.
	 *
	 * @param context context whose theme is used
	 * @param attr    theme attribute
	 */
	public static int getThemeColor(Context context, int attr) {
		scratchAttr[0] = attr;
		TypedArray a = context.obtainStyledAttributes(null, scratchAttr);
		try {
			// Returns 0 (fully transparent) when the attribute is not set in the theme.
			return a.getColor(0, 0);
		} finally {
			// The TypedArray is recycled even if reading throws.
			a.recycle();
		}
	}


	/**
	 * Returns the color state list for the specified attribute.
	 *
	 * @param context context whose theme is used
	 * @param attr    theme attribute
	 */
	public static ColorStateList getThemeColorStateList(Context context, int attr) {
		scratchAttr[0] = attr;
		TypedArray a = context.obtainStyledAttributes(null, scratchAttr);
		try {
			// A referenced color resource goes through ColorStateLoader. getColorStateList is the
			// fallback for a plain color value, a missing resource id, or a null result from the
			// loader.
			if (a.hasValue(0)) {
				int resId = a.getResourceId(0, 0);
				if (resId != 0) {
					ColorStateList stateList = AppCompatResources.getColorStateList(context, resId);
					if (stateList != null)
						return stateList;
				}
			}
			return a.getColorStateList(0);
		} finally {
			a.recycle();
		}
	}


	/**
	 * One-slot attribute array shared by both lookups. Each call writes slot 0 just before
	 * obtaining styled attributes.
	 */
	public static final int[] scratchAttr = new int[1];
}
