package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): a city suggested for an ambiguous keyword.
 */
public class CityInfo {
	public String city;
}
