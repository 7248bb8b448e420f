/*
 * Converts between total seconds and minute/second pairs, formats them as mm:ss, and splits a
 * duration into near-equal parts.
 */
package com.cynovia.cyapi;

import java.util.ArrayList;
import java.util.List;

/**
 * A duration in minutes and seconds, the form in which the console sends and takes times.
 */
public class ADMinSec {
	public int minute;
	public int second;

	public ADMinSec(int minute, int second) {
		this.minute= minute;
		this.second= second;
	}

	public ADMinSec(int totalSeconds) {
		// Example: 125 s gives 2:05.
		this(totalSeconds / 60, totalSeconds % 60);
	}

	public void sub(int minute, int second) {
		// Works in total seconds, so borrowing across minutes comes for free: 2:05 minus 0:10
		// gives 1:55.
		int seconds= toSeconds() - (minute * 60 + second);
		this.minute= seconds / 60;
		this.second= seconds % 60;
	}

	public int toSeconds() {
		return minute * 60 + second;
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Splits a duration into parts that add up to it exactly; 30:00 in 20 parts gives 20 times
	 * 01:30, and 1:05 in 20 parts gives 5 parts of 4 s and 15 of 3 s.
	 */
	public static List<ADMinSec> divInto(int minute, int second, int parts) {
		int total= minute * 60 + second;
		List<ADMinSec> list= new ArrayList<ADMinSec>();
		for (int i= 0; i < parts; i++) {
			// Each part is the difference between consecutive floored cumulative shares. This
			// spreads the remainders, and the parts always sum to exactly total.
			list.add(new ADMinSec(total * (i + 1) / parts - total * i / parts));
		}
		return list;
	}
}
