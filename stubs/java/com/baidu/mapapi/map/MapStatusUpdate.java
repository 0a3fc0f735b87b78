package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): a change of map status (nothing is drawn).
 */
public class MapStatusUpdate {
}
