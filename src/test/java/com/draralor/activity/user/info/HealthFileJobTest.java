/*
 * Runs the health file activity against the server from StandIns.server(). A test seeds the user's
 * sections (general, family, related, assist and the disease history list), opens the activity and
 * waits until a tab has loaded through UserInfoCache and its views are attached. It then edits
 * fields, taps the save button btn_right and reads what the server holds. Tabs load only when
 * selected, and no layout pass runs by itself. So tests lay the window out by hand and bind nested
 * RecyclerView rows themselves. Helpers open the related tab's drug row, drive the drug picker
 * activity, pass its result back and read a drug row's name.
 */
package com.draralor.activity.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.drug.AddNibpDrugActivity;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

/** The health file's tabs read the user's sections from the server and save them back. */
@RunWith(RobolectricTestRunner.class)
public class HealthFileJobTest {

    @BeforeClass
    public static void up() {
        // Runs once before the tests, so the server exists before any login.
        StandIns.server();
    }

    private static boolean checked(HealthFileActivity file, int id) {
        RadioButton b = file.findViewById(id); // a tab's views are attached once it has loaded
        // The button is null until the tab has loaded, so this gives false rather than throwing,
        // and it can be polled.
        return b != null && b.isChecked();
    }

    @Test
    public void tabsShowTheStoredSectionsAndTheSaveSendsThemBack() throws Exception {
        Session.loginAsNewUser("13800000702", "pw2468");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // Seeded before the screen opens, so the tabs read these values on their first load.
        StandIns.server().healthFile(pid, "family").put("gxy", 1);
        StandIns.server().healthFile(pid, "general").put("highsalt", 1);

        ActivityController<HealthFileActivity> screen = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity file = screen.get();
        // The general tab is the one loaded on opening.
        SignedIn.await("general tab", 10_000, () -> checked(file, R.id.rb_high_salt_yes));
        ((TabLayout) file.findViewById(R.id.tab_layout)).getTabAt(2).select(); // a tab loads when it is shown
        SignedIn.await("family tab", 10_000, () -> checked(file, R.id.rb_gxy));
        // gxb was never seeded, so it must stay unchecked.
        assertFalse(checked(file, R.id.rb_gxb));

        // With no name yet, the save shows a toast and leaves the screen open.
        file.findViewById(R.id.btn_right).performClick(); // the name is required
        // 600 ms of looper time lets the toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(file.getString(R.string.tip_please_input_name), ShadowToast.getTextOfLatestToast());
        assertFalse(file.isFinishing());

        ((EditText) file.findViewById(R.id.name_et)).setText("王五");
        ((RadioButton) file.findViewById(R.id.rb_sport_yes)).setChecked(true);
        ((RadioButton) file.findViewById(R.id.rb_tnb)).setChecked(true);
        file.findViewById(R.id.btn_right).performClick();
        // Finishing is the sign that the save went through.
        SignedIn.await("saved", 10_000, file::isFinishing);

        assertEquals("王五", StandIns.server().profile(pid).getString("firstname"));
        JSONObject general = StandIns.server().healthFile(pid, "general");
        // The seeded highsalt is kept alongside the newly ticked exercise (from rb_sport_yes).
        assertEquals(1, general.getIntValue("highsalt"));
        assertEquals(1, general.getIntValue("exercise"));
        JSONObject family = StandIns.server().healthFile(pid, "family");
        assertEquals(1, family.getIntValue("gxy"));
        assertEquals(1, family.getIntValue("tnb"));
        // Entries never ticked are sent back as 0.
        assertTrue(family.getIntValue("gxb") == 0 && family.getIntValue("qw") == 0);
        screen.pause().stop().destroy(); // its pages leave the event bus
    }

    @Test
    public void leavingTheFileBeforeTheFamilyHistoryArrivesClosesQuietly() throws Exception {
        Session.loginAsNewUser("13800003901", "pw3901");
        ActivityController<HealthFileActivity> screen = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity file = screen.get();
        SignedIn.await("general tab", 20_000, () -> UserInfoCache.getInstance().getUserInfo() != null
                && UserInfoCache.getInstance().getRelatedDisease() != null && file.findViewById(R.id.name_et) != null);
        // Holding the server's monitor delays its answer until after the screen is destroyed.
        synchronized (StandIns.server()) { // the server answers nothing while it is held
            ((TabLayout) file.findViewById(R.id.tab_layout)).getTabAt(2).select(); // asks for the family history
            // The 200 ms lets the tab's request go out; its answer is held back by the lock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            screen.pause().stop().destroy(); // the user leaves first
        }
        // A one-element array lets the lambda record the exception.
        Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e); // where the app's crash goes
        try {
            // Once the lock is released, the late answer fills UserInfoCache. The extra looper
            // time then runs whatever the app posted in reply, after the screen has gone.
            SignedIn.await("family answer", 20_000, () -> UserInfoCache.getInstance().getFamilyHistory() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            // The default handler is restored even when the wait fails.
            Thread.currentThread().setUncaughtExceptionHandler(null);
            UserInfoCache.getInstance().clear(); // the late answer is cached after the screen has gone
        }
        // No uncaught exception was recorded while the late answer was handled.
        assertEquals(null, crash[0]);
    }

    @Test
    public void generalPageRefusesBadValuesAndSendsNothing() throws Exception {
        Session.loginAsNewUser("13800001310", "pw1310");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        ActivityController<HealthFileActivity> screen = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity file = screen.get();
        // The name field appears only after both reads (user info and related disease) have come
        // in.
        SignedIn.await("general tab", 20_000, () -> UserInfoCache.getInstance().getUserInfo() != null
                && UserInfoCache.getInstance().getRelatedDisease() != null
                && file.findViewById(R.id.name_et) != null); // attached once the page has shown the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the page fills its fields once both reads are in
        ((EditText) file.findViewById(R.id.name_et)).setText("张三");
        // Each row gives a weight, an ID number and the name of the tip string the toast must
        // show. The first three differ only in the weight; the last has a valid weight and a
        // five-digit ID.
        String[][] cases = {{"201", "", "tip_weight_lt200"}, {"70.55", "", "tip_dot_decimal_2"}, {"70.", "", "tip_validate_error"},
                {"70.5", "12345", "tip_verify_id_code_error"}};
        for (String[] c : cases) {
            ((EditText) file.findViewById(R.id.weight_et)).setText(c[0]);
            ((EditText) file.findViewById(R.id.ssn_et)).setText(c[1]);
            file.findViewById(R.id.btn_right).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The tip is looked up by its resource name, so the table can name it as text.
            int tip = file.getResources().getIdentifier(c[2], "string", file.getPackageName());
            // The message names the failing weight/ID pair.
            assertEquals(c[0] + "/" + c[1], file.getString(tip), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) file.findViewById(R.id.ssn_et)).setText("");
        ((EditText) file.findViewById(R.id.bust_et)).setText("."); // a bust that is no number gets the tip too
        file.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same tip is shown for a bust of "." as for a weight of "70.".
        assertEquals(file.getString(R.string.tip_validate_error), ShadowToast.getTextOfLatestToast());
        assertFalse(file.isFinishing());
        // The screen is still open and the server's firstname is still empty, so no case sent the
        // profile.
        assertEquals("", StandIns.server().profile(pid).getString("firstname"));
        screen.pause().stop().destroy();
    }

    @Test
    public void relatedTabShowsThePastDiseasesAndCheckupAndTheSaveSendsThem() throws Exception {
        Session.loginAsNewUser("13800001311", "pw1311");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        JSONObject past = StandIns.server().healthFile(pid, "getOrModifyDiseaseHistoryList");
        // Two past diseases with ids 41 and 42; the save below must keep only the first.
        past.put("list", JSON.parseArray("[{\"id\":41,\"pid\":" + pid + ",\"mhid\":3,\"illness\":\"冠心病\",\"illnesstime\":2010},"
                + "{\"id\":42,\"pid\":" + pid + ",\"mhid\":4,\"illness\":\"脑卒中\",\"illnesstime\":2016}]"));
        StandIns.server().healthFile(pid, "related").put("xzyc", 1); // hyperlipidaemia: the check-up row is shown
        // fluentPut returns the object, so zdgc and its unit zdgcu are both set on the same
        // section.
        StandIns.server().healthFile(pid, "assist").fluentPut("zdgc", "5.2").put("zdgcu", 1);
        ActivityController<HealthFileActivity> screen = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity file = screen.get();
        SignedIn.await("general tab", 20_000, () -> UserInfoCache.getInstance().getUserInfo() != null
                && UserInfoCache.getInstance().getRelatedDisease() != null
                && file.findViewById(R.id.name_et) != null); // attached once the page has shown the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) file.findViewById(R.id.name_et)).setText("钱七");
        ((TabLayout) file.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // A one-element array carries the list found inside the wait's lambda out to the test.
        RecyclerView[] diseases = new RecyclerView[1];
        // Each poll lays the window out at 480×2400 and looks for the nested list with both
        // diseases in it.
        SignedIn.await("past diseases listed", 10_000, () -> {
            View root = file.getWindow().getDecorView(); // the paused choreographer runs no layout pass
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 2400);
            diseases[0] = file.findViewById(R.id.rv_filter_list);
            return diseases[0] != null && diseases[0].getAdapter() != null && diseases[0].getAdapter().getItemCount() == 2;
        });
        assertTrue(((RadioButton) file.findViewById(R.id.rba_yes)).isChecked());
        EditText cholesterol = file.findViewById(R.id.et_zdgc);
        assertEquals("5.2", cholesterol.getText().toString());
        // The seeded unit 1 shows as rb_zdgc_yes checked.
        assertTrue(((RadioButton) file.findViewById(R.id.rb_zdgc_yes)).isChecked());
        cholesterol.setText("232");
        ((RadioButton) file.findViewById(R.id.rb_zdgc_no)).setChecked(true); // mg/dL
        RecyclerView.Adapter list = diseases[0].getAdapter(); // the nested list binds no rows without a real layout pass: bind one
        // The holder is made with position 1's view type and bound to position 1, the second
        // disease.
        RecyclerView.ViewHolder row = list.createViewHolder(diseases[0], list.getItemViewType(1));
        list.bindViewHolder(row, 1);
        row.itemView.performClick(); // 脑卒中 unticked

        file.findViewById(R.id.btn_right).performClick();
        SignedIn.await("saved", 10_000, file::isFinishing);
        com.alibaba.fastjson.JSONArray kept = StandIns.server().healthFile(pid, "getOrModifyDiseaseHistoryList").getJSONArray("list");
        // Only the disease left ticked is kept, with its year.
        assertEquals(1, kept.size());
        assertEquals("冠心病", kept.getJSONObject(0).getString("illness"));
        assertEquals(2010, kept.getJSONObject(0).getIntValue("illnesstime"));
        JSONObject checkup = StandIns.server().healthFile(pid, "assist");
        assertEquals("232", checkup.getString("zdgc"));
        assertEquals(2, checkup.getIntValue("zdgcu"));
        screen.pause().stop().destroy();
    }

    /** Lays the health file out (the paused choreographer runs no layout pass) and gives the drug row's list once bound. */
    private static RecyclerView drugList(HealthFileActivity file) {
        // Called on every poll, so each check lays the window out afresh.
        View root = file.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
        RecyclerView drugs = file.findViewById(R.id.rv_drug_list);
        // Null until both the list and its adapter exist, which lets callers poll it.
        return drugs != null && drugs.getAdapter() != null ? drugs : null;
    }

    private static HealthFileActivity openDrugRow(ActivityController<HealthFileActivity> screen, String name) throws Exception {
        HealthFileActivity file = screen.get();
        // Waits for the general tab, the first one shown, before switching to the related tab.
        SignedIn.await("general tab", 20_000, () -> UserInfoCache.getInstance().getUserInfo() != null
                && UserInfoCache.getInstance().getRelatedDisease() != null && file.findViewById(R.id.name_et) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) file.findViewById(R.id.name_et)).setText(name); // the save requires it
        ((TabLayout) file.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The drug row's list appears only once the related tab has loaded and been laid out.
        SignedIn.await("drug row", 20_000, () -> drugList(file) != null);
        return file;
    }

    /** Taps the drug row's add, lets pick work the real picker and hands the picker's answer back. */
    private static void addDrug(HealthFileActivity file, Consumer<AddNibpDrugActivity> pick) {
        // The add row starts the picker; awaitStarted gives back the intent it was started with.
        file.findViewById(R.id.ll_add_nibp).performClick();
        Intent started = Session.awaitStarted(file, 20_000);
        // Built from the started intent, so the picker gets the same extras the health file put
        // in.
        AddNibpDrugActivity picker = Robolectric.buildActivity(AddNibpDrugActivity.class, started).setup().get();
        pick.accept(picker);
        // receiveResult passes the picker's result code and intent to the health file, as the
        // result of that started intent.
        shadowOf(file).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String drugName(RecyclerView drugs, int position) {
        // Every drug row is made with view type 0.
        RecyclerView.ViewHolder row = drugs.getAdapter().createViewHolder(drugs, 0); // the nested list binds no rows by itself
        drugs.getAdapter().bindViewHolder(row, position);
        return ((EditText) row.itemView.findViewById(R.id.edit_drug_name)).getText().toString();
    }

    @Test
    public void drugsAddedAndOneDeletedOnTheRelatedTabAreSavedAndShownOnReopening() throws Exception {
        Session.loginAsNewUser("13800002301", "pw2301");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        StandIns.server().healthFile(pid, "related").put("xy", 1); // hypertension: the drug row is shown
        ActivityController<HealthFileActivity> screen = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity file = openDrugRow(screen, "孙八");
        // Picks from the search results.
        addDrug(file, picker -> { // from the search
            ((EditText) picker.findViewById(R.id.et_search)).setText("氨");
            ListView found = picker.findViewById(R.id.lv_result);
            found.getAdapter().getView(1, null, found).findViewById(R.id.medicine_name).performClick(); // 氨氯地平
        });
        // The drug list must hold the picked drug before the next one is added.
        SignedIn.await("one drug listed", 20_000, () -> drugList(file) != null && drugList(file).getAdapter().getItemCount() == 1);
        addDrug(file, picker -> { // typed, as the library lacks it
            picker.findViewById(R.id.btn_add).performClick();
            Dialog typed = ShadowDialog.getLatestDialog();
            ((EditText) typed.findViewById(R.id.et_search)).setText("Aspirin100");
            // By the wait that follows, tapping btn_clear in the dialog adds the typed name as the
            // second drug.
            typed.findViewById(R.id.btn_clear).performClick();
        });
        SignedIn.await("two drugs listed", 20_000, () -> drugList(file) != null && drugList(file).getAdapter().getItemCount() == 2);
        RecyclerView drugs = drugList(file);
        // The searched drug is first, in the order it was added.
        assertEquals("氨氯地平", drugName(drugs, 0));
        RecyclerView.ViewHolder first = drugs.getAdapter().createViewHolder(drugs, 0);
        drugs.getAdapter().bindViewHolder(first, 0);
        // Deletes the first row, the searched drug, leaving only the typed one.
        first.itemView.findViewById(R.id.img_btn_delete).performClick();
        SignedIn.await("one drug left", 20_000, () -> drugList(file) != null && drugList(file).getAdapter().getItemCount() == 1);

        file.findViewById(R.id.btn_right).performClick();
        SignedIn.await("saved", 20_000, file::isFinishing);
        // The first screen is destroyed before the file is opened again.
        screen.pause().stop().destroy();

        // A fresh activity reads the drug list back on opening.
        ActivityController<HealthFileActivity> again = Robolectric.buildActivity(HealthFileActivity.class).setup();
        HealthFileActivity reopened = openDrugRow(again, "孙八");
        SignedIn.await("the kept drug listed", 20_000, () -> drugList(reopened) != null && drugList(reopened).getAdapter().getItemCount() == 1);
        // Only the typed drug survived the deletion and the save.
        assertEquals("Aspirin100", drugName(drugList(reopened), 0));
        again.pause().stop().destroy();
    }
}
