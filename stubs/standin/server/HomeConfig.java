// Part of the stand-in game server: the home config it hands out (cities and their pictures, in the
// keys of the program's CityModel and ImageModel), with image URLs on the server itself.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeConfig {
    /**
     * Ten cities: the locked-city page counts the cities left as 10 minus its position.
     */
    private static final String[] CITIES = {"北京", "上海", "杭州", "成都", "西安", "广州", "南京", "重庆", "苏州", "厦门"};
    private static final int IMAGES_PER_CITY = 6;

    private HomeConfig() {
    }

    static String realId(int city, int image) {
        return String.valueOf((city + 1) * 1000 + image + 1);
    }

    /**
     * The first city is open, the others locked; in each city the first picture is open and the
     * others are opened one by one; every picture carries a benefit piece.
     */
    static List<Map<String, Object>> cities(String imageBase) {
        List<Map<String, Object>> cities = new ArrayList<>();
        for (int c = 0; c < CITIES.length; c++) {
            List<Map<String, Object>> images = new ArrayList<>();
            for (int i = 0; i < IMAGES_PER_CITY; i++) {
                String realId = realId(c, i);
                images.add(StandInServer.map(
                        "realId", realId,
                        "imageId", realId,
                        "name", CITIES[c] + "印象" + (i + 1),
                        "desc", "完成拼图可得福利碎片",
                        "tagName", "福利",
                        "imageOrigin", imageBase + "pic_" + realId + ".png",
                        "imageIconUrl", imageBase + "icon_" + realId + ".png",
                        "preImageId", i == 0 ? "" : realId(c, i - 1),
                        "afterImageId", i == IMAGES_PER_CITY - 1 ? "" : realId(c, i + 1),
                        "gameLevels", i < 3 ? "0,1,2" : "2,3,4",
                        "unlockType", i == 0 ? 0 : 1,
                        "benefitPiece", true));
            }
            cities.add(StandInServer.map(
                    "cityName", CITIES[c],
                    "preCityName", c == 0 ? "" : CITIES[c - 1],
                    "afterCityName", c == CITIES.length - 1 ? "" : CITIES[c + 1],
                    "cityLockType", c == 0 ? 0 : 1,
                    "cityBackground", imageBase + "bg_" + c + ".png",
                    "cityTitleUrl", imageBase + "title_" + c + ".png",
                    "cityTrackIcon", imageBase + "track_" + c + ".png",
                    "cityIconUrl", imageBase + "city_" + c + ".png",
                    "x", 135 + 270 * c,
                    "y", 90,
                    "imageModelList", images));
        }
        return cities;
    }
}
