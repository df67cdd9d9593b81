/*
 * Converts between the printer's byte stream and higher-level values in both directions. Incoming
 * bytes, either a plain array or a ByteBuffer that collects reads, are scanned for 0xDD-delimited
 * frames and turned into DeviceResponse objects. decodeProperties then maps each response into
 * ordered string key/value pairs, chosen by its scope byte, operation byte and payload size.
 * Outgoing work is built either as text commands encoded to bytes or as binary frames from
 * buildFrame, whose sequence byte nextFrame takes from a static counter shared by every caller.
 * Table replies rely on PrinterTables for field order, names and byte widths.
 */
package app.device.link;

import util.ByteUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Frame codec and text-command builder for the printer.
 *
 * <p>Frame layout: {@code 0xDD [seq] [func_scope] [func_operate] [len_hi] [len_lo] [payload...] [checksum] 0xDD}.
 * The checksum is {@link ByteUtil#checksum(byte[])} over the bytes from {@code seq} through the end of the payload.
 */
public final class PacketParser {

    /**
     * Charset for the text-command builders that call getBytes(CHARSET); Charset.forName throws
     * when the class loads if the platform lacks it.
     */
    public static final Charset CHARSET = Charset.forName("GB2312");

    /**
     * Last sequence number handed out by nextFrame; being static, it is shared by all callers and
     * persists from one frame to the next.
     */
    static byte sequence = 0;

    /**
     * Scans a standalone byte array for frames, resynchronizing on the next 0xDD whenever a
     * candidate frame fails its end-byte check. Stops at the first frame whose header or body runs
     * past the array end, so any later bytes are ignored; parseBuffer is the variant that keeps
     * such a tail. Returns an empty list, never null, for null or empty input.
     */
    static ArrayList<DeviceResponse> parseBytes(byte[] data) {
        final ArrayList<DeviceResponse> packets = new ArrayList<>();
        if (data == null || data.length == 0) {
            return packets;
        }
        // Index of the last readable byte; each ++cursor is checked against it before the byte is
        // read, so a truncated header ends the scan instead of throwing.
        final int limit = data.length - 1;
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != (byte) 0xDD) continue;
            int cursor = i + 1;
            if (cursor > limit) break;
            final byte serialNum = data[cursor];
            if (++cursor > limit) break;
            final byte funcScope = (byte) (data[cursor] & 0xff);
            if (++cursor > limit) break;
            final byte funcOperate = (byte) (data[cursor] & 0xff);
            if (++cursor > limit) break;
            if (++cursor > limit) break;
            // Two-byte big-endian payload length read from len_hi and len_lo; for example 0x01
            // 0x02 gives 258.
            final int contentSize = ((data[cursor - 1] & 0xff) << 8) + (data[cursor] & 0xff);
            // cursor still points at len_lo here, so the checksum sits one byte past it plus the
            // payload. With a frame starting at 0 and a 2-byte payload, len_lo is at 5, the
            // checksum at 8 and the end byte at 9.
            int crcIndex = 1 + cursor + contentSize;
            // The trailing 0xDD after the checksum must also be present
            if (crcIndex + 1 > limit) break;
            ++cursor;
            // Copies the payload only; the range end is exclusive, so the checksum byte is left
            // out, and a zero length yields an empty array.
            final byte[] content = Arrays.copyOfRange(data, cursor, crcIndex);
            final byte crc = data[crcIndex++];
            // A wrong end byte means this 0xDD was not a real frame start; the loop resumes at the
            // byte after it, not after the guessed frame.
            if (data[crcIndex] != (byte) 0xDD) continue;
            final DeviceResponse p = new DeviceResponse();
            p.serialNum = serialNum;
            p.funcScope = funcScope;
            p.funcOperate = funcOperate;
            p.contentSize = contentSize;
            p.content = content;
            p.crc = crc;
            // valid is set only for the status reply (scope 0x01, operation 0x81); every other
            // frame is still returned but flagged false.
            p.valid = (funcScope == 0x01 && funcOperate == (byte) 0x81);
            packets.add(p);
            // Jumps to the end byte; the loop's ++i then starts the next search just past it, so a
            // closing 0xDD is never taken as the next frame's start.
            i = crcIndex;
        }
        return packets;
    }

    /**
     * Parses complete frames from the buffer; a trailing partial frame is compacted to the front.
     */
    static ArrayList<DeviceResponse> parseBuffer(final ByteBuffer cBuffer) {
        ((Buffer) cBuffer).flip();
        ((Buffer) cBuffer).mark();
        // flip has made the written bytes readable and mark has pinned position 0, so limit is the
        // number of bytes received. The caller must hand the buffer over in write mode, with
        // position at the end of the received data.
        final int limit = cBuffer.limit();
        final int rcvSize = Math.min(limit, cBuffer.capacity());
        final byte[] recvBytes = new byte[rcvSize];
        // Copies every received byte and moves position to limit; the handling after the loop sets
        // position again for each outcome.
        cBuffer.get(recvBytes);
        final int lastIndex = rcvSize - 1;
        // Stays null until a complete frame is found, so the method returns null, not an empty
        // list, when no frame completes.
        ArrayList<DeviceResponse> packets = null;

        // Index of the end byte of the last frame read, or -1 if none.
        int lastPartialIdx = -1;

        // Same header walk as parseBytes, but over a copy of the buffer; indexes in the copy equal
        // buffer positions because both start at 0.
        for (int i = 0; i < rcvSize; ++i) {
            if (recvBytes[i] != (byte) 0xDD) continue;

            int k = i + 1;
            if (k > lastIndex) break;
            final byte serialNum = recvBytes[k];

            if (++k > lastIndex) break;
            final byte funcScope = (byte) (recvBytes[k] & 0xff);

            if (++k > lastIndex) break;
            final byte funcOperate = (byte) (recvBytes[k] & 0xff);

            if (++k > lastIndex) break;
            if (++k > lastIndex) break;
            final int contentSize = ((recvBytes[k - 1] & 0xff) << 8) + (recvBytes[k] & 0xff);

            // k is at len_lo, so the checksum is at k + 1 + contentSize and the end byte at k + 2
            // + contentSize. A frame whose end byte lies beyond the data stops the scan and is
            // left for a later call, once more bytes have arrived.
            if (k + 2 + contentSize > lastIndex) {
                break;
            }

            ++k;
            // The payload runs from the byte after len_lo for contentSize bytes; k is then moved
            // onto the checksum.
            final byte[] content = Arrays.copyOfRange(recvBytes, k, k + contentSize);
            k += contentSize;
            final byte crc = recvBytes[k];

            ++k;
            // Recorded before the end-byte check, so a candidate frame with a wrong end byte still
            // counts as read for the choice made after the loop.
            lastPartialIdx = k;
            if (recvBytes[k] != (byte) 0xDD) {
                continue;
            }
            // Moves the mark to the first byte after this complete frame, so a later reset keeps
            // only unparsed bytes. When the frame ends on the last byte, the mark stays put and
            // the second outcome below clears the buffer instead.
            if (k + 1 <= lastIndex) {
                ((Buffer) cBuffer).position(k + 1);
                ((Buffer) cBuffer).mark();
            }
            if (packets == null) {
                packets = new ArrayList<>();
            }
            final DeviceResponse p = new DeviceResponse();
            p.serialNum = serialNum;
            p.funcScope = funcScope;
            p.funcOperate = funcOperate;
            p.contentSize = contentSize;
            p.content = content;
            p.crc = crc;
            p.valid = (funcScope == 0x01 && funcOperate == (byte) 0x81);
            packets.add(p);
            // Continues the search just past the end byte, as in parseBytes.
            i = k;
        }

        // Three outcomes. If no frame reached its end byte, bytes before the first start byte are
        // dropped, along with a leading start byte when the buffer is full, and the rest is
        // compacted to the front. If the last frame ended on the final byte, everything was used and the buffer is
        // emptied. Otherwise compact moves the bytes after the mark to the front.
        if (lastPartialIdx == -1) {
            // With a full buffer the first byte is skipped before searching, so a leading 0xDD
            // whose frame cannot fit in the buffer is dropped. Without that skip, compact would
            // leave the buffer full with no room for more data.
            int start = limit == cBuffer.capacity() ? 1 : 0;
            while (start < rcvSize && recvBytes[start] != (byte) 0xDD) ++start;
            ((Buffer) cBuffer).position(Math.min(start, rcvSize));
            // compact copies the bytes from position to limit to the front and leaves the buffer
            // ready for writing after them. For example, with 10 bytes and the first 0xDD at index
            // 4, six bytes end up at positions 0 to 5 and writing resumes at 6.
            cBuffer.compact();
            return packets;
        } else if (lastPartialIdx == lastIndex) {
            ((Buffer) cBuffer).position(0);
        } else {
            ((Buffer) cBuffer).reset();
            ((Buffer) cBuffer).limit(limit);
            // reset returns to the last mark: either just after the last complete frame, or
            // position 0 from the initial mark when no complete frame had bytes after it. The
            // remaining bytes are then compacted to the front for the next read.
            cBuffer.compact();
            return packets;
        }

        ((Buffer) cBuffer).limit(cBuffer.capacity());
        ((Buffer) cBuffer).mark();
        // Reached only when the data ended exactly on the frame end byte; position 0 and a limit
        // at capacity leave the buffer empty, ready for writing, and marked at its start.
        return packets;
    }

    /**
     * Decodes a reply frame into named string values in insertion order. Which keys appear depends
     * on the scope byte, the operation byte and the payload size, and any reply that matches none
     * of the branches yields an empty map. Values are text forms of numbers, booleans or labels,
     * for example "Open" or "true".
     */
    protected static LinkedHashMap<String, String> decodeProperties(final DeviceResponse packet) {
        final LinkedHashMap<String, String> implants = new LinkedHashMap<String, String>();
        final byte[] content = packet.content;
        // Requires the payload array to match the declared size, since each branch below chooses
        // its layout from contentSize.
        if (content == null || content.length != packet.contentSize) return implants;

        // Status byte layout: bit 0x01 set means the cover is open, 0x04 set means paper is not
        // ready, 0x10 means paused, 0x20 set means not idle, and 0x80 means overheated. For
        // example 0x21 gives cover Open, PaperReady true, DevicePause false, DeviceIdle false and
        // DeviceOverHeat false.
        if (packet.funcScope == 0x01) {
            if (packet.funcOperate != (byte) 0x81) {
                return implants;
            }
            if (packet.contentSize == 1) {
                implants.put("DeviceCover", (packet.content[0] & 0x01) == 1 ? "Open" : "Close");
                implants.put("PaperReady", (packet.content[0] & 0x04) == 4 ? "false" : "true");
                implants.put("DevicePause", (packet.content[0] & 0x10) == 16 ? "true" : "false");
                implants.put("DeviceIdle", (packet.content[0] & 0x20) == 32 ? "false" : "true");
                implants.put("DeviceOverHeat", (packet.content[0] & 0x80) == 128 ? "true" : "false");
            } else if (packet.contentSize == 6) {
                implants.put("DeviceCover", (packet.content[0] & 0x01) == 1 ? "Open" : "Close");
                implants.put("PaperReady", (packet.content[0] & 0x04) == 4 ? "false" : "true");
                implants.put("DevicePause", (packet.content[0] & 0x10) == 16 ? "true" : "false");
                implants.put("DeviceIdle", (packet.content[0] & 0x20) == 32 ? "false" : "true");
                implants.put("DeviceOverHeat", (packet.content[0] & 0x80) == 128 ? "true" : "false");
                // Bytes 4 and 5 form a big-endian value that is kept only when its top bit is set,
                // with that bit removed. So 0x80 0x05 gives 32773 - 32768 = 5, while 0x00 0x05
                // gives a negative number and no PrintSerial key.
                int vLength = ((packet.content[4] & 0xff) << 8) + (packet.content[5] & 0xff) - 32768;
                if (vLength >= 0) implants.put("PrintSerial", vLength + "");
            }
        } else if (packet.funcScope == 0x04) {
            if (packet.funcOperate != (byte) 0x82 || packet.contentSize != 48) {
                return implants;
            }
            // Decodes the 48 bytes with the platform default charset, not CHARSET.
            final String texts = new String(content);
            // Keeps everything before the first zero byte, or the whole text when there is none.
            final int zero = texts.indexOf(0);
            implants.put("Model", zero >= 0 ? texts.substring(0, zero) : texts);
        } else if (packet.funcScope == 0x05) {
            // Single-value replies
            if (packet.funcOperate == (byte) 0x81) {
                // Each operation below expects a set payload size, in most cases an exact one, and
                // adds nothing otherwise; operation codes outside the listed ones also return an
                // empty map.
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    if (value == 1) implants.put("CommandMode", "Label");
                    else if (value == 2) implants.put("CommandMode", "Receipt");
                }
            } else if (packet.funcOperate == (byte) 0x82) {
                if (packet.contentSize == 1) implants.put("Density", (content[0] & 0xff) + "");
            } else if (packet.funcOperate == (byte) 0x83) {
                if (packet.contentSize == 2) {
                    // Two-byte big-endian value; for example 0x01 0x2C gives 300.
                    implants.put("Speed", (((content[0] & 0xff) << 8) + (content[1] & 0xff)) + "");
                }
            } else if (packet.funcOperate == (byte) 0x86) {
                if (packet.contentSize == 1) implants.put("Battery", (content[0] & 0xff) + "");
            } else if (packet.funcOperate == (byte) 0x87) {
                if (packet.contentSize == 1) implants.put("MemoryPrint", (content[0] & 0xff) != 0 ? "On" : "Off");
            } else if (packet.funcOperate == (byte) 0x88) {
                if (packet.contentSize == 1) implants.put("SmartVelocity", (content[0] & 0xff) != 0 ? "On" : "Off");
            } else if (packet.funcOperate == (byte) 0x91) {
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    if (value == 0) implants.put("PaperType", "Label");
                    else if (value == 1) implants.put("PaperType", "Receipt");
                    else if (value == 2) implants.put("PaperType", "BlackMark");
                }
            } else if (packet.funcOperate == (byte) 0x92) {
                if (packet.contentSize == 1) implants.put("AutoShutdownMinute", (content[0] & 0xff) + "");
            } else if (packet.funcOperate == (byte) 0x96) {
                if (packet.contentSize == 2) {
                    implants.put("MemoryIdle", (((content[0] & 0xff) << 8) + (content[1] & 0xff)) + "");
                }
            } else if (packet.funcOperate == (byte) 0x97) {
                if (packet.contentSize == 3) {
                    // Byte 0 is the volume and bytes 1 and 2 are a big-endian interval, so 0x05
                    // 0x00 0x64 gives BeepVol 5 and BeepInterval 100.
                    final int interval = ((content[1] & 0xff) << 8) + (content[2] & 0xff);
                    implants.put("BeepVol", (content[0] & 0xff) + "");
                    implants.put("BeepInterval", interval + "");
                }
            } else if (packet.funcOperate == (byte) 0x99) {
                if (packet.contentSize == 2) {
                    implants.put("CloseOffset", (((content[0] & 0xff) << 8) + (content[1] & 0xff)) + "");
                }
            } else if (packet.funcOperate == (byte) 0xA1) {
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    // Stored as rotation degrees: 0 gives "0" and 1 gives "180"; any other value
                    // adds nothing.
                    if (value == 0) implants.put("PrintDirection", value + "");
                    else if (value == 1) implants.put("PrintDirection", "180");
                }
            } else if (packet.funcOperate == (byte) 0xB1) {
                // "true" only for exactly 1; any other byte gives "false".
                if (packet.contentSize == 1) implants.put("ResetFirmware", ((content[0] & 0xff) == 1) + "");
            } else if (packet.funcOperate == (byte) 0xA5) {
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    if (value == 0) implants.put("Dpi", "203");
                    else if (value == 1) implants.put("Dpi", "300");
                }
            } else if (packet.funcOperate == (byte) 0xA6) {
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    if (value == 0) implants.put("PrintAlignment", "Left");
                    else if (value == 1) implants.put("PrintAlignment", "Center");
                    else if (value == 2) implants.put("PrintAlignment", "Right");
                }
            } else if (packet.funcOperate == (byte) 0xA7) {
                if (packet.contentSize == 1) {
                    final int value = content[0] & 0xff;
                    if (value == 0) implants.put("PrintMethod", "Thermal");
                    else if (value == 1) implants.put("PrintMethod", "Carbon");
                }
            } else if (packet.funcOperate == (byte) 0xB3) {
                // Takes the whole payload as text in the platform default charset, with no
                // trimming of zero bytes.
                if (packet.contentSize >= 1) implants.put("HardwareVersion", new String(content));
            } else if (packet.funcOperate == (byte) 0xB4) {
                if (packet.contentSize >= 1) {
                    // Compared as signed bytes against 0 to 3; any other value adds no key.
                    if (content[0] == 0) implants.put("PrintMode", "Label-Gap");
                    else if (content[0] == 1) implants.put("PrintMode", "Recepit-Continuous");
                    else if (content[0] == 2) implants.put("PrintMode", "Label-Continuous");
                    else if (content[0] == 3) implants.put("PrintMode", "Label-BlackMark");
                }
            } else if (packet.funcOperate == (byte) 0xB5) {
                if (packet.contentSize == 1) implants.put("SupportCompress", (content[0] != 0) + "");
            }

        } else if (packet.funcScope == 0x06) {
            // Table replies: content[0] and content[1] are the first and last keys of the range
            if (packet.contentSize < 3) {
                // Fewer than three bytes cannot hold the two range keys plus a field, so nothing
                // is decoded.
                return implants;
            }

            if (packet.funcOperate == (byte) 0x82) {

                int begin = 0, end = 0;
                // Finds the table positions of the first and last keys. A key that is not found
                // leaves its index at 0. When both keys are equal, the else-if lets only begin be
                // set, so begin < end fails and nothing is decoded.
                for (int i = 0; i < PrinterTables.functionKeys.length; i++) {
                    if (content[0] == PrinterTables.functionKeys[i]) {
                        begin = i;
                    } else if (content[1] == PrinterTables.functionKeys[i]) {
                        end = i;
                    }
                }
                int offset = 2;
                // Decodes only when the range runs forward and the payload is exactly the table's
                // full length plus the two range bytes. Fields are then read in table order, each
                // starting at offset, which then advances by the width held in the entry's value.
                if (begin < end && packet.contentSize == PrinterTables.functionLength + offset) {
                    for (; begin <= end && offset <= packet.contentSize - 1; ++begin) {
                        // The entry's key is the property name used by the switch and the map; its
                        // value is the field's byte width.
                        final AbstractMap.SimpleEntry<String, Integer> entry = PrinterTables.functionSpec.get(PrinterTables.functionKeys[begin]);

                        switch (entry.getKey()) {

                            case "Model": {
                                int index = 15;
                                int length = 15;
                                // Trims trailing zero bytes from the field: scanning down from
                                // index 15, length ends at the first zero of the trailing run. For
                                // "AB" followed by zeros the scan stops at index 1 and length is
                                // 2; an all-zero field leaves length at 0 and adds no key.
                                while (index >= 0 && packet.content[offset + index] == 0) {
                                    length = index;
                                    --index;
                                }
                                if (length > 0) {
                                    final String model = new String(Arrays.copyOfRange(packet.content, offset, offset + length));
                                    implants.put(entry.getKey(), model);
                                }
                                break;
                            }

                            case "DeviceCutter":
                            case "SupportCarbonDetection":
                            case "SupportCompress":
                            case "TwoColor":
                                // A single flag byte that gives "true" only when it equals 1.
                                implants.put(entry.getKey(), ((packet.content[offset] & 0xff) == 1) + "");
                                break;

                            case "DevicePrintMaxHeightMM":
                                // Two-byte big-endian height; the other single-byte cases read one
                                // unsigned byte.
                                implants.put(entry.getKey(), (((packet.content[offset] & 0xff) << 8) + (packet.content[offset + 1] & 0xff)) + "");
                                break;

                            case "DevicePrintMaxWidthMM":
                                implants.put(entry.getKey(), (packet.content[offset] & 0xff) + "");
                                break;

                            case "Dpi":
                                if (packet.content[offset] == 0) implants.put(entry.getKey(), "203");
                                else if (packet.content[offset] == 1) implants.put(entry.getKey(), "300");
                                break;

                            case "PrintAligment":
                                if (packet.content[offset] == 0) implants.put(entry.getKey(), "Left");
                                else if (packet.content[offset] == 1) implants.put(entry.getKey(), "Center");
                                else if (packet.content[offset] == 2) implants.put(entry.getKey(), "Right");
                                break;

                            default:
                                // Unknown keys leave the offset where it is
                                continue;
                        }
                        // Advances past the field just decoded by its table width. This keeps
                        // later fields aligned even when a case adds no key, such as an
                        // unrecognized Dpi code.
                        offset += entry.getValue();
                    }
                }

            } else if (packet.funcOperate == (byte) 0x83) {
                int begin = 0, end = 0;
                for (int i = 0; i < PrinterTables.configKeys.length; i++) {
                    if (content[0] == PrinterTables.configKeys[i]) {
                        begin = i;
                    } else if (content[1] == PrinterTables.configKeys[i]) {
                        end = i;
                    }
                }
                int offset = 2;
                // Same range and length checks as the function table, here against the config
                // table; the offset bound is checked inside the loop before each field is read.
                if (begin < end && packet.contentSize == PrinterTables.configLength + offset) {
                    for (; begin <= end; ++begin) {
                        final AbstractMap.SimpleEntry<String, Integer> entry = PrinterTables.configSpec.get(PrinterTables.configKeys[begin]);
                        if (offset > packet.contentSize - 1) break;
                        switch (entry.getKey()) {
                            case "FunctionStatus":
                                // FunctionStatus packs its flags into its third and fourth bytes;
                                // the first two are not read here. As in the scope 0x01 status,
                                // PaperReady and DeviceIdle are true when their bits are clear,
                                // while CutterReady and CarbonReady are true when their bits are
                                // set.
                                implants.put("SmartVelocity", (packet.content[offset + 2] & 0x02) == 2 ? "On" : "Off");
                                implants.put("MemoryPrint", (packet.content[offset + 2] & 0x01) == 1 ? "On" : "Off");
                                implants.put("DeviceOverHeat", ((packet.content[offset + 3] & 0x80) == 128) + "");
                                implants.put("SupportBeep", ((packet.content[offset + 3] & 0x40) == 64) + "");
                                implants.put("DeviceIdle", ((packet.content[offset + 3] & 0x20) != 32) + "");
                                implants.put("DevicePause", ((packet.content[offset + 3] & 0x10) == 16) + "");
                                implants.put("CutterReady", ((packet.content[offset + 3] & 0x08) == 8) + "");
                                implants.put("PaperReady", ((packet.content[offset + 3] & 0x04) != 4) + "");
                                implants.put("CarbonReady", ((packet.content[offset + 3] & 0x02) == 2) + "");
                                implants.put("DeviceCover", ((packet.content[offset + 3] & 0x01) == 1) ? "Open" : "Close");
                                break;

                            case "PaperType":
                                if (packet.content[offset] == 0) implants.put(entry.getKey(), "Label");
                                else if (packet.content[offset] == 1) implants.put(entry.getKey(), "Receipt");
                                else if (packet.content[offset] == 2) implants.put(entry.getKey(), "BlackMark");
                                break;

                            case "MemoryBufferIdle":
                                // Four-byte big-endian value built in an int, so a first byte of
                                // 0x80 or more yields a negative number.
                                implants.put(entry.getKey(), ((((content[offset] & 0xff) << 24) + ((content[offset + 1] & 0xff) << 16) + ((content[offset + 2] & 0xff) << 8) + (content[offset + 3] & 0xff)) + ""));
                                break;

                            case "GapHeightMM":
                            case "FeedOffsetMM":
                            case "CalibrationMM":
                            case "AutoShutdownMinute":
                                implants.put(entry.getKey(), (packet.content[offset] & 0xff) + "");
                                break;

                            case "PrintOffsetXMM":
                            case "PrintOffsetYMM":
                                implants.put(entry.getKey(), (packet.content[offset] & 0xff) + "");
                                break;

                            case "Density":
                                implants.put(entry.getKey(), (packet.content[offset] & 0xff) + "");
                                break;

                            case "Speed":
                                implants.put(entry.getKey(), (((packet.content[offset] & 0xff) << 8) + (packet.content[offset + 1] & 0xff)) + "");
                                break;

                            case "Direction":
                                implants.put(entry.getKey(), (packet.content[offset] & 0xff) + "");
                                break;

                            default:
                                // Unknown keys leave the offset where it is
                                continue;
                        }

                        offset += entry.getValue();
                    }
                }

            } else if (packet.funcOperate == (byte) 0x84) {

                int begin = 0, end = 0;
                for (int i = 0; i < PrinterTables.statusKeys.length; i++) {
                    if (content[0] == PrinterTables.statusKeys[i]) {
                        begin = i;
                    } else if (content[1] == PrinterTables.statusKeys[i]) {
                        end = i;
                    }
                }
                int offset = 2;
                // Status table, decoded with the same range and length rules as the function
                // table.
                if (begin < end && packet.contentSize == PrinterTables.statusLength + offset) {
                    for (; begin <= end && offset <= packet.contentSize - 1; ++begin) {
                        final AbstractMap.SimpleEntry<String, Integer> entry = PrinterTables.statusSpec.get(PrinterTables.statusKeys[begin]);
                        switch (entry.getKey()) {
                            case "FirmwareVersion": {
                                int index = 15;
                                int length = 15;
                                // Same trailing-zero trim as Model, scanning down from index 15.
                                while (index >= 0 && packet.content[offset + index] == 0) {
                                    length = index;
                                    --index;
                                }
                                if (length > 0) {
                                    final String version = new String(Arrays.copyOfRange(packet.content, offset, offset + length));
                                    implants.put(entry.getKey(), version);
                                }
                                break;
                            }
                            case "HardwareVersion": {
                                // Trailing-zero trim scanning down from index 6.
                                int index = 6;
                                int length = 6;
                                while (index >= 0 && packet.content[offset + index] == 0) {
                                    length = index;
                                    --index;
                                }
                                if (length > 0) {
                                    final String version = new String(Arrays.copyOfRange(packet.content, offset, offset + length));
                                    implants.put(entry.getKey(), version);
                                }
                                break;
                            }
                            case "SerialNumber": {
                                // Trailing-zero trim scanning down from index 47.
                                int index = 47;
                                int length = 47;
                                while (index >= 0 && packet.content[offset + index] == 0) {
                                    length = index;
                                    --index;
                                }
                                if (length > 0) {
                                    final String serial = new String(Arrays.copyOfRange(packet.content, offset, offset + length));
                                    implants.put(entry.getKey(), serial);
                                }
                                break;
                            }
                            case "PrintMode":
                                if (packet.content[offset] == 0) implants.put("PrintMode", "Label-Gap");
                                else if (packet.content[offset] == 1) implants.put("PrintMode", "Recepit-Continuous");
                                else if (packet.content[offset] == 2) implants.put("PrintMode", "Label-Continuous");
                                else if (packet.content[offset] == 3) implants.put("PrintMode", "Label-BlackMark");
                                break;
                            case "Battery":
                                // Two-byte big-endian value; for example 0x0F 0xA0 gives 4000.
                                implants.put(entry.getKey(), (((packet.content[offset] & 0xff) << 8) + (packet.content[offset + 1] & 0xff)) + "");
                                break;
                            default:
                                // Unknown keys leave the offset where it is
                                continue;
                        }
                        offset += entry.getValue();
                    }
                }
            }
        }
        return implants;
    }

    /**
     * Text commands from here on are single lines ending in CR LF and encoded with CHARSET, except
     * where noted.
     */
    static byte[] buildClsCommand() {
        String head = "CLS\r\n";
        return head.getBytes(CHARSET);
    }

    static byte[] buildSizeCommand(final int widthMm, final int heightMm) {
        // Widths 60 and 40 produce "SIZE 60 mm,40 mm" followed by CR LF.
        String head = "SIZE " + widthMm + " mm," + heightMm + " mm\r\n";
        return head.getBytes(CHARSET);
    }

    static byte[] buildTextCommand(final int x, final int y, final String text, final int font, final int widthSize, final int heightSize, final int rotation, final String text1) {

        // Both strings are placed between double quotes exactly as given. For example x 10, y 20,
        // text "A", font 1, sizes 1 and 1, rotation 0 and text1 "Hi" give TEXT
        // 10,20,"A",1,1,1,0,"Hi".
        final String head = "TEXT " + x + "," + y + ",\"" + text + "\"," + font + "," + widthSize + "," + heightSize + "," + rotation + ",\"" + text1 + "\"\r\n";
        return head.getBytes(CHARSET);
    }

    static byte[] buildBitmapCommand(final int x, final int y, final int width, final int height, final int mode, final boolean compress) {
        // Width in dots is rounded up to whole bytes per row, so 100 dots gives (100 + 7) / 8 =
        // 13. The field after the height is 4 when compress is set and 3 otherwise. The header
        // ends with a comma and no line break, so the caller appends the bitmap bytes.
        final String head = "BITMAP " + x + "," + y + "," + ((width + 7) / 8) + "," + height + "," + (compress ? 4 : 3) + "," + mode + ",";
        return head.getBytes(CHARSET);
    }

    static byte[] buildBitmapWithData(final int x, final int y, final int width, final int height, final byte[] data) {
        // Same header, with a fixed 1 in that field, followed directly by the given data in one
        // array.
        final String head = "BITMAP " + x + "," + y + "," + ((width + 7) / 8) + "," + height + "," + (1) + ",";
        final byte[] bytes = head.getBytes(CHARSET);
        return ByteUtil.concat(bytes, data);
    }

    static byte[] buildPrintCommand(final int num, final int pageCount) {
        final String head = "PRINT " + num + "," + pageCount + "\r\n";
        // Encoded with the platform default charset rather than CHARSET.
        return head.getBytes();
    }

    /**
     * Frame size is payload plus 8: the start byte, sequence, two function bytes, two length
     * bytes, checksum and end byte. frameHeader must hold at least two bytes, which become the
     * scope and operation.
     */
    static byte[] buildFrame(final byte[] frameHeader, final byte serialNumber, final byte[] frameContent, final boolean isRemote) {

        final byte[] bytes = new byte[(frameContent == null ? 8 : frameContent.length + 8)];
        bytes[0] = (byte) 0xDD;
        bytes[1] = serialNumber;
        bytes[2] = frameHeader[0];
        bytes[3] = frameHeader[1];

        // A remote frame always carries a zero length field. A local frame with no payload also
        // keeps zeros there, since a new array starts zeroed.
        if (isRemote) {
            bytes[4] = 0;
            bytes[5] = 0;
        } else if (frameContent != null && frameContent.length > 0) {
            bytes[4] = (byte) (frameContent.length >> 8);
            bytes[5] = (byte) (frameContent.length & 255);
        }

        if (frameContent != null && frameContent.length > 0) {
            System.arraycopy(frameContent, 0, bytes, 6, frameContent.length);
        }
        if (isRemote) {
            // The checksum covers index 1 up to the byte before the checksum, that is, the
            // sequence through the payload. For a 3-byte payload the array is 11 bytes, the
            // checksum goes at index 9 and the end byte at 10.
            final byte[] command = Arrays.copyOfRange(bytes, 1, bytes.length - 2);
            bytes[(bytes.length - 2)] = ByteUtil.checksum(command);
        } else {
            final byte[] command = Arrays.copyOfRange(bytes, 1, bytes.length - 2);
            bytes[(bytes.length - 2)] = ByteUtil.checksum(command);
        }
        bytes[(bytes.length - 1)] = (byte) 0xDD;
        return bytes;
    }

    static byte[] nextFrame(final byte[] frameHeader, final byte[] commands, final boolean isRemote) {
        // Pre-increments the shared counter and wraps 127 to 0, so frames carry 1, 2 and so on up
        // to 126, then 0, 1 and onward; the byte never becomes negative.
        if (++sequence >= 127) {
            sequence = (byte) 0;
        }
        // Each call uses up one sequence number, even when the built frame is never sent.
        return buildFrame(frameHeader, sequence, commands, isRemote);
    }
}
