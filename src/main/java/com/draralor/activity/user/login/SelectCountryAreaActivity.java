/*
 * Shows country and area entries parsed from a string array, lets the user jump to one by
 * searching, and returns the tapped entry to the caller. initView parses the array into countries
 * and builds the adapter over that same list. initListener attaches listeners to that adapter, so
 * initView must have run first. A search sets targetPosition and calls scrollToPosition, which
 * either aligns the item at once or sets needScroll so the scroll listener finishes after the list
 * moves.
 */
package com.draralor.activity.user.login;

import com.draralor.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BusUtils;
import butterknife.BindView;

import com.draralor.activity.user.login.account.CountryAreaAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.utils.StringUtil;
import com.draralor.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a country or area and returns it to the caller.
 */
public class SelectCountryAreaActivity extends BaseTitleActivity  {


    @BindView(R.id.et_search_area)
    EditText etSearchArea;
    @BindView(R.id.rcv_all_area)
    RecyclerView rcvAllArea;


    CountryAreaAdapter adapter;

    LinearLayoutManager layoutManager;

    /**
     * Set when the target lay below the screen; the next onScrolled consumes it to pull that item
     * to the top.
     */
    boolean needScroll;
    /**
     * Index in countries that the listener aligns; it must be set before scrollToPosition runs,
     * because the listener reads this field and not the method argument.
     */
    int targetPosition;

    List<CountryAreaBean> countries = new ArrayList<>();

    private void scrollToPosition(int targetPosition) {
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        // Example with items 10 to 18 visible: target 4 is above, and scrollToPosition alone
        // brings it to the top. Target 14 is on screen, so child 14-10=4 is scrolled by its top
        // offset. Target 30 is below, and scrollToPosition only brings it to the bottom edge.
        if (targetPosition <= firstItem) {
            rcvAllArea.scrollToPosition(targetPosition);
        } else if (targetPosition <= lastItem) {
            int top = rcvAllArea.getChildAt(targetPosition - firstItem).getTop();
            rcvAllArea.scrollBy(0, top);
        } else {
            rcvAllArea.scrollToPosition(targetPosition);
            // The target is below the visible items; it is aligned to the top once the scroll has run.
            needScroll = true;
        }
    }

    // Finishes a pending scroll once the target item is on screen.
    @Override
    protected void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        rcvAllArea.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (needScroll) {
                    needScroll = false;
                    // Move the target item to the top of the list.
                    int n = targetPosition - layoutManager.findFirstVisibleItemPosition();
                    // Skips alignment when the computed index is not among the attached children.
                    if (0 <= n && n < rv.getChildCount()) {
                        int top = rv.getChildAt(n).getTop();
                        rv.scrollBy(0, top);
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new CountryAreaAdapter.CountryItemClickListener(){

            @Override
            public void onItemClick(int index) {
                Intent intent = getIntent();
                // index is a position in countries, the same list the adapter shows, so the tapped
                // row and the returned bean match.
                intent.putExtra("BEAN", countries.get(index));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        etSearchArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String name = etSearchArea.getText().toString();
                    // An empty query only closes the keyboard and reports the action as unhandled.
                    if(TextUtils.isEmpty(name)){
                        BusUtils.hideSoftInput(etSearchArea, SelectCountryAreaActivity.this);
                        return false;
                    }
                    // Digits match the start of the phone code as printed: with input 4, the first
                    // entry in list order whose code begins with 4 wins.
                    if(StringUtil.isNumeric(name)){
                        // Search by phone code
                        for(int i =0;i<countries.size();i++){
                            CountryAreaBean temp = countries.get(i);
                            if(String.valueOf(temp.getPhoneCode()).startsWith(name)){
                                targetPosition = i;
                                scrollToPosition(i);
                                BusUtils.hideSoftInput(etSearchArea, SelectCountryAreaActivity.this);
                                return true;
                            }
                        }

                    }else{

                        // Text searches run two passes, so a prefix match anywhere in the list
                        // beats an earlier entry that only contains the query; both comparisons
                        // are case-sensitive.
                        for(int i =0;i<countries.size();i++){
                            CountryAreaBean temp = countries.get(i);
                            if(temp.getName().startsWith(name)){
                                targetPosition = i;
                                scrollToPosition(i);
                                BusUtils.hideSoftInput(etSearchArea, SelectCountryAreaActivity.this);
                                return true;
                            }
                        }
                        for(int i =0;i<countries.size();i++){
                            CountryAreaBean temp = countries.get(i);
                            if(temp.getName().contains(name)){
                                targetPosition = i;
                                scrollToPosition(i);
                                BusUtils.hideSoftInput(etSearchArea, SelectCountryAreaActivity.this);
                                return true;
                            }
                        }
                    }
                    showMsg(getString(R.string.country_area_can_not_find_the_country));
                    BusUtils.hideSoftInput(etSearchArea, SelectCountryAreaActivity.this);
                }

                return false;
            }
        });


    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);


        setTitle(R.string.country_area_public_select_country_area);

        layoutManager = new LinearLayoutManager(this);
        rcvAllArea.setLayoutManager(layoutManager);

        rcvAllArea.addItemDecoration(new DividerItemDecoration(this, 1));

        // Read the region data.
        String[] countriesArray = getResources().getStringArray(R.array.select_country_area_activity_array);


        for(String country: countriesArray){
            String[] tempArray = country.split(",");
            // Each entry needs at least three comma-separated fields or it is skipped; field 0 is
            // parsed as an int, and fields 2 and 1 go to the bean in that order. Example: "44,a,b"
            // becomes CountryAreaBean("b", "a", 44).
            if(tempArray.length>2){
                try {
                    countries.add(new CountryAreaBean(tempArray[2], tempArray[1], Integer.parseInt(tempArray[0])));
                }catch (NumberFormatException e){
                    countries.add(new CountryAreaBean(tempArray[2], tempArray[1], 0));
                }

            }

        }
        adapter = new CountryAreaAdapter(countries);
        rcvAllArea.setAdapter(adapter);

    }



    @Override
    protected void updateContentView() {
        super.updateContentView();

        setContentView(R.layout.select_country_area_activity);
    }




}
