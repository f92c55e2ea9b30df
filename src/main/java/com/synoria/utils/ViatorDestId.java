/*
 * Looks up a fixed integer code for a given integer key through one large switch and returns 0 for
 * any key the switch does not list. The class holds no state, so results depend only on the
 * argument and repeated calls always agree.
 */
package com.synoria.utils;

/**
 * Holds no fields; callers need an instance only because the lookup method is not static, and the
 * method is final so subclasses cannot change the table.
 */
public class ViatorDestId {
    // Maps an admin id to its Viator destination id; 0 when there is none.
    public final int GetDestIdbyAdminId(int nAdminId)
    {
        // Starts at 0 so any key that matches no case, including negative keys, returns 0; no
        // listed case yields 0, so 0 always means no match.
        int destID = 0;
        // Each case assigns exactly one result and breaks; the keys are listed in ascending order,
        // from 3 up to 44261252, which does not change the result but makes a duplicate easy to
        // spot.
        switch (nAdminId)
        {
            // Worked example: an argument of 3 lands here and the method returns 321, while 4,
            // which has no case, falls to the default and returns 0.
            case 3:
                destID = 321;
                // Every case ends in break; removing one would fall through into the next case and
                // overwrite destID with that case's value.
                break;
            case 21:
                destID = 25272;
                break;
            case 481:
                destID = 4621;
                break;
            case 652:
                destID = 27431;
                break;
            case 791:
                destID = 325;
                break;
            case 810:
                destID = 25496;
                break;
            case 850:
                destID = 28824;
                break;
            case 924:
                destID = 4437;
                break;
            case 1364:
                destID = 324;
                break;
            case 1936:
                destID = 4451;
                break;
            case 1960:
                destID = 27516;
                break;
            case 2227:
                destID = 24779;
                break;
            case 2267:
                destID = 322;
                break;
            case 2567:
                destID = 22633;
                break;
            case 2713:
                destID = 22453;
                break;
            case 2794:
                destID = 326;
                break;
            case 3013:
                destID = 28057;
                break;
            case 3096:
                destID = 24850;
                break;
            // Keys from here on are seven or eight digits; the keys above are all below 1,000,000.
            case 1000002:
                destID = 804;
                break;
            case 1005426:
                destID = 4627;
                break;
            case 1007252:
                destID = 4924;
                break;
            case 2000095:
                destID = 4373;
                break;
            case 2000215:
                destID = 22371;
                break;
            case 2000303:
                destID = 918;
                break;
            case 2000561:
                destID = 22934;
                break;
            case 2001517:
                destID = 662;
                break;
            case 2002129:
                destID = 799;
                break;
            case 2002165:
                destID = 5284;
                break;
            case 2002648:
                destID = 298;
                break;
            case 2003274:
                destID = 645;
                break;
            case 2003785:
                destID = 736;
                break;
            case 2003836:
                destID = 651;
                break;
            case 2003911:
                destID = 4372;
                break;
            case 2003939:
                destID = 25463;
                break;
            case 2005466:
                destID = 663;
                break;
            case 2005867:
                destID = 661;
                break;
            case 2006367:
                destID = 678;
                break;
            case 2006503:
                destID = 784;
                break;
            case 2008848:
                destID = 673;
                break;
            case 2010816:
                destID = 23066;
                break;
            case 2018513:
                destID = 675;
                break;
            case 2019826:
                destID = 4375;
                break;
            case 2024085:
                destID = 5186;
                break;
            case 2024830:
                destID = 906;
                break;
            case 2027026:
                destID = 24780;
                break;
            case 2029710:
                destID = 684;
                break;
            case 2032003:
                destID = 5560;
                break;
            case 2048505:
                destID = 5200;
                break;
            case 2050394:
                destID = 704;
                break;
            case 3001776:
                destID = 4456;
                break;
            case 3002902:
                destID = 26539;
                break;
            case 3003690:
                destID = 712;
                break;
            case 3003783:
                destID = 5112;
                break;
            case 3005154:
                destID = 29098;
                break;
            case 4000002:
                destID = 5066;
                break;
            case 4001152:
                destID = 22517;
                break;
            case 4001588:
                destID = 908;
                break;
            case 5000546:
                destID = 5299;
                break;
            case 5000819:
                destID = 628;
                break;
            case 5000967:
                destID = 5504;
                break;
            case 6000003:
                destID = 488;
                break;
            case 6002587:
                destID = 5628;
                break;
            case 6003792:
                destID = 777;
                break;
            case 6003845:
                destID = 489;
                break;
            case 6800001:
                destID = 584;
                break;
            case 6800479:
                destID = 585;
                break;
            case 6980001:
                destID = 343;
                break;
            case 7000003:
                destID = 479;
                break;
            case 7001292:
                destID = 5502;
                break;
            case 7002757:
                destID = 468;
                break;
            case 7010329:
                destID = 21943;
                break;
            case 7017579:
                destID = 5089;
                break;
            case 7019119:
                destID = 22037;
                break;
            case 7024073:
                destID = 812;
                break;
            case 7026000:
                destID = 824;
                break;
            case 7027548:
                destID = 23883;
                break;
            case 7027775:
                destID = 24202;
                break;
            case 7032829:
                destID = 786;
                break;
            case 7032900:
                destID = 478;
                break;
            case 7033169:
                destID = 485;
                break;
            case 7036055:
                destID = 829;
                break;
            case 8000002:
                destID = 737;
                break;
            case 8000275:
                destID = 24027;
                break;
            case 8000547:
                destID = 4056;
                break;
            case 8000594:
                destID = 940;
                break;
            case 8000816:
                destID = 23189;
                break;
            case 8000931:
                destID = 22776;
                break;
            case 9001548:
                destID = 508;
                break;
            case 9002372:
                destID = 805;
                break;
            case 9002855:
                destID = 27188;
                break;
            case 9003553:
                destID = 512;
                break;
            case 9005268:
                destID = 802;
                break;
            case 9006468:
                destID = 22664;
                break;
            case 9006657:
                destID = 4815;
                break;
            case 9050002:
                destID = 22377;
                break;
            // Worked example: 10000002 selects this case and returns 566.
            case 10000002:
                destID = 566;
                break;
            case 10000757:
                destID = 956;
                break;
            case 10000861:
                destID = 556;
                break;
            case 10004990:
                destID = 562;
                break;
            case 10006502:
                destID = 811;
                break;
            case 10007986:
                destID = 4485;
                break;
            case 10050003:
                destID = 901;
                break;
            case 10100002:
                destID = 528;
                break;
            case 10101062:
                destID = 529;
                break;
            case 11000002:
                destID = 622;
                break;
            case 11000447:
                destID = 623;
                break;
            case 11000478:
                destID = 28470;
                break;
            case 11000530:
                destID = 817;
                break;
            case 11000916:
                destID = 616;
                break;
            case 11001871:
                destID = 4403;
                break;
            case 11002999:
                destID = 625;
                break;
            case 11130003:
                destID = 26851;
                break;
            case 11250002:
                destID = 928;
                break;
            case 11550003:
                destID = 335;
                break;
            case 11560002:
                destID = 22134;
                break;
            case 11703911:
                destID = 363;
                break;
            case 11705492:
                destID = 376;
                break;
            case 11707670:
                destID = 384;
                break;
            case 11710140:
                destID = 389;
                break;
            case 11711510:
                destID = 357;
                break;
            case 12000002:
                destID = 525;
                break;
            case 12000390:
                destID = 4211;
                break;
            case 12100003:
                destID = 565;
                break;
            case 13000003:
                destID = 496;
                break;
            case 13500002:
                destID = 25940;
                break;
            case 14000002:
                destID = 458;
                break;
            case 15050003:
                destID = 499;
                break;
            case 16000002:
                destID = 907;
                break;
            case 17000001:
                destID = 454;
                break;
            case 17800002:
                destID = 5630;
                break;
            case 18002151:
                destID = 23235;
                break;
            case 18002497:
                destID = 577;
                break;
            case 20000002:
                destID = 739;
                break;
            case 20000245:
                destID = 740;
                break;
            case 21000003:
                destID = 803;
                break;
            // This key yields 18, the smallest result in the table.
            case 21999002:
                destID = 18;
                break;
            case 22000002:
                destID = 902;
                break;
            case 22990010:
                destID = 399;
                break;
            case 22990043:
                destID = 391;
                break;
            case 23000002:
                destID = 503;
                break;
            case 25000002:
                destID = 738;
                break;
            case 31000001:
                destID = 948;
                break;
            case 37500170:
                destID = 5622;
                break;
            case 41500003:
                destID = 22828;
                break;
            case 42600001:
                destID = 5262;
                break;
            case 43660002:
                destID = 22974;
                break;
            case 43805003:
                destID = 4674;
                break;
            case 43940002:
                destID = 782;
                break;
            case 44200025:
                destID = 828;
                break;
            case 44250001:
                destID = 973;
                break;
            case 44250014:
                destID = 4615;
                break;
            case 44260001:
                destID = 334;
                break;
            case 44260002:
                destID = 4660;
                break;
            case 44260297:
                destID = 25747;
                break;
            case 44260490:
                destID = 4661;
                break;
            case 44260831:
                destID = 332;
                break;
            case 44260843:
                destID = 333;
                break;
            case 44260897:
                destID = 27432;
                break;
            case 44261010:
                destID = 5559;
                break;
            case 44261252:
                destID = 4701;
                break;
            // Repeats the initial value; kept so the switch states its no-match result explicitly.
            default: destID = 0;
                break;
        }
        // A single exit point returns whatever the matching case assigned.
        return destID;
    }
}
