package com.cs.statistic;

/**
 * Told when a record has been taken in. Records are sent at once, so callers pass null.
 */
public interface OnInsertDBListener {
}
