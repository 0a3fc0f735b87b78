package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): a change of map status (the status to go to).
 */
public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
