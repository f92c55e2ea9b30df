/*
 * Builds the world map catalogue from a language-specific JSON asset: continents become State
 * objects, their countries become Country objects, and their maps become CityItemInfo entries.
 * Each parse also refills a static flat list of every map item. An extra state is then appended
 * for navigation voice packs that are not yet available on the device. getTotalCity sets the base
 * package name used by that check and caches the parsed results in application fields.
 */
package com.common.download;

import android.content.res.AssetManager;

import com.common.CommonApplication;
import com.common.beans.CityItemInfo;
import com.common.beans.Country;
import com.common.beans.State;
import com.common.beans.WordCity;
import com.common.utils.CommonConstant;
import com.common.utils.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJson {

    /**
     * Flat list of every map item from the latest getJson call; each call clears and refills it,
     * and getCityList returns it.
     */
    private static List<CityItemInfo> cityItemInfoList = new LinkedList<CityItemInfo>();

    /**
     * Set by getTotalCity before parsing; getJson reads it when checking whether each TTS pack is
     * already available.
     */
    private static String basePackageName;

    /**
     * 解析json文件
     * 
     * @param language
     *            语言
     * @return wordcity
     */
    public static WordCity getJson(int language) {
        WordCity city = new WordCity();
        List<State> stateList = new LinkedList<State>();
        // Clears the shared flat list so a repeated parse does not leave duplicate entries.
        ParseJson.cityItemInfoList.clear();

        String json = readJsonFile(language);

        try {
            // Any missing key or type mismatch jumps to the catch, leaving the WordCity only
            // partly filled.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject mapList = jsonObject.getJSONObject("mapList");
            String version = mapList.getString("-version");
            JSONArray continent = mapList.getJSONArray("continent");
            for (int i = 0; i < continent.length(); i++) {
                State state = new State();
                JSONObject stateItem = (JSONObject) continent.get(i);
                String title = stateItem.getString("-title");// 州
                JSONArray country = stateItem.getJSONArray("country");

                List<Country> countryList = new LinkedList<Country>();
                for (int j = 0; j < country.length(); j++) {
                    Country country2 = new Country();
                    JSONObject countryItem = (JSONObject) country.get(j);
                    String countryName = countryItem.getString("-title");// 国家
                    String countryIdStr = countryItem.getString("-id");
                    // The icon name comes from the country id; id "86" gives "country_86.png".
                    String countryIcon = "country_" + countryIdStr + ".png";
                    int countryId = Integer.parseInt(countryIdStr);
                    JSONArray map = countryItem.getJSONArray("map");

                    // This local list shadows the static field; the local list holds only this
                    // country's real maps.
                    List<CityItemInfo> cityItemInfoList = new LinkedList<CityItemInfo>();
                    for (int k = 0; k < map.length(); k++) {
                        CityItemInfo cityItemInfo = new CityItemInfo();
                        JSONObject mapItem = (JSONObject) map.get(k);
                        // 获取国家地图item
                        String mapId = mapItem.getString("-id");
                        int cityId = Integer.parseInt(mapId);
                        if (-1 != cityId) {
                            String cityTitle = mapItem.getString("-title");
                            cityItemInfo.setTitle(cityTitle);
                            String navSize = mapItem.optString("-navsize");
                            cityItemInfo.setMapSize(navSize);
                            String cityContinent = mapItem.optString("-continent");
                            cityItemInfo.setContinent(cityContinent);
                            String cityList = mapItem.optString("-citylist");
                            cityItemInfo.setCityList(cityList);
                            cityItemInfo.setCityId(cityId);
                            // Replaces the continent value read from "-continent" with the
                            // constant "100000001".
                            cityItemInfo.setContinent("100000001");
                            cityItemInfoList.add(cityItemInfo);
                        }
                        ParseJson.cityItemInfoList.add(cityItemInfo);
                    }
                    country2.setCountryId(countryId);
                    country2.setCountryIcon(countryIcon);
                    country2.setCountryName(countryName);
                    country2.setCityItemInfoList(cityItemInfoList);
                    countryList.add(country2);
                }
                state.setStateName(title);
                state.setCountryList(countryList);
                stateList.add(state);
            }
            city.setVersion(version);
            city.setStateList(stateList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断是否已下载tts语言
        if (null != city) {
            // 根据基础包设置语音列表
            State state = new State();
            // The voice-pack state is built after parsing, so it is appended even when the JSON
            // parse failed part way.
            state.setStateName(CommonApplication.mContext.getString(R.string.sNavigationTTS));
            List<CityItemInfo> cityItemInfoList2 = new LinkedList<CityItemInfo>();
            List<Country> countryList = new LinkedList<Country>();
            // 未下载的语音包加入列表

            boolean completed1 = DownloadMapUtils.isTTSAvailable("Chinese", basePackageName);
            if (!completed1) {
                Country country = new Country();
                country.setCountryName(CommonApplication.mContext.getString(R.string.sChineseNavigationTTS));
                country.setCountryId(CommonConstant.CHINAESE_TTS_ID);
                country.setCountryIcon("preference_navigation_guidance");
                country.setCityItemInfoList(cityItemInfoList2);
                country.setTTS(true);
                country.setMapSize(30);// 中文默认大小30
                countryList.add(country);
            }

            boolean completed2 = DownloadMapUtils.isTTSAvailable("English", basePackageName);
            if (!completed2) {
                Country country = new Country();
                country.setCountryName(CommonApplication.mContext.getString(R.string.sEnglishNavigationTTS));
                country.setCountryId(CommonConstant.ENGLISH_TTS_ID);
                country.setCountryIcon("preference_navigation_guidance");
                country.setCityItemInfoList(cityItemInfoList2);
                country.setTTS(true);
                country.setMapSize(40);// 英语默认大小40
                countryList.add(country);
            }

            boolean completed3 = DownloadMapUtils.isTTSAvailable("French", basePackageName);
            if (!completed3) {
                Country country = new Country();
                country.setCountryName(CommonApplication.mContext.getString(R.string.sFrenchNavigationTTS));
                country.setCountryId(CommonConstant.FRENCH_TTS_ID);
                country.setCountryIcon("preference_navigation_guidance");
                country.setCityItemInfoList(cityItemInfoList2);
                country.setTTS(true);
                country.setMapSize(36);// 法语默认大小36
                countryList.add(country);
            }
            state.setCountryList(countryList);

            // The voice-pack state is appended only when at least one pack is still missing.
            if (!completed3 || !completed2 || !completed1) {
                city.getStateList().add(state);
            }

        }
        return city;
    }

    public static List<CityItemInfo> getCityList() {
        return cityItemInfoList;
    }

    /**
     * 读取json文件
     * 
     * @param language
     *            语言
     * @return json字符串
     */
    private static String readJsonFile(int language) {
        AssetManager am = CommonApplication.mContext.getAssets();
        String str = null;
        try {
            InputStream input;
            // The language index is mapped through LANGUAGE_LIST: code 4 selects the Chinese list,
            // 10 the French list, and 8 or any other code the default list.
            int typeLan = CommonConstant.LANGUAGE_LIST[language];
            switch (typeLan) {
                case 4:
                    input = am.open("city_list/maplist_cn.json");
                    break;
                case 8:
                    input = am.open("city_list/maplist.json");
                    break;
                case 10:
                    input = am.open("city_list/maplist_fr.json");
                    break;
                default:
                    input = am.open("city_list/maplist.json");
                    break;
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(input, "utf-8"));
            StringBuffer sb = new StringBuffer();

            while (true) {
                String strTmp = br.readLine();
                if (strTmp == null) {
                    break;
                }
                // Lines are joined with "\n" because readLine strips their terminators.
                sb.append(strTmp).append("\n");
            }
            str = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * @return the worldCity
     */
    public static WordCity getTotalCity(String mBasePackageName, int language) {
        
        // Must be set before getJson runs, since the TTS checks there read it.
        basePackageName = mBasePackageName;
        
        if (CommonApplication.allWordCity == null) {
            // Each cache field is filled at most once per process, and each gets its own
            // separately parsed object graph; the second parse is the one that leaves its items in
            // the static flat list.
            CommonApplication.allWordCity = getJson(language);
        }
        if (CommonApplication.showWordCity == null) {
            CommonApplication.showWordCity = getJson(language);
        }
        return CommonApplication.allWordCity;

    }

    /**
     * Wraps each JSON object that directly follows keyString in square brackets, so that
     * getJSONArray can read a lone object as a one-element array. For example, with key "\"map\"",
     * {"map":{"a":1}} becomes {"map":[{"a":1}]}. The character right after the key (here ':')
     * stays in the prefix, and a value that does not start with "{" or " {" is left unchanged.
     */
    public static String jsonToArray(String jsonString, String keyString) {
        if (!jsonString.contains(keyString))
            return jsonString;
        try {
            int keyIndex = 0;
            while (true) {
                keyIndex = jsonString.indexOf(keyString, keyIndex);
                // The split is taken one character past the key, so the inserted "[" lands just
                // after the separator.
                String startString = jsonString.substring(0, keyIndex + keyString.length() + 1);
                String endString = jsonString.substring(keyIndex + keyString.length() + 1, jsonString.length());
                // Once no more occurrences are found, the string with all changes made so far is
                // returned.
                if (keyIndex == -1) {
                    return jsonString;
                }
                // Moves the search start past the current match, so the next indexOf finds the
                // following occurrence.
                keyIndex += 1;
                int bigBracketIndex = 0;
                if (endString.startsWith(" {") || endString.startsWith("{")) {
                    for (int i = 0; i < endString.length(); i++) {
                        if (endString.charAt(i) == '{') {
                            bigBracketIndex++;
                        } else if (endString.charAt(i) == '}') {
                            bigBracketIndex--;
                        }
                        // Brace depth returns to 0 at the object's closing brace; i != 0 skips the
                        // start, where depth is already 1 after the opening brace.
                        if (bigBracketIndex == 0 && i != 0) {
                            endString = endString.substring(0, i + 1) + "]"
                                    + endString.substring(i + 1, endString.length());
                            break;
                        }
                    }
                    jsonString = startString + "[" + endString;
                }
            }
        } catch (Exception e) {
        }
        return jsonString;
    }

}
