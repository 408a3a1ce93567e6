/*
 * Stand-in for the chart library's PointStyle: the point mark of a series (the stand-in draws
 * lines only).
 */
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
