/*
 * Keeps one shared, eagerly built list of five cuisine entries in a fixed order, each holding only
 * a name.
 */
package com.synoria.map.bean;

import java.util.ArrayList;
import java.util.List;

public class Cuisines {
    /**
     * Created when the class initializes, so every getInstance call returns this same object.
     */
    private static Cuisines ourInstance = new Cuisines();

    public static Cuisines getInstance() {
        return ourInstance;
    }
    List<CuisinesBean> cuisinesBeans;
    private Cuisines() {
        cuisinesBeans = new ArrayList<>();
        CuisinesBean cuisines = new CuisinesBean();
        cuisines.setName("Japnese Food");
        cuisinesBeans.add(cuisines);
        CuisinesBean cuisines1 = new CuisinesBean();
        cuisines1.setName("Chinese Food");
        cuisinesBeans.add(cuisines1);
        CuisinesBean cuisines2 = new CuisinesBean();
        cuisines2.setName("Italy Food");
        cuisinesBeans.add(cuisines2);
        CuisinesBean cuisines3 = new CuisinesBean();
        cuisines3.setName("France Food");
        cuisinesBeans.add(cuisines3);
        CuisinesBean cuisines4 = new CuisinesBean();
        cuisines4.setName("USA ");
        cuisinesBeans.add(cuisines4);
    }
    /**
     * Returns the stored ArrayList itself, so a caller that adds or removes entries changes the
     * list that every other caller sees.
     */
    public List<CuisinesBean> getCuiList(){
        return cuisinesBeans;
    }
}
