/*
 * Static lookup tables for the printer protocol. They hold several arrays of two-byte entries, two
 * four-digit strings in defaultPins, and three field layouts. Each layout maps a one-byte key to a
 * field name and that field's length in bytes. The static initializer fills the three layouts once
 * at class load. It then totals the declared lengths into functionLength, configLength and
 * statusLength, which give the size of each fixed-layout block.
 */
package app.device.link;

import android.util.SparseArray;

import java.util.AbstractMap;

final class PrinterTables {
    protected static final byte[][] initCommands = new byte[][]{
            new byte[]{2, 2},
            new byte[]{2, 3},
            new byte[]{2, 4},
    };

    /**
     * Literals such as 03 have a leading zero and so are octal in Java, but every digit is below
     * 8, so each value equals its decimal reading.
     */
    protected static final byte[][] typeCommands = new byte[][]{
            new byte[]{5, 36},
            new byte[]{5, 34},
            new byte[]{5, 03},
            new byte[]{5, 2},
            new byte[]{1, 1},
            new byte[]{1, 22},
            new byte[]{5, 42},
            new byte[]{1, -1},
            new byte[]{1, 9},
            new byte[]{1, 16},
            new byte[]{1, 17},
            new byte[]{1, 20},
            new byte[]{1, 5},
            new byte[]{1, 6},
            new byte[]{1, 8},
            new byte[]{1, 18},
            new byte[]{1, 19},
            new byte[]{5, 41},
            new byte[]{5, 32},
            new byte[]{1, 21},
    };
    protected static final byte[][] sizeCommands = new byte[][]{
            new byte[]{6, 02},
            new byte[]{4, 02},
            new byte[]{5, 53},
            new byte[]{5, 17},
            new byte[]{5, 07},
            new byte[]{5, 02},
            new byte[]{5, 03},
            new byte[]{5, 18},
            new byte[]{5, 51},
            new byte[]{5, 06},
            new byte[]{5, 52},
            new byte[]{6, 03},
            new byte[]{6, 04},
    };
    protected static final byte[][] cutCommands = new byte[][]{
            new byte[]{5, 52},
            new byte[]{5, 17},
            new byte[]{5, 07},
            new byte[]{5, 18},
            new byte[]{5, 49},
    };
    /**
     * The (byte) casts are required because values of 128 and above are outside the byte range;
     * each wraps to a negative value, so 129 is stored as -127.
     */
    protected static final byte[][] carbonCommands = new byte[][]{
            new byte[]{1, (byte) 129},
            new byte[]{5, (byte) 129},
            new byte[]{5, (byte) 130},
            new byte[]{5, (byte) 131},
            new byte[]{5, (byte) 134},
            new byte[]{5, (byte) 135},
            new byte[]{5, (byte) 136},
            new byte[]{5, (byte) 145},
            new byte[]{5, (byte) 146},
            new byte[]{5, (byte) 150},
            new byte[]{5, (byte) 151},
            new byte[]{5, (byte) 153},
            new byte[]{5, (byte) 161},
            new byte[]{5, (byte) 165},
            new byte[]{5, (byte) 166},
            new byte[]{5, (byte) 167},
            new byte[]{2, (byte) 130},
    };
    protected static final String[] defaultPins = {
            "0000", "1234"
    };

    /**
     * Each layout is keyed by a one-byte field id, and an entry's value is how many bytes that
     * field occupies; for example, Model takes 0x10 = 16 bytes.
     */
    protected static final SparseArray<AbstractMap.SimpleEntry<String, Integer>> functionSpec = new SparseArray<>();
    protected static final SparseArray<AbstractMap.SimpleEntry<String, Integer>> configSpec = new SparseArray<>();
    protected static final SparseArray<AbstractMap.SimpleEntry<String, Integer>> statusSpec = new SparseArray<>();
    /**
     * The key arrays fix the field order used by the totalling loops below, which walk them by
     * index. A layout key that is missing from its array is never counted. An array key that is
     * missing from its layout makes get return null. Each key must be distinct, so that a layout's
     * size matches its array length.
     */
    protected static final byte[] functionKeys = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9};
    protected static final byte[] configKeys = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9, 0xA, 0xB, 0xC};
    protected static final byte[] statusKeys = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5,};
    protected static final int functionLength;
    protected static final int configLength;
    protected static final int statusLength;


    static {
        // SparseArray.put widens each byte key to an int, so the keys are the plain integers 1 to
        // 12.
        functionSpec.put(functionKeys[0], new AbstractMap.SimpleEntry<>("Model", 0x10));
        functionSpec.put(functionKeys[1], new AbstractMap.SimpleEntry<>("Dpi", 0x1));
        functionSpec.put(functionKeys[2], new AbstractMap.SimpleEntry<>("SupportCompress", 0x1));
        functionSpec.put(functionKeys[3], new AbstractMap.SimpleEntry<>("TwoColor", 0x1));
        functionSpec.put(functionKeys[4], new AbstractMap.SimpleEntry<>("DeviceCutter", 0x1));
        functionSpec.put(functionKeys[5], new AbstractMap.SimpleEntry<>("SupportCarbonDetection", 0x1));
        functionSpec.put(functionKeys[6], new AbstractMap.SimpleEntry<>("DevicePrintMaxWidthMM", 0x1));
        functionSpec.put(functionKeys[7], new AbstractMap.SimpleEntry<>("DevicePrintMaxHeightMM", 0x2));
        functionSpec.put(functionKeys[8], new AbstractMap.SimpleEntry<>("PrintAlignment", 0x1));
        configSpec.put(configKeys[0], new AbstractMap.SimpleEntry<>("FunctionStatus", 0x4));
        configSpec.put(configKeys[1], new AbstractMap.SimpleEntry<>("PaperType", 0x1));
        configSpec.put(configKeys[2], new AbstractMap.SimpleEntry<>("GapHeightMM", 0x1));
        configSpec.put(configKeys[3], new AbstractMap.SimpleEntry<>("FeedOffsetMM", 0x1));
        configSpec.put(configKeys[4], new AbstractMap.SimpleEntry<>("Density", 0x1));
        configSpec.put(configKeys[5], new AbstractMap.SimpleEntry<>("Speed", 0x2));
        configSpec.put(configKeys[6], new AbstractMap.SimpleEntry<>("Direction", 0x1));
        configSpec.put(configKeys[7], new AbstractMap.SimpleEntry<>("PrintOffsetYMM", 0x1));
        configSpec.put(configKeys[8], new AbstractMap.SimpleEntry<>("PrintOffsetXMM", 0x1));
        configSpec.put(configKeys[9], new AbstractMap.SimpleEntry<>("CalibrationMM", 0x1));
        configSpec.put(configKeys[10], new AbstractMap.SimpleEntry<>("AutoShutdown", 0x1));
        configSpec.put(configKeys[11], new AbstractMap.SimpleEntry<>("MemoryBufferIdle", 0x4));
        statusSpec.put(statusKeys[0], new AbstractMap.SimpleEntry<>("PrintMode", 0x1));
        statusSpec.put(statusKeys[1], new AbstractMap.SimpleEntry<>("SerialNumber", 0x30));
        statusSpec.put(statusKeys[2], new AbstractMap.SimpleEntry<>("FirmwareVersion", 0x10));
        statusSpec.put(statusKeys[3], new AbstractMap.SimpleEntry<>("HardwareVersion", 0x6));
        statusSpec.put(statusKeys[4], new AbstractMap.SimpleEntry<>("Battery", 0x2));
        // Each loop looks up entries by key, in key-array order, and adds their lengths. With the
        // entries above, functionLength is 25 (16 for Model, 2 for the maximum height and seven
        // 1-byte fields). configLength is 19, and statusLength is 73 (1 + 48 + 16 + 6 + 2).
        int sum = 0;
        for (int i = 0; i < functionSpec.size(); i++) {
            sum += functionSpec.get(functionKeys[i]).getValue();
        }
        functionLength = sum;
        sum = 0;
        for (int i = 0; i < configSpec.size(); i++) {
            sum += configSpec.get(configKeys[i]).getValue();
        }
        configLength = sum;
        sum = 0;
        for (int i = 0; i < statusSpec.size(); i++) {
            sum += statusSpec.get(statusKeys[i]).getValue();
        }
        statusLength = sum;
    }
}
