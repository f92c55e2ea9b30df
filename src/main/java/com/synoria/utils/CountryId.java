/*
 * Maps numeric country IDs to two-letter country codes through a static table, and separately maps
 * the same IDs to a purchase group number that depends on whether a navigation map or a street map
 * is wanted. The table and the method share ID values but not data: GetCountryPurchaseGroup never
 * reads COUNTRY_ID_CODE, so an ID added to one is not known to the other. The table is filled once
 * when the class is initialized and needs no setup call. The method depends only on its two
 * arguments and keeps no state between calls.
 */
package com.synoria.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class name directly and never need an instance;
 * nothing here is stored per call.
 */
public class CountryId {

    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs the put calls below
     * once, when CountryId is first initialized. IDs are sparse ascending values from 1 to
     * 44400000 with no fixed step, so they fit in an int but cannot serve as array indexes.
     * get(id) autoboxes the int, and an ID that is not listed returns null, so a caller must
     * handle that before using the code. Iteration follows HashMap order, not the ascending order
     * written here. final fixes only the reference, so a put or remove on this map is seen by
     * every caller.
     */
    public static final Map<Integer, String> COUNTRY_ID_CODE = new HashMap<Integer, String>() {
        {
            // Keys must stay unique, because a second put with an existing key replaces the
            // earlier code instead of adding an entry. Values may repeat and are returned exactly
            // as written, with no check on their form.
            put(1, "CN"); // 中国大陆
            put(1000000, "IN"); // 印度
            put(2000000, "US"); // 美国本土
            put(2500000, "ID"); // 印尼
            put(3000000, "BR"); // 巴西
            put(4000000, "RU"); // 俄罗斯
            put(5000000, "MX"); // 墨西哥
            put(6000000, "DE"); // 德国
            put(6800000, "TR"); // 土耳其
            put(6980000, "TH"); // 泰国
            put(7000000, "FR"); // 法国
            put(8000000, "GB"); // 英国
            put(9000000, "IT"); // 意大利
            put(9050000, "UA"); // 乌克兰
            put(9100000, "ZA"); // 南非
            put(9990000, "CO"); // 哥伦比亚
            put(10000000, "ES"); // 西班牙
            put(10050000, "AR"); // 阿根廷
            put(10100000, "PL"); // 波兰
            put(11000000, "CA"); // 加拿大
            put(11130000, "MA"); // 摩洛哥
            put(11250000, "PE"); // 秘鲁
            put(11500000, "VE"); // 委内瑞拉
            put(11550000, "MY"); // 马来西亚
            put(11560000, "RO"); // 罗马尼亚
            put(11700000, "AU"); // 澳大利亚
            put(12000000, "NL"); // 荷兰
            put(12100000, "CL"); // 智利
            put(13000000, "GR"); // 希腊
            put(13010000, "YU"); // 南斯拉夫
            put(13020000, "XO"); // 科索沃
            put(13030000, "ME"); // 黑山
            put(13500000, "BY"); // 白俄罗斯
            put(14000000, "BE"); // 比利时
            put(14150000, "CZ"); // 捷克共和国
            put(15000000, "PT"); // 葡萄牙
            put(15050000, "HU"); // 匈牙利
            put(16000000, "SE"); // 瑞典
            put(17000000, "AT"); // 奥地利
            put(17800000, "BG"); // 保加利亚
            put(18000000, "CH"); // 瑞士
            put(18900000, "SK"); // 斯洛伐克
            put(19000000, "DK"); // 丹麦
            // Four IDs (8000000, 20000000, 24000000 and 25000000) all map to "GB", so going from a
            // code back to an ID is not one-to-one. Searching the values for "GB" can yield any of
            // the four, depending on HashMap iteration order.
            put(20000000, "GB"); // 苏格兰
            put(21000000, "FI"); // 芬兰
            put(21999000, "SG"); // 新加坡岛
            put(22000000, "NO"); // 挪威
            put(22010000, "MD"); // 摩尔多瓦
            put(22100000, "HR"); // 克罗地亚
            put(22980000, "BA"); // 波斯尼亚和黑塞哥维那
            put(22990000, "NZ"); // 新西兰
            put(23000000, "IE"); // 爱尔兰
            put(23100000, "CR"); // 哥斯达黎加
            put(23110000, "PR"); // 波多黎各
            put(23490000, "LT"); // 立陶宛
            put(23495000, "AL"); // 阿尔巴尼亚
            put(23500000, "UY"); // 乌拉圭
            put(24000000, "GB"); // 威尔士
            put(24500000, "LV"); // 拉脱维亚
            put(24600000, "MK"); // 马其顿
            put(24650000, "SI"); // 斯洛文尼亚
            put(25000000, "GB"); // 北爱尔兰
            put(25100000, "EE"); // 爱沙尼亚
            put(26000000, "LU"); // 卢森堡
            put(26199000, "MT"); // 马耳他
            put(26200000, "BN"); // 文莱达鲁萨兰国
            put(26300000, "BS"); // 巴哈马
            put(26311000, "IS"); // 冰岛
            put(27000000, "XC"); // 塞浦路斯共和国
            put(27001000, "VI"); // 美属维尔京群岛
            put(28000000, "IM"); // 曼岛
            put(28800000, "KY"); // 开曼群岛
            put(29000000, "AD"); // 安道尔公国
            put(30000000, "LI"); // 列支敦士登公国
            put(31000000, "MC"); // 摩纳哥公国
            put(32000000, "GI"); // 直布罗陀
            put(33000000, "SM"); // 圣马力诺共和国
            put(34000000, "VA"); // 梵蒂冈
            put(35000000, "AW"); // 阿鲁巴
            put(35500000, "BB"); // 巴巴多斯
            put(36000000, "BZ"); // 伯利兹
            put(36500000, "BO"); // 玻利维亚
            put(37000000, "CU"); // 古巴
            put(37500000, "DO"); // 多明尼加共和国
            put(38000000, "EC"); // 厄瓜多尔
            put(38500000, "SV"); // 萨尔瓦多
            put(39000000, "GT"); // 危地马拉
            put(39500000, "GY"); // 圭亚那
            put(40000000, "HN"); // 洪都拉斯
            put(40500000, "JM"); // 牙买加
            put(41000000, "NI"); // 尼加拉瓜
            put(41500000, "PA"); // 巴拿马
            put(42000000, "PY"); // 巴拉圭
            put(42500000, "BL"); // 圣巴泰勒米
            put(42600000, "TW"); // 中国台湾
            put(43000000, "SR"); // 苏里南
            put(43500000, "TT"); // 特立尼达以及多巴哥
            put(43660000, "AZ"); // 阿塞拜疆共和国
            put(43670000, "GL"); // 格陵兰岛
            // These four consecutive IDs, 43680000 to 43687500 in steps of 2500, all map to "CY".
            // Only 43680000 has a case in GetCountryPurchaseGroup, so the other three return group
            // 0 there.
            put(43680000, "CY"); // 塞浦路斯
            put(43682500, "CY"); // 塞浦路斯北
            put(43685000, "CY"); // 塞浦路斯西
            put(43687500, "CY"); // 塞浦路斯东
            put(43690000, "UZ"); // 乌兹别克斯坦
            put(43700000, "KZ"); // 哈萨克斯坦
            put(43720000, "KG"); // 吉尔吉斯斯坦
            put(43730000, "GP"); // 法属瓜德罗普
            put(43740000, "KN"); // 圣克里斯多夫兹尼维斯
            put(43750000, "MQ"); // 法属马提尼克岛
            put(43760000, "FK"); // 福克兰群岛
            put(43770000, "MV"); // 马尔代夫
            put(43780000, "NP"); // 尼泊尔
            put(43790000, "LK"); // 斯里兰卡
            put(43805000, "PH"); // 菲律宾
            put(43810000, "VN"); // 越南
            put(43820000, "AO"); // 安哥拉
            put(43830000, "KE"); // 肯尼亚
            put(43840000, "NG"); // 尼日利亚
            put(43850000, "TN"); // 突尼斯
            put(43860000, "BH"); // 巴林
            put(43870000, "KW"); // 科威特
            put(43880000, "OM"); // 阿曼
            put(43890000, "TZ"); // 坦桑尼亚
            put(43900000, "BI"); // 布隆地
            put(43910000, "LB"); // 黎巴嫩
            put(43920000, "QA"); // 卡塔尔
            put(43930000, "UG"); // 乌干达
            put(43940000, "EG"); // 埃及
            put(43960000, "RW"); // 卢旺达
            put(43970000, "GH"); // 加纳
            put(43980000, "LS"); // 莱索托
            put(43990000, "RE"); // 留尼望
            put(44000000, "YE"); // 也门
            put(44010000, "IQ"); // 伊拉克
            put(44020000, "MW"); // 马拉维
            put(44030000, "SA"); // 沙特阿拉伯
            put(44040000, "ZM"); // 尚比亚
            put(44050000, "IL"); // 以色列
            put(44080000, "ZW"); // 津巴布韦
            put(44100000, "MZ"); // 莫桑比克
            put(44110000, "SD"); // 苏丹
            put(44120000, "SY"); // 叙利亚
            put(44200000, "AE"); // 阿拉伯联合酋长国
            put(44210000, "BW"); // 波札那
            put(44230000, "JO"); // 约旦
            put(44240000, "GF"); // 法属圭亚那
            put(44250000, "KR"); // 韩国
            put(44260000, "JP"); // 日本
            put(44270000, "MM"); // 缅甸
            put(44280000, "TL"); // 东帝汶 (东帝汶共和国)
            put(44290000, "GU"); // 关岛
            put(44300000, "LA"); // 寮国
            put(44310000, "MP"); // 北马里亚纳群岛
            put(44320000, "KP"); // 北韩
            put(44330000, "PW"); // 帛琉
            put(44340000, "PG"); // 巴布亚新几内亚
            put(44350000, "SB"); // 所罗门群岛
            put(44360000, "AF"); // 阿富汗
            put(44370000, "IR"); // 伊朗
            put(44380000, "FO"); // 法罗群岛
            // This is the largest ID in the table. The last ID that GetCountryPurchaseGroup
            // handles is 44260000, so this entry and the twelve before it from 44270000 upward
            // have a code here but return group 0 from the method.
            put(44400000, "SJ"); // 斯瓦尔巴和杨马延岛
        }
    };
    /**
     * 
     * @param nCountryId
     *            country id
     * @param bNavigation
     *            true : navigation map false : street map
     * @return Group Id, 0 for an unknown country
     */
    public static final int GetCountryPurchaseGroup(int nCountryId, boolean bNavigation) {

        // Starts at 0, the value returned for any ID that no case matches; every matching case
        // overwrites it before its break.
        int nGroupId = 0;
        // Dispatches on the exact ID value, so only the listed constants match. A nearby number
        // such as 1000001 has no range or prefix matching, falls to default and gives 0. For every
        // listed ID the navigation branch yields 1 or 2 and the street branch yields 3 to 7, so
        // the two flags never produce the same group number. Where the navigation group is 1, the
        // street group is 3 or 7; where it is 2, the street group is 4, 5, 6 or 7.
        switch(nCountryId) {
        // Example: GetCountryPurchaseGroup(1, true) matches here, takes the true branch and
        // returns 2; with false it returns 7. The ID 1 is also the smallest key in
        // COUNTRY_ID_CODE.
        case 1:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            // Each case ends with break. Without it, control would fall into the next case, whose
            // if/else would overwrite nGroupId; ID 1 with false would then return 6 from the
            // 1000000 case instead of 7.
            break;
        case 1000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 6;
            break;
        // Street group 4 is returned only here and for 11000000; no other ID gives 4.
        case 2000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 4;
            break;
        case 2500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 3000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        // Example: GetCountryPurchaseGroup(4000000, false) matches here, takes the else branch and
        // returns 3; with true it returns 1.
        case 4000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 5000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        case 6000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 6800000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        // Street group 6 occurs for only five IDs: 1000000, 6980000, 11550000, 11700000 and
        // 22990000. Each of them pairs it with navigation group 2.
        case 6980000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 6;
            break;
        case 7000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 8000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 9000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 9050000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        // Street group 5 is returned for 3000000, 5000000, 9100000, 10050000, 44030000 and
        // 44200000, always together with navigation group 2.
        case 9100000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        case 9990000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 10000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 10050000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        case 10100000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        // Gives the same pair (2, 4) as 2000000. Because each case sets its own values, editing
        // one leaves the other unchanged.
        case 11000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 4;
            break;
        case 11130000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 11250000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 11500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 11550000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 6;
            break;
        // Navigation group 1 pairs with street group 3 for some IDs and with 7 for others, as
        // here, so one result cannot be computed from the other and each case must set both.
        case 11560000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 11700000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 6;
            break;
        case 12000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 12100000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 13000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 13010000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 13020000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 13030000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 13500000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 14000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 14150000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 15000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 15050000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 16000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 17000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 17800000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 18000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 18900000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 19000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        // 20000000 maps to "GB" in COUNTRY_ID_CODE just as 8000000 does, yet it returns street
        // group 7 where 8000000 returns 3. 24000000 and 25000000 also return 7. The group depends
        // on the numeric ID, not the code string, so resolving a group from a code alone would
        // lose this distinction.
        case 20000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 21000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 21999000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 22000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 22010000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 22100000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 22980000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        // Example: (22990000, true) returns 2 and (22990000, false) returns 6.
        case 22990000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 6;
            break;
        case 23000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 23100000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 23110000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 23490000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 23495000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 23500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 24000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 24500000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 24600000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 24650000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 25000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 25100000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 26000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 3;
            break;
        case 26199000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 26200000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 26300000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        // Example: (26311000, true) returns 1 and (26311000, false) returns 7.
        case 26311000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        // 27000000, 27001000 and 28000000 are keys in COUNTRY_ID_CODE but have no case here, so
        // for either flag they reach default and return 0.
        case 28800000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 29000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 30000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 31000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        // 32000000 is a key in COUNTRY_ID_CODE but has no case, so it returns 0 for either flag.
        case 33000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 34000000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        // From here through 43500000, every handled ID returns 2 for navigation and 7 for street.
        case 35000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 35500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 36000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 36500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 37000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 37500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 38000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 38500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 39000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 39500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 40000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 40500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 41000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 41500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 42000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 42500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43500000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        // From here through 43720000, every handled ID returns 1 for navigation and 7 for street.
        // From 43730000 up to the last case, every ID returns navigation group 2.
        case 43660000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        // 43670000, which lies between this case and the previous one in COUNTRY_ID_CODE, has no
        // case and returns 0.
        case 43680000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 43690000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 43700000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 43720000:
            if(bNavigation)
                nGroupId = 1;
            else
                nGroupId = 7;
            break;
        case 43730000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43740000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43750000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43760000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43770000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43780000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43790000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43805000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43810000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43820000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43830000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43840000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43850000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43860000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43870000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43880000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43890000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43900000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43910000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43920000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43930000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43940000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43960000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43970000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43980000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 43990000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44000000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44010000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44020000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        // Example: (44030000, false) returns 5. Among the cases from 44000000 upward, this ID and
        // 44200000 are the only ones whose street group is not 7.
        case 44030000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        case 44040000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44050000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44080000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44100000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44110000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44120000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44200000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 5;
            break;
        case 44210000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44230000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44240000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        case 44250000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;
        // This is the last handled ID. The ascending order of the cases is not needed for matching
        // on int constants, but Java rejects duplicate case labels at compile time, so an ID can
        // appear only once.
        case 44260000:
            if(bNavigation)
                nGroupId = 2;
            else
                nGroupId = 7;
            break;

        // Reached for any ID without a case, including 0, negative values and COUNTRY_ID_CODE keys
        // such as 43670000 or 44270000 and above. nGroupId keeps its initial 0, which a caller can
        // test to detect an unhandled country.
        default:
            break;
        }

        // Every path reaches this single return with nGroupId equal to 0 or a value from 1 to 7,
        // and no int input causes an exception.
        return nGroupId;
    }
}
