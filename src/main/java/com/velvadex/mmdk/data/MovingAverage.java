package com.velvadex.mmdk.data;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The MovingAverage class provides a basic moving average.
 * 
 * @param T
 *            This is a generic meaning it can be any variable type that extends
 *            Number
 */
public class MovingAverage<T extends Number> {

	/** The List of values we are averaging */
	private LinkedList<T> values = new LinkedList<T>();

	/** The maximum allowed size of the values array */
	private int maxSize = 0;

	/** The current average */
	private Double avg = 0d;

	/**
	 * Sets the maximum size of the array
	 * 
	 * @param maxSize
	 * @throws RuntimeException
	 *             If the value is less than 0
	 */
	public MovingAverage(int maxSize) throws RuntimeException {
		// Zero is allowed. It makes addValue ignore every value, so the average stays 0.
		if (maxSize < 0) {
			throw new RuntimeException("Can not have a size less than 0");
		}
		this.maxSize = maxSize;
	}

	/**
	 * Gets the current size of the List
	 * 
	 * @return size of the List
	 */
	public int size() {
		return values.size();
	}

	/**
	 * Returns whether values has maximum number of elements
	 * 
	 * @return boolean
	 */
	public boolean isFull() {
		// With maxSize 0 this is always true, since nothing is ever stored.
		return (values.size() == maxSize);
	}

	/**
	 * Gets the current average
	 * 
	 * @return avg
	 */
	public double getAverage() {
		return avg;
	}

	/**
	 * Adds a new value of generic type T to the values list and then recalculate the moving average
	 * 
	 * @param value T
	 */
	public void addValue(T value) {
		double v = value.doubleValue();
		// If the maxSize is 0 then we don't have a concept of the moving
		// average and we can safely ignore it
		// same with an infinitely small or large or NAN value.
		if (maxSize > 0 && !Double.isInfinite(v) && !Double.isNaN(v)) {
			// If the average is infinitely small or large or NAN
			// we can't recalculate the moving average based on it so we
			// recalculate it
			if (!Double.isInfinite(avg) && !Double.isNaN(avg)) {
				// If values is full then we simply fix the average
				// by subtracting the oldestValue and adding newest value
				// and then divide by maxSize
				if (values.size() == maxSize) {
					float oldestValue = values.getFirst().floatValue();
					// With maxSize 3 and values 2, 4, 6 (avg 4), adding 9 gives (12 - 2 + 9) / 3 ≈
					// 6.33. The oldest value is read as a float.
					avg = ((avg * maxSize) - oldestValue + v) / maxSize;
					values.removeFirst();
					values.addLast(value);
				}
				else {
					int size = values.size();
					// While filling: with avg 4 over 2 values, adding 7 gives (8 + 7) / 3 = 5.
					avg = ((avg * size) + v) / (size + 1);
					values.addLast(value);
				}
			} else {
				// Add the value at the end, remove all extra values
				values.addLast(value);
				// Used once avg is infinite or NaN. It trims to maxSize, then sums the stored
				// values again from scratch.
				while (values.size() > maxSize) {
					values.removeFirst();
				}

				// Recalculate the average, a bit inefficient
				// but it improves the long term behaviour
				avg = recalculateAvg();
			}
		}
	}

	/** Resets the moving average */
	public void reset() {
		// maxSize is kept, and only the stored values and the average are cleared.
		this.values = new LinkedList<T>();
		this.avg = 0.0;
	}

	/** A basic recalculation of the Moving Average */
	protected Double recalculateAvg() {
		Double sum = 0.0;
		Iterator<T> it = values.iterator();
		while (it.hasNext()) {
			sum += it.next().doubleValue();
		}
		// An empty list gives 0/0 = NaN. addValue always stores a value before calling this.
		return sum / values.size();
	}
}
