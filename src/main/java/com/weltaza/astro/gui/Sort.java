/*
 * Holds one file-list sort choice (order key, direction, directories-first flag) and converts it
 * to and from a JSON packet through PACKER. It also turns any ISort into a FileInfo comparator.
 * The setters return this, so calls can be chained. getFileComparator reads only the three ISort
 * getters, so it accepts any ISort implementation, not just Sort.
 */
package com.weltaza.astro.gui;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.json.JsonPacker;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.Packable;

import java.util.Comparator;

/**
 * A plain ISort value, stored as JSON through PACKER, and the file comparator for an ISort.
 */
public class Sort implements ISort, Packable {

    /**
     * pack and unpack must use the same three key strings. The stored direction key is "sortDir",
     * not the field name, and a renamed key would make stored values fall back to the defaults.
     */
    public static final JsonPacker<Sort> PACKER = new JsonPacker<Sort>() {

        @Override
        public JsonPacket pack(Sort sort) {
            JsonPacket packet = new JsonPacket();
            packet.putEnum("sortType", sort.sortType);
            packet.putEnum("sortDir", sort.sortDirection);
            packet.putBoolean("showDirFirst", sort.showDirFirst);
            return packet;
        }

        @Override
        public Sort unpack(JsonPacket packet) {
            // unpack starts from a fresh Sort, so each getter's fallback is that field's default:
            // a packet without "sortType" yields NAME.
            Sort sort = new Sort();
            // getEnum's result is cast back to the enum type; the cast fails if the stored value
            // belongs to another enum.
            sort.sortType = (SortType) packet.getEnum("sortType", sort.sortType);
            sort.sortDirection = (SortDirection) packet.getEnum("sortDir", sort.sortDirection);
            sort.showDirFirst = packet.getBoolean("showDirFirst", sort.showDirFirst);
            return sort;
        }
    };

    /**
     * The defaults are name order, ascending, directories first; new Sort() uses them, and unpack
     * uses them for any missing key.
     */
    SortType sortType = SortType.NAME;
    SortDirection sortDirection = SortDirection.ASCENDING;
    boolean showDirFirst = true;

    @Override
    public SortType getSortType() {
        return sortType;
    }

    @Override
    public Sort setSortType(SortType type) {
        sortType = type;
        return this;
    }

    @Override
    public SortDirection getSortDirection() {
        return sortDirection;
    }

    @Override
    public Sort setSortDirection(SortDirection dir) {
        sortDirection = dir;
        return this;
    }

    @Override
    public boolean getShowDirFirst() {
        return showDirFirst;
    }

    @Override
    public Sort setShowDirFirst(boolean showDirFirst) {
        this.showDirFirst = showDirFirst;
        return this;
    }

    @Override
    public String getTag() {
        return "Sort";
    }

    @SuppressWarnings("unchecked")
    public static Comparator<FileInfo> getFileComparator(ISort sort) {
        // Only DESCENDING counts as descending; any other direction value, null included, gives
        // ascending order.
        final boolean descending = sort.getSortDirection() == SortDirection.DESCENDING;
        final boolean dirFirst = sort.getShowDirFirst();
        // A null sort type throws NullPointerException here, as any Java switch on a null enum
        // does.
        switch (sort.getSortType()) {
            case DATE:
                return new FileInfo.LastModifiedOrder(descending, dirFirst);
            case SIZE:
                return new FileInfo.SizeOrder(descending, dirFirst);
            case MIMETYPE:
                return new FileInfo.MimeTypeOrder(descending, dirFirst);
            case LOCATION:
                return new FileInfo.UriOrder(descending, dirFirst);
            // NAME and any sort type without its own case fall through to name order.
            default:
                return new FileInfo.NameOrder(descending, dirFirst);
        }
    }
}
