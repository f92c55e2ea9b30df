/*
 * Supplies fixed French category names for the women, men, children and beauty sections, and loads
 * a brand list from the product_list.txt asset.
 */
package com.synoria.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

public class ProductUtils {
	
    /**
     * Each call builds a new list, so a caller may change it without affecting later calls.
     */
    public static ArrayList<String> getFemmeList() {
        ArrayList<String> returnList = new ArrayList<String>();
        returnList.add("Chaussures");
        returnList.add("Lingerie & Bain");
        returnList.add("Luxe");
        returnList.add("Magazine");
        returnList.add("Montres");
        returnList.add("Sacs et accessoires");
        returnList.add("Vêtements");
        return returnList;
    }
    public static ArrayList<String> getHommeList() {
        ArrayList<String> returnList = new ArrayList<String>();
        returnList.add("Chaussures");
        returnList.add("Luxe");
        returnList.add("Magazine");
        returnList.add("Montres");
        returnList.add("Sacs & Accessoires");
        returnList.add("Sous-vêtements");
        returnList.add("Vêtements");
        return returnList;
    }
    public static ArrayList<String> getEnfantList() {
        ArrayList<String> returnList = new ArrayList<String>();
        returnList.add("Bébés");
        returnList.add("Filles");
        returnList.add("Jeux & Jouets");
        returnList.add("Magazine");
        return returnList;
    }
    public static ArrayList<String> getBeauteList() {
        ArrayList<String> returnList = new ArrayList<String>();
        returnList.add("Homme");
        returnList.add("Maquillage");
        returnList.add("Parfum");
        returnList.add("Soin");
        return returnList;
    }
	/**
	 * Lines are trimmed, joined with commas, then split on commas, so commas inside a line also
	 * separate entries: lines "A, B" and "C" give "A", " B", "C". A blank line between entries
	 * yields an empty string, while trailing blank lines are dropped by split.
	 */
	public static ArrayList<String> getMarqueList(Context mContext) {
		ArrayList<String> returnList = null;
		try {
			InputStream inputStream=mContext.getResources().getAssets().open("product_list.txt");
			Scanner in = new Scanner(inputStream, "utf-8");
			StringBuilder stringBuilder =new StringBuilder();
			while(in.hasNextLine()) {   //按行读取字符串  
				String str = in.nextLine();  
				stringBuilder.append(str.trim()+",");
			} 
			String[] split = stringBuilder.toString().split(",");
			// Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can
			// grow.
			List<String> strings= Arrays.asList(split);
			returnList = new ArrayList<String>();
			returnList.addAll(strings);
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure yields an empty list, so callers never get null.
			returnList= new ArrayList<String>();
		}
		return returnList;
	}

}
