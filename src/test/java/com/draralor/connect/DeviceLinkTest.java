/*
 * Exercises the app's device link under Robolectric. Tests register a StandInDevice band at an
 * address, start a link through CSConnectDeviceManager or a connector from DraraLorConnectFactory,
 * then step the main looper with await until a connect event, listener report or drop code
 * appears. While registered on the default EventBus, Events collects every CSConnectEventBean, and
 * Heard collects the replies and errors DraraLorManager hands to command listeners. The bound
 * device, the listeners, the serial connection and the bus registration are process-wide, so
 * tearDown undoes each after every test to keep tests independent.
 */
package com.draralor.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.connect.CSSerialPortConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bluetooth.BluetoothConnector;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.CSProtocolWorkManager;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The device link from the app's start: connect, commands and replies, device messages, serial. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    /**
     * Address of the band that connect() bonds with; tests needing a second band use other
     * addresses, ending in 02 to 06 or 99.
     */
    static final String MAC = "C0:4D:00:00:00:01";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    public static class Events {
        /**
         * Copy-on-write so that events posted from another thread can be added while await
         * iterates the list on the test thread.
         */
        final List<CSConnectEventBean> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            seen.add(e);
        }

        /**
         * True when any event seen so far matches the device id (ignoring case) and the connect
         * state; a negative error matches every code. Example: has(MAC, 2, -1) is met by a state-2
         * event for "c0:4d:00:00:00:01" with any error code.
         */
        boolean has(String id, int state, int error) {
            for (CSConnectEventBean e : seen) {
                if (e.getDeviceId().equalsIgnoreCase(id) && e.getConnectState() == state
                        && (error < 0 || e.getErrorCode() == error)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Replies and errors that reach the command listeners: "type:code" each. */
    static class Heard implements CSCmdListener {
        /**
         * Entries in arrival order; errors are stored as "key:code", for example "3:102" after the
         * silent device below.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        /**
         * Only successful payloads are kept here, so positions in data and seen need not line up.
         */
        final List<Object> data = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(int key, Object obj) {
            seen.add(key + ":ok");
            data.add(obj);
        }

        @Override
        public void onError(int key, int errorcode, String msg) {
            seen.add(key + ":" + errorcode);
        }
    }

    /**
     * JUnit builds a new test object per test, so each test has its own collector; it is
     * registered by connect() or the test and unregistered in tearDown.
     */
    final Events events = new Events();

    /** Runs the main looper (fake clock) and real time together until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // at least 400 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // Ends as soon as the condition holds; otherwise it keeps going while either fewer than
        // 400 steps ran or 20 s of wall time have not passed, so it gives up only once both limits
        // are reached. At 100 ms of looper time per step, 400 steps advance the looper at least 40
        // s.
        for (int i = 0; !condition.getAsBoolean() && (i < 400 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets socket readers and the device's own threads run between
            // looper steps.
            Thread.sleep(15);
        }
        // Checked again after the loop so a timeout fails with this message instead of passing
        // unnoticed.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Bonds with the stand-in band (data source 421, R1MC) the way the device screens do. */
    StandInDevice connect() throws Exception {
        SignedIn.user("13800000004");
        StandInDevice device = StandInDevice.ble("vitaarm A1", MAC);
        // Registered before the connect starts so the early state-1 event is captured for the
        // first test's check.
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", MAC);
        // Data source 421 picks the family operator that performs the bond.
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // Any error code is accepted; only a state-2 event for MAC ends the wait.
        await(() -> events.has(MAC, 2, -1));
        return device;
    }

    @After
    public void tearDown() {
        // Each line resets one piece of process-wide state; the isRegistered check skips the
        // unregister for tests that never registered the collector.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        SerialPortConnection.getInstance().release();
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void connectsByAddressReportsEventsAndDisconnects() throws Exception {
        StandInDevice device = connect();
        assertTrue("connecting reported first", events.has(MAC, 1, -1));
        assertTrue("the bond reads the work state", device.received().contains(2));
        assertEquals(2, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectState());

        // The band's own view is awaited first, then the state-0 event is checked once.
        CSConnectDeviceManager.getInstance().disConnect();
        await(() -> !device.isConnected());
        assertTrue(events.has(MAC, 0, -1));
    }

    @Test
    public void connectToAnAddressNobodyAnswersEndsInTheTimeoutEvent() throws Exception {
        // A band exists at address 02 but the connect targets 99, so nothing ever answers at the
        // requested address.
        StandInDevice.ble("vitaarm B2", "C0:4D:00:00:00:02");
        EventBus.getDefault().register(events);
        String nobody = "C0:4D:00:00:00:99";
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm", nobody);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // await advances the looper far enough for the manager to give up and post state 0 with
        // code 3403.
        await(() -> events.has(nobody, 0, 3403));
    }

    @Test
    public void commandRepliesReachListenersAndSilenceTimesOut() throws Exception {
        StandInDevice device = connect();
        Heard heard = new Heard();
        DraraLorManager.getInstance().addListener(heard);

        // Both commands are sent back to back; the wait below matches the keys 133 and 134 in
        // either order.
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd());
        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd());
        await(() -> heard.seen.contains("133:ok") && heard.seen.contains("134:ok"));
        ZFVersionResponse version = null;
        // If several version responses arrived, the last one in the list is the one checked.
        for (Object o : heard.data) {
            if (o instanceof ZFVersionResponse) {
                version = (ZFVersionResponse) o;
            }
        }
        // String.valueOf keeps a missing reply from throwing: it fails with the message "null"
        // instead.
        assertTrue(String.valueOf(version), String.valueOf(version).contains("1.2.3.4"));

        // With the band silent and a 300 ms limit passed to sendCmd, the listener gets error 102
        // under key 3 instead of a success.
        device.silent = true;
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(), 300);
        await(() -> heard.seen.contains("3:102"));
    }

    @Test
    public void aMessageTheDeviceStartsReachesTheListeners() throws Exception {
        StandInDevice device = connect();
        Heard heard = new Heard();
        DraraLorManager.getInstance().addListener(heard);
        // push sends a frame the device starts itself, with the given key and payload bytes; the
        // listener reports it under that key, for example 0xDA as "218:ok" and 0xE5 as "229:ok".
        device.push(0xDA, (byte) 1, (byte) 0, (byte) 0, (byte) 5);   // find phone
        device.push(0xE5, (byte) 1, (byte) 7, (byte) 0);             // music: play, volume 7
        await(() -> heard.seen.contains(0xDA + ":ok") && heard.seen.contains(0xE5 + ":ok"));
    }

    /** Asks for the version over the link the SDK holds and waits for the parsed reply at the listeners. */
    static void versionReplyReachesTheListeners() throws Exception {
        Heard heard = new Heard();
        DraraLorManager.getInstance().addListener(heard);
        DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd());
        await(() -> heard.data.stream().anyMatch(o -> o instanceof ZFVersionResponse && o.toString().contains("1.2.3.4")));
    }

    /** No data source maps to classic Bluetooth: the facade's factory gives the connector, found by address over RFCOMM. */
    @Test
    public void classicBluetoothExchangesTheSameFrames() throws Exception {
        String mac = "C0:4D:00:00:00:04";
        StandInDevice device = StandInDevice.classic("vitaarm C", mac);
        // The classic connector is taken from the factory and given its own listener here, not
        // driven through the device manager.
        DeviceConnection classic = DraraLorConnectFactory.getConnectHelper(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC);
        List<CSDeviceInfo> linked = new CopyOnWriteArrayList<>();
        List<Integer> dropped = new CopyOnWriteArrayList<>();
        classic.setConnectListener(new CSConnectListener() {
            public void onConnected(CSDeviceInfo info) { linked.add(info); }
            public void onDisconnected(String mac, int code, String msg) { dropped.add(code); }
            public void onScanDevice(CSDeviceInfo info) { }
            public void onStopScan(int reason) { }
            public void onEnableBluetooth(boolean enable) { }
        });
        // The protocol layer is initialized for the classic type before configure starts the link,
        // so it is ready when frames arrive.
        CSProtocolWorkManager.getInstance().initProtocolWorkManager(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC, 10006, 421);
        classic.configure(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(mac).setInitScanType(true).build()));
        await(() -> !linked.isEmpty());
        // The classic link reports connect type 11002, unlike 11001 used for the BLE bonds in this
        // class.
        assertEquals(11002, linked.get(0).getConnectType());
        // The manager's current device info is patched with the classic type and data source by
        // hand, because this link did not come through startScanAndConnect; the version request is
        // then sent through it.
        CSDeviceInfo link = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        link.setConnectType(linked.get(0).getConnectType());
        link.setDataSource(421);
        versionReplyReachesTheListeners();
        // Command 3 in the band's received list shows the request crossed this socket.
        assertTrue(device.received().contains(3));
        // the band ends the stream: the reader stops and reports the link gone
        ((ShadowBluetoothSocket) Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")))).getInputStreamFeeder().close();
        // Closing the feeder ends the socket's input stream; the listener must then record drop
        // code 3466.
        await(() -> dropped.contains(3466));
        // tearDown releases only the serial connection, so this connector is released here.
        classic.release();
    }

    /** A connector of its own, as the process holds one before its first scan; it records each drop's code. */
    static BluetoothConnector newClassicLink(List<Integer> dropped) throws Exception {
        // The constructor is not public, so it is opened by reflection; each call yields a
        // connector separate from the factory's, with no Bluetooth setup done.
        Constructor<BluetoothConnector> make = BluetoothConnector.class.getDeclaredConstructor();
        make.setAccessible(true);
        BluetoothConnector classic = make.newInstance();
        classic.setConnectListener(new CSConnectListener() {
            public void onConnected(CSDeviceInfo info) { }
            public void onDisconnected(String mac, int code, String msg) { dropped.add(code); }
            public void onScanDevice(CSDeviceInfo info) { }
            public void onStopScan(int reason) { }
            public void onEnableBluetooth(boolean enable) { }
        });
        return classic;
    }

    /** A classic link asked to connect before it was ever set up (as the process holds it before its first scan) says so. */
    @Test
    public void classicConnectBeforeSetupReportsNotInitialized() throws Exception {
        List<Integer> dropped = new CopyOnWriteArrayList<>();
        BluetoothConnector classic = newClassicLink(dropped);
        // applyConfig runs without initBluetooth first; the connector reports code 105 through the
        // listener instead of connecting.
        classic.applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac("C0:4D:00:00:00:05").build()));
        await(() -> dropped.contains(105));
    }

    /** A classic socket that fails to connect is reported once (3404); no connect timeout follows it later. */
    @Test
    public void classicSocketFailureIsReportedOnceWithNoLaterTimeout() throws Exception {
        String mac = "C0:4D:00:00:00:06";
        StandInDevice.classic("vitaarm C", mac);
        // the band refuses the link: the socket it serves is closed, so connect throws
        BluetoothSocket refused = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        ((ShadowBluetoothSocket) Shadow.extract(refused)).setConnectException(new IOException("refused"));
        refused.close();
        List<Integer> dropped = new CopyOnWriteArrayList<>();
        BluetoothConnector classic = newClassicLink(dropped);
        // Unlike the previous test, the connector is set up first, so applyConfig really attempts
        // the refused socket.
        classic.initBluetooth(null);
        classic.applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC,
                new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceMac(mac).build()));
        await(() -> dropped.contains(3404));
        // Moves the looper 25 s at once so any pending timer fires; the assertion below fails if a
        // timeout code was appended after 3404.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));   // past the 20 s connect timeout
        assertEquals(Collections.singletonList(3404), dropped);
    }

    /** A classic link's drop told by the system (connection state) or by another part of the app reaches the listeners. */
    @Test
    public void classicLinkReportsSystemAndExternalDisconnects() throws Exception {
        List<Integer> dropped = new CopyOnWriteArrayList<>();
        BluetoothConnector classic = newClassicLink(dropped);
        classic.initBluetooth(null);
        // A system connection-state broadcast with STATE_DISCONNECTED must yield 3400, and the
        // app's own action below must yield 3470.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.action.ACTION_BT_DISCONNECT_TO"));
        await(() -> dropped.contains(3400) && dropped.contains(3470));
    }

    /** The serial-port family (452) connects through the device manager; the port is opened by path (csio stand-in). */
    @Test
    public void serialPortExchangesTheSameFrames() throws Exception {
        // The serial family is picked by data source 452, and the device id is the serial path, so
        // events are matched on uart instead of a MAC.
        SignedIn.user("13800000004");
        StandInDevice device = StandInDevice.ble("vitaarm S", "C0:4D:00:00:00:03");
        String uart = device.serialPath().toString();
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT, "vitaarm S", uart);
        info.setDataSource(452);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // The shared SerialPortConnection is given the same path and a 115200 baud rate directly
        // after the bind is started.
        SerialPortConnection.getInstance().applyConfig(new CSBaseConnectConfig(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT,
                new CSSerialPortConnectConfig.CSSerialPortConnectConfigBuilder().setDevicePath(uart).setBaudRate(115200).build()));
        await(() -> events.has(uart, 2, -1));
        // Same version exchange as the classic test, now carried by the serial connection.
        versionReplyReachesTheListeners();
    }
}
