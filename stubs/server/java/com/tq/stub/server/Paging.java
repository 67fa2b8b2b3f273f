// Stand-in for the app's backend (test code, not shipped): the four list paging styles of server.md 1.6.
// Each takes the whole list already in the order the path answers in and returns one page of it.
package com.tq.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class Paging {

    private Paging() {
    }

    /**
     * lastId lists (newest first): without lastId the first pageSize items; with it the pageSize items after
     * that item; an unknown lastId gives an empty page.
     */
    public static <T> List<T> byLastId(List<T> newestFirst, Function<T, String> id, String lastId, int pageSize) {
        int from = 0;
        if (lastId != null) {
            int at = indexOf(newestFirst, id, lastId);
            if (at < 0) {
                return new ArrayList<>();
            }
            from = at + 1;
        }
        return slice(newestFirst, from, from + pageSize);
    }

    /**
     * Time-cursor lists (newest first by sort time): the pageSize items whose sort time (compact text) is
     * strictly before the cursor; no cursor = from the start.
     */
    public static <T> List<T> byTimeCursor(List<T> newestFirst, Function<T, String> time, String cursor,
            int pageSize) {
        List<T> out = new ArrayList<>();
        for (T item : newestFirst) {
            if (out.size() >= pageSize) {
                break;
            }
            String t = time.apply(item);
            if (cursor == null || (t != null && t.compareTo(cursor) < 0)) {
                out.add(item);
            }
        }
        return out;
    }

    /** pageNo lists: page pageNo (1-based; below 1 counts as 1). */
    public static <T> List<T> byPageNo(List<T> items, int pageNo, int pageSize) {
        int from = (Math.max(1, pageNo) - 1) * pageSize;
        return slice(items, from, from + pageSize);
    }

    /**
     * Direction lists (ascending): direction -1 = first page, from the anchor lastId inclusive (from the start
     * when lastId is absent); 0 = the pageSize items after the anchor; 1 = the pageSize items just before the
     * anchor, still ascending. An absent lastId always means "from the start"; an unknown anchor gives an empty page.
     */
    public static <T> List<T> byDirection(List<T> ascending, Function<T, String> id, String lastId, int direction,
            int pageSize) {
        if (lastId == null) {
            return slice(ascending, 0, pageSize);
        }
        int at = indexOf(ascending, id, lastId);
        if (at < 0) {
            return new ArrayList<>();
        }
        if (direction == 0) {
            return slice(ascending, at + 1, at + 1 + pageSize);
        }
        if (direction == 1) {
            return slice(ascending, at - pageSize, at);
        }
        return slice(ascending, at, at + pageSize);
    }

    private static <T> int indexOf(List<T> items, Function<T, String> id, String wanted) {
        for (int i = 0; i < items.size(); i++) {
            if (wanted.equals(id.apply(items.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static <T> List<T> slice(List<T> items, int from, int to) {
        int a = Math.max(0, from);
        int b = Math.min(items.size(), to);
        if (a >= b) {
            return new ArrayList<>(Collections.<T>emptyList());
        }
        return new ArrayList<>(items.subList(a, b));
    }
}
