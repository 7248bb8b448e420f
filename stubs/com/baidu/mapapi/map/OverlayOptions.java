package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): what to put on a map.
 */
public abstract class OverlayOptions {

	abstract Overlay create();
}
