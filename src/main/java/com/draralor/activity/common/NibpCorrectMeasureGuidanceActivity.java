/*
 * Shows a titled list of seven calibration-guide headings; tapping one opens BaseWebActivity on a
 * web page chosen by the tapped position, with the heading passed as the page title.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.prefs.ui.StringListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NibpCorrectMeasureGuidanceActivity extends BaseTitleActivity implements
    AdapterView.OnItemClickListener {

  ListView lv;
  List<String> list;
  private StringListAdapter listTextAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.title_calibration_guide);
    setContentView(R.layout.activity_nibp_correct_measure_guidanc);

    // The order of this list is the page mapping: position i opens type=i+1, so the first heading
    // opens type=1 and the seventh type=7; reordering items changes which page each opens.
    list = new ArrayList<>();
    list.add(getString(R.string.ns_calibrating_before_attaching));
    list.add(getString(R.string.ns_calibrating_attaching_requirements));
    list.add(getString(R.string.ns_calibrating_wearing_the_cuff));
    list.add(getString(R.string.ns_calibrating_note_for_dkh_cuff));
    list.add(getString(R.string.ns_calibrating_measurement_method));
    list.add(getString(R.string.ns_calibrating_measured_value));
    list.add(getString(R.string.ns_calibrating_reference_value));

    listTextAdapter = new StringListAdapter(this, list);

    lv = (ListView) findViewById(R.id.lv_431);
    lv.setOnItemClickListener(this);
    lv.setAdapter(listTextAdapter);
    listTextAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    // The URL joins the host from CSVitaHttpHelper, the page path with the type, and the
    // application's language parameter; tapping the third row (i = 2) requests type=3.
    Intent intent = new Intent(this, BaseWebActivity.class);
    intent.putExtra("url",
        CSVitaHttpHelper.getHost() + "/vita_app/#/measureDetails?type=" + (i + 1)
            + VitaPhoneApplication.getInstance().getLanguageParam());
    intent.putExtra("title", list.get(i));
    startActivity(intent);
  }
}
