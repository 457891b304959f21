/*
 * Statistic periods; their ordinals are passed between fragments as ints.
 */
package com.quavitor.player.ui.statistics;

public enum StatPeriodType {
    DAY, WEEK, MONTH, YEAR, CAREER
}
