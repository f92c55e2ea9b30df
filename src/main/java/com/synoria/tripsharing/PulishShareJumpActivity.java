/*
 * Menu of fourteen sharing categories plus a close button; tapping a category opens the matching
 * publish screen and closes this menu. initView binds every image and registers this activity as
 * their click listener, and onClick maps the tapped view's id to a single target activity. Each
 * category branch follows the same steps: build an Intent for the target, put the string "no"
 * under the key "isModify" in a new Bundle, attach it as extras, start the target, then finish.
 * Because of that finish, going back from the target does not land on this menu.
 */
package com.synoria.tripsharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;

/**
 * 发布分享跳转页面
 */
public class PulishShareJumpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One ImageView per category, fourteen in all, plus imgClose. They are held only to attach
     * click listeners, and onClick identifies the tapped view by its id rather than through these
     * fields.
     */
    private ImageView imgHotelSharing, imgResortSharing, imgApartmentSharing, imgCampingSharing, imgCarRentalSharing,
            imgTaxiCarSharing, imgCarPoolingSharing, imgVisitTourSharing, imgShopTourSharing, imgTourGuideSharing,
            imgRestaurantSharing, imgBarSharing, imgClubSharing, imgSportSharing, imgClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initView, since each lookup result is used
        // right away to set a listener.
        setContentView(R.layout.activity_all_publish);
        initView();
    }

    private void initView() {
        // Each field is paired with the id carrying the same category name; a mismatched id here
        // would make a tap open another category's screen.
        imgHotelSharing = (ImageView) findViewById(R.id.img_hotel_sharing);
        imgResortSharing = (ImageView) findViewById(R.id.img_resort_sharing);
        imgApartmentSharing = (ImageView) findViewById(R.id.img_apartment_sharing);
        imgCampingSharing = (ImageView) findViewById(R.id.img_camping_sharing);
        imgCarRentalSharing = (ImageView) findViewById(R.id.img_car_rental_sharing);
        imgTaxiCarSharing = (ImageView) findViewById(R.id.img_taxi_car_sharing);
        imgCarPoolingSharing = (ImageView) findViewById(R.id.img_car_pooling_sharing);
        imgVisitTourSharing = (ImageView) findViewById(R.id.img_visit_tour_sharing);
        imgShopTourSharing = (ImageView) findViewById(R.id.img_shop_tour_sharing);
        imgTourGuideSharing = (ImageView) findViewById(R.id.img_tour_guide_sharing);
        imgRestaurantSharing = (ImageView) findViewById(R.id.img_restaurant_sharing);
        imgBarSharing = (ImageView) findViewById(R.id.img_bar_sharing);
        imgClubSharing = (ImageView) findViewById(R.id.img_club_sharing);
        imgSportSharing = (ImageView) findViewById(R.id.img_sport_sharing);
        imgClose = (ImageView) findViewById(R.id.img_close);

        // All fifteen views share this activity as their listener, so a new category needs both a
        // listener here and a matching case in onClick.
        imgClose.setOnClickListener(this);
        imgHotelSharing.setOnClickListener(this);
        imgHotelSharing.setOnClickListener(this);
        imgResortSharing.setOnClickListener(this);
        imgApartmentSharing.setOnClickListener(this);
        imgCampingSharing.setOnClickListener(this);
        imgCarRentalSharing.setOnClickListener(this);
        imgTaxiCarSharing.setOnClickListener(this);
        imgCarPoolingSharing.setOnClickListener(this);

        imgVisitTourSharing.setOnClickListener(this);
        imgShopTourSharing.setOnClickListener(this);
        imgTourGuideSharing.setOnClickListener(this);

        imgRestaurantSharing.setOnClickListener(this);
        imgBarSharing.setOnClickListener(this);
        imgClubSharing.setOnClickListener(this);
        imgSportSharing.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id; there is no default branch, so an id without a case does
        // nothing.
        switch (v.getId()) {
            case R.id.img_hotel_sharing:
                // Example: tapping the hotel image starts PublishHotelSharingActivity with extras
                // holding isModify = "no", then this menu finishes.
                Intent intentHotelSharing = new Intent(PulishShareJumpActivity.this, PublishHotelSharingActivity.class);
                Bundle bundleHotel = new Bundle();
                bundleHotel.putString("isModify", "no");
                intentHotelSharing.putExtras(bundleHotel);
                startActivity(intentHotelSharing);
                // finish follows startActivity, so the target is launched from this screen and the
                // menu is then taken off the back stack.
                finish();
                break;
            case R.id.img_resort_sharing:
                // Resort follows the hotel branch step for step, with PublishResortSharingActivity
                // as the target.
                Intent intentResortSharing = new Intent(PulishShareJumpActivity.this, PublishResortSharingActivity.class);
                Bundle bundleResort = new Bundle();
                bundleResort.putString("isModify", "no");
                intentResortSharing.putExtras(bundleResort);
                startActivity(intentResortSharing);
                finish();
                break;
            case R.id.img_apartment_sharing:
                Intent intentApartmentSharing = new Intent(PulishShareJumpActivity.this, PublishApartmentSharingActivity.class);
                Bundle bundleApartment = new Bundle();
                bundleApartment.putString("isModify", "no");
                intentApartmentSharing.putExtras(bundleApartment);
                startActivity(intentApartmentSharing);
                finish();
                break;
            case R.id.img_camping_sharing:
                Intent intentCampingSharing = new Intent(PulishShareJumpActivity.this, PublishCampingSharingActivity.class);
                Bundle bundleCamping = new Bundle();
                bundleCamping.putString("isModify", "no");
                intentCampingSharing.putExtras(bundleCamping);
                startActivity(intentCampingSharing);
                finish();
                break;
            // The taxi option opens PublishTaxiCarDriverSharingActivity. Its case sits before car
            // rental here although initView registers car rental first, and case order has no
            // effect on dispatch.
            case R.id.img_taxi_car_sharing:
                Intent intentTaxiCarSharing = new Intent(PulishShareJumpActivity.this, PublishTaxiCarDriverSharingActivity.class);
                Bundle bundleTaxiCar = new Bundle();
                bundleTaxiCar.putString("isModify", "no");
                intentTaxiCarSharing.putExtras(bundleTaxiCar);
                startActivity(intentTaxiCarSharing);
                finish();
                break;
            case R.id.img_car_pooling_sharing:
                // Same pattern as the other branches; only the target class and the local variable
                // names change.
                Intent intenCarPoolingSharing = new Intent(PulishShareJumpActivity.this, PublishCarPoolingSharingActivity.class);
                Bundle bundleCarPooling = new Bundle();
                bundleCarPooling.putString("isModify", "no");
                intenCarPoolingSharing.putExtras(bundleCarPooling);
                startActivity(intenCarPoolingSharing);
                finish();
                break;
            case R.id.img_car_rental_sharing:
                // Car rental opens PublishCarRentalSharingActivity with the same "no" value.
                Intent intentCarRentalSharing = new Intent(PulishShareJumpActivity.this, PublishCarRentalSharingActivity.class);
                Bundle bundleCarRental = new Bundle();
                bundleCarRental.putString("isModify", "no");
                intentCarRentalSharing.putExtras(bundleCarRental);
                startActivity(intentCarRentalSharing);
                finish();
                break;
            case R.id.img_visit_tour_sharing:
                // The three tour categories open PublishVisitTourSharingActivity,
                // PublishTourGuideSharingActivity and PublishShopTourSharingActivity, each with
                // isModify set to "no".
                Intent intentVisitTour = new Intent(PulishShareJumpActivity.this, PublishVisitTourSharingActivity.class);
                Bundle bundleVisitTour = new Bundle();
                bundleVisitTour.putString("isModify", "no");
                intentVisitTour.putExtras(bundleVisitTour);
                startActivity(intentVisitTour);
                finish();
                break;
            case R.id.img_tour_guide_sharing:
                Intent intentTourGuide = new Intent(PulishShareJumpActivity.this, PublishTourGuideSharingActivity.class);
                Bundle bundleTourGuide = new Bundle();
                bundleTourGuide.putString("isModify", "no");
                intentTourGuide.putExtras(bundleTourGuide);
                startActivity(intentTourGuide);
                finish();
                break;
            case R.id.img_shop_tour_sharing:
                Intent intentShopTourSharing = new Intent(PulishShareJumpActivity.this, PublishShopTourSharingActivity.class);
                Bundle bundleShopTour = new Bundle();
                bundleShopTour.putString("isModify", "no");
                intentShopTourSharing.putExtras(bundleShopTour);
                startActivity(intentShopTourSharing);
                finish();
                break;
            case R.id.img_restaurant_sharing:
                // The restaurant, bar, club and sport branches repeat the pattern, each with its
                // own target activity.
                Intent intentRestaurantSharing = new Intent(PulishShareJumpActivity.this, PublishRestaurantSharingActivity.class);
                Bundle bundleRestaurant = new Bundle();
                bundleRestaurant.putString("isModify", "no");
                intentRestaurantSharing.putExtras(bundleRestaurant);
                startActivity(intentRestaurantSharing);
                finish();
                break;
            case R.id.img_bar_sharing:
                Intent intentBarSharing = new Intent(PulishShareJumpActivity.this, PublishBarSharingActivity.class);
                Bundle bundleBar = new Bundle();
                bundleBar.putString("isModify", "no");
                intentBarSharing.putExtras(bundleBar);
                startActivity(intentBarSharing);
                finish();
                break;
            case R.id.img_club_sharing:
                Intent intentClubSharing = new Intent(PulishShareJumpActivity.this, PublishClubSharingActivity.class);
                Bundle bundleClub = new Bundle();
                bundleClub.putString("isModify", "no");
                intentClubSharing.putExtras(bundleClub);
                startActivity(intentClubSharing);
                finish();
                break;
            case R.id.img_sport_sharing:
                // Each branch builds a fresh Bundle, so no extras carry over from one tap to
                // another.
                Intent intentSportSharing = new Intent(PulishShareJumpActivity.this, PublishSportSharingActivity.class);
                Bundle bundleSport = new Bundle();
                bundleSport.putString("isModify", "no");
                intentSportSharing.putExtras(bundleSport);
                startActivity(intentSportSharing);
                finish();
                break;
            // Close only finishes and starts nothing, which returns to whichever screen opened
            // this menu.
            case R.id.img_close:
                finish();
                break;
        }

    }
}
