/*
 * Runs the X3 line test with the network switched off at upload time, then checks that the offered
 * retry sends the records once the network is back. Both tests follow the same order. They cut the
 * connection through the ConnectivityManager shadow after keeping the previous active NetworkInfo,
 * trigger an upload, and wait for the error dialog. Then they restore that NetworkInfo before
 * tapping retry, and read what reached the server from StandIns. Setup, teardown and the screen
 * helpers all come from a ProductX3TestTest instance, so this class shares that class's state
 * rules.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.test.databases.CSCommonProductManager;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The X3 line test's record upload when it fails. A class of its own (one JVM each): a second full X3 run in the JVM
 *  of ProductX3TestTest stalls at the temperature step. The line's helpers are ProductX3TestTest's. */
@RunWith(RobolectricTestRunner.class)
public class ProductX3UploadRetryTest {

    /**
     * Used only as a helper: its setUp, tearDown, runAllItems and open give these tests the same
     * starting state ProductX3TestTest's own tests get.
     */
    final ProductX3TestTest line = new ProductX3TestTest();

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        // Must run before each test, because runAllItems and open rely on what the helper's setUp
        // prepares.
        line.setUp();
    }

    @After
    public void tearDown() {
        line.tearDown();
    }

    /** Saved while the phone is offline, the record's upload fails; "retry" once online uploads the records not yet uploaded. */
    @Test
    public void failedRecordUploadIsRetried() throws Exception {
        // A fresh login name per test keeps the server's upload list for this pid empty, so the
        // size checks below count only this test's records.
        long pid = SignedIn.user("13900001542").getPid();
        // With the print-scan step off, runAllItems goes through the items without a label-printer
        // stage.
        PreferenceStore.setProductTabPrintScanTest(false);   // a line without a label printer
        // Returns the result screen after every test item has run against the BLE device with this
        // name and MAC.
        ProductX3TestActivity screen = line.runAllItems(StandInDevice.ble("VMED-X3", "C0:4D:24:03:00:42"), null);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back for the retry; setting null makes
        // the app see no active network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TestToolsTest.click(screen, R.id.tv_save_result);
        // The dialog's message must begin with the offline error text; checking only for a showing
        // dialog could match an unrelated one.
        TestToolsTest.await("the failed upload is shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog()
                .isShowing() && ProductX3TestTest.textStarting(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传数据出错,手机未连接网络") != null);
        // The connection is restored before the tap, so the retry's request can reach the server.
        shadowOf(network).setActiveNetworkInfo(online);
        ProductX3TestTest.tapDialog("重试");

        // The toast reports one record in total and one uploaded, which shows the retry found
        // exactly the single saved record.
        TestToolsTest.await("the retry is reported", () -> "总共1条数据，上传成功1条".equals(ShadowToast.getTextOfLatestToast()));
        // Null from queryNotUploaded means no record is still waiting for upload.
        assertNull(ProductX3TestLog.queryNotUploaded());
        List<JSONObject> sent = StandIns.server().uploads(pid, "product_test");
        assertEquals(1, sent.size());
        assertEquals("C0:4D:24:03:00:42", sent.get(0).getString("macAddress"));
        // The uploaded record carries the device's MAC with colons and a status of "1" for this
        // all-items run.
        assertEquals("1", sent.get(0).getString("status"));
    }

    /** The set-up screen's upload (its own worker): offline it offers a retry, which sends the record with its
     *  temperatures in hundredths (3605 as 36.05). */
    @Test
    public void setUpScreenUploadIsRetriedWithItsTemperatures() throws Exception {
        long pid = SignedIn.user("13900001543").getPid();
        ProductX3TestLog record = new ProductX3TestLog();
        record.setActiveAccount("13900001543");
        record.setDeviceId("C04D24030043");
        record.setLicense("VM202403050043");
        record.setVersion("1.0.3");
        // Temperatures are stored as integers in hundredths of a degree: 3605 is 36.05 and 3698 is
        // 36.98.
        record.setTemp(3605);
        record.setTemp2(3698);
        record.setUpdateTime(System.currentTimeMillis());
        // Initialised before save, as the factory home screen does, because the record is written
        // here directly without going through that screen.
        CSCommonProductManager.getInstance().init(RuntimeEnvironment.getApplication());   // as the factory home does
        ProductX3TestLog.save(record);
        // Opens the set-up screen with the saved record already pending, so its upload button has
        // one record to send.
        ProductTabScanActivity setUp = line.open(ProductTabScanActivity.class, null);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        TestToolsTest.click(setUp, R.id.tv_upload);
        TestToolsTest.await("the failed upload is shown", () -> ShadowDialog.getLatestDialog() != null && ProductX3TestTest
                .textStarting(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "上传数据出错,手机未连接网络") != null);
        shadowOf(network).setActiveNetworkInfo(online);
        ProductX3TestTest.tapDialog("重试");
        TestToolsTest.await("the retry is reported", () -> "总共1条数据，上传成功1条".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> sent = StandIns.server().uploads(pid, "product_test");
        assertEquals(1, sent.size());
        // The test value is comma-separated, and the temperatures appear converted back to two
        // decimals between commas; the message argument prints the whole value on failure.
        assertTrue(sent.get(0).getString("testValue"), sent.get(0).getString("testValue").contains(",36.05,36.98,"));
    }
}
