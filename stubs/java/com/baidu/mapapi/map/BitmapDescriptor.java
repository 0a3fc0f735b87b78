package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): a marker icon (nothing is drawn).
 */
public class BitmapDescriptor {
}
