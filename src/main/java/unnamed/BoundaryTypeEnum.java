/*
 * Two constants choosing the start or the end boundary of a period.
 */
package unnamed;

/**
 * Which end of an interval period IntervalDateCalculator returns.
 */
public enum BoundaryTypeEnum {
    StartBoundary,
    EndBoundary
}
