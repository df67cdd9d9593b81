package com.draralor.activity.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.evaluation.EvaluationTable;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Cardiovascular risk evaluation: tip, questionnaire, score, upload, report. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationJobTest {

    static {
        // Runs when the class is first loaded, ahead of the runner's @BeforeClass call below.
        StandIns.server();
    }

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    /** Waits for the app's background requests and their main-thread answers. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms real sleep and 20 ms fake clock: about 0.5 s real and 0.4 s fake
        // in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void icvdAnswersGiveTheScoreWhichIsKeptUploadedAndListed() throws Exception {
        // Each test signs in under its own number, so the uploads it checks belong to a new pid.
        Session.loginAsNewUser("13800000701", "pw1357");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CardiovascularEvaluationListActivity menu = Robolectric.buildActivity(CardiovascularEvaluationListActivity.class).setup().get();
        menu.findViewById(R.id.card_view_evaluation_cardio_history).performClick();
        // The menu card's tap starts the tip screen, which Robolectric does not start itself, so
        // its Intent is taken and built here.
        Intent tipIntent = shadowOf(menu).getNextStartedActivity();
        EvaluationTipActivity tip = Robolectric.buildActivity(EvaluationTipActivity.class, tipIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // ButterKnife drops taps closer together
        tip.findViewById(R.id.evaluation_tip_measure).performClick();
        Intent measureIntent = shadowOf(tip).getNextStartedActivity();
        assertEquals(EvaluationMeasureActivity.class.getName(), measureIntent.getComponent().getClassName());
        // Type 1 is the scoring the rest of this test checks, carried on from the tip screen.
        assertEquals(1, measureIntent.getIntExtra("type", 0));

        EvaluationMeasureActivity form = Robolectric.buildActivity(EvaluationMeasureActivity.class, measureIntent).setup().get();
        // the form is filled (and its loading dialog closed) when the patient-info request returns: typing comes after
        com.draralor.testing.SignedIn.await("patient info", 20_000,
                () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // the code's own worked example: male, 52, cholesterol 210, smoker, treated, 145 mmHg, BMI 25.3 -> 10
        form.findViewById(R.id.evaluation_measure_male_rd).performClick();
        ((EditText) form.findViewById(R.id.evaluation_measure_age_et)).setText("52");
        ((EditText) form.findViewById(R.id.evaluation_measure_total_cholesterol_et)).setText("210");
        form.findViewById(R.id.evaluation_measure_smoke_yes_rd).performClick();
        form.findViewById(R.id.evaluation_measure_treat_yes_rd).performClick();
        ((EditText) form.findViewById(R.id.evaluation_measure_sys_et)).setText("145");
        ((EditText) form.findViewById(R.id.evaluation_measure_height_et)).setText("170");
        ((EditText) form.findViewById(R.id.evaluation_measure_total_weight)).setText("73.1");
        // another person's form tried empty and left again: one's own answers come back and give the score below
        form.findViewById(R.id.evaluation_measure_other_rd).performClick();
        // Next is pressed on the other person's empty form; after switching back, the form must
        // hold the user's own answers again.
        form.findViewById(R.id.evaluation_measure_next).performClick();
        form.findViewById(R.id.evaluation_measure_myself_rd).performClick();
        assertEquals("52", ((EditText) form.findViewById(R.id.evaluation_measure_age_et)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // ButterKnife drops taps closer together
        form.findViewById(R.id.evaluation_measure_next).performClick();
        // Waits up to 20 s for the form to start its next activity, which must be the report.
        Intent reportIntent = Session.awaitStarted(form, 20_000);
        // the upload runs alongside the report screen's start
        com.draralor.testing.SignedIn.await("uploaded", 20_000, () -> !StandIns.server().uploads(pid, "evaluation").isEmpty());
        assertEquals(EvaluationReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        List<JSONObject> uploaded = StandIns.server().uploads(pid, "evaluation");
        // Exactly one upload, holding score "10" and type "1" as strings.
        assertEquals(1, uploaded.size());
        assertEquals("10", uploaded.get(0).getString("evaluation_report"));
        assertEquals("1", uploaded.get(0).getString("type"));
        EvaluationReportActivity report = Robolectric.buildActivity(EvaluationReportActivity.class, reportIntent).setup().get();
        // score 10 for a man is 9.7 % in the code's table
        assertTrue(((TextView) report.findViewById(R.id.evaluation_report_result)).getText().toString().startsWith("9.7%"));
    }

    @Test
    public void icvdReportOfAManScoringTwoRisesAboveOnePoint() throws Exception {
        Session.loginAsNewUser("13800000703", "pw1357");
        EvaluationTable table = new EvaluationTable();
        // Fields are set directly on the table, and it travels in the Intent under
        // "EvaluationTable", so the report is shown without the form or the server.
        table.setSex(107);
        table.setAge(45);
        table.setEvaluation_report(2);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EvaluationReportActivity.class)
                .putExtra("EvaluationTable", table).putExtra("type", 1);
        EvaluationReportActivity report = Robolectric.buildActivity(EvaluationReportActivity.class, i).setup().get();
        // 2 points for a man: 0.8 %, between 1 point's 0.6 and 3 points' 1.1
        assertTrue(((TextView) report.findViewById(R.id.evaluation_report_result)).getText().toString().startsWith("0.8%"));
    }

    @Test
    public void framinghamScoresTreatedPressureAboveUntreated() throws Exception {
        Session.loginAsNewUser("13800000702", "pw1357");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // Type 0 selects the form with the HDL field, scored as the comment below works out.
        Intent measureIntent = new Intent(RuntimeEnvironment.getApplication(), EvaluationMeasureActivity.class).putExtra("type", 0);
        EvaluationMeasureActivity form = Robolectric.buildActivity(EvaluationMeasureActivity.class, measureIntent).setup().get();
        com.draralor.testing.SignedIn.await("patient info", 20_000,
                () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // male, 50, cholesterol 220, non-smoker, HDL 45, treated, 135 mmHg: 6 + 3 + 0 + 1 + 2 (treated 130-139) = 12
        form.findViewById(R.id.evaluation_measure_male_rd).performClick();
        ((EditText) form.findViewById(R.id.evaluation_measure_age_et)).setText("50");
        ((EditText) form.findViewById(R.id.evaluation_measure_total_cholesterol_et)).setText("220");
        form.findViewById(R.id.evaluation_measure_smoke_no_rd).performClick();
        ((EditText) form.findViewById(R.id.evaluation_measure_hdl_et)).setText("45");
        form.findViewById(R.id.evaluation_measure_treat_yes_rd).performClick();
        ((EditText) form.findViewById(R.id.evaluation_measure_sys_et)).setText("135");
        // The fake clock moves 600 ms so the next tap is not dropped as too close to the previous
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        form.findViewById(R.id.evaluation_measure_next).performClick();
        Intent reportIntent = Session.awaitStarted(form, 20_000);
        com.draralor.testing.SignedIn.await("uploaded", 20_000, () -> !StandIns.server().uploads(pid, "evaluation").isEmpty());
        // The score 12 worked out above must be what reaches the server.
        assertEquals("12", StandIns.server().uploads(pid, "evaluation").get(0).getString("evaluation_report"));
        EvaluationReportActivity report = Robolectric.buildActivity(EvaluationReportActivity.class, reportIntent).setup().get();
        // score 12 for a man is 10 %
        assertTrue(((TextView) report.findViewById(R.id.evaluation_report_result)).getText().toString().startsWith("10%"));
    }
}
