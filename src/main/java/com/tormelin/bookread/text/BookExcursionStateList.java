package com.tormelin.bookread.text;

import java.util.ArrayList;

/**
 * The positions a reader jumped between, oldest first, and which of them is the current one;
 * preState steps back through them.
 */
public class BookExcursionStateList {
	private final ArrayList<BookExcursionState> states = new ArrayList<BookExcursionState>();
	private int current = -1;

	public boolean isEmpty() {
		return states.isEmpty();
	}

	public boolean hasPreState() {
		return current > 0;
	}

	public boolean hasNextState() {
		return current < states.size() - 1;
	}

	private void dropAfterCurrent() {
		while (states.size() > current + 1) {
			states.remove(states.size() - 1);
		}
	}

	/**
	 * Records the position a jump starts from. After stepping back it takes the place of the
	 * position stepped back to, and the later ones are dropped.
	 */
	public void addState(BookExcursionState state) {
		if (hasNextState() && current >= 0) {
			dropAfterCurrent();
			states.set(current, state);
			return;
		}
		addStateLast(state);
	}

	/** Records the position a jump arrived at, as the current one. */
	public void addStateLast(BookExcursionState state) {
		dropAfterCurrent();
		states.add(state);
		current = states.size() - 1;
	}

	/** Steps back to the position before the current one; null when there is none. */
	public BookExcursionState preState() {
		if (!hasPreState()) {
			return null;
		}
		current--;
		return states.get(current);
	}

	public void clear() {
		states.clear();
		current = -1;
	}
}
