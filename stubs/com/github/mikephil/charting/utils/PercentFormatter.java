/*
 * Stand-in for the chart library (not served): a plain stand-in that keeps the data and settings
 * it is given and draws no chart. This marks the values as percentages.
 */
package com.github.mikephil.charting.utils;

public class PercentFormatter {
}
