package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.keyboard.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The min value */
	private int start;

	/** The max value */
	private int end;

	/** The format string */
	private String format;

	/**
	 * Default constructor
	 */
	public NumericWheelAdapter() {
		this(0, 9);
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 */
	public NumericWheelAdapter(int start, int end) {
		this(start, end, null);
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 *            the start
	 * @param end
	 *            the end
	 * @param format
	 *            the format string
	 */
	public NumericWheelAdapter(int start, int end, String format) {
		this.start = start;
		this.end = end;
		this.format = format;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	@Override
	public Object getItem(int index) {
		// Index is zero-based from start, and an out-of-range index gives null. Example: start 5,
		// end 9 gives 5 items, and index 2 gives "7".
		if (index >= 0 && index < getItemsCount()) {
			int value = start + index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range. If end is below start the count is zero or less, so getItem returns
		// null for every index.
		return end - start + 1;
	}

	@Override
	public int getMaximumLength() {
		// Digits of the largest magnitude, plus one for a minus sign when start is negative.
		// Example: -12 to 5 gives 3. The format string is not considered.
		int max = Math.max(Math.abs(end), Math.abs(start));
		int result = Integer.toString(max).length();
		if (start < 0) {
			result++;
		}
		return result;
	}
}
