/*
 * Ring buffer of fixed capacity that tracks its occupied span with firstIndex, lastIndex and size.
 * addFirst and addLast step an index one slot with wraparound and write the element. When the
 * buffer is full they overwrite the element at the opposite end instead of growing, and size stays
 * the same. removeFirst and removeLast step back the same way, and get maps a logical position
 * onto the ring. peek, set, add(E, int) and remove(int) address raw array slots directly.
 */
package com.tormelin.bookread.text.textpanel;

public class CircularArray<E> {
	private int		cap			= 0;
	private E[]		array;

	private int		firstIndex	= 0;
	private int		lastIndex	= 0;

	private int		size		= 0;
	/**
	 * Backs every instance built with capacity 0, so no zero-length array is allocated for each
	 * one.
	 */
	private static final Object[] emptyArray = new Object[0];

	/*
	 * describe：创建一个容量为cap的CircularArray
	 */
	public CircularArray(int cap) {
		this.cap = cap;
		// A negative capacity makes array creation throw NegativeArraySizeException, which is
		// rethrown as IllegalArgumentException.
		try {
			array = newElementArray(cap);
		} catch (NegativeArraySizeException e) {
			throw new IllegalArgumentException();
		}
	}

	@SuppressWarnings("unchecked")
    private E[] newElementArray(int size) {
        return (size == 0) ? (E[]) emptyArray : (E[]) new Object[size];
    }

    /*
	 * describe：在数组的头位置添加元素 @return true 表示添加成功
	 */
	public boolean addFirst(E elem) {
	    // firstIndex starts at 0, so the first addFirst on an empty buffer writes slot cap - 1.
	    if (firstIndex == 0) {
	        firstIndex = cap - 1;
	    } else {
	        firstIndex--;
	    }
	    array[firstIndex] = elem;
	    if(size == 0) {
	        lastIndex = firstIndex;
	        size++;
	        return true;
	    }
	    // The new head slot met the tail, so the buffer was full and the old tail element has just
	    // been overwritten; lastIndex steps back and size stays at cap. With cap 3 holding C, B, A
	    // in slots 0, 1, 2, addFirst(D) writes slot 2 over A and moves lastIndex to 1.
	    if(lastIndex == firstIndex) {
	        if(lastIndex == 0) {
	            lastIndex = cap - 1;
	        } else {
	            lastIndex--;
	        }
	        return true;
	    }
	    size++;
	    return true;
	}

	/*
	 * describe：在数组的末尾添加元素 @return true 表示添加成功
	 */
	public boolean addLast(E elem) {
	    // lastIndex also starts at 0, so the first addLast on an empty buffer writes slot 1, or
	    // slot 0 when cap is 1.
	    if (lastIndex == cap - 1) {
	        lastIndex = 0;
	    } else {
	        lastIndex++;
	    }
	    array[lastIndex] = elem;
	    if(size == 0) {
	        firstIndex = lastIndex;
	        size++;
	        return true;
	    }
	    // Full buffer: the head element was overwritten, so firstIndex moves forward one slot and
	    // size is unchanged.
	    if(firstIndex == lastIndex) {
	        if(firstIndex == cap - 1) {
	            firstIndex = 0;
	        } else {
	            firstIndex ++;
	        }
	        return true;
	    }
	    size++;
		return true;
	}

	// 从head出删除一个元素
	public E removeFirst() {
	    if(size == 0) {
	        return null;
	    }
		if (firstIndex == cap - 1) {
			firstIndex = 0;
			size--;
			return array[cap - 1];
		} else {
			firstIndex++;
			size--;
			return array[firstIndex - 1];
		}
	}

	// 从尾部添加一个元素
	public boolean add(E elem) {
	    // On an empty buffer the first element goes through addFirst and lands in slot cap - 1;
	    // later elements follow it at the tail with wraparound.
	    if(size == 0) {
	        return addFirst(elem);
	    } else {
	        return addLast(elem);
	    }
	}

	// 从指定位置添加一个元素
	public boolean add(E elem, int location) {
		// Writes a raw slot and counts it without moving firstIndex or lastIndex.
		array[location] = elem;
		size++;
		return true;
	}

	// 从尾部删除一个
	public E removeLast() {
	    if(size == 0) {
	        return null;
	    }
	    E elem = null;
		if (lastIndex == 0) {
			lastIndex = cap - 1;
			size--;
			elem = array[0];
		} else {
			lastIndex--;
			size--;
			elem = array[lastIndex + 1];
		}
		return elem;
	}

	// 删除指定位置的元素
	public E remove(int location) {
		if (size == 0) {
			return null;
		} else {
			// Reads a raw slot and lowers size, without clearing the slot or moving either index.
			E elem = array[location];
			size--;
			return elem;
		}
	}

	// 得到指定位置处元素
	public E peek(int location) {
	    // Takes a physical slot checked against cap, unlike get, which takes a position checked
	    // against size.
	    if(location < 0 || location >= cap) {
	        return null;
	    } else {
	        return array[location];
	    }
	}

	// 得到指定位置处元素
    public E get(int location) {
        if(location < 0 || location >= size) {
            return null;
        } else {
            // Logical position to slot: with cap 5 and firstIndex 3, get(3) reads slot (3 + 3) % 5
            // = 1.
            location = (firstIndex + location) % cap;
            return array[location];
        }
    }

	public boolean set(E elem, int location) {
		if (location < 0 || location >= cap) {
			return false;
		} else {
			array[location] = elem;
			return true;
		}
	}

	// 得到首部元素
	public  E getFirst() {
		return array[firstIndex];
	}

	// 得到尾巴元素
	public  E getLast() {
		return array[lastIndex];
	}
	
    // 得到倒数第二个元素
    public  E getPreLast() {
        // When lastIndex is 0 this returns the tail element itself rather than wrapping to slot
        // cap - 1.
        if(lastIndex>0){
            return array[lastIndex-1];
        }
        return array[lastIndex];
    }

	public int size() {
		return size;
	}

	public int getCapacity() {
		return cap;
	}

	// 清空
	public void clear() {
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
		size = 0;
		firstIndex = 0;
		lastIndex = 0;
	}

	//得到firstIndex
	public int getFirstIndex() {
	    return firstIndex;
	}

	// 得到lastIndex
	public int getLastIndex() {
	    return lastIndex;
	}
}
