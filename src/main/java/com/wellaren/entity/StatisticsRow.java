/*
 * A mutable pair of label and value strings.
 */
package com.wellaren.entity;

public final class StatisticsRow {
    public String label;
    public String value;
}
