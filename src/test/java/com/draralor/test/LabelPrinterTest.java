/*
 * Opens ProductTabScanActivity while a StandInPrinter advertises, and walks the printer flow. The
 * printer must be listed, refused while the print check is off, then connected once the check is
 * on, with its MAC saved as the last printer. The connected dialog's test-print button must
 * produce one recorded label and no rejected commands. After PrinterManager disconnects, tapping
 * the list entry again must connect and show a new dialog.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInPrinter;
import com.draralor.testing.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The label printer set up and test-printed from the factory's printer screen (ProductTabScanActivity). */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        StandIns.readyToScan();
    }

    /**
     * Depth-first search of a view tree for the first TextView whose text equals the given string,
     * returning null when none matches; contentEquals compares the characters of the CharSequence,
     * so styled text also matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void printerFoundConnectedAndTestLabelPrinted() throws Exception {
        StandInPrinter printer = StandInPrinter.ble("CT321D-0001", "DC:0D:30:00:00:01");
        ActivityController<ProductTabScanActivity> controller = Robolectric.buildActivity(ProductTabScanActivity.class).setup();
        ProductTabScanActivity screen = controller.get();
        // Measured and laid out so the screen's views have sizes before they are used.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        TestToolsTest.await("the printer is listed (classic discovery)", () -> screen.scannedDevices.size() == 1);
        // With the check off, the press must raise the refusal toast and leave the printer
        // unconnected.
        screen.onItemClick(0);   // with the print check off the printer is not taken
        assertEquals("不使用打印机，请不要连接占用打印机", ShadowToast.getTextOfLatestToast());
        assertFalse(printer.isConnected());

        TestToolsTest.click(screen, R.id.rb_yes);   // the print check on: tests need the printer
        assertTrue(PreferenceStore.getProductTabPrintScanTest());
        screen.onItemClick(0);
        // The dialog is recognised by the test-print button text, and it must also be showing.
        TestToolsTest.await("connected: the screen offers a test print", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "测试打印") != null);
        assertEquals("DC:0D:30:00:00:01", PreferenceStore.getProductTabPrintMacLast());

        Dialog offer = ShadowDialog.getLatestDialog();
        withText(offer.getWindow().getDecorView(), "测试打印").performClick();
        TestToolsTest.await("one label printed", () -> printer.labels().size() == 1);
        List<String> label = printer.labels().get(0);
        // Expected lines: CLS first, a BITMAP at 0,0 third, a TEXT line with the test string, and
        // PRINT 1,1 last.
        assertEquals("CLS", label.get(0));
        assertTrue(label.toString(), label.get(2).startsWith("BITMAP 0,0,"));
        assertTrue(label.toString(), label.contains("TEXT 0,40,\"TSS24.BF2\",0,1,1,0,\"测试测试测试\""));
        assertEquals("PRINT 1,1", label.get(label.size() - 1));
        assertEquals(0, printer.rejected());

        // disconnected, the printer connects again
        app.device.link.PrinterManager.getInstance().disconnect();
        TestToolsTest.await("disconnected", () -> !printer.isConnected());
        screen.onItemClick(0);
        // Comparing against offer proves that a new dialog was shown, not that the first one is
        // still on screen.
        TestToolsTest.await("connected again", () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }
}
