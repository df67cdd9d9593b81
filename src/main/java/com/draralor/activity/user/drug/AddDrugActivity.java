/*
 * An activity that lets the user choose or type a drug name and returns it to the caller as the
 * "DRUG" extra. It loads the locally stored medicine table and fetches it from the server when the
 * table is empty or a day old. Each edit of the input refilters that table into searchResults,
 * which is the adapter's backing list. Tapping a row copies its name into the input. The confirm
 * button checks the name against the caller's "DRUGS" list before finishing. A dialog posts a new
 * drug name to the server, stores the returned list locally and refilters.
 */
package com.draralor.activity.user.drug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.user.drug.diseasehistory.MedicineAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.drug.AddDrugsBean;
import com.draralor.bean.drug.TotalMedicineTable;
import com.draralor.dialog.BaseNoTitleDialog;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.settings.PreferenceStore;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.ChineseToEnglish;

import app.util.BusUtils;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDrugActivity extends BaseTitleActivity implements View.OnClickListener, MedicineAdapter.MedicineSelectListener{

    private EditText drugInput;
    private TextView confirmView;
    private ListView drugListView;
    private LinearLayout emptyHintLayout;
    /**
     * The adapter receives this exact list in initViews, so the code always clears and refills it
     * in place and then calls notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<TotalMedicineTable> searchResults = new ArrayList<>();
    private MedicineAdapter adapter;
    /**
     * The drugs the caller already has, taken from the "DRUGS" extra. It is null when that extra
     * is absent, and submitDrug checks for that.
     */
    private List<AddDrugsBean> existingDrugs;
    /**
     * After loadMedicines this is never null. The server fetch refills it in place, so the
     * watcher's reference stays valid.
     */
    private List<TotalMedicineTable> allMedicines;
    private BaseNoTitleDialog addDrugDialog;
    private EditText dialogInput;
    private Button dialogConfirmButton;
    /**
     * Programmatic setText calls also fire this watcher, as in select and the add-drug reply, so
     * every path that changes the input also rebuilds the result list.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchResults.clear();
            String drugName = drugInput.getText().toString();
            // An empty field shows the whole table. For example, deleting the last character lists
            // every stored medicine again.
            if (TextUtils.isEmpty(drugName)) {
                searchResults.addAll(allMedicines);
                adapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
                emptyHintLayout.setVisibility(View.GONE);
            } else {
                String searchText = drugInput.getText().toString();
                ChineseToEnglish.getInstance();
                List<TotalMedicineTable> findResults;
                // Chinese input searches the full name, anything else the initials
                if (ChineseToEnglish.isContainsChinese(searchText)) {
                    findResults = TotalMedicineTable.findItemByFullname(searchText);
                    searchResults.addAll(findResults);
                } else {
                    findResults = TotalMedicineTable.findItemByFirstname(searchText);
                    searchResults.addAll(findResults);
                }
                adapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
            }
            // This runs after either branch. A search with no match swaps the list for the empty
            // hint. So does an empty field while the table is still empty.
            if (searchResults.size() == 0) {
                drugListView.setVisibility(View.GONE);
                emptyHintLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drugs);
        // The views and the adapter are built before loadMedicines runs. searchResults stays
        // empty, so the list shows nothing until the first edit fires the watcher.
        initTitleBar();
        initViews();
        readIntentDrugs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm_add_drug:
                hideKeyboard();
                // This only checks whether the last filter found any match, not whether the typed
                // text is one of them. submitDrug does the checks on the text itself.
                if (searchResults.size() == 0) {
                    showError(getString(R.string.please_select_or_add));
                    return;
                } else {
                    submitDrug();
                }
                break;
            case R.id.btn_add_other:
                addDrugDialog.show();
                // The dialog opens prefilled with the current search text, with the cursor placed
                // after its last character.
                dialogInput.setText(drugInput.getText().toString());
                dialogInput.setSelection(drugInput.getText().toString().length());
                break;
            case R.id.btn_confirm:
                final String drugName = dialogInput.getText().toString();
                // Accepts only ASCII letters, digits, the common CJK ideograph range and commas.
                // For example, "Aspirin 100" is rejected because of the space. An empty name
                // passes this check and is ignored silently by the next one.
                if (!drugName.matches("[a-zA-Z0-9\\u4e00-\\u9fa5,]+") && !TextUtils.isEmpty(drugName)) {
                    showError(getString(R.string.drug_can_not_illage));
                    return;
                }
                if (TextUtils.isEmpty(drugName)) {
                    return;
                }
                // The button stays disabled while the request is in flight. Both onNext and
                // onError enable it again.
                dialogConfirmButton.setEnabled(false);
                showLoading(getString(R.string.adding));
                Map<String, String> params = new HashMap<>();
                params.put("name", drugName);
                params.put("hword", ChineseToEnglish.getFirstSpell(drugName));
                DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.api_medicine).setIsTimeout(true).setParam(params))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<CSBaseNetResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(CSBaseNetResponse result) {
                                dialogConfirmButton.setEnabled(true);
                                addDrugDialog.dismiss();
                                // This setText refilters against the table as it was before the
                                // reply is stored. The second setText below repeats the filter
                                // after updateAndDelete.
                                drugInput.setText(drugName);
                                drugInput.clearFocus();
                                emptyHintLayout.setVisibility(View.GONE);
                                // The reply counts as success only when it is non-null and has
                                // code 0 and its data parses into the medicine list.
                                if (result != null && result.getCode() == 0) {
                                    try {
                                        List<TotalMedicineTable> drugs = CSJSONParseUtil.fromJsonArray(result.getData().toString(), TotalMedicineTable.class);
                                        TotalMedicineTable.updateAndDelete(drugs);
                                        // Filter again now that the new drug is stored locally.
                                        drugInput.setText(drugName);
                                        // The refilter has just made the list visible, so this
                                        // hides it again and leaves only the new name in the
                                        // field.
                                        drugListView.setVisibility(View.GONE);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Every failed path ends here and reuses this observer's onError,
                                // which enables the button and shows added_failed. The dialog is
                                // already closed by this point.
                                onError(new Exception());
                            }

                            @Override
                            public void onError(Throwable e) {
                                dialogConfirmButton.setEnabled(true);
                                showError(getString(R.string.added_failed));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
        }
    }

    private void submitDrug() {
        String drug = drugInput.getText().toString();
        // Only the blank check trims the text. " Aspirin" passes and is compared and returned with
        // its leading space.
        if (TextUtils.isEmpty(drug.trim())) {
            showError(getString(R.string.drug_can_not_empty));
            return;
        } else if (existingDrugs != null) {
            for (int i = 0; i < existingDrugs.size(); i++) {
                String otherDrug = existingDrugs.get(i).getDrugName();
                // The comparison is exact and case-sensitive, so "aspirin" does not match
                // "Aspirin".
                if (drug.equals(otherDrug)) {
                    showError(getString(R.string.drug_already_added));
                    return;
                }
            }
        }
        Intent intent = new Intent();
        // The caller reads the chosen name from the "DRUG" extra of a RESULT_OK result.
        intent.putExtra("DRUG", drug);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(drugInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadMedicines() {
        allMedicines = TotalMedicineTable.findAllItem();
        long currentTime = System.currentTimeMillis();
        // refresh the local medicine list when it is empty or older than a day
        if (allMedicines != null && allMedicines.size() > 0) {
            // A day is 1000*60*60*24 = 86,400,000 ms. A table last fetched 90,000,000 ms ago is
            // refetched. One fetched 80,000,000 ms ago is used as it is.
            if (currentTime - PreferenceStore.getDrugTime() >= 1000 * 60 * 60 * 24) {
                fetchMedicinesFromServer();
            }
        } else {
            allMedicines = new ArrayList<>(); // findAllItem gives null for an empty table; the fetch fills this list
            fetchMedicinesFromServer();
        }
    }

    private void fetchMedicinesFromServer() {
        // The time is taken before the request is sent, so the stored age counts from the send
        // time, not from when the reply arrives.
        final long startTime = System.currentTimeMillis();
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.api_medicine).setIsTimeout(true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse result) {
                        // The time is stored before parsing. A reply that then fails to parse
                        // still sets the refresh time.
                        PreferenceStore.setDrugTime(startTime);
                        try {
                            List<TotalMedicineTable> medicines = CSJSONParseUtil.fromJsonArray(result.getData().toString(), TotalMedicineTable.class);

                            TotalMedicineTable.updateAndDelete(medicines);
                            // The list is refilled in place so that the watcher's next run sees
                            // the fetched medicines. searchResults itself is not rebuilt until the
                            // input changes.
                            allMedicines.clear();
                            allMedicines.addAll(medicines);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure is sent through this observer's onError, so it shows
                            // the same load_failed message as a network error.
                            onError(new CSOkHttpError(1, ""));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(getString(R.string.load_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initTitleBar() {
        setTitle(getString(R.string.room_name_activity_myhealthadddrugs));
        // The back button hides the keyboard and finishes without setting a result.
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();
                AddDrugActivity.this.finish();
            }
        });
    }

    private void readIntentDrugs() {
        // This is an unchecked cast of the serializable extra. A missing extra leaves
        // existingDrugs null.
        existingDrugs = (List<AddDrugsBean>) getIntent().getSerializableExtra("DRUGS");
        loadMedicines();
    }

    private void initViews() {
        drugInput = (EditText) findViewById(R.id.drugname_et_activity_myhealthadddrugs);
        confirmView = (TextView) findViewById(R.id.btn_confirm_add_drug);
        drugListView = (ListView) findViewById(R.id.lv_add_drugs);
        confirmView.setOnClickListener(this);
        // The activity is both the adapter's context and its selection listener, so a tapped row
        // calls select.
        adapter = new MedicineAdapter(this, searchResults, this);
        drugListView.setAdapter(adapter);
        emptyHintLayout = (LinearLayout) findViewById(R.id.ll_add_drugs_empty_hint);
        emptyHintLayout.setVisibility(View.GONE);
        Button addOther = (Button) findViewById(R.id.btn_add_other);
        addOther.setOnClickListener(this);
        drugInput.addTextChangedListener(textWatcher);
        // Losing focus hides the list. Regaining it shows the list and hides the empty hint, even
        // when searchResults has no entries.
        drugInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    drugListView.setVisibility(View.GONE);
                } else {
                    drugListView.setVisibility(View.VISIBLE);
                    emptyHintLayout.setVisibility(View.GONE);
                }
            }
        });

        addDrugDialog = new BaseNoTitleDialog(this);
        addDrugDialog.setContentView(R.layout.layout_add_your_drugs);
        ImageView cancel = (ImageView) addDrugDialog.findViewById(R.id.iv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon hides the keyboard for the dialog's own input before closing the
                // dialog.
                BusUtils.hideKeyboard(dialogInput, AddDrugActivity.this);
                if (addDrugDialog != null && addDrugDialog.isShowing()) {
                    addDrugDialog.dismiss();
                }
            }
        });
        dialogConfirmButton = (Button) addDrugDialog.findViewById(R.id.btn_confirm);
        // This id is the same as the main input's, but the lookup runs in the dialog's layout, so
        // it returns the dialog's field.
        dialogInput = (EditText) addDrugDialog.findViewById(R.id.drugname_et_activity_myhealthadddrugs);
        // The activity also handles the dialog's confirm button; its id, R.id.btn_confirm, selects
        // the add-drug branch in onClick.
        dialogConfirmButton.setOnClickListener(this);
    }

    @Override
    public void select(String item) {
        // The setText below fires the watcher, which shows the list again. When the field had
        // focus, clearFocus then fires the focus listener, which hides the list once more.
        drugListView.setVisibility(View.GONE);
        drugInput.setText(item);
        drugInput.clearFocus();
    }
}
