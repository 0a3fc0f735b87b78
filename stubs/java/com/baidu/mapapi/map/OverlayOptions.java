package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): what can be put on a map as an overlay.
 */
public abstract class OverlayOptions {
}
