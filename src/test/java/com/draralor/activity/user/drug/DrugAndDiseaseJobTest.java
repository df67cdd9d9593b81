package com.draralor.activity.user.drug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.drug.AddDrugsBean;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.drug.TotalMedicineTable;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BP drugs, disease history and the medicine table. */
@RunWith(RobolectricTestRunner.class)
public class DrugAndDiseaseJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs whatever falls due in that span,
     * such as work posted with a delay of up to 600 ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The paused choreographer runs no layout pass: lay the screen out by hand so lists bind their rows. */
    private static void layout(Activity a) {
        // Exact specs of 480 by 1600 px give the RecyclerView a real height, so it creates holders
        // for the rows that fit. Without this pass, findViewHolderForAdapterPosition finds no
        // holder.
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
    }

    /**
     * A null convertView makes the adapter inflate and bind a fresh row, and the click goes to the
     * row's medicine_name view, which the picker reacts to, rather than through the ListView's
     * item click.
     */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.medicine_name).performClick();
    }

    /**
     * The DRUGS extra already holds 硝苯地平, so confirming that name gives the exist toast and the
     * screen stays open. Typing 氨 then leaves two rows, and tapping the second one finishes the
     * screen with 氨氯地平 as the DRUG result.
     */
    @Test
    public void nibpDrugIsPickedFromTheListAndAnAddedOneIsRefused() throws Exception {
        Session.loginAsNewUser("13800001305", "pw1305");
        // An ArrayList is passed because putExtra takes a Serializable here.
        ArrayList<AddDrugsBean> mine = new ArrayList<>();
        mine.add(new AddDrugsBean("硝苯地平", ""));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddNibpDrugActivity.class).putExtra("DRUGS", mine);
        AddNibpDrugActivity add = Robolectric.buildActivity(AddNibpDrugActivity.class, i).setup().get();

        ((EditText) add.findViewById(R.id.et_search)).setText("硝苯地平");
        add.findViewById(R.id.tv_right).performClick();
        assertEquals(add.getString(R.string.health_manage_medicine_add_toast_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_search)).setText("氨");
        ListView list = add.findViewById(R.id.lv_result);
        assertEquals(2, list.getAdapter().getCount()); // names that start with the text: 氨苯喋啶, 氨氯地平
        tapRow(list, 1);
        assertTrue(add.isFinishing());
        assertEquals("氨氯地平", shadowOf(add).getResultIntent().getStringExtra("DRUG"));
    }

    /**
     * One disease already chosen comes in through the lists extra, and the four-disease catalogue
     * comes from the server, giving five adapter items with the add row. Ticking row 0 opens the
     * year dialog, and confirming it keeps the default year. Unticking row 1 drops the chosen
     * disease, so the saved result holds only 高血压.
     */
    @Test
    public void diseaseHistoryAddsOneWithItsYearAndDropsADeselectedOne() throws Exception {
        Session.loginAsNewUser("13800001306", "pw1306");
        ArrayList<DiseaseHistoryBean> had = new ArrayList<>();
        had.add(new DiseaseHistoryBean(7, 0, 2, 2015, 0, "", "TNB", "糖尿病", 2, true));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddOrDeleteDiseaseHistoryActivity.class).putExtra("lists", had);
        AddOrDeleteDiseaseHistoryActivity screen = Robolectric.buildActivity(AddOrDeleteDiseaseHistoryActivity.class, i).setup().get();
        RecyclerView rv = screen.findViewById(R.id.rv_add_delete_drug);
        SignedIn.await("disease catalogue", 10_000, () -> rv.getAdapter().getItemCount() == 5); // 4 + the add row

        // Layout runs again before each findViewHolderForAdapterPosition, so the holders exist for
        // the data as it stands after the previous click and dialog.
        layout(screen);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check).performClick(); // 高血压: asks the year
        Dialog year = ShadowDialog.getLatestDialog();
        year.findViewById(R.id.tv_drug_confirm).performClick();
        layout(screen);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check).performClick(); // 糖尿病: deselected
        // Lets any delayed work from the untick run before the save reads the selection.
        idle(600);
        screen.findViewById(R.id.btn_right).performClick();

        assertTrue(screen.isFinishing());
        List<DiseaseHistoryBean> kept = (List<DiseaseHistoryBean>) shadowOf(screen).getResultIntent().getSerializableExtra("lists");
        assertEquals(1, kept.size());
        assertEquals("高血压", kept.get(0).getIllness());
        // The dialog was confirmed untouched, so the year it stored is the current calendar year,
        // for example 2015 would only appear for the unchanged 糖尿病 entry.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), kept.get(0).getIllnesstime());
    }

    /**
     * The medicine table must be loaded before searching. KTPL then matches exactly one row, and
     * tapping it fills the name field with the full name 卡托普利. Adding 替米沙坦片 through the dialog
     * goes to the server, and the test waits until the local table can find it by full name.
     */
    @Test
    public void medicineTableIsSearchedAndANewMedicineIsAddedAtTheServer() throws Exception {
        Session.loginAsNewUser("13800001307", "pw1307");
        AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class).setup().get();
        // findAllItem stays null until the table has arrived, so a non-null result is the signal
        // that loading finished.
        SignedIn.await("medicine table", 10_000, () -> TotalMedicineTable.findAllItem() != null);
        EditText name = add.findViewById(R.id.drugname_et_activity_myhealthadddrugs);
        name.setText("KTPL");
        ListView list = add.findViewById(R.id.lv_add_drugs);
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        assertEquals("卡托普利", name.getText().toString());

        add.findViewById(R.id.btn_add_other).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.drugname_et_activity_myhealthadddrugs)).setText("替米沙坦片");
        dialog.findViewById(R.id.btn_confirm).performClick();
        SignedIn.await("medicine added", 10_000, () -> !TotalMedicineTable.findItemByFullname("替米沙坦片").isEmpty());
        idle(600);
        // The list still shows the single KTPL match after the addition, so adding does not reset
        // the search.
        assertEquals(1, list.getAdapter().getCount());
        add.findViewById(R.id.btn_confirm_add_drug).performClick();
        assertEquals("替米沙坦片", shadowOf(add).getResultIntent().getStringExtra("DRUG"));
    }
}
