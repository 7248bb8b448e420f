package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (served by no registry): a place label tapped on the map.
 */
public class MapPoi {
}
