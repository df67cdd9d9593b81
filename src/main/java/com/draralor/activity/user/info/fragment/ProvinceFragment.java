/*
 * Fetches the province list from the server, shows the names in a ListView and reports the tapped
 * row over the default EventBus. onViewCreated shows a loading view and calls loadProvinces with
 * no keyword. A successful response is parsed into ProvinceInfoBean objects and their names, and a
 * ProvinceListEvent is posted. This fragment's own onEventMainThread receives that event and
 * builds the adapter, so the list appears only after the event round trip. Selecting a row stores
 * selectedPosition, redraws the rows so the selected one is white, and posts a "name_id" string
 * for other screens. The request's Disposable is kept so onDestroy can cancel it.
 */
package com.draralor.activity.user.info.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.ProvinceEvent;
import com.draralor.bean.user.ProvinceInfoBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProvinceFragment extends LoadingFragment implements AdapterView.OnItemClickListener {
    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_province;
    }

    /**
     * Index of the highlighted row. initView sets it to -1, which matches no row, so every row
     * gets the line colour until something is selected.
     */
    private int selectedPosition;
    private ListView listView;
    private ProvinceAdapter adapter;
    /**
     * Parsed beans from the last successful response, replaced as a whole each time. selectItem
     * reads the id from this list at the same position it reads the name from the adapter.
     */
    private List<ProvinceInfoBean> provinces = new ArrayList<>();
    /**
     * Captured in onSubscribe so onDestroy can cancel a request that is still running.
     */
    private Disposable provinceDisposable;

    /**
     * A null or empty keyword is sent as an empty "query" value. The request runs on the io
     * scheduler and is observed on the main thread, because the callbacks touch views.
     */
    private void loadProvinces(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("query", TextUtils.isEmpty(keyword) ? "" : keyword);
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.region_easy_get)
                        .setIsTimeout(true)
                        .setParam(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse baseResponse) {
                        hideLoading();
                        // Success needs a non-null response, code 0 and non-null data. Any other
                        // response, or an exception while parsing, falls through to onError and
                        // shows the load error text.
                        if (baseResponse != null && baseResponse.getCode() == 0 && baseResponse.getData() != null) {
                            try {
                                provinces = new ArrayList();
                                provinces = CSJSONParseUtil.fromJsonArray(baseResponse.getData().toString(), ProvinceInfoBean.class);
                                provinceNames = new ArrayList<>();
                                // Null beans are skipped, so provinceNames holds only the names of
                                // non-null entries.
                                for (int i = 0; i < provinces.size(); i++) {
                                    ProvinceInfoBean provinceInfoBean = provinces.get(i);
                                    if (provinceInfoBean != null) {
                                        provinceNames.add(provinceInfoBean.getName());
                                    }
                                }
                                // The event is posted only when at least one province was parsed.
                                // An empty list returns without an error and without setting an
                                // adapter, so the list stays empty.
                                if (provinces.size() > 0) {
                                    EventBus.getDefault().post(new ProvinceEvent.ProvinceListEvent(provinceNames));
                                }
                                // Returning here keeps a successful parse from reaching the
                                // onError call below.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onError(new Exception());
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.load_province_list_err));
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so the subscription can be disposed in onDestroy.
                        provinceDisposable = disposable;
                    }
                });

    }

    /**
     * Filled in onNext and read by onEventMainThread when it builds the adapter. The adapter is
     * built from this field, not from the event's item list.
     */
    private List<String> provinceNames;

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstances) {
        super.initView(savedInstances);
        selectedPosition = -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks the ListView up in the host activity's view tree, so lv_province must already be
        // attached when the activity is created.
        listView = (ListView) getActivity().findViewById(R.id.lv_province);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (provinceDisposable != null) {
            provinceDisposable.dispose();
        }
        // Ends event delivery to this fragment; after this, no ProvinceListEvent reaches the
        // handler below.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProvinceEvent.ProvinceListEvent event) {
        if (event.getItems().size() == 1 && "0".equals(event.getItems().get(0))) {
            selectItem(0);
            listView.setSelection(0);
            return;
        }
        if (event.getItems().size() == 1 && "8".equals(event.getItems().get(0))) {
            selectItem(8);
            listView.setSelection(8);
            return;
        }
        adapter = new ProvinceAdapter(provinceNames);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoading(getString(R.string.loading_province));
        loadProvinces(null);
    }

    /**
     * Needs the adapter to be set and the position to be valid in both the adapter and provinces.
     * For a row named "Name" whose bean id is 12, it posts "Name_12".
     */
    public void selectItem(int position) {
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(adapter.getItem(position) + "_" + String.valueOf(provinces.get(position).getId()));
    }

    private class ProvinceAdapter extends BaseAdapter {
        private List<String> items;

        public ProvinceAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                // Rows are inflated once and then reused through convertView. The ViewHolder is
                // kept in the view's tag so each reuse skips findViewById.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflate_province, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.nameView.setText(items.get(position));
            //选中项背景为白色
            if (position != selectedPosition) {
                // Rows that are not selected use the view_line colour.
                vh.nameView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.view_line));
            } else {
                vh.nameView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView nameView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
