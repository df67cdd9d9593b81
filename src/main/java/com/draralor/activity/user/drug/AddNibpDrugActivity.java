/*
 * Lets the user pick a blood-pressure drug name from a built-in list, filtered by prefix while
 * they type, or enter a free-form name in a dialog. The chosen name is returned to the calling
 * screen as a result. onCreate runs the setup steps in a fixed order. allDrugs holds the full
 * catalogue, and displayedDrugs is the filtered view the adapter renders. Every path ends in
 * returnSelectedDrug. It rejects blank names and names already present in the "DRUGS" extra.
 * Otherwise it finishes with the name under "DRUG".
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
import com.draralor.utils.ChineseToEnglish;

import app.util.BusUtils;

import java.util.ArrayList;
import java.util.List;

public class AddNibpDrugActivity extends BaseTitleActivity implements View.OnClickListener, MedicineAdapter.MedicineSelectListener {

    private TextView confirmTextView;
    private EditText searchEditText, dialogEditText;
    private ListView drugListView;
    private MedicineAdapter drugAdapter;
    /**
     * Drugs the user already has, read from the "DRUGS" extra. This is null when the extra is
     * absent. It is used only for the duplicate check in returnSelectedDrug.
     */
    private List<AddDrugsBean> existingDrugs;

    /**
     * Passed to MedicineAdapter at construction and never reassigned afterwards. Every update
     * clears and refills this same list and then calls notifyDataSetChanged.
     */
    private List<TotalMedicineTable> displayedDrugs = new ArrayList<>();
    private BaseNoTitleDialog inputDialog;
    private Button dialogConfirmButton;
    /**
     * Full catalogue filled by loadMedicineList. Searching reads it but never changes it.
     */
    private List<TotalMedicineTable> allDrugs = new ArrayList<>();
    private LinearLayout emptyTipLayout;

    /**
     * Recomputes displayedDrugs from scratch after every edit of the search box, including edits
     * made by setText in select and in the dialog confirm path.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cleared first so results from the previous query do not pile up with the new ones.
            displayedDrugs.clear();
            String searchString = searchEditText.getText().toString();
            // An empty query restores the whole catalogue and hides the empty tip.
            if (TextUtils.isEmpty(searchString)) {
                displayedDrugs.addAll(allDrugs);
                drugAdapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
                emptyTipLayout.setVisibility(View.GONE);
            } else {
                // The filter is chosen by whether the query contains Chinese. Both filters keep
                // names that start with the query.
                boolean isContailsChinese = ChineseToEnglish.getInstance().isContainsChinese(searchString);
                if (isContailsChinese) {
                    List<TotalMedicineTable> chineseDrugList = filterByChinesePrefix(searchString);
                    displayedDrugs.addAll(chineseDrugList);
                } else {
                    List<TotalMedicineTable> englishDrugList = filterByEnglishPrefix(searchString);
                    displayedDrugs.addAll(englishDrugList);
                }
                drugAdapter.notifyDataSetChanged();
                drugListView.setVisibility(View.VISIBLE);
            }
            // Checked after either branch. When nothing matches, the list is hidden and the empty
            // tip is shown instead.
            if (displayedDrugs.size() == 0) {
                drugListView.setVisibility(View.GONE);
                emptyTipLayout.setVisibility(View.VISIBLE);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initDrugData, because loadMedicineList calls
        // drugAdapter.notifyDataSetChanged and touches drugListView, which are only set in
        // initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nibp_drug);
        initTitleBar();
        initViews();
        initDrugData();
    }

    private void initTitleBar() {
        setTitle(getString(R.string.health_manage_medication_nibp_text));
        btnTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay on screen over the
                // previous activity.
                hideKeyboard();
                AddNibpDrugActivity.this.finish();
            }
        });
    }

    private void initDrugData() {
        // Unchecked cast of the serialized extra. A missing extra leaves null, which
        // returnSelectedDrug tolerates.
        existingDrugs = (List<AddDrugsBean>) getIntent().getSerializableExtra("DRUGS");
        loadMedicineList();
    }


    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.et_search);
        confirmTextView = (TextView) findViewById(R.id.tv_right);
        drugListView = (ListView) findViewById(R.id.lv_result);
        confirmTextView.setOnClickListener(this);

        // The activity is passed as the select listener, so choosing a row calls select(name).
        drugAdapter = new MedicineAdapter(this, displayedDrugs, this);
        drugListView.setAdapter(drugAdapter);
        emptyTipLayout = (LinearLayout) findViewById(R.id.ll_empty_tip);
        emptyTipLayout.setVisibility(View.GONE);
        Button addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(searchWatcher);

        // When the search box loses focus the result list is hidden. When it regains focus the
        // list is shown and the empty tip is hidden.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    drugListView.setVisibility(View.GONE);
                } else {
                    drugListView.setVisibility(View.VISIBLE);
                    emptyTipLayout.setVisibility(View.GONE);
                }
            }
        });
        // The dialog is built once and reused on every btn_add tap. Its views are looked up inside
        // the dialog, so dialogEditText is a different field from searchEditText even though both
        // use et_search.
        inputDialog = new BaseNoTitleDialog(this);
        inputDialog.setContentView(R.layout.add_user_drug_dialog);
        ImageView closeImage = (ImageView) inputDialog.findViewById(R.id.image_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden from the dialog's input before dismissing.
                BusUtils.hideSoftInput(dialogEditText, AddNibpDrugActivity.this);
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
            }
        });
        // Despite its id, this button confirms the dialog input; onClick handles it under
        // btn_clear.
        dialogConfirmButton = (Button) inputDialog.findViewById(R.id.btn_clear);
        dialogEditText = (EditText) inputDialog.findViewById(R.id.et_search);
        dialogConfirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                hideKeyboard();
                // The check is on displayedDrugs, not on the text. With zero matches an error is
                // shown. Otherwise whatever is in the search box is returned.
                if (displayedDrugs.size() == 0) {
                    showError(getString(R.string.health_manage_medicine_add_hint_error));
                } else
                    returnSelectedDrug();
                break;
            case R.id.btn_add:
                // Shows the dialog prefilled with the current search text, with the cursor placed
                // at its end.
                inputDialog.show();
                dialogEditText.setText(searchEditText.getText().toString());
                dialogEditText.setSelection(searchEditText.getText().toString().length());
                break;
            case R.id.btn_clear:
                String inputString = dialogEditText.getText().toString();
                // The whole input must be one or more ASCII letters, digits, CJK ideographs in
                // U+4E00–U+9FA5, or commas. For example "abc,123" passes, while "a b" fails on the
                // space.
                boolean flag = inputString.matches("[a-zA-Z0-9\\u4e00-\\u9fa5,]+");
                if (!flag && !TextUtils.isEmpty(inputString)) {
                    showError(getString(R.string.common_invalid_format_hint));
                    return;
                }
                // An empty input fails the regex but is excluded from the error above, so it is
                // ignored here without a message.
                if (TextUtils.isEmpty(inputString))
                    return;
                // Writing into searchEditText fires searchWatcher and is what returnSelectedDrug
                // reads, so this must happen before the call.
                searchEditText.setText(inputString);
                returnSelectedDrug();
                break;
        }
    }


    /**
     * Uses indexOf(prefix) == 0, so the match is case-sensitive and anchored at the start. For
     * example "ab" matches "abc" but not "cab". The caller never passes an empty prefix.
     */
    public List<TotalMedicineTable> filterByEnglishPrefix(String prefix) {
        List<TotalMedicineTable> result = new ArrayList<>();
        for (TotalMedicineTable disease : allDrugs) {
            if (disease.getName().indexOf(prefix) == 0) {
                result.add(disease);
            }
        }
        return result;
    }

    /**
     * Same prefix rule as filterByEnglishPrefix, applied to getName.
     */
    public List<TotalMedicineTable> filterByChinesePrefix(String prefix) {
        List<TotalMedicineTable> result = new ArrayList<>();
        for (TotalMedicineTable disease : allDrugs) {
            if (disease.getName().indexOf(prefix) == 0) {
                result.add(disease);
            }
        }
        return result;
    }

    /**
     * @brief 隐藏 键盘
     *
     */
    private void hideKeyboard() {
        // Hides the keyboard using the search box's window token; HIDE_NOT_ALWAYS leaves it open
        // if the user forced it.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private void loadMedicineList() {
        // Guards against a null list before refilling.
        if (allDrugs == null) {
            allDrugs = new ArrayList<>();
        }
        // Cleared so that a repeated call does not append the catalogue twice.
        allDrugs.clear();
        allDrugs.add(new TotalMedicineTable("氢氯噻嗪", "qlsq"));
        allDrugs.add(new TotalMedicineTable("氯噻嗪", "lsq"));
        allDrugs.add(new TotalMedicineTable("氯噻酮", "lst"));
        allDrugs.add(new TotalMedicineTable("呋塞米", "fsm"));
        allDrugs.add(new TotalMedicineTable("依他尼酸", "ytns"));
        allDrugs.add(new TotalMedicineTable("螺内酯", "lnz"));
        allDrugs.add(new TotalMedicineTable("阿米洛利", "amll"));
        allDrugs.add(new TotalMedicineTable("氨苯喋啶", "abdd"));
        allDrugs.add(new TotalMedicineTable("托拉塞米片", "tlsmp"));
        allDrugs.add(new TotalMedicineTable("阿米洛利", "amll"));
        allDrugs.add(new TotalMedicineTable("依普利酮", "yplt"));
        allDrugs.add(new TotalMedicineTable("吲达帕胺", "ydpa"));
        allDrugs.add(new TotalMedicineTable("吲达帕胺缓释片", "ydpahsp"));
        allDrugs.add(new TotalMedicineTable("非洛地平", "fldp"));
        allDrugs.add(new TotalMedicineTable("非洛地平缓释片", "fldphsp"));
        allDrugs.add(new TotalMedicineTable("氨氯地平", "aldp"));
        allDrugs.add(new TotalMedicineTable("左旋氨氯地平", "zxaldp"));
        allDrugs.add(new TotalMedicineTable("苯磺酸氨氯地平片", "bhsaldpp"));
        allDrugs.add(new TotalMedicineTable("尼群地平", "nqdp"));
        allDrugs.add(new TotalMedicineTable("尼莫地平", "nmdp"));
        allDrugs.add(new TotalMedicineTable("尼卡地平", "nkdp"));
        allDrugs.add(new TotalMedicineTable("贝尼地平", "nndp"));
        allDrugs.add(new TotalMedicineTable("乐卡地平", "lkdp"));
        allDrugs.add(new TotalMedicineTable("马尼地平", "mndp"));
        allDrugs.add(new TotalMedicineTable("西尼地平", "xndp"));
        allDrugs.add(new TotalMedicineTable("巴尼地平", "bndp"));
        allDrugs.add(new TotalMedicineTable("拉西地平", "lxdp"));
        allDrugs.add(new TotalMedicineTable("硝苯地平", "xbdp"));
        allDrugs.add(new TotalMedicineTable("硝苯地平缓释片", "xbdphsp"));
        allDrugs.add(new TotalMedicineTable("维拉帕米", "wlpm"));
        allDrugs.add(new TotalMedicineTable("维拉帕米缓释片", "wlpmhsp"));
        allDrugs.add(new TotalMedicineTable("地尔硫卓胶囊", "delzjn"));
        allDrugs.add(new TotalMedicineTable("西拉普利", "xlpl"));
        allDrugs.add(new TotalMedicineTable("盐酸贝那普利", "ysbnpl"));
        allDrugs.add(new TotalMedicineTable("赖诺普利", "lnpl"));
        allDrugs.add(new TotalMedicineTable("雷米普利", "lmpl"));
        allDrugs.add(new TotalMedicineTable("咪哒普利", "mdpl"));
        allDrugs.add(new TotalMedicineTable("卡托普利", "ktpl"));
        allDrugs.add(new TotalMedicineTable("依那普利", "ylpl"));
        allDrugs.add(new TotalMedicineTable("培哚普利片", "pdplp"));
        allDrugs.add(new TotalMedicineTable("福辛普利", "fxpl"));
        allDrugs.add(new TotalMedicineTable("氯沙坦", "lst"));
        allDrugs.add(new TotalMedicineTable("缬沙坦胶囊", "xstjn"));
        allDrugs.add(new TotalMedicineTable("厄贝沙坦", "ebst"));
        allDrugs.add(new TotalMedicineTable("氯沙坦钾片", "lstjp"));
        allDrugs.add(new TotalMedicineTable("奥美沙坦", "amst"));
        allDrugs.add(new TotalMedicineTable("阿利沙坦酯", "alstz"));
        allDrugs.add(new TotalMedicineTable("坎地沙坦", "kdst"));
        allDrugs.add(new TotalMedicineTable("替米沙坦", "tmst"));
        allDrugs.add(new TotalMedicineTable("比索洛尔", "bsle"));
        allDrugs.add(new TotalMedicineTable("酒石酸美托洛尔片", "jssmtlep"));
        allDrugs.add(new TotalMedicineTable("酒石酸美托洛尔缓释片", "jssmtlephsp"));
        allDrugs.add(new TotalMedicineTable("阿替洛尔", "atle"));
        allDrugs.add(new TotalMedicineTable("富马酸比索洛尔片", "fmsbslep"));
        allDrugs.add(new TotalMedicineTable("盐酸普萘洛尔片", "yspllep"));
        allDrugs.add(new TotalMedicineTable("拉贝洛尔", "lble"));
        allDrugs.add(new TotalMedicineTable("卡维地洛", "kwdl"));
        allDrugs.add(new TotalMedicineTable("阿罗洛尔", "alle"));
        allDrugs.add(new TotalMedicineTable("哌唑秦", "pzq"));
        allDrugs.add(new TotalMedicineTable("多沙唑秦", "dszq"));
        allDrugs.add(new TotalMedicineTable("曲马唑秦", "qmzq"));
        allDrugs.add(new TotalMedicineTable("甲磺酸多沙唑嗪缓释片", "jssdszqhsp"));
        allDrugs.add(new TotalMedicineTable("盐酸特拉唑嗪片", "ystlzqp"));
        allDrugs.add(new TotalMedicineTable("盐酸特拉唑嗪胶囊", "ystlzqjn"));
        allDrugs.add(new TotalMedicineTable("盐酸布那唑嗪片", "ysbnzqp"));
        allDrugs.add(new TotalMedicineTable("替米沙坦氢氯噻嗪片", "tmstqlsqp"));
        allDrugs.add(new TotalMedicineTable("氯沙坦钾氢氯噻嗪片", "lstjqlsqp"));
        allDrugs.add(new TotalMedicineTable("缬沙坦氢氯噻嗪片", "jstqlsqp"));
        allDrugs.add(new TotalMedicineTable("厄贝沙坦氢氯噻嗪片", "ebstqlsqp"));
        allDrugs.add(new TotalMedicineTable("可乐定氢氯噻嗪", "kldqlsa"));
        allDrugs.add(new TotalMedicineTable("利血平氢氯噻嗪双肼屈嗪异丙嗪", "lxpqlsqsjqqybq"));
        allDrugs.add(new TotalMedicineTable("复方利血平氨苯蝶啶片", "fllxpabddp"));

        // Fills the initial view with the full catalogue, so the list is populated before the user
        // types anything.
        displayedDrugs.addAll(allDrugs);
        drugAdapter.notifyDataSetChanged();
        drugListView.setVisibility(View.VISIBLE);
    }


    @Override
    public void select(String name) {
        // setText triggers the watcher, which narrows the list to that name's prefix. clearFocus
        // then fires the focus listener, which hides the list, before the result is returned.
        searchEditText.setText(name);
        searchEditText.clearFocus();
        returnSelectedDrug();
    }

    private void returnSelectedDrug() {
        String searchString = searchEditText.getText().toString();
        // Whitespace-only input is rejected. The untrimmed string is what gets compared and
        // returned.
        if (TextUtils.isEmpty(searchString.trim())) {
            showError(getString(R.string.health_manage_medicine_add_toast_noempty));
            return;
        }
        if (existingDrugs != null) {
            for (int i = 0; i < existingDrugs.size(); i++) {
                // Exact, case-sensitive comparison with each existing drug name. The first match
                // shows an error and stops.
                if (searchString.equals(existingDrugs.get(i).getDrugName())) {
                    showError(getString(R.string.health_manage_medicine_add_toast_exist));
                    return;
                }
            }
        }
        // The name goes back under the "DRUG" key with RESULT_OK, and the activity closes.
        Intent intent = new Intent();
        intent.putExtra("DRUG", searchString);
        setResult(RESULT_OK, intent);
        finish();
    }
}
