/*
 * Turns a short lowercase region or city key into an integer map id by testing the key against a
 * fixed chain of string comparisons. The class keeps no state, and its one static method checks
 * the argument against each literal in turn. The first literal that matches decides the result,
 * and a key with no matching branch falls through to -1.
 */
package com.synoria.map;

/**
 * Holds no fields, so the lookup result depends only on the argument passed in.
 */
public final class MapCode {

    /**
     * Matching uses String.equals, so it is exact and case-sensitive: "EU" or " eu" returns -1,
     * not 1. A null argument throws NullPointerException at the first test, because s.equals is
     * called on it. Branches are tried top to bottom, so a key near the end such as "mpy" is
     * compared with every earlier literal before it matches.
     */
    public static int getAPKMapCode(String s) {
        // -1 is the result for any key without a branch, including the empty string. Callers must
        // keep it apart from 0, which "wd" returns.
        int mapId = -1;
        if (s.equals("eu")) {
            mapId = 1;
        } else if (s.equals("na")) {
            mapId = 2;
        }
        else if (s.equals("la")) {
            mapId = 4;
        }
        else if (s.equals("cn")) {
            // The keys from "hk" to "dlc" further down return 301001 to 301021. Each of those is
            // 301 * 1000 plus a running number, so they sit under the value returned here.
            mapId = 301;
        } else if (s.equals("fra")) {
            mapId = 116;//france
        } else if (s.equals("de")) {
            mapId = 118;//germany
        } else if (s.equals("es")) {
            // "ib" also returns 144, so two keys give the same id and the id can't be turned back
            // into a single key.
            mapId = 144;//Spain
        } else if (s.equals("pt")) {
            mapId = 145;//Portugal
        } else if(s.equals("it")){
            mapId = 123;//italy
        } else if(s.equals("uk")){
            mapId = 149;
        } else if(s.equals("nl")){
            mapId = 107;//Netherlands
        } else if(s.equals("se")){
            mapId = 113;//sweden
        }else if (s.equals("br")) {
            mapId = 401;//Brazil
        }else if (s.equals("mx")) {
            mapId = 203;//Mexico
        }else if (s.equals("wus")) {
            // These three keys count down from 201999, while "ney" onward counts up from 201001.
            // The two groups share the leading 201 without producing the same value.
            mapId = 201999;//west us
        }else if (s.equals("cus")) {
            mapId = 201998;//central us
        }else if (s.equals("eus")) {
            mapId = 201997;//east us
        }else if (s.equals("ca")) {
            mapId = 202;//canada
        }else if (s.equals("wd")) {
            // 0 is a real result for this key, distinct from the -1 default.
            mapId = 0;//world data
        }else if (s.equals("ib")) {
            mapId = 144;//Ibiza data
        }else if (s.equals("in")) {
            mapId = 302;//India data
        }else if (s.equals("th")) {
            mapId = 306;//Thailand
        }else if (s.equals("ph")) {
            mapId = 314;//Philippines
        }else if (s.equals("id")) {
            mapId = 303;//Indonesia
        }else if (s.equals("lk")) {
            mapId = 313;//Sri Lanka
        }else if (s.equals("ae")) {
            mapId = 711;//United Arab Emirates
        }else if (s.equals("my")) {
            mapId = 304;//马来西亚Malaysia
        }else if (s.equals("np")) {
            mapId = 312;//尼泊尔
        }else if (s.equals("mv")) {
            mapId = 311;//马尔代夫
        }else if (s.equals("tw")) {
            mapId = 307;//中国台湾Taiwan
        }else if (s.equals("sa")) {
            mapId = 708;//沙特阿拉伯SaudiArabia
        }else if (s.equals("eg")) {
            mapId =521;//埃及Egypt
        }else if (s.equals("za")) {
            mapId =502;//南非South Africa
        }else if (s.equals("ma")) {
            mapId =501;//摩洛哥Morocco
        }else if (s.equals("ar")) {
            mapId =402;//阿根廷Argentina
        }else if (s.equals("sg")) {
            mapId =305;//新加坡Singapore
        }else if (s.equals("rom")) {
            // The value follows a pattern used across the method: 123001 is 123 * 1000 + 1, where
            // 123 is what "it" returns. "mil" later gives 123002 in the same way.
            mapId =123001;//Rome
        }else if (s.equals("par")) {
            mapId =116001;//Paris
        }else if (s.equals("ber")) {
            mapId =118001;//Berlin
        }else if (s.equals("lon")) {
            mapId =149001;//London
        }else if (s.equals("ist")) {
            mapId =188;//Istanbul
        }else if (s.equals("bar")) {
            mapId =144001;//Barcelona
        }else if (s.equals("stp")) {
            mapId =170001;//Saint Petersburg 圣彼得堡
        }else if (s.equals("ney")) {
            mapId =201001;//New York
        }else if (s.equals("los")) {
            mapId =201002;//Los Angeles
        }else if (s.equals("las")) {
            mapId =201003;//Las Vegas
        }else if (s.equals("san")) {
            mapId =201004;//San Francisco
        }else if (s.equals("haw")) {
            mapId =201005;//Hawaii
        }else if (s.equals("chi")) {
            mapId =201006;//Chicago
        }else if (s.equals("rio")) {
            mapId =401001;
        }else if (s.equals("syd")) {
            mapId =601;//Sydney
        }
        else if (s.equals("que")) {
            mapId =602;//Quebec
        }
        else if (s.equals("vie")) {
            mapId = 161;//Austria
        }
        else if (s.equals("pra")) {
            mapId = 151;
        }
        else if (s.equals("ams")) {
            mapId = 107001;//Amsterdam
        }
        else if (s.equals("vn")) {
            mapId = 315;//Vietnam
        }
        else if (s.equals("bn")) {
            mapId = 308;//Brunei
        }
        else if (s.equals("del")) {
            mapId = 302001;//Delhi
        }
        else if (s.equals("bom")) {
            mapId = 302002;//Bombay
        }
        else if (s.equals("weu")) {
            // Unlike the country and city keys, these broad area keys use small ids such as 1001
            // to 1003, 3001, 3002, 5001 and 996 to 999.
            mapId = 1001;//Western Europe
        }
        else if (s.equals("eeu")) {
            mapId = 1002;//Eastern Europe
        }
        else if (s.equals("nas")) {
            mapId = 3001;
        }
        else if (s.equals("sas")) {
            mapId = 996;//南亚
        }
        else if (s.equals("am")) {
            mapId = 997;//南美洲
        }
        else if (s.equals("eam")) {
            mapId = 998;//东亚
        }
        else if (s.equals("afm")) {
            mapId = 999;//非洲
        }
        else if (s.equals("as")) {
            mapId = 3;//亚洲
        }
        else if (s.equals("gr")) {
            mapId = 119;//Greece
        }
        else if (s.equals("ru")) {
            mapId = 170;//russian
        }
        else if (s.equals("dk")) {
            // These four keys count down from 113999, which is 113 * 1000 + 999, where 113 is what
            // "se" returns. "swe" and "se" are separate keys with different results, 113997 and
            // 113.
            mapId = 113999;//Denmark
        }
        else if (s.equals("no")) {
            mapId = 113998;//Norway
        }
        else if (s.equals("swe")) {
            mapId = 113997;//Sweden
        }
        else if (s.equals("fi")) {
            mapId = 113996;//Finland
        }
        else if (s.equals("co")) {
            mapId = 406;//Colombia
        }
        else if (s.equals("vn")) {
            mapId = 315;//Vietnam
        }
        else if (s.equals("sea")) {
            mapId = 3002;//sea
        }else if (s.equals("oc")) {
            mapId = 6;//oc
        }else if (s.equals("ng")) {
            mapId = 505;//尼日利亚
        }else if (s.equals("ceu")) {
            mapId = 1003;//central europe
        }else if (s.equals("pe")) {
            mapId = 410;//秘鲁
        }else if (s.equals("bo")) {
            mapId = 428;//玻利维亚
        }else if (s.equals("cl")) {
            mapId = 404;//智利
        }else if (s.equals("cu")) {
            mapId = 432;//古巴
        }else if (s.equals("ec")) {
            mapId = 424;//厄瓜多尔
        }else if (s.equals("bs")) {
            mapId = 414;//巴哈马
        }else if (s.equals("ve")) {
            mapId = 412;//委内瑞拉
        }else if (s.equals("sao")) {
            mapId = 401002;//sao
        }else if (s.equals("mex")) {
            mapId = 203001;//墨西哥城
        }else if (s.equals("mos")) {
            mapId = 170002;//Moskau
        }else if (s.equals("ke")) {
            mapId = 504;//肯尼亚
        }else if (s.equals("ch")) {
            mapId = 198;//瑞士
        }else if (s.equals("saf")) {
            // "saf" returns 5001, which differs from the 999 returned by "afm".
            mapId = 5001;//非洲
        }
        else if (s.equals("hk")) {
            // This branch opens the block of keys numbered 301001 upward, one more per key, as
            // traced from the "cn" branch.
            mapId = 301001;//中国香港
        }
        else if (s.equals("mo")) {
            mapId = 301002;//中国澳门
        }
        else if (s.equals("pek")) {
            mapId = 301003;//中国北京
        }
        else if (s.equals("sha")) {
            mapId = 301004;//中国上海
        }
        else if (s.equals("nkg")) {
            mapId = 301005;//中国南京
        }
        else if (s.equals("hgh")) {
            mapId = 301006;//中国杭州
        }
        else if (s.equals("sia")) {
            mapId = 301007;//中国西安
        }
        else if (s.equals("ctu")) {
            mapId = 301008;//中国成都
        }
        else if (s.equals("suz")) {
            mapId = 301009;//中国苏州
        }
        else if (s.equals("xmn")) {
            mapId = 301010;//厦门
        }
        else if (s.equals("lij")) {
            mapId = 301011;//中国丽江
        }
        else if (s.equals("syx")) {
            mapId = 301012;//中国三亚
        }
        else if (s.equals("wuh")) {
            mapId = 301013;//中国武汉
        }
        else if (s.equals("hua")) {
            mapId = 301014;//中国华南
        }
        else if (s.equals("wuz")) {
            mapId = 301015;
        }
        else if (s.equals("kwl")) {
            mapId = 301016;//中国桂林
        }
        else if (s.equals("can")) {
            mapId = 301017;//中国广州
        }
        else if (s.equals("szx")) {
            mapId = 301018;//中国深圳
        }
        else if (s.equals("ckg")) {
            mapId = 301019;//重庆
        }
        else if (s.equals("tsn")) {
            mapId = 301020;//天津
        }
        else if (s.equals("dlc")) {
            mapId = 301021;//大连
        }
        else if (s.equals("brw")) {
            mapId = 401003;//巴西利亚
        }
        else if (s.equals("nce")) {
            mapId = 116002;//尼斯
        }
        else if (s.equals("gb")) {
            // "gb" and "uk" are distinct keys: "uk" returns 149, this key returns 149999, and
            // "lon" returns 149001.
            mapId = 149999;//英国
        }
        else if (s.equals("mad")) {
            mapId = 144002;//马德里
        }
        else if (s.equals("mil")) {
            mapId = 123002;//米兰
        }
        else if (s.equals("ham")) {
            mapId = 118002;//汉堡
        }
        else if (s.equals("mpy")) {
            mapId = 116003;//蒙彼利埃
        }
        // At most one branch assigns per call, so the returned value is either the first matching
        // literal's id or the -1 set at the start.
        return mapId;
    }

}
