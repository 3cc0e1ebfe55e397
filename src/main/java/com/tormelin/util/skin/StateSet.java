/*
 * Holds state arrays for StateListDrawable and four state-name strings, and builds selectors from
 * a base drawable plus optional per-state drawables.
 */
package com.tormelin.util.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateSet {
    // These are the attributes StateListDrawables care about.
    public static final String STATE_SET_PRESSED = "pressed";
    public static final String STATE_SET_ENABLED_FOCUSED = "enabled_focused";
    public static final String STATE_SET_FOCUSED = "focused";
    public static final String STATE_SET_SELECTED = "selected";

    public static final int[] PRESSED_ENABLED_STATE_SET = {
            android.R.attr.state_pressed, android.R.attr.state_enabled };

    public static final int[] ENABLED_FOCUSED_STATE_SET =
    { android.R.attr.state_enabled, android.R.attr.state_focused };
    
    public static final int[] ENABLED_STATE_SET = {
            android.R.attr.state_enabled };
    
    public static final int[] FOCUSED_STATE_SET = { android.R.attr.state_focused };

    public static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };

    public static final int[] WINDOW_FOCUSED_STATE_SET = { android.R.attr.state_window_focused };

    /**
     * Matches every state, so an entry using it acts as the fallback.
     */
    public static final int[] EMPTY_STATE_SET = { };

    /**
     * Builds a StateListDrawable from the given drawables; returns null when
     * base is null. Null state drawables are skipped.
     */
    public static Drawable newSelector(Drawable base,
    		Drawable selectedDrawable, Drawable pressedDrawable,
    		Drawable focusedDrawable, Drawable windowFocusedDrawable) {

    	StateListDrawable drawable = null;
    	if (base != null) {

    		// A StateListDrawable picks the first entry whose state set the view's state
    		// satisfies, so the order below sets priority. A view that is both selected and
    		// pressed shows selectedDrawable.
    		drawable = new StateListDrawable();
    		if (selectedDrawable != null) {
    			drawable.addState(SELECTED_STATE_SET, selectedDrawable);
    		}

    		if (pressedDrawable != null) {
    			drawable.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
    		}

    		if (focusedDrawable != null) {
    			// Added twice so the focused image shows whether or not the view is enabled.
    			drawable.addState(ENABLED_FOCUSED_STATE_SET, focusedDrawable);
    			drawable.addState(FOCUSED_STATE_SET, focusedDrawable);
    		}

    		if (windowFocusedDrawable != null) {
    			drawable.addState(WINDOW_FOCUSED_STATE_SET,
    					windowFocusedDrawable);
    		}

    		// Base goes last: enabled views fall back to it, and through the empty set so does any
    		// state not matched above.
    		drawable.addState(ENABLED_STATE_SET, base);
    		drawable.addState(EMPTY_STATE_SET, base);
    	}

    	return drawable;
    }
}
