/*
 * Loads country names for the app language from a JSON asset, pairs them with the calling codes in
 * IDDCodeUtils.country_to_indicative, sorts them and shows them in a LetterListView. initView
 * registers the click handler, then calls initData to fill data and top, pins top at index 0, and
 * only then creates the adapter. Tapping a row whose name is longer than one character returns the
 * name and code as "info" and the abbreviation as "nationalAbb" with RESULT_OK. An IOException
 * from the asset read is printed, and the list is left without an adapter.
 */
package com.synoria.buz.login.activitys;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.synoria.buz.R;
import com.synoria.buz.login.adapters.IDDCodeAdapter;
import com.synoria.taxi.bean.IDDCodeBean;
import com.synoria.taxi.logic.IDDCodeUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SettingUtil;
import com.synoria.views.SortListView.LetterListView;
import com.synoria.views.SwipeBackActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.common.utils.CommonConstant;

public class IDDCodeActivity extends SwipeBackActivity {

	private LetterListView listView;
	private IDDCodeAdapter adapter;
	/**
	 * Filled by initData and then prefixed with top; the adapter is built over this same list.
	 */
	private List<IDDCodeBean> data=new ArrayList<IDDCodeBean>();
    private JSONObject obj;
    /**
     * Entry for the language's own country (CN, US or FR); it stays null for any other language
     * value.
     */
    private IDDCodeBean top; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iddcode);
        initView();
    }

    private void initView() {
        listView=(LetterListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                IDDCodeBean bean = (IDDCodeBean)adapter.getItem(position);
                String countryName = bean.getCountryName();
                // Rows with a one-character name are skipped and do not close the screen.
                if(countryName.length()==1)
                {
                    return;
                }
                Intent intent=new Intent();
                // Same "name  +code" form that FindPassActivity cuts at '+' to get the calling
                // code.
                intent.putExtra("info", bean.getCountryName()+"  "+bean.getPhoneCode());
                intent.putExtra("nationalAbb", bean.getCountryAbbreviation());
                setResult(RESULT_OK, intent);
                finish();
            }

        });

        try {
            int nLanOptionPos = SettingUtil.getInstance().getLanguage();
            int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
            initData(nLan);
            if (top != null)
            {
                data.add(0, top);
            }
            adapter=new IDDCodeAdapter(data,IDDCodeActivity.this);
            listView.setAdapter(adapter);
            listView.setLetterAdapter(listView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the asset for the language, falling back to us.json, reads it into one UTF-8 string
     * and parses it into obj; names are then looked up in it with obj.getString(abbreviation).
     */
    private void initData(int language) throws IOException {
        InputStream is = null;
        AssetManager manager = this.getResources().getAssets();
        switch (language)
        {
            case CommonConstant.langChinese:
                is = manager.open("iddCode/zh.json");
                break;
            case CommonConstant.langEnglish:
                is = manager.open("iddCode/us.json");
                break;
            case CommonConstant.langFrench:
                is = manager.open("iddCode/fr.json");
                break;
            default:
                is = manager.open("iddCode/us.json");
                break;
        }
        int length = is.available();
        byte[] buffer = new byte[length];
        is.read(buffer);
        String json = new String(buffer, "utf-8");
        IDDCodeBean phoneInformation;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One bean per map entry, with the key as the abbreviation and the value as the calling
        // code; the map's entries decide which countries appear.
        for(Map.Entry<String, String> entry : IDDCodeUtils.country_to_indicative.entrySet())
        {

            // For the language's own country a separate top bean is built; that country also gets
            // its regular bean below, so it shows both pinned and in sorted order.
            if((language == CommonConstant.langChinese && entry.getKey().equals("CN"))
                    || (language == CommonConstant.langEnglish && entry.getKey().equals("US"))
                    || (language == CommonConstant.langFrench && entry.getKey().equals("FR"))
                    )
            {
               top = new IDDCodeBean();
               top.setCountryAbbreviation(entry.getKey());
               top.setPhoneCode(entry.getValue());
               try {
                 top.setCountryName(obj.getString(entry.getKey()));
               } catch (JSONException e) {
                   e.printStackTrace();
               }
            }
            phoneInformation = new IDDCodeBean();
            phoneInformation.setCountryAbbreviation(entry.getKey());
            phoneInformation.setPhoneCode(entry.getValue());
            try {
                String sContry = obj.getString(entry.getKey());
				/*
				unicode:
				00C5	LATIN CAPITAL LETTER A WITH RING ABOVE
				*/

                if(sContry == null)
                {
                    phoneInformation.setCountryName("\u03b4\u05aa");
                }
                else
                {
                    // When the name starts with Å, every Å in it becomes A, so the name starts
                    // with a plain A; under String.compareTo, Å (0xC5) would otherwise sort after
                    // every ASCII letter.
                    if(sContry.charAt(0) == 0x00C5)
                    {
                        sContry = sContry.replace((char)0x00C5, 'A');
                    }
                    phoneInformation.setCountryName(sContry);
                }

                // Logs the name and the code of its first character for the +35818 entry only.
                if(entry.getValue().equals("+35818"))
                {
                    Debuglog.i("char", sContry + "--" + (int)sContry.charAt(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.add(phoneInformation);
        }
        // Chinese and French use a locale Collator, English uses plain String.compareTo, and any
        // other language keeps the map's iteration order.
        final Collator cmp;
        switch (language)
        {
            case CommonConstant.langChinese:
                cmp = Collator.getInstance(Locale.CHINA);
                Collections.sort(data, new Comparator<IDDCodeBean>() {

                    public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
                        // Maps the Collator result to -1, 0 or 1, calling compare twice when the
                        // first result is not positive.
                        return cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1: cmp.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0;
                    }
                });
                break;

            case CommonConstant.langEnglish:
                Collections.sort(data, new Comparator<IDDCodeBean>() {

                    public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
                        int ret = 1;
                        // A null bean or a null name returns 1, treating lhs as greater.
                        if(lhs == null || rhs == null || lhs.getCountryName() == null || rhs.getCountryName() == null )
                            return ret;
                        String countryName1 = lhs.getCountryName();
                        String countryName2 = rhs.getCountryName();
                        ret =  countryName1.compareTo(countryName2);
                        return ret;
                    }
                });
                break;

            case CommonConstant.langFrench:
                cmp = Collator.getInstance(Locale.FRANCE);
                Collections.sort(data, new Comparator<IDDCodeBean>() {

                    public int compare(IDDCodeBean lhs, IDDCodeBean rhs) {
                        return cmp.compare(lhs.getCountryName(), rhs.getCountryName()) > 0 ? 1: cmp.compare(lhs.getCountryName(), rhs.getCountryName()) < 0 ? -1 : 0;
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onClickBack(View view) {
        // Closes without setting a result, so the caller receives RESULT_CANCELED and
        // FindPassActivity leaves its region unchanged.
        finish();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();
        d.getWidth();
        // The window is stretched to the full display height, then the letter index is rebuilt for
        // the new orientation.
        p.height = d.getHeight() ;
        getWindow().setAttributes(p);

        listView.setLetterAdapter(listView.getHeight(), getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}
