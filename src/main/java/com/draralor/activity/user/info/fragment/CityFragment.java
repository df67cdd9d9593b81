/*
 * Shows the cities of one province in a list and hands the tapped one back to the hosting
 * ChooseCityActivity. Control runs through EventBus strings. A "name_id" message (underscore, no
 * comma) stores the province and starts loadCities. The reply is flattened into a comma-terminated
 * string of city names and posted back on the bus. That comma message fills cityNames, which
 * CityAdapter reads directly, while cityInfos keeps the parsed beans in the same order for click
 * lookup.
 */
package com.draralor.activity.user.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.user.info.ChooseCityActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.CityInfoBean;
import com.draralor.bean.user.ProvinceInfoBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CityFragment extends LoadingFragment implements AdapterView.OnItemClickListener {

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_city;
    }

    /**
     * Cast from getActivity() in initView, so the fragment must be hosted by ChooseCityActivity.
     */
    private ChooseCityActivity activity;
    private ListView listView;
    private CityAdapter adapter;
    /**
     * Set only by a province message, and onItemClick reads its name, so a province message must
     * arrive before any click.
     */
    private ProvinceInfoBean province;
    private List<CityInfoBean> cityInfos = new ArrayList<>();
    /**
     * The rows shown: CityAdapter reads this field on every call, so reassigning it and calling
     * notifyDataSetChanged is enough to change the list.
     */
    private List<String> cityNames = new ArrayList<>();
    private StringBuffer joinedNames;
    private Disposable citiesDisposable;

    private void selectCity(String province, String city) {
        activity.finishWithLocation(province, city);
    }


    /**
     * The request runs on an io thread and the reply is handled on the main thread; results reach
     * the list only through the EventBus post in onNext.
     */
    public void loadCities(int provinceId, String provinceName) {
        Map param = new HashMap();
        param.put("stateid", provinceId + "");
        param.put("query", provinceName);
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.url_city)
                        .setIsTimeout(true).setParam(param))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        citiesDisposable = d;
                    }

                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        hideLoading();
                        // Only a zero code with non-null data counts as success; anything else, or
                        // a parse exception, falls through to the failure steps after the if.
                        if (baseNetResponse != null && baseNetResponse.getCode() == 0 &&
                                baseNetResponse.getData() != null) {
                            cityInfos = new ArrayList<>();
                            joinedNames = new StringBuffer();
                            try {
                                cityInfos = CSJSONParseUtil.fromJsonArray(baseNetResponse.getData().toString(), CityInfoBean.class);
                                for (int i = 0; i < cityInfos.size(); i++) {
                                    if (cityInfos.get(i) != null) {
                                        joinedNames.append(cityInfos.get(i).getName() + ",");
                                    }
                                }
                                // Trims the comma left by the loop; with an empty array there is
                                // nothing to trim, delete throws, and the catch sends control to
                                // the failure steps.
                                joinedNames.delete(joinedNames.length() - 1, joinedNames.length());
                                if (joinedNames.length() > 0) {
                                    // The comma is added back so that even one city, e.g. "A"
                                    // giving "A,", contains a comma and matches the receiver's
                                    // comma branch.
                                    EventBus.getDefault().post(joinedNames.toString() + ",");
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        hideLoading();
                        showError(getString(R.string.change_fail));
                        cityNames = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.change_fail));
                        cityNames = new ArrayList<>();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        activity = (ChooseCityActivity) getActivity();
        listView = (ListView) getActivity().findViewById(R.id.listview);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * 接收EventBus消息
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String message) {
        if (message == null) {
            return;
        }
        // For "Name_12", temps[0] is the name and temps[1] the id 12; the text after the
        // underscore must parse as an int or parseInt throws.
        if (message.contains("_") && !message.contains(",")) {
            String[] temps = message.split("_");
            province = new ProvinceInfoBean(Integer.parseInt(temps[1]), temps[0]);
            loadCities(Integer.parseInt(temps[1]), temps[0]);
            // Because replies are observed on the main thread, onNext cannot run before this
            // handler returns, so hideLoading comes after this call.
            showLoading(getString(R.string.get_data), false);
        } else if (message.contains(",") && !message.contains("_")) {
            cityNames = new ArrayList<>();
            // "A,B," splits to ["A","B"] because split drops trailing empty strings.
            String[] temps = message.split(",");
            for (int i = 0; i < temps.length; i++) {
                cityNames.add(temps[i]);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        // Cancelling keeps a late reply from touching the adapter after the fragment is gone.
        if (citiesDisposable != null) {
            citiesDisposable.dispose();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityNames.size();
        }

        @Override
        public Object getItem(int position) {
            return cityNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            // Inflates only when no recycled row is offered and keeps the holder in the tag so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_item, null);
                viewHolder = new CityViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(cityNames.get(position));
            return convertView;
        }

    }

    private class CityViewHolder {

        private TextView nameText;

        public CityViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int poi, long l) {
        // Joins province and city as the first argument, e.g. "P" and "C" give "P,C", with null as
        // the second.
        selectCity(province.getName() + "," + cityInfos.get(poi).getName(), null);
    }

}
