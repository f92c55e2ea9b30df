/*
 * Chooses which screen to open when a POI type or brand is tapped, and starts it with the needed
 * extras. Most lookups run inside a Runnable posted to SynoriaApplication.zorroHandler, so the
 * activity starts later on that handler's thread instead of within the caller's call. Category and
 * brand data come from CTopWnd. A type or brand that fits that data opens
 * NewNearbyFragmentActivity; anything else falls back to the SearchChildActivity search list.
 */
package com.synoria.map.logics;

import android.content.Context;
import android.content.Intent;

import com.synoria.CTopWnd;
import com.synoria.jnibean.BrandInfoBean;
import com.synoria.map.NewNearbyFragmentActivity;
import com.synoria.map.SearchChildActivity;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

public class PoiFragmentLogic {
	private static PoiFragmentLogic instance;
	
	private PoiFragmentLogic(){
		
	}
	
	public static PoiFragmentLogic getInstance(){
		if (instance==null) instance=new PoiFragmentLogic();
		return instance;
	}
	
	//do when specific poi type click
	public void JumpToPoiListPage(final Context context,final int nPoiType,final int fcategory,final int fsubType){
    	// POI type 183 skips the category lookup and opens the search list straight away on the
    	// calling thread.
    	if(nPoiType == 183){
	        Intent intent = new Intent(context, SearchChildActivity.class);
	        intent.setAction("search_child");
	        intent.putExtra("poitype", nPoiType);
	        intent.putExtra("poiname", context.getString(Tools.getPoiTypeTextId(context.getResources(),nPoiType, context.getPackageName())));
			context.startActivity(intent);
    	}else{
    		SynoriaApplication.zorroHandler.post(new Runnable() {		
                @Override
                public void run() {
                	int category = fcategory;
                	int subType = fsubType;
                	// A category of 0 means the caller gave none, so both subType and category are
                	// derived from nPoiType. The boolean argument selects which of the two values
                	// comes back.
                	if(category == 0){
						subType = CTopWnd.GetCategoryInfoPoiTypes(nPoiType,true);//poiType
						category = CTopWnd.GetCategoryInfoPoiTypes(nPoiType,false);//category
					}
					// The category page opens only when subType is one of the category's POI
					// types; the loop sets the flag on any match.
					int[] poiTypeArrys = CTopWnd.GetPoiTypesByCategory(category); 
				    boolean bExistInArray = false;
				    for(int k=0;k<poiTypeArrys.length;k++)
				    	if(poiTypeArrys[k] == subType)
				    		bExistInArray = true;
				    
					// This fallback also covers a category that is still 0 after the lookup.
					if(category == 0 || !bExistInArray)
	                { 
                		String poiName ="";
	            		int nameId = Tools.getPoiTypeTextId(context.getResources(), nPoiType, context.getPackageName());
	                    // A text id of 0 leaves the title empty instead of passing 0 to getString.
	                    if(nameId != 0)
	                		poiName = context.getString(nameId);
	                	Intent intent = new Intent(context, SearchChildActivity.class);
	                	intent.setAction("search_child");
	                	intent.putExtra("poitype", nPoiType);
	                    intent.putExtra("poiname", poiName);
	            		context.startActivity(intent);
	                }
	            	else
	            	{
	                	Intent intent = new Intent(context, NewNearbyFragmentActivity.class);
	                	intent.putExtra("poitype", nPoiType);
	                	intent.putExtra("category", category);
						intent.putExtra("subType", subType);
	            		context.startActivity(intent);
	            	}


				}
			});
    	}
		
	}
	
	//do when category,subtype and brand click on poi-list
	public void ClickBrandJump(final Context context,final int nOrigPoiType,final int nPoiType,final int nBrandId,final String sBrandName){
		SynoriaApplication.zorroHandler.post(new Runnable() {		
            @Override
            public void run() {
	    		// One pass over the original type's brands counts the sponsors and checks whether
	    		// nBrandId is among them.
	    		BrandInfoBean[] brands = CTopWnd.GetBrandTypeByPoiType(nOrigPoiType);
	    		boolean bJumpToFragmentPage = false;
	    		int nSponsorCount = 0;
	    		for(BrandInfoBean item:brands){
	    			if(item.m_bSponsor)
	    				nSponsorCount++;
	    			if (item.m_nBrandId==nBrandId) {
						bJumpToFragmentPage=true;
					}
	    		}
	    		// A known brand opens the category page with every brand listed, sponsors first.
	    		// For example, brands [A sponsor, B, C sponsor] give nSponsorCount 2,
	    		// sponsorBrands [A, C] before sorting, and otherBrands [B].
	    		if(bJumpToFragmentPage){
	        		int nOtherBrandSize = brands.length-nSponsorCount;
	        		BrandInfoBean[] sponsorBrands = new BrandInfoBean[nSponsorCount];
	        		BrandInfoBean[] otherBrands = new BrandInfoBean[nOtherBrandSize];
	        		int i = 0,k=0;
	        		for(BrandInfoBean item:brands){
	        			if(item.m_bSponsor && i<nSponsorCount){
	        				sponsorBrands[i++]=item;
	        			}else if(!item.m_bSponsor && k<nOtherBrandSize){
	        				otherBrands[k++]=item;
	        			}
	        		}
	        		
	        		// Each group is sorted on its own, so sorting never moves a non-sponsor ahead
	        		// of a sponsor.
	        		BrandLogic.getInstance().sortBrands(sponsorBrands);
	        		BrandLogic.getInstance().sortBrands(otherBrands);
	        		
	            	// Four parallel arrays of brands.length entries share one index. In the
	            	// example, indices 0 and 1 come from sponsorBrands and index 2 comes from
	            	// otherBrands[2 - 2].
	            	int[] SponsorBrandPoiTypeList =new int[brands.length]; 
	            	int[] SponsorBrandIdList =new int[brands.length]; 
	            	String[] SponsorBrandNameList = new String[brands.length];
	            	int[] SponsorBrandPicId = new int[brands.length];
	            	for(int j=0;j<brands.length;j++){
	            		if (j<nSponsorCount) {
		            		SponsorBrandPoiTypeList[j] = sponsorBrands[j].m_nSponsorId;
		            		SponsorBrandIdList[j] = sponsorBrands[j].m_nBrandId;
		            		SponsorBrandNameList[j] = sponsorBrands[j].m_sName;
		            		SponsorBrandPicId[j] = sponsorBrands[j].m_nPoiTypePicId; 
						}else{
		            		SponsorBrandPoiTypeList[j] = otherBrands[j-nSponsorCount].m_nSponsorId;
		            		SponsorBrandIdList[j] = otherBrands[j-nSponsorCount].m_nBrandId;
		            		SponsorBrandNameList[j] = otherBrands[j-nSponsorCount].m_sName;
		            		SponsorBrandPicId[j] = otherBrands[j-nSponsorCount].m_nPoiTypePicId; 
						}
	            	}
	            	Intent intent = new Intent(context, NewNearbyFragmentActivity.class);
	            	// poitype is sent as 0; the original type goes in as category and the tapped
	            	// type as subType.
	            	intent.putExtra("poitype", 0);
	            	intent.putExtra("category", nOrigPoiType);
	            	intent.putExtra("subType", nPoiType);
	            	intent.putExtra("brandId", nBrandId);
	            	intent.putExtra("poitypes", SponsorBrandPoiTypeList);
	            	intent.putExtra("brandPics", SponsorBrandPicId);
	            	intent.putExtra("brandIds", SponsorBrandIdList);
	            	intent.putExtra("brandNames", SponsorBrandNameList);
	        		context.startActivity(intent);
				}else{
					
					// A brand that is not found for nOrigPoiType opens a brand search titled with
					// sBrandName.
					Intent brandIntent = new Intent(context, SearchChildActivity.class);
		            brandIntent.setAction("search_child");
		            brandIntent.putExtra("poitype", nPoiType);
		            brandIntent.putExtra("brandtype", nBrandId);
		            brandIntent.putExtra("isBrand", true);
		            brandIntent.putExtra("poiname", sBrandName);
		            context.startActivity(brandIntent);
	    		}
		}});
	}
}
