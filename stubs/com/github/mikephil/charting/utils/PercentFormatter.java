/*
 * Stand-in for the chart library (not served): the value formatter that SummaryFragment hands to
 * PieData. It has no members, and nothing reads it.
 */
package com.github.mikephil.charting.utils;

/**
 * Unlike the library's formatter, this one formats nothing.
 */
public class PercentFormatter {
}
