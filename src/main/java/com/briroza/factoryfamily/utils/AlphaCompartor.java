/*
 * Orders city entries by their sort letters: "热门" first, "#" last, and everything else by
 * String.compareTo, so "热门", "A", "B", "#" is ascending order.
 */
package com.briroza.factoryfamily.utils;

import com.briroza.factoryfamily.entity.CityInfoObj;

import java.util.Comparator;

public class AlphaCompartor implements Comparator<CityInfoObj> {

	public int compare(CityInfoObj o1, CityInfoObj o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters()))
			return 0;
		if (o1.getSortLetters().equals("热门") || o2.getSortLetters().equals("#"))
			return -1;
		else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("热门"))
			return 1;
		else
			return o1.getSortLetters().compareTo(o2.getSortLetters());
	}

}
