// Stand-in for the AMap search SDK, written from the project's calls: the detail-search answer type (never asked for).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
