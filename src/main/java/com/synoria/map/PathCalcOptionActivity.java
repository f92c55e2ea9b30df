/*
 * Shows and edits the route-planning options for one transport mode, picked by the "transport"
 * intent extra, and saves each choice through SettingUtil. onCreate resolves the views and the
 * mode, builds the rows from the saved options, binds them to the ListView, then snapshots the
 * same options as baselines. Tapping a row opens a SingleDialog whose callback saves the picked
 * index, rebuilds and rebinds the list, and hands the matching CTopWnd call to
 * SynoriaApplication.zorroHandler. Mode 1 hides the list and uses two checkbox rows handled in
 * onClickBack. On leaving by the back button, system back or the transparent view, the baselines
 * are compared with the saved values, and RecalculateRouteLogic is notified only if one differs.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.buz.R;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.RecalculateRouteLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SingleDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class PathCalcOptionActivity extends BaseActivity {

	private ListView gridview;
	/**
	 * Mode from the intent: 0 and 3 share the seven-row list, with 3 reading the _MOTO keys; 2
	 * shows the two bicycle rows and 1 the pedestrian checkboxes. It is -1 when the extra is
	 * absent, which matches no branch.
	 */
	int transport;
	private CheckBox cb_1, cb_2;
	private ImageView img_1;
	private TextView tv_1;

	private LinearLayout walk_rel;
	/**
	 * Saved indices read by iniSetting. Each is used directly as an index into its label array, so
	 * stored values must stay within that array's bounds: 0 to 1, or 0 to 2 for speed.
	 */
	private int timeOrRoute, speed, money, straight, ship, highway,
			straightbicycle;
	private int walk;
	private int carroute;
	/**
	 * Baselines captured once by getInitSeting in onCreate. isChangedOption compares them with the
	 * saved values when the page closes.
	 */
	private int timeOrRoute_init, speed_init, money_init, straight_init,
			ship_init, highway_init, straightbicycle_init;
	private int carroute_init;
	private int walk_init;
	/**
	 * 0 when the taxi path state is true (label sYes), 1 when it is false.
	 */
	private int taxiPath;
	private int taxiPath_init;
	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_car_option);

		// Must run first, because it sets transport and the view fields that iniSetting reads and
		// toggles.
		findView();

		iniSetting();

		// Needs lstImageItem, which iniSetting has just built.
		initGridview();

		// Runs after the list is built, but both read the same saved values, so the baselines
		// equal what the page first shows.
		getInitSeting();
	}

	private void findView() {
		transport = getIntentData();

		gridview = (ListView) findViewById(R.id.gridview_1);

		tv_1 = (TextView) findViewById(R.id.ItemChose);

		walk_rel = (LinearLayout) findViewById(R.id.walk_rel);

		cb_1 = (CheckBox) findViewById(R.id.check_box_1);
		cb_2 = (CheckBox) findViewById(R.id.check_box_2);
		View transparentView = findViewById(R.id.transparentView);
		// Tapping the transparent area closes the page with the same change check and slide-out
		// animation as the back button.
		transparentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isChangedOption()) {
					RecalculateRouteLogic.getInstance().notifyChange();
				}
				finish();
				overridePendingTransition(com.dorlanor.R.anim.slide_in_from_top,
						com.dorlanor.R.anim.slide_out_to_top);
			}
		});
	}

	/**
	 * Uses the same keys and defaults as iniSetting and isChangedOption. A key or default changed
	 * in only one of the three places would make an untouched option compare as changed. The
	 * bicycle, pedestrian and taxi values are read in every mode.
	 */
	private void getInitSeting() {
		String name;
		// Any mode other than 0 reads the _MOTO key, including modes 1 and 2, whose pages never
		// edit it.
		name = (transport == 0) ? "PATHOPT_EXPRESS"
				: "PATHOPT_EXPRESS_MOTO";
		timeOrRoute_init = SettingUtil.getInstance().getRoutePlanOption(name, 1);
		name = (transport == 0) ? "PATHOPT_HIGHWAY"
				: "PATHOPT_HIGHWAY_MOTO";
		speed_init = SettingUtil.getInstance().getRoutePlanOption(name, 0);
		name = (transport == 0) ? "PATHOPT_TOLL"
				: "PATHOPT_TOLL_MOTO";
		money_init = SettingUtil.getInstance().getRoutePlanOption(name, 0);
		name = (transport == 0) ? "PATHOPT_TURN"
				: "PATHOPT_TURN_MOTO";
		straight_init = SettingUtil.getInstance().getRoutePlanOption(name, 1);
		name = (transport == 0) ? "PATHOPT_FERRY"
				: "PATHOPT_FERRY_MOTO";
		ship_init = SettingUtil.getInstance().getRoutePlanOption(name, 0);
		name = (transport == 0) ? "PATHOPT_PAVE"
				: "PATHOPT_PAVE_MOTO";
		highway_init = SettingUtil.getInstance().getRoutePlanOption(name, 1);
		straightbicycle_init = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TURN_BICYCLE", 1);
		carroute_init = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0);
		walk_init = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
		taxiPath_init = SettingUtil.getInstance().getTaxiPathTvbState() ? 0 : 1;

	}

	/**
	 * Builds a new lstImageItem on every call, so the dialog callbacks can call it after saving
	 * and then bind a fresh adapter. Each row is a map with ItemText holding the option title and
	 * ItemChose holding the label for the saved index.
	 */
	private void iniSetting() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		if (transport == 0 || transport == 3) {

			if (transport == 0) {
				SetTitleText(com.dorlanor.R.string.sCarPathOption);
			} else {
				SetTitleText(com.dorlanor.R.string.sMotoPathOption);
			}
			int[] ar1 = { com.dorlanor.R.string.sShortestPath, com.dorlanor.R.string.sShortestTime };
			int[] ar2 = { com.dorlanor.R.string.sWithInterstate, com.dorlanor.R.string.sMaxInterstate,
					com.dorlanor.R.string.sNoInterstate };
			int[] ar3 = { com.dorlanor.R.string.sWithTollgate, com.dorlanor.R.string.sNoTollgate };
			int[] ar4 = { com.dorlanor.R.string.sLessManeuver, com.dorlanor.R.string.sNormalManeuver };
			int[] ar5 = { com.dorlanor.R.string.sWithFerry, com.dorlanor.R.string.sNoFerry };
			int[] ar6 = { com.dorlanor.R.string.sNoUnpaved, com.dorlanor.R.string.sWithUnpaved };
			int[] ar7 = {com.dorlanor.R.string.sYes,com.dorlanor.R.string.sNo};
			// Row order here sets the positions ItemClickListener expects: 0 EXPRESS, 1 HIGHWAY, 2
			// TOLL, 3 TURN, 4 FERRY, 5 PAVE, 6 taxi path. Example: with PATHOPT_EXPRESS unset, the
			// default 1 picks ar1[1], so the first row shows sShortestTime.
			HashMap<String, Object> map = new HashMap<String, Object>();
			String text = getResources().getString(com.dorlanor.R.string.sMenuShortTime);
{
				String strOption = "";
				String name = (transport == 0) ? "PATHOPT_EXPRESS"
						: "PATHOPT_EXPRESS_MOTO";
				timeOrRoute = SettingUtil.getInstance().getRoutePlanOption(name, 1);
				strOption = getResources()
						.getString(ar1[timeOrRoute]);
				map.put("ItemText", text);
				map.put("ItemChose", strOption);
			}
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sHWOption);
			String name = (transport == 0) ? "PATHOPT_HIGHWAY"
					: "PATHOPT_HIGHWAY_MOTO";
			speed = SettingUtil.getInstance().getRoutePlanOption(name, 0);
			String strOption = getResources().getString(ar2[speed]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sTollOption);
			name = (transport == 0) ? "PATHOPT_TOLL"
					: "PATHOPT_TOLL_MOTO";
			money = SettingUtil.getInstance().getRoutePlanOption(name, 0);
			strOption = getResources().getString(ar3[money]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sManeuver);
			name = (transport == 0) ? "PATHOPT_TURN"
					: "PATHOPT_TURN_MOTO";
			straight = SettingUtil.getInstance().getRoutePlanOption(name, 1);
			strOption = getResources().getString(ar4[straight]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sFerryOption);
			name = (transport == 0) ? "PATHOPT_FERRY"
					: "PATHOPT_FERRY_MOTO";
			ship = SettingUtil.getInstance().getRoutePlanOption(name, 0);
			strOption = getResources().getString(ar5[ship]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sPavementOption);
			name = (transport == 0) ? "PATHOPT_PAVE"
					: "PATHOPT_PAVE_MOTO";
			highway = SettingUtil.getInstance().getRoutePlanOption(name, 1);
			strOption = getResources().getString(ar6[highway]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

			
			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sTaxiPathOption);
			{
				// Maps true to 0 so that ar7 shows sYes, and false to 1 so that it shows sNo.
				taxiPath = SettingUtil.getInstance().getTaxiPathTvbState()?0:1;
			}
			strOption = getResources().getString(ar7[taxiPath]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);

		} else if (transport == 2) {
			// Bicycle rows: position 0 is PATHOPT_TURN_BICYCLE and position 1 is
			// PATHOPT_BICYCLE_DIRECTION.
			SetTitleText(com.dorlanor.R.string.sBikeOption);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String text = getResources().getString(com.dorlanor.R.string.sManeuver);
			straightbicycle = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_TURN_BICYCLE", 1);
			String strOption = getResources().getString(new int[] {com.dorlanor.R.string.sLessManeuver, com.dorlanor.R.string.sNormalManeuver}[straightbicycle]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);
			
			map = new HashMap<String, Object>();
			text = getResources().getString(com.dorlanor.R.string.sBikeDirection);
			carroute = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0);
			strOption = getResources().getString(new int[] {com.dorlanor.R.string.sCarDirection, com.dorlanor.R.string.sIgnoreCarDirection}[carroute]);
			map.put("ItemText", text);
			map.put("ItemChose", strOption);
			lstImageItem.add(map);
		} else if (transport == 1) {
			SetTitleText(com.dorlanor.R.string.sPedstrianOption);
			// This mode adds no rows, so initGridview binds an empty list to the hidden ListView.
			gridview.setVisibility(View.GONE);
			walk_rel.setVisibility(View.VISIBLE);
			walk = SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
			// Exactly one checkbox ends up checked: cb_1 for a stored 0, cb_2 for any other value.
			if (walk == 0) {
				cb_1.setChecked(true);
				cb_2.setChecked(false);
			} else {
				cb_1.setChecked(false);
				cb_2.setChecked(true);
			}
		}
	}

	// Compares the options read when the page opened with the currently saved ones.
	private boolean isChangedOption() {
		// Starts true and is cleared only when every nested comparison matches, so the first
		// mismatch leaves it true. The innermost condition also checks the bicycle, pedestrian and
		// taxi values, whatever the current mode.
		boolean isChanged = true;
		String name = (transport == 0) ? "PATHOPT_EXPRESS"
				: "PATHOPT_EXPRESS_MOTO";
		if (timeOrRoute_init == SettingUtil.getInstance().getRoutePlanOption(
				name, 1)) {
			name = (transport == 0) ? "PATHOPT_HIGHWAY"
					: "PATHOPT_HIGHWAY_MOTO";
			if (speed_init == SettingUtil.getInstance().getRoutePlanOption(name,
					0)) {
				name = (transport == 0) ? "PATHOPT_TOLL"
						: "PATHOPT_TOLL_MOTO";
				if (money_init == SettingUtil.getInstance().getRoutePlanOption(
						name, 0)) {
					name = (transport == 0) ? "PATHOPT_TURN"
							: "PATHOPT_TURN_MOTO";
					if (straight_init == SettingUtil.getInstance()
							.getRoutePlanOption(name, 1)) {
						name = (transport == 0) ? "PATHOPT_FERRY"
								: "PATHOPT_FERRY_MOTO";
						if (ship_init == SettingUtil.getInstance()
								.getRoutePlanOption(name, 0)) {
							name = (transport == 0) ? "PATHOPT_PAVE"
									: "PATHOPT_PAVE_MOTO";
							if (highway_init == SettingUtil.getInstance()
									.getRoutePlanOption(name, 1) &&straightbicycle_init == SettingUtil.getInstance()
									.getRoutePlanOption("PATHOPT_TURN_BICYCLE", 1)
									&&carroute_init == SettingUtil.getInstance().getRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", 0)
									&&walk_init == SettingUtil.getInstance().getRoutePlanOption("PATHOPT_PEDESTRIAN", 0)
									&&taxiPath_init == (SettingUtil.getInstance().getTaxiPathTvbState() ? 0 : 1))
								isChanged = false;
						}
					}
				}
			}
		}
		return isChanged;
	}

	/**
	 * Falls back to -1 when the intent carries no "transport" extra.
	 */
	private int getIntentData() {
		int transport;
		transport = getIntent().getIntExtra("transport", -1);
		return transport;
	}

	/**
	 * Row data for the list. Each iniSetting call replaces it rather than changing it in place,
	 * which is why initGridview creates a new adapter afterwards.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem;

	/**
	 * Binds each row map's ItemText and ItemChose to the views of the same ids in car_option_item.
	 * Every call also attaches a new click listener.
	 */
	private void initGridview() {
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.car_option_item,
				new String[] { "ItemText", "ItemChose" }, new int[] {
						R.id.ItemText, R.id.ItemChose });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void onClickBack(View view) {
		// Dispatches by view id: the back button closes the page, and the two walk rows set the
		// pedestrian option.
		switch (view.getId()) {
		case com.dorlanor.R.id.btnBack:
			if (isChangedOption()) {
				RecalculateRouteLogic.getInstance().notifyChange();
			}
			finish();
			overridePendingTransition(com.dorlanor.R.anim.slide_in_from_top,
					com.dorlanor.R.anim.slide_out_to_top);
			break;
		case R.id.walk_rel_1:
			cb_1.setChecked(true);
			cb_2.setChecked(false);
			// Stores 0 but sends 1 to CTopWnd. The walk_rel_2 case stores 1 and sends 0, so the
			// stored and sent values are inverse.
			SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 0);
			// The CTopWnd call is handed to zorroHandler as a Runnable rather than made inline,
			// the same pattern every option change follows.
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					CTopWnd.SetPathOption(2, 219, 1);
				}
			});
			break;
		case R.id.walk_rel_2:
			cb_1.setChecked(false);
			cb_2.setChecked(true);
			SettingUtil.getInstance().saveRoutePlanOption("PATHOPT_PEDESTRIAN", 1);
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					CTopWnd.SetPathOption(2, 219, 0);
				}
			});

			break;

		}
	}

	/**
	 * Positions must match the row order iniSetting builds for the same mode. Each branch opens a
	 * SingleDialog with a title, the saved index as the preselected choice, and the label array.
	 * Mode 1 has no rows, so clicks do nothing there.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			final SingleDialog themeDialog = new SingleDialog(
					PathCalcOptionActivity.this);

			// Example: in mode 0, position 1 preselects PATHOPT_HIGHWAY (default 0). Choosing p =
			// 2 saves 2, rebuilds the rows so that row 1 reads sNoInterstate, and posts
			// SetPathOption(1, 204, PATHOPT_HIGHWAYARR[2]).
			if (transport == 0 || transport == 3) {
				final String name;
				if (position == 0) {
					final int[] ar1 = { com.dorlanor.R.string.sShortestPath,
							com.dorlanor.R.string.sShortestTime };
					name = (transport == 0) ? "PATHOPT_EXPRESS"
							: "PATHOPT_EXPRESS_MOTO";
					themeDialog.show(com.dorlanor.R.string.sMenuShortTime,
							SettingUtil.getInstance().getRoutePlanOption(name,
									1), ar1, new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									// The save must come before iniSetting, since iniSetting
									// re-reads every label from SettingUtil. The posted CTopWnd
									// call then takes its value from the Constant array at the
									// same index p.
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													// The first argument is 1 for mode 0 and 4 for mode
													// 3, and the same pattern repeats in the other car
													// and moto rows.
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															203,
															Constant.PATHOPT_EXPRESSARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 1) {
					final int[] ar2 = { com.dorlanor.R.string.sWithInterstate,
							com.dorlanor.R.string.sMaxInterstate, com.dorlanor.R.string.sNoInterstate };
					name = (transport == 0) ? "PATHOPT_HIGHWAY"
							: "PATHOPT_HIGHWAY_MOTO";
					themeDialog.show(com.dorlanor.R.string.sHWOption, SettingUtil
							.getInstance().getRoutePlanOption(name, 0), ar2,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															204,
															Constant.PATHOPT_HIGHWAYARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 2) {
					final int[] ar3 = { com.dorlanor.R.string.sWithTollgate,
							com.dorlanor.R.string.sNoTollgate };
					name = (transport == 0) ? "PATHOPT_TOLL"
							: "PATHOPT_TOLL_MOTO";
					themeDialog.show(com.dorlanor.R.string.sTollOption, SettingUtil
							.getInstance().getRoutePlanOption(name, 0), ar3,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															205,
															Constant.PATHOPT_TOLLARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 3) {
					final int[] ar4 = { com.dorlanor.R.string.sLessManeuver,
							com.dorlanor.R.string.sNormalManeuver };
					name = (transport == 0) ? "PATHOPT_TURN"
							: "PATHOPT_TURN_MOTO";
					themeDialog.show(com.dorlanor.R.string.sManeuver, SettingUtil
							.getInstance().getRoutePlanOption(name, 1), ar4,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															215,
															Constant.PATHOPT_TURNARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 4) {
					final int[] ar5 = { com.dorlanor.R.string.sWithFerry, com.dorlanor.R.string.sNoFerry };
					name = (transport == 0) ? "PATHOPT_FERRY"
							: "PATHOPT_FERRY_MOTO";
					themeDialog.show(com.dorlanor.R.string.sFerryOption, SettingUtil
							.getInstance().getRoutePlanOption(name, 0), ar5,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															207,
															Constant.PATHOPT_FERRYARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 5) {
					final int[] ar6 = { com.dorlanor.R.string.sNoUnpaved,
							com.dorlanor.R.string.sWithUnpaved };
					name = (transport == 0) ? "PATHOPT_PAVE"
							: "PATHOPT_PAVE_MOTO";
					themeDialog.show(com.dorlanor.R.string.sPavementOption, SettingUtil
							.getInstance().getRoutePlanOption(name, 1), ar6,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance().saveRoutePlanOption(name, p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															transport == 0 ? 1
																	: 4,
															209,
															Constant.PATHOPT_PAVEARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});
				}
else if (position == 6) {
					final int[] ar7 = { com.dorlanor.R.string.sYes, com.dorlanor.R.string.sNo};
					// Preselects 1 when the taxi state is false and 0 when it is true, the same
					// mapping iniSetting uses for ar7.
					themeDialog.show(com.dorlanor.R.string.sTaxiPathOption, !
 SettingUtil.getInstance().getTaxiPathTvbState()?1:0, ar7,
							new ClickCallBack() {

								@Override
								public void onCallBack(int p) {
									// Index 0 (sYes) stores true; any other index stores false.
									SettingUtil
											.getInstance()
											.saveTaxiPathTvbState(p==0);
									iniSetting();
									initGridview();
									// The pref value sent is the inverse of p: 1 for p = 0, and 0
									// otherwise.
									if(p == 0){
										SynoriaApplication.zorroHandler
										.post(new Runnable() {
											public void run() {
												CTopWnd.setPrefValue(8, 1, false);
											}
										});
									}else{
										SynoriaApplication.zorroHandler
										.post(new Runnable() {
											public void run() {
												CTopWnd.setPrefValue(8, 0, false);
											}
										});
									}
									themeDialog.dismiss();
								}
							});

				}
			} else if (transport == 2) {

				if (position == 0) {
					final int[] ar1 = { com.dorlanor.R.string.sLessManeuver,
							com.dorlanor.R.string.sNormalManeuver };
					themeDialog.show(com.dorlanor.R.string.sManeuver, SettingUtil
							.getInstance()
							.getRoutePlanOption(
									"PATHOPT_TURN_BICYCLE", 1), ar1,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil
									.getInstance().saveRoutePlanOption(
											"PATHOPT_TURN_BICYCLE", p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													// Bicycle rows pass 3 as the first argument and
													// share PATHOPT_TURNARR with the car turn row.
													CTopWnd.SetPathOption(
															3,
															215,
															Constant.PATHOPT_TURNARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				} else if (position == 1) {
					final int[] ar2 = { com.dorlanor.R.string.sCarDirection,
							com.dorlanor.R.string.sIgnoreCarDirection };
					themeDialog.show(com.dorlanor.R.string.sBikeDirection, SettingUtil
							.getInstance().getRoutePlanOption(
									"PATHOPT_BICYCLE_DIRECTION", 0), ar2,
							new ClickCallBack() {

								@Override
								public void onCallBack(final int p) {
									SettingUtil.getInstance()
											.saveRoutePlanOption("PATHOPT_BICYCLE_DIRECTION", p);
									iniSetting();
									initGridview();
									SynoriaApplication.zorroHandler
											.post(new Runnable() {
												public void run() {
													CTopWnd.SetPathOption(
															3,
															216,
															Constant.PATHOPT_DIRECTIONARR[p]);
												}
											});
									themeDialog.dismiss();
								}
							});

				}
			} else if (transport == 1) {

			}
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the change check and notify, then the same
		// slide-out transition as the back button.
		super.onBackPressed();
		isChangedOption();
		if (isChangedOption()) {
			RecalculateRouteLogic.getInstance().notifyChange();
		}
		overridePendingTransition(com.dorlanor.R.anim.slide_in_from_top,
				com.dorlanor.R.anim.slide_out_to_top);
	}

}
