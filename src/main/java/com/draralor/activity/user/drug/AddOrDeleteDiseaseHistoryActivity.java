/*
 * Shows a selectable list of disease history entries, or of related entries when the intent's
 * isRelated flag is set, and returns the chosen ones to the caller. init fixes the user pid and
 * the year range. initView binds the list, fetches entries from one of two GET endpoints, and then
 * merges in entries passed through the intent's "lists" extra. Row clicks toggle a selection, open
 * a year wheel, or open a dialog for adding a custom entry, and each of these edits diseaseList,
 * which the adapter displays. The complete button returns the selected entries as "lists" with
 * RESULT_OK, but only when each selected entry has a year.
 */
package com.draralor.activity.user.drug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.drug.diseasehistory.DiseaseHistoryAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.dialog.BaseNoTitleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.view.ReportTipView;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.decoration.DividerItemDecoration;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

import app.util.BusUtils;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ResourceAsColor")
public class AddOrDeleteDiseaseHistoryActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemChildClickListener, View.OnClickListener {

    ReportTipView tipView;
    private RecyclerView recyclerView;
    private DiseaseHistoryAdapter adapter;

    private VitaPhoneApplication mApp;

    /**
     * Backing list shared with the adapter; every add, toggle or year change here is shown only
     * after refreshData or refreshItem.
     */
    private ArrayList<DiseaseHistoryBean> diseaseList = new ArrayList<>();

    /**
     * Built on the first showAddDialog call and reused afterwards, together with inputEdit and
     * confirmButton.
     */
    BaseNoTitleDialog inputDialog;
    EditText inputEdit;
    Button confirmButton;

    /**
     * Filled in init so that wheel index i maps straight to a year; index 5, for example, holds
     * the current year minus 5.
     */
    Integer[] yearOptions = new Integer[100];
    /**
     * Chooses both the title and the endpoint the list is loaded from.
     */
    private boolean isRelated = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        isRelated = getIntent().getBooleanExtra("isRelated", false);
        mApp = (VitaPhoneApplication) getApplication();
        // The pid extra is read only when the stored pid is 0; without that extra the pid stays 0.
        if (0 == mApp.getUserInfo().getPid()) {
            long userId = getIntent().getLongExtra("pid", 0L);
            mApp.getUserInfo().setPid(userId);
        }

        // the current year and the 99 years before it
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < yearOptions.length; i++) {
            yearOptions[i] = year - i;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bindViews();
        if (isRelated) {
            setTitle(R.string.txt_add_related_disease_history);
        } else {
            setTitle(R.string.txt_disease_history);
        }
        setBtnRightVisibile();
        setRightTextId(R.string.complete);
        setRightTextColorId(R.color.base_white);
        setRightBackgroundId(R.drawable.shape_bg_rect2);
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                ArrayList<DiseaseHistoryBean> lists = new ArrayList<>();
                // The first selected entry with year 0 aborts the whole result and keeps the
                // activity open, so nothing partial is returned. Unselected entries are skipped
                // whatever their year.
                for (DiseaseHistoryBean diseaseHistoryBean : diseaseList) {
                    if (diseaseHistoryBean.isSelect()) {
                        if (diseaseHistoryBean.getIllnesstime() == 0) {
                            showMsg(R.string.choose_year_tips);
                            return;
                        }
                        lists.add(diseaseHistoryBean);
                    }
                }
                intent.putExtra("lists", lists);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        requestDiseaseList();
    }

    private void requestDiseaseList() {

        // The loading indicator is hidden only in onNext.
        showLoading(getString(R.string.msg_loading));
        Observable<CSBaseNetResponse> observable = null;
        if (isRelated) {
            observable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.network_get_family_history_list).setIsTimeout(true));
        } else {
            observable = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.network_get_disease_list).setIsTimeout(true));
        }
        if (observable != null) {
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(CSBaseNetResponse response) {
                    hideLoading();
                    recyclerView.setVisibility(View.VISIBLE);
                    // Success means code 0 with non-null data; any other response falls through to
                    // the onError call below.
                    if (response != null && response.getCode() == 0 && response.getData() != null) {

                        try {
                            ArrayList<DiseaseHistoryBean> lists = CSJSONParseUtil.fromJsonArray(response.getData().toString().trim(), DiseaseHistoryBean.class);
                            diseaseList.clear();
                            // Each server id moves into mhid and id is reset to 0, so a fresh
                            // catalogue entry carries id 0 with its catalogue id in mhid, tagged
                            // with the current user's pid.
                            for (DiseaseHistoryBean item : lists) {
                                item.setMhid(item.getId());
                                item.setId(0);
                                item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                            }
                            diseaseList.addAll(lists);
                            adapter.refreshData();
                            if (diseaseList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                tipView.showMessage(getString(R.string.no_data_tips));
                            } else {
                                tipView.hide();
                                // mark the entries passed in by the caller as selected, append the ones not in the list
                                ArrayList<DiseaseHistoryBean> serverlist = (ArrayList<DiseaseHistoryBean>) getIntent().getSerializableExtra("lists");
                                // Reached only when the server list is non-empty, so caller
                                // entries are not shown when the server returns nothing.
                                if (serverlist != null && serverlist.size() > 0) {
                                    for (DiseaseHistoryBean bean : serverlist) {
                                        // indexOf matches through DiseaseHistoryBean.equals. A
                                        // matched row takes the caller's year and id and becomes
                                        // selected. An unmatched caller entry, such as a custom
                                        // one added on an earlier visit, is appended as it is.
                                        int index = diseaseList.indexOf(bean);
                                        if (index >= 0) {
                                            diseaseList.get(index).setSelect(true);
                                            diseaseList.get(index).setIllnesstime(bean.getIllnesstime());
                                            diseaseList.get(index).setId(bean.getId());
                                            diseaseList.get(index).setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                                        } else {
                                            diseaseList.add(bean);
                                        }
                                    }
                                }
                            }
                            // Returning here skips the onError call that handles failed responses.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached on a non-success response or a parse exception; it calls this
                    // observer's own onError to show the network tip.
                    onError(new Exception());


                }

                @Override
                public void onError(Throwable e) {
                    recyclerView.setVisibility(View.GONE);
                    tipView.showMessage(getString(R.string.network_tips));
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void showAddDialog() {
        // Later calls skip setup and only re-show the dialog and clear its text.
        if (inputDialog == null) {
            inputDialog = new BaseNoTitleDialog(AddOrDeleteDiseaseHistoryActivity.this);
            inputDialog.setContentView(R.layout.dialog_add_drug_info);
            TextView tvTitle = inputDialog.findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.txt_add_disease_history);
            ImageView closeCtv = inputDialog.findViewById(R.id.ctvClose);
            closeCtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputDialog != null && inputDialog.isShowing()) {
                        inputDialog.dismiss();
                    }
                    BusUtils.hideSoftInput(AddOrDeleteDiseaseHistoryActivity.this);

                }
            });
            inputEdit = inputDialog.findViewById(R.id.etMedName);
            inputEdit.setHint(R.string.hint_enter_disease_history);
            confirmButton = inputDialog.findViewById(R.id.btnSubmit);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Whitespace-only input is rejected here, but the entry below stores the
                    // untrimmed text.
                    if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        showMsg(R.string.hint_enter_disease_history);
                    } else {

                        // A custom entry starts already selected, with id 0 and the current user's
                        // pid.
                        DiseaseHistoryBean diseaseHistoryBean = new DiseaseHistoryBean(0, VitaPhoneApplication.getInstance().getUserInfo().getPid(), 0, 0, 1, inputEdit.getText().toString(), "", inputEdit.getText().toString(), 0, true);
                        // contains uses DiseaseHistoryBean.equals; on a duplicate the dialog stays
                        // open with the typed text.
                        if (diseaseList.contains(diseaseHistoryBean)) {
                            showMsg(R.string.disease_history_exists);
                        } else {
                            if (inputDialog != null && inputDialog.isShowing()) {
                                inputDialog.dismiss();
                                BusUtils.hideSoftInput(AddOrDeleteDiseaseHistoryActivity.this);
                            }
                            diseaseList.add(diseaseHistoryBean);
                            adapter.refreshData();
                            // The new entry is last in the list, so its index is size - 1.
                            // Cancelling the picker leaves it selected with year 0, and the
                            // complete button then refuses to finish.
                            showIllnessTimePicker(diseaseList.size() - 1);
                        }
                    }
                }
            });
        }
        inputDialog.show();
        // Cleared after show so that a reopened dialog starts empty.
        if (inputEdit != null)
            inputEdit.setText("");
        Window window = inputDialog.getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        // 设置窗口的大小
        window.setLayout((int) (d.getWidth() * 0.9), (int) (d.getHeight() * 0.5));
    }


    private void bindViews() {
        tipView = findViewById(R.id.iv_no_data_tip);
        recyclerView = findViewById(R.id.rv_add_delete_drug);
        // The adapter is given this same diseaseList instance, so edits made in this class reach
        // it without copying.
        adapter = new DiseaseHistoryAdapter(AddOrDeleteDiseaseHistoryActivity.this, diseaseList, AddOrDeleteDiseaseHistoryActivity.this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 10));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_add_or_delete_disease_history);
    }

    @Override
    public void onItemChildClick(int pos, int childId, Object data) {
        // pos equal to size still passes; with three entries, pos 3 gets through. Only the childId
        // 2 path does not index the list.
        if (pos >= diseaseList.size() + 1) {
            return;
        }
        if (2 == childId) {
            showAddDialog();
        } else if (4 == childId) {
            // Deselecting keeps the stored year. The picker opens only when an entry is turned on
            // and has no year yet.
            boolean select = diseaseList.get(pos).isSelect();
            diseaseList.get(pos).setSelect(!select);
            adapter.refreshItem(pos);
            if (!select && diseaseList.get(pos).getIllnesstime() == 0) {
                showIllnessTimePicker(pos);
            }
        } else if (3 == childId) {
            // Reopens the picker to change the year whatever the selection state; confirming it
            // also selects the entry.
            showIllnessTimePicker(pos);
        }
    }

    public void showIllnessTimePicker(int pos) {
        // A new dialog is built on each call, and its listeners capture pos and this wheel.
        final WheelDialog dialog = new WheelDialog(this);
        dialog.setContentView(R.layout.select_age_wheel);
        final WheelView wheelView = dialog.getContainer().findViewById(R.id.wv_select_age);
        wheelView.setVisibleItems(5);
        wheelView.setCyclic(true);
        int height = new ScreenInfo(this).getScreenHeight() / 100;
        ArrayWheelAdapter arrayWheelAdapter = new ArrayWheelAdapter(this, yearOptions);
        wheelView.setViewAdapter(arrayWheelAdapter);
        // The wheel starts at index 0, the current year. Because it is cyclic, scrolling past the
        // oldest year wraps back to the current one.
        wheelView.setCurrentItem(0);
        dialog.show();
        dialog.findViewById(R.id.tv_drug_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_drug_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the wheel at item 3, for example, this stores the current year minus 3 and
                // forces the entry to selected.
                diseaseList.get(pos).setIllnesstime(yearOptions[wheelView.getCurrentItem()]);
                diseaseList.get(pos).setSelect(true);
                adapter.refreshItem(pos);
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Required by View.OnClickListener; clicks routed to this listener are ignored, since the
     * buttons above each get their own listener.
     */
    @Override
    public void onClick(View view) {
    }
}
