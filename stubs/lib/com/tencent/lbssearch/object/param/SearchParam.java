// Stand-in for the Tencent search SDK's SearchParam (a search service no registry serves), written from the app's callers.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.Places;

import java.util.ArrayList;
import java.util.List;

/** A keyword search, optionally bounded to a city's region, one page at a time. */
public class SearchParam {
    private String keyword = "";
    private Region boundary;
    private int pageIndex = 1;
    private int pageSize = 10;

    /** A city's region; autoExtend lets a search with nothing in the city look everywhere. */
    public static class Region {
        private final String city;
        private boolean autoExtend;

        public Region(String city) {
            this.city = city;
        }
    }

    public SearchParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SearchParam pageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public SearchParam pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /** The page of places whose title or address holds the keyword, within the boundary. */
    public List<Places.Place> matches() {
        List<Places.Place> all = new ArrayList<>();
        List<Places.Place> inCity = new ArrayList<>();
        for (Places.Place p : Places.ALL) {
            if (!p.title.contains(keyword) && !p.address.contains(keyword)) continue;
            all.add(p);
            if (boundary == null || boundary.city == null || p.city.equals(boundary.city)) inCity.add(p);
        }
        List<Places.Place> hits = inCity.isEmpty() && boundary != null && boundary.autoExtend ? all : inCity;
        int from = Math.min(hits.size(), (pageIndex - 1) * pageSize);
        return hits.subList(from, Math.min(hits.size(), from + pageSize));
    }
}
