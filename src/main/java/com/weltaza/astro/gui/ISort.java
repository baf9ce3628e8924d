/*
 * Describes a listing's sort settings as a key, a direction and a folders-first flag, with
 * chainable setters.
 */
package com.weltaza.astro.gui;

/**
 * Sort settings of a listing: the key, the direction and whether folders come first. The order of
 * SortType is used by IndexUtil.appendOrderBy (NAME, DATE, SIZE, MIMETYPE, LOCATION).
 */
public interface ISort {

    public enum SortType {
        NAME, DATE, SIZE, MIMETYPE, LOCATION
    }

    public enum SortDirection {
        ASCENDING, DESCENDING
    }

    public SortType getSortType();

    /**
     * Setters return the ISort so that calls can be chained; Sort narrows the return type to Sort.
     */
    public ISort setSortType(SortType type);

    public SortDirection getSortDirection();

    public ISort setSortDirection(SortDirection dir);

    /**
     * When true, the comparators built from this sort place folders ahead of files.
     */
    public boolean getShowDirFirst();

    public ISort setShowDirFirst(boolean showDirFirst);
}
