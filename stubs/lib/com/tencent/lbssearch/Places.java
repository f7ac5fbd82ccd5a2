// Stand-in data for the Tencent search and location stand-ins: the small list of places they answer from.
package com.tencent.lbssearch;

import java.util.Arrays;
import java.util.List;

public final class Places {
    public static final class Place {
        public final String title;
        public final String address;
        public final String city;
        public final double lat;
        public final double lon;

        Place(String title, String address, String city, double lat, double lon) {
            this.title = title;
            this.address = address;
            this.city = city;
            this.lat = lat;
            this.lon = lon;
        }
    }

    public static final List<Place> ALL = Arrays.asList(
            new Place("西湖", "浙江省杭州市西湖区龙井路1号", "杭州市", 30.2460, 120.1440),
            new Place("断桥残雪", "浙江省杭州市西湖区北山街", "杭州市", 30.2590, 120.1520),
            new Place("雷峰塔", "浙江省杭州市西湖区南山路15号", "杭州市", 30.2310, 120.1490),
            new Place("灵隐寺", "浙江省杭州市西湖区灵隐路法云弄1号", "杭州市", 30.2408, 120.1010),
            new Place("河坊街", "浙江省杭州市上城区河坊街", "杭州市", 30.2430, 120.1680),
            new Place("龙井村", "浙江省杭州市西湖区龙井路龙井村", "杭州市", 30.2240, 120.1220),
            new Place("杭州东站", "浙江省杭州市上城区天城路1号", "杭州市", 30.2910, 120.2130),
            new Place("千岛湖", "浙江省杭州市淳安县千岛湖镇", "杭州市", 29.6050, 119.0420),
            new Place("天安门", "北京市东城区东长安街", "北京市", 39.9087, 116.3975),
            new Place("故宫博物院", "北京市东城区景山前街4号", "北京市", 39.9163, 116.3972),
            new Place("外滩", "上海市黄浦区中山东一路", "上海市", 31.2400, 121.4900),
            new Place("西湖公园", "福建省福州市鼓楼区湖滨路70号", "福州市", 26.0900, 119.2920));

    private Places() {
    }

    /** The place closest to a point (by equirectangular distance). */
    public static Place nearest(double lat, double lon) {
        Place best = ALL.get(0);
        double bestDistance = Double.MAX_VALUE;
        for (Place p : ALL) {
            double dx = (p.lon - lon) * Math.cos(Math.toRadians(lat));
            double d = dx * dx + (p.lat - lat) * (p.lat - lat);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }
}
