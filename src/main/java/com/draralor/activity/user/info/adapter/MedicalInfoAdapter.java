/*
 * Builds the medical-information part of a user-info form as a RecyclerView of rows. The first row
 * is disease history and the last is related history; up to three optional rows sit between them
 * and appear only while relatedDisease's xy, xzyc and tnb flags are 1. Taps, yes/no answers and
 * picker results in the disease-history row set or clear those flags, then call
 * notifyDataSetChanged, so getItemCount and getItemViewType recompute which rows exist. The drug
 * list is parsed from relatedDisease's cyy string in the constructor and in updateData, and
 * getDrugCyy writes it back in the same format. Text fields and unit buttons in the other-risk and
 * check-up rows push edits straight into relatedDisease and assistCheck through CheckupWatcher, so
 * those beans and the caller's lists always hold the current form state.
 */
package com.draralor.activity.user.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.user.drug.AddNibpDrugActivity;
import com.draralor.activity.user.drug.AddOrDeleteDiseaseHistoryActivity;
import com.draralor.activity.user.drug.diseasehistory.DiseaseYearAdapter;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.drug.AddDrugsBean;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.user.AssistCheckBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.settings.ActivityResultHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Raw RecyclerView.Adapter with no holder type parameter, so onBindViewHolder picks the row by
 * testing the holder's runtime class and casting it.
 */
public class MedicalInfoAdapter extends RecyclerView.Adapter {

    /**
     * Cast to Activity before the picker and drug screens are started, so the adapter must be
     * built with an Activity context.
     */
    Context context;
    /**
     * Each inner adapter is created on the first bind of its row and reused on later binds. Each
     * is built over historyList, relatedList or drugList, which is why those lists are mostly
     * cleared and refilled in place rather than replaced.
     */
    DiseaseYearAdapter diseaseAdapter;
    DiseaseYearAdapter relatedAdapter;
    DrugListAdapter drugAdapter;
    /**
     * Entries moved out by a "no" answer in the disease-history row, kept so that switching back
     * to "yes" can put them back.
     */
    private ArrayList<DiseaseHistoryBean> removedHistory = new ArrayList<>();
    /**
     * Same role as removedHistory, for the related-history row.
     */
    private ArrayList<DiseaseHistoryBean> removedRelated = new ArrayList<>();
    /**
     * Replaced by the caller's list when one is given. The adapter then clears and refills that
     * same object, so the caller's list sees every change.
     */
    List<DiseaseHistoryBean> historyList = new ArrayList<>();
    List<DiseaseHistoryBean> relatedList = new ArrayList<>();
    /**
     * Filled only by parsing cyy and by the add-drug screen; getDrugCyy turns it back into a
     * string.
     */
    List<AddDrugsBean> drugList = new ArrayList<>();
    /**
     * Flag values saved when "no" zeroes them. -1 means nothing has been saved yet, and the "yes"
     * branch restores only a value other than -1.
     */
    int savedXy = -1;
    int savedTnb = -1;
    int savedXzyc = -1;
    /**
     * Its xy, xzyc and tnb flags decide the row count and order; its kfxt and cyy fill the
     * other-risk and drug rows.
     */
    private RelatedDiseaseBean relatedDisease;
    private AssistCheckBean assistCheck;

    /**
     * bean is read here with no null check, so it must not be null. A null list leaves the default
     * empty list in place.
     */
    public MedicalInfoAdapter(Context context, AssistCheckBean assistCheck, RelatedDiseaseBean bean, List<DiseaseHistoryBean> historyList, List<DiseaseHistoryBean> relatedList) {
        this.context = context;
        this.relatedDisease = bean;
        if (historyList != null) {
            this.historyList = historyList;
        }
        this.assistCheck = assistCheck;
        if (relatedList != null) {
            this.relatedList = relatedList;
        }
        if (!TextUtils.isEmpty(bean.getCyy())) {
            // entries are separated by ',' or ':', each entry splits on '_' into two parts
            String[] split = null;
            // The comma test wins, so when both separators occur the colons stay inside the
            // entries. A value with neither separator produces no drugs at all. Example: "A_5,B"
            // gives A with dose 5 and B with dose "".
            if (bean.getCyy().contains(",")) {
                split = bean.getCyy().split(",");
            } else if (bean.getCyy().contains(":")) {
                split = bean.getCyy().split(":");
            }
            if (split != null) {
                for (String str : split) {
                    String[] drugs = str.split("_");
                    // An entry of just "_" splits to an empty array, because Java drops trailing
                    // empty strings, so it is skipped. An empty entry splits to one empty string
                    // and becomes a drug whose name and dose are both empty.
                    if (drugs.length >= 1) {
                        if (drugs.length < 2) {
                            drugList.add(new AddDrugsBean(drugs[0], ""));
                        } else {
                            drugList.add(new AddDrugsBean(drugs[0], drugs[1]));
                        }
                    }
                }
            }
        }
    }

    /**
     * drugList is cleared in place and refilled with the parsed drugs. The
     * full refresh is needed because the row count follows the new flags.
     */
    public void updateData(AssistCheckBean assistCheck, RelatedDiseaseBean bean, List<DiseaseHistoryBean> historyList, List<DiseaseHistoryBean> relatedList) {
        this.relatedDisease = bean;
        if (historyList != null) {
            this.historyList = historyList;
        }
        this.assistCheck = assistCheck;
        if (relatedList != null) {
            this.relatedList = relatedList;
        }
        drugList.clear();
        // Same parsing as the constructor, so the same separator rules and edge cases apply.
        if (!TextUtils.isEmpty(bean.getCyy())) {
            String[] split = null;
            if (bean.getCyy().contains(",")) {
                split = bean.getCyy().split(",");
            } else if (bean.getCyy().contains(":")) {
                split = bean.getCyy().split(":");
            }
            if (split != null) {
                for (String str : split) {
                    String[] drugs = str.split("_");
                    if (drugs.length >= 1) {
                        if (drugs.length < 2) {
                            drugList.add(new AddDrugsBean(drugs[0], ""));
                        } else {
                            drugList.add(new AddDrugsBean(drugs[0], drugs[1]));
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * drugList in the form the constructor and updateData read back: name_dose entries, each ended
     * by ',' so that a single drug is read back too.
     */
    public String getDrugCyy() {
        // Example: drug A with dose 5 and drug B with an empty dose give "A_5,B_,". Reading that
        // back splits on ',' and drops the trailing empty piece; "B_" splits to just "B", so B
        // comes back with dose "".
        StringBuilder cyy = new StringBuilder();
        for (AddDrugsBean drug : drugList) {
            cyy.append(drug.getDrugName()).append('_').append(drug.getDose()).append(',');
        }
        return cyy.toString();
    }

    @Override
    public int getItemCount() {
        // Two fixed rows, disease history and related history, plus one row for each of xy, xzyc
        // and tnb that equals 1. Any other flag value adds nothing. Example: xy=1, tnb=1, xzyc=0
        // gives 4.
        int count = 2;
        if (1 == relatedDisease.getXy()) {
            count++;
        }
        if (1 == relatedDisease.getXzyc()) {
            count++;
        }
        if (1 == relatedDisease.getTnb()) {
            count++;
        }
        return count;
    }

    // the optional rows (9, 11, 10) follow the disease history row depending on the flagged diseases
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the disease-history row, whatever the flags are.
        if (position == 0) {
            return 7;
        }
        // Each branch handles one combination of flags. Example: xy=1, tnb=1, xzyc=0 takes the
        // tnb-and-xy branch, so position 1 gets 9 and position 2 gets 10. Position 3 then falls
        // through and, being the last of the 4 rows, gets 8.
        if (1 == relatedDisease.getTnb() && 1 == relatedDisease.getXzyc() && 1 == relatedDisease.getXy()) {
            if (position == 1) {
                return 9;
            }
            if (position == 2) {
                return 11;
            }
            if (position == 3) {
                return 10;
            }
        } else if (1 == relatedDisease.getTnb() && 1 == relatedDisease.getXzyc()) {
            if (position == 1) {
                return 11;
            }

            if (position == 2) {
                return 10;
            }
        } else if (1 == relatedDisease.getTnb() && 1 == relatedDisease.getXy()) {
            if (position == 1) {
                return 9;
            }

            if (position == 2) {
                return 10;
            }
        } else if (1 == relatedDisease.getXy() && 1 == relatedDisease.getXzyc()) {
            if (position == 1) {
                return 9;
            }

            if (position == 2) {
                return 11;
            }
        } else if (1 == relatedDisease.getXy()) {
            if (position == 1) {
                return 9;
            }
        } else if (1 == relatedDisease.getTnb()) {
            if (position == 1) {
                return 10;
            }
        } else if (1 == relatedDisease.getXzyc()) {
            if (position == 1) {
                return 11;
            }
        }


        // The last position is the related-history row; with no flags set, that is position 1. Any
        // other position gets 5, which onCreateViewHolder maps to FallbackHolder.
        if (position == getItemCount() - 1) {
            return 8;
        }
        return 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 7 and 8 inflate the same layout but get different holders, so the bind code can
        // tell disease history from related history by holder class alone.
        if (viewType == 0) {
            return new HeaderHolder(inflater.inflate(R.layout.item_user_info_header_menu, parent, false));
        } else if (viewType == 1) {
            return new InputHolder(inflater.inflate(R.layout.item_user_info_edit_normal, parent, false));
        } else if (viewType == 7) {
            return new DiseaseHistoryHolder(inflater.inflate(R.layout.item_filter_user_info, parent, false));
        } else if (viewType == 8) {
            return new RelatedHistoryHolder(inflater.inflate(R.layout.item_filter_user_info, parent, false));
        } else if (viewType == 9) {
            return new DrugHolder(inflater.inflate(R.layout.item_user_info_drag_nibp, parent, false));
        } else if (viewType == 10) {
            return new OtherRiskHolder(inflater.inflate(R.layout.item_user_info_other_risk, parent, false));
        } else if (viewType == 11) {
            return new CheckupHolder(inflater.inflate(R.layout.item_user_info_checkup, parent, false));
        } else {
            return new FallbackHolder(inflater.inflate(R.layout.item_user_info_special, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards with a one-element payload list. The three-argument version never reads
        // payloads, so both paths do a full bind.
        onBindViewHolder(holder, position, Arrays.asList("balala"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof DiseaseHistoryHolder) {
            if (historyList == null) {
                historyList = new ArrayList<>();
            }
            // Only a non-empty list forces "yes" on and shows the list. An empty list leaves the
            // radio buttons and views as the layout or earlier taps left them.
            if (historyList.size() > 0) {
                ((DiseaseHistoryHolder) holder).yesButton.setChecked(true);
                ((DiseaseHistoryHolder) holder).recyclerView.setVisibility(View.VISIBLE);
                ((DiseaseHistoryHolder) holder).addButton.setVisibility(View.VISIBLE);
                ((DiseaseHistoryHolder) holder).addButton.setText(R.string.altar_modifydate_text);
            }
            ((DiseaseHistoryHolder) holder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Later binds push the list again only when getData() is no longer equal to
            // historyList.
            if (diseaseAdapter == null) {
                diseaseAdapter = new DiseaseYearAdapter(context, historyList, new ClickableListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The old selection is read before it is flipped. If isSelect was true,
                        // the tap deselects the entry and the matching flag goes to 0; otherwise
                        // the flag goes to 1.
                        DiseaseHistoryBean bean = historyList.get(position);
                        boolean isSelect = bean.isSelect();
                        historyList.get(position).setSelect(!isSelect);
                        try {
                            diseaseAdapter.notifyItemChanged(position);
                            // The first and third illness names must match exactly, ignoring case,
                            // but the second is matched with contains, so several entries can
                            // drive tnb.
                            if (bean.getIllness().equalsIgnoreCase("高血压")) {
                                relatedDisease.setXy(isSelect ? 0 : 1);
                            } else if (bean.getIllness().contains("糖尿病")) {
                                relatedDisease.setTnb(isSelect ? 0 : 1);
                            } else if (bean.getIllness().equalsIgnoreCase("高脂血症")) {
                                relatedDisease.setXzyc(isSelect ? 0 : 1);
                            }
                            // Because contains can match more than one entry, deselecting one of
                            // them must not clear tnb while another matching entry is still
                            // selected. Example: two selected entries both contain the name and
                            // one is tapped off; tnb goes from 1 to 0, then this rescan finds the
                            // other entry and sets tnb back to 1.
                            if (relatedDisease.getTnb() == 0) {
                                for (DiseaseHistoryBean historyBean : historyList) {
                                    if (historyBean.isSelect() && historyBean.getIllness().contains("糖尿病")) {
                                        relatedDisease.setTnb(historyBean.isSelect() ? 1 : 0);
                                    }
                                }
                            }
                            // A full refresh is needed because a flag change adds or removes
                            // optional rows and moves the related-history row.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ((DiseaseHistoryHolder) holder).recyclerView.setAdapter(diseaseAdapter);
            } else if (!diseaseAdapter.getData().equals(historyList)) {
                diseaseAdapter.setData(historyList);
                diseaseAdapter.notifyDataSetChanged();
            }
            ((DiseaseHistoryHolder) holder).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The listener is set again on every bind, so a recycled holder's radio group
                    // acts on this holder's own views.
                    switch (checkedId) {
                        case R.id.rba_no:
                            // "No" moves the entries aside instead of dropping them, and saves the
                            // three flags before zeroing them. That lets "yes" bring back both the
                            // list and the optional rows.
                            removedHistory.clear();
                            removedHistory.addAll(historyList);
                            historyList.clear();
                            savedXy = relatedDisease.getXy();
                            savedTnb = relatedDisease.getTnb();
                            savedXzyc = relatedDisease.getXzyc();
                            relatedDisease.setXy(0);
                            relatedDisease.setTnb(0);
                            relatedDisease.setXzyc(0);
                            ((DiseaseHistoryHolder) holder).recyclerView.setVisibility(View.GONE);
                            ((DiseaseHistoryHolder) holder).addButton.setVisibility(View.INVISIBLE);
                            // With all flags at 0, the row count drops to 2.
                            notifyDataSetChanged();
                            break;
                        case R.id.rba_yes:
                            // "Yes" puts back whatever "no" moved aside, and restores only the
                            // flags that were actually saved.
                            if (removedHistory.size() > 0) {
                                historyList.addAll(removedHistory);
                            }
                            if (-1 != savedXy) {
                                relatedDisease.setXy(savedXy);
                            }
                            if (-1 != savedTnb) {
                                relatedDisease.setTnb(savedTnb);
                            }
                            if (-1 != savedXzyc) {
                                relatedDisease.setXzyc(savedXzyc);
                            }
                            ((DiseaseHistoryHolder) holder).recyclerView.setVisibility(View.VISIBLE);
                            ((DiseaseHistoryHolder) holder).addButton.setVisibility(View.VISIBLE);
                            // If the list is still empty after restoring, the picker opens at
                            // once, so answering "yes" with nothing chosen leads straight to
                            // choosing.
                            if (historyList != null && historyList.size() > 0) {
                                ((DiseaseHistoryHolder) holder).addButton.setText(R.string.altar_modifydate_text);
                            } else {
                                ((DiseaseHistoryHolder) holder).addButton.setText(R.string.account_pleaseselect_text);
                                showHistoryPicker((Activity) context, diseaseAdapter, ((DiseaseHistoryHolder) holder));
                            }

                            break;
                    }
                }
            });
            ((DiseaseHistoryHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same picker whether the button currently shows the select text or
                    // the modify text.
                    showHistoryPicker((Activity) context, diseaseAdapter, ((DiseaseHistoryHolder) holder));
                }
            });
        } else if (holder instanceof RelatedHistoryHolder) {
            if (relatedList == null) {
                relatedList = new ArrayList<>();
            }
            if (relatedList.size() > 0) {
                ((RelatedHistoryHolder) holder).yesButton.setChecked(true);
                ((RelatedHistoryHolder) holder).recyclerView.setVisibility(View.VISIBLE);
                ((RelatedHistoryHolder) holder).addButton.setVisibility(View.VISIBLE);
                ((RelatedHistoryHolder) holder).addButton.setText(R.string.altar_modifydate_text);
            }
            ((RelatedHistoryHolder) holder).titleText.setText(R.string.altar_special_disease_text);
            ((RelatedHistoryHolder) holder).recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Taps here only toggle selection. Unlike the disease-history row, they change no
            // flags, so the outer rows do not need a refresh.
            if (relatedAdapter == null) {
                relatedAdapter = new DiseaseYearAdapter(context, relatedList, new ClickableListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        boolean isSelect = relatedList.get(position).isSelect();
                        relatedList.get(position).setSelect(!isSelect);
                        relatedAdapter.notifyItemChanged(position);
                    }
                });
                ((RelatedHistoryHolder) holder).recyclerView.setAdapter(relatedAdapter);
            } else if (!relatedAdapter.getData().equals(relatedList)) {
                relatedAdapter.setData(relatedList);
                relatedAdapter.notifyDataSetChanged();
            }
            ((RelatedHistoryHolder) holder).radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rba_no:
                            // Same move-aside as for disease history, but with no flags and no
                            // outer refresh, since the related list does not affect the row count.
                            removedRelated.clear();
                            removedRelated.addAll(relatedList);
                            relatedList.clear();
                            ((RelatedHistoryHolder) holder).recyclerView.setVisibility(View.GONE);
                            ((RelatedHistoryHolder) holder).addButton.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.rba_yes:
                            if (removedRelated.size() > 0) {
                                relatedList.addAll(removedRelated);
                            }
                            ((RelatedHistoryHolder) holder).recyclerView.setVisibility(View.VISIBLE);
                            ((RelatedHistoryHolder) holder).addButton.setVisibility(View.VISIBLE);
                            if (relatedList != null && relatedList.size() > 0) {
                                ((RelatedHistoryHolder) holder).addButton.setText(R.string.altar_modifydate_text);
                            } else {
                                ((RelatedHistoryHolder) holder).addButton.setText(R.string.account_pleaseselect_text);
                                showRelatedPicker((Activity) context, relatedAdapter, ((RelatedHistoryHolder) holder));
                            }
                            break;
                    }
                }
            });
            ((RelatedHistoryHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRelatedPicker((Activity) context, relatedAdapter, ((RelatedHistoryHolder) holder));
                }
            });
        } else if (holder instanceof DrugHolder) {
            if (drugList == null) {
                drugList = new ArrayList<>();
            }
            ((DrugHolder) holder).drugRecycler.setLayoutManager(new LinearLayoutManager(context));
            // Built over drugList once. Later binds pass drugList again and refresh, which picks
            // up entries parsed by updateData.
            if (drugAdapter == null) {
                drugAdapter = new DrugListAdapter(context, drugList);
                ((DrugHolder) holder).drugRecycler.setAdapter(drugAdapter);
            } else {
                drugAdapter.setData(drugList);
                drugAdapter.notifyDataSetChanged();
            }
            ((DrugHolder) holder).addDrugView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter's context to be an Activity; a finishing
                    // Activity starts nothing.
                    Activity activity = (Activity) context;
                    if (activity != null && !activity.isFinishing()) {
                        new ActivityResultHelper(activity).startWithRandomRequestCode(AddNibpDrugActivity.class, new ActivityResultHelper.ResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    // A new drug comes back with only its name, taken from the
                                    // DRUG extra, and an empty dose, so getDrugCyy writes it as
                                    // "name_,".
                                    drugList.add(new AddDrugsBean(data.getStringExtra("DRUG"), ""));
                                    // The drug row is type 9, which getItemViewType only ever
                                    // places at position 1, so this rebinds just that row.
                                    notifyItemChanged(1);
                                }
                            }
                        });
                    }
                }
            });
        } else if (holder instanceof OtherRiskHolder) {
            if (relatedDisease == null) {
                return;
            }
            // An empty value or the text "0.0" is shown as an empty field. setText fires the
            // CheckupWatcher attached in OtherRiskHolder, so whatever is shown, including the
            // empty string, is written straight back into kfxt.
            if (TextUtils.isEmpty(relatedDisease.getKfxt()) || "0.0".equalsIgnoreCase(relatedDisease.getKfxt())) {
                ((OtherRiskHolder) holder).noteEdit.setText("");
            } else {
                ((OtherRiskHolder) holder).noteEdit.setText(relatedDisease.getKfxt());
            }
        } else if (holder instanceof CheckupHolder) {
            if (assistCheck == null) {
                return;
            }
            // The same empty-or-"0.0" rule applies to each of the four values, and each setText
            // likewise writes back through that field's watcher.
            if (TextUtils.isEmpty(assistCheck.getZdgc()) || "0.0".equalsIgnoreCase(assistCheck.getZdgc())) {
                ((CheckupHolder) holder).zdgcEdit.setText("");
            } else {
                ((CheckupHolder) holder).zdgcEdit.setText(assistCheck.getZdgc());
            }
            if (TextUtils.isEmpty(assistCheck.getDmddgc()) || "0.0".equalsIgnoreCase(assistCheck.getDmddgc())) {
                ((CheckupHolder) holder).dmddgcEdit.setText("");
            } else {
                ((CheckupHolder) holder).dmddgcEdit.setText(assistCheck.getDmddgc());
            }
            if (TextUtils.isEmpty(assistCheck.getGmddgc()) || "0.0".equalsIgnoreCase(assistCheck.getGmddgc())) {
                ((CheckupHolder) holder).gmddgcEdit.setText("");
            } else {
                ((CheckupHolder) holder).gmddgcEdit.setText(assistCheck.getGmddgc());
            }
            if (TextUtils.isEmpty(assistCheck.getGysz()) || "0.0".equalsIgnoreCase(assistCheck.getGysz())) {
                ((CheckupHolder) holder).gyszEdit.setText("");
            } else {
                ((CheckupHolder) holder).gyszEdit.setText(assistCheck.getGysz());
            }
            ((CheckupHolder) holder).zdgcYesButton.setChecked(false);
            ((CheckupHolder) holder).zdgcNoButton.setChecked(false);
            // Both buttons are unchecked first so that a recycled holder drops an older choice;
            // the watcher ignores those unchecked events. Code 1 checks the yes button, code 2
            // checks the no button, and any other code leaves both unchecked.
            if (1 == assistCheck.getZdgcu()) {
                ((CheckupHolder) holder).zdgcYesButton.setChecked(true);
            } else if (2 == assistCheck.getZdgcu()) {
                ((CheckupHolder) holder).zdgcNoButton.setChecked(true);
            }
            ((CheckupHolder) holder).dmddgcYesButton.setChecked(false);
            ((CheckupHolder) holder).dmddgcNoButton.setChecked(false);
            if (1 == assistCheck.getDmddgcu()) {
                ((CheckupHolder) holder).dmddgcYesButton.setChecked(true);
            } else if (2 == assistCheck.getDmddgcu()) {
                ((CheckupHolder) holder).dmddgcNoButton.setChecked(true);
            }
            ((CheckupHolder) holder).gmddgcYesButton.setChecked(false);
            ((CheckupHolder) holder).gmddgcNoButton.setChecked(false);
            if (1 == assistCheck.getGmddgcu()) {
                ((CheckupHolder) holder).gmddgcYesButton.setChecked(true);
            } else if (2 == assistCheck.getGmddgcu()) {
                ((CheckupHolder) holder).gmddgcNoButton.setChecked(true);
            }
            ((CheckupHolder) holder).gyszYesButton.setChecked(false);
            ((CheckupHolder) holder).gyszNoButton.setChecked(false);
            if (1 == assistCheck.getGyszu()) {
                ((CheckupHolder) holder).gyszYesButton.setChecked(true);
            } else if (2 == assistCheck.getGyszu()) {
                ((CheckupHolder) holder).gyszNoButton.setChecked(true);
            }
        }
    }

    /**
     * Sends the current list under "lists" and rebuilds historyList and the three flags from the
     * picker's result. The (ArrayList) cast below requires historyList to be an ArrayList at
     * runtime.
     */
    public void showHistoryPicker(Activity activity, DiseaseYearAdapter adapter, DiseaseHistoryHolder holder) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, AddOrDeleteDiseaseHistoryActivity.class);
            intent.putExtra("isCompleteUserInfo", true);
            intent.putExtra("lists", (ArrayList) historyList);
            new ActivityResultHelper(activity).startForResultReordered(intent, new ActivityResultHelper.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // Only results for 1002, the request code passed to startForResultReordered
                    // below, are handled; a cancelled picker leaves the list and flags untouched.
                    if (1002 == requestCode && resultCode == Activity.RESULT_OK) {
                        historyList.clear();
                        ArrayList<DiseaseHistoryBean> lists = (ArrayList<DiseaseHistoryBean>) data.getSerializableExtra("lists");
                        // The flags are zeroed before the null check, so a null result clears all
                        // three and the optional rows disappear.
                        relatedDisease.setXy(0);
                        relatedDisease.setTnb(0);
                        relatedDisease.setXzyc(0);
                        if (lists != null) {
                            historyList.addAll(lists);
                            // The flags are cleared above and this loop sets them to 1, using the
                            // same name matching as the tap handler.
                            for (DiseaseHistoryBean bean : lists) {
                                if (bean.getIllness().equalsIgnoreCase("高血压")) {
                                    relatedDisease.setXy(1);
                                } else if (bean.getIllness().contains("糖尿病")) {
                                    relatedDisease.setTnb(1);
                                } else if (bean.getIllness().equalsIgnoreCase("高脂血症")) {
                                    relatedDisease.setXzyc(1);
                                }
                            }
                        }
                        // The inner adapter redraws the entries; the outer notifyDataSetChanged
                        // below rebuilds the rows because the flags may have changed.
                        adapter.notifyDataSetChanged();
                        if (historyList.size() > 0) {
                            holder.addButton.setText(R.string.altar_modifydate_text);
                        } else {
                            holder.addButton.setText(R.string.account_pleaseselect_text);
                        }
                        notifyDataSetChanged();
                    }
                }
            }, 1002);
        }
    }

    /**
     * Opens the same picker with isRelated set, working on relatedList. The result replaces the
     * list but touches no flags, so only the inner adapter and the button text are refreshed.
     */
    public void showRelatedPicker(Activity activity, DiseaseYearAdapter adapter, RelatedHistoryHolder holder) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, AddOrDeleteDiseaseHistoryActivity.class);
            intent.putExtra("isCompleteUserInfo", true);
            intent.putExtra("isRelated", true);
            intent.putExtra("lists", (ArrayList) relatedList);
            new ActivityResultHelper(activity).startForResultReordered(intent, new ActivityResultHelper.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (1002 == requestCode && resultCode == Activity.RESULT_OK) {
                        relatedList.clear();
                        ArrayList<DiseaseHistoryBean> lists = (ArrayList<DiseaseHistoryBean>) data.getSerializableExtra("lists");
                        if (lists != null) {
                            relatedList.addAll(lists);
                        }
                        adapter.notifyDataSetChanged();
                        if (relatedList.size() > 0) {
                            holder.addButton.setText(R.string.altar_modifydate_text);
                        } else {
                            holder.addButton.setText(R.string.account_pleaseselect_text);
                        }
                    }
                }
            }, 1002);
        }
    }

    /**
     * Holder for view type 0, which holds only a radio group.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        RadioGroup radioGroup;

        private HeaderHolder(View itemView) {
            super(itemView);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rgp_select);
        }
    }

    /**
     * Holder for view type 1: a radio group and one text field.
     */
    private class InputHolder extends RecyclerView.ViewHolder {
        RadioGroup radioGroup;
        EditText editText;

        private InputHolder(View itemView) {
            super(itemView);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rgp_input);
            editText = (EditText) itemView.findViewById(R.id.et_input);
        }
    }

    /**
     * Holder for the disease-history row (type 7). RelatedHistoryHolder looks up the same ids in
     * the shared layout.
     */
    private class DiseaseHistoryHolder extends RecyclerView.ViewHolder {
        RadioGroup radioGroup;
        RadioButton yesButton;
        RadioButton noButton;
        RecyclerView recyclerView;
        Button addButton;

        private DiseaseHistoryHolder(View itemView) {
            super(itemView);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rgp_yes_no);
            yesButton = (RadioButton) itemView.findViewById(R.id.rba_yes);
            noButton = (RadioButton) itemView.findViewById(R.id.rba_no);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_filter_list);
            addButton = (Button) itemView.findViewById(R.id.btn_next);
        }
    }

    /**
     * Holder for type 8. It also finds a title view, which bind sets to the related-disease title.
     */
    private class RelatedHistoryHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RadioGroup radioGroup;
        RadioButton yesButton;
        RadioButton noButton;
        RecyclerView recyclerView;
        Button addButton;

        private RelatedHistoryHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_item_title);
            yesButton = (RadioButton) itemView.findViewById(R.id.rba_yes);
            noButton = (RadioButton) itemView.findViewById(R.id.rba_no);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.rgp_yes_no);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_filter_list);
            addButton = (Button) itemView.findViewById(R.id.btn_next);
        }
    }

    /**
     * Holder for type 9. Bind uses only the drug list and the add view.
     */
    private class DrugHolder extends RecyclerView.ViewHolder {
        RecyclerView drugRecycler;
        View addDrugView;
        EditText firstEdit;
        EditText secondEdit;

        private DrugHolder(View itemView) {
            super(itemView);
            drugRecycler = (RecyclerView) itemView.findViewById(R.id.rv_drug_list);
            addDrugView = itemView.findViewById(R.id.ll_add_nibp);
            firstEdit = (EditText) itemView.findViewById(R.id.et_height);
            secondEdit = (EditText) itemView.findViewById(R.id.et_drug);
        }
    }

    /**
     * Holder for any type that onCreateViewHolder does not name; nothing is bound into it.
     */
    private class FallbackHolder extends RecyclerView.ViewHolder {
        private FallbackHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for type 10. Its watcher is added once here, so it keeps writing to kfxt across
     * rebinds of the recycled view.
     */
    private class OtherRiskHolder extends RecyclerView.ViewHolder {
        EditText noteEdit;

        private OtherRiskHolder(View itemView) {
            super(itemView);
            noteEdit = (EditText) itemView.findViewById(R.id.et_note);
            // Field 0 maps to kfxt. The unit -1 is never read on the text path.
            noteEdit.addTextChangedListener(new CheckupWatcher(0, -1));
        }
    }

    /**
     * Writes what the other-risk and check-up rows show back into relatedDisease and assistCheck,
     * so the page's save sends it. field 0 is kfxt, 1..4 are zdgc, dmddgc, gmddgc and gysz; unit is
     * the unit code (1 mmol/L, 2 mg/dL) a ticked button gives, -1 for a text field.
     */
    private class CheckupWatcher implements TextWatcher, CompoundButton.OnCheckedChangeListener {
        private final int field;
        private final int unit;

        private CheckupWatcher(int field, int unit) {
            this.field = field;
            this.unit = unit;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Values are trimmed before they are stored. The watcher reads relatedDisease and
            // assistCheck at call time, so after updateData it writes into the new beans.
            String value = s.toString().trim();
            // If relatedDisease is null, field 0 falls through to the assistCheck branch, where no
            // case matches, so the edit is dropped.
            if (field == 0 && relatedDisease != null) {
                relatedDisease.setKfxt(value);
            } else if (assistCheck != null) {
                if (field == 1) assistCheck.setZdgc(value);
                else if (field == 2) assistCheck.setDmddgc(value);
                else if (field == 3) assistCheck.setGmddgc(value);
                else if (field == 4) assistCheck.setGysz(value);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Only a button that has just been checked writes its unit; a button reporting false
            // when it is unchecked returns here.
            if (!checked || assistCheck == null) {
                return;
            }
            if (field == 1) assistCheck.setZdgcu(unit);
            else if (field == 2) assistCheck.setDmddgcu(unit);
            else if (field == 3) assistCheck.setGmddgcu(unit);
            else if (field == 4) assistCheck.setGyszu(unit);
        }

        /**
         * Only afterTextChanged is needed, so the other two TextWatcher callbacks do nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Holder for type 11: four values, each with a yes/no button pair for its unit code.
     */
    private class CheckupHolder extends RecyclerView.ViewHolder {
        EditText zdgcEdit;
        EditText dmddgcEdit;
        EditText gmddgcEdit;
        EditText gyszEdit;
        RadioButton zdgcYesButton;
        RadioButton zdgcNoButton;
        RadioButton dmddgcYesButton;
        RadioButton dmddgcNoButton;
        RadioButton gmddgcYesButton;
        RadioButton gmddgcNoButton;
        RadioButton gyszYesButton;
        RadioButton gyszNoButton;

        private CheckupHolder(View itemView) {
            super(itemView);
            zdgcEdit = (EditText) itemView.findViewById(R.id.et_zdgc);
            dmddgcEdit = (EditText) itemView.findViewById(R.id.et_dmddgc);
            gmddgcEdit = (EditText) itemView.findViewById(R.id.et_gmddgc);
            gyszEdit = (EditText) itemView.findViewById(R.id.et_gysz);
            zdgcYesButton = (RadioButton) itemView.findViewById(R.id.rb_zdgc_yes);
            zdgcNoButton = (RadioButton) itemView.findViewById(R.id.rb_zdgc_no);
            dmddgcYesButton = (RadioButton) itemView.findViewById(R.id.rb_dmddgc_yes);
            dmddgcNoButton = (RadioButton) itemView.findViewById(R.id.rb_dmddgc_no);
            gmddgcYesButton = (RadioButton) itemView.findViewById(R.id.rb_gmddgc_yes);
            gmddgcNoButton = (RadioButton) itemView.findViewById(R.id.rb_gmddgc_no);
            gyszYesButton = (RadioButton) itemView.findViewById(R.id.rb_gysz_yes);
            gyszNoButton = (RadioButton) itemView.findViewById(R.id.rb_gysz_no);
            // The two arrays must keep matching order, because value i pairs with buttons 2i and
            // 2i+1. Example: i=2 gives field 3 for gmddgcEdit, unit 1 for gmddgcYesButton and unit
            // 2 for gmddgcNoButton.
            EditText[] edits = {zdgcEdit, dmddgcEdit, gmddgcEdit, gyszEdit};
            RadioButton[] units = {zdgcYesButton, zdgcNoButton, dmddgcYesButton, dmddgcNoButton,
                    gmddgcYesButton, gmddgcNoButton, gyszYesButton, gyszNoButton};
            for (int i = 0; i < edits.length; i++) {
                edits[i].addTextChangedListener(new CheckupWatcher(i + 1, -1));
                units[2 * i].setOnCheckedChangeListener(new CheckupWatcher(i + 1, 1));
                units[2 * i + 1].setOnCheckedChangeListener(new CheckupWatcher(i + 1, 2));
            }
        }
    }
}
