/*
 * Opens a serial device node and wraps the native descriptor in one input stream and one output
 * stream that share the same port. If the node is not readable and writable, a root shell is first
 * asked to chmod it. A successful constructor leaves the port open and starts a ReadThread that
 * logs each incoming byte as hex, while sendData writes to the same descriptor. Any failure throws
 * before a stream exists.
 */
package com.draralor.test;

import com.draralor.jni.SerialPortIOJni;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SerialPortHelper {
	private FileDescriptor fileDescriptor;
	private FileOutputStream outputStream;
	private FileInputStream inputStream;
	private boolean opened;
	ReadThread readThread;

	public SerialPortHelper() throws SecurityException, IOException {
		// the console's UART; the system property "vita.serial" names another node (a bench or stand-in port)
		File device = new File(System.getProperty("vita.serial", "/dev/ttyMT1"));
		if (opened) {
			return;
		}
		/* Check access permission */
		if (!device.canRead() || !device.canWrite()) {
			try {
				/* Missing read/write permission, trying to chmod the file */
				Process su;
				su = Runtime.getRuntime().exec("/system/bin/su");
				String cmd = "chmod 666 " + device.getAbsolutePath() + "\n" + "exit\n";
				su.getOutputStream().write(cmd.getBytes());
				su.getOutputStream().flush();
				if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
					throw new SecurityException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new SecurityException();
			}
		}
		// A null descriptor means the native open failed, and IOException is thrown before any
		// stream or thread is created.
		fileDescriptor = SerialPortIOJni.open(device.getPath(), 230400, 0);
		if (fileDescriptor == null) {
			CSLOG.e("SerialPort.SerialPort", "native open returns null");
			opened = false;
			throw new IOException();
		}
		inputStream = new FileInputStream(fileDescriptor);
		outputStream = new FileOutputStream(fileDescriptor);
		if (inputStream != null && outputStream != null) {
			readThread = new ReadThread(inputStream);
			CSLOG.d("SerialPort.SerialPort", "连接准备开启串口");
			readThread.start();
		}
		CSLOG.e("SerialPort.SerialPort", "打开串口成功");
		opened = true;
	}

	/**
	 * Reads one byte per call into a one-byte buffer and only logs it. The loop ends at end of
	 * stream, when read returns a negative count, or on the first IOException.
	 */
	class ReadThread extends Thread {
		private boolean running;
		private InputStream stream;
		private byte[] buffer;

		public ReadThread(InputStream stream) {
			this.stream = stream;
			this.running = true;
			this.buffer = new byte[1];
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				try {
					if (stream.read(buffer) < 0) {
						break;
					}
				} catch (IOException e) {
					CSLOG.e("SerialPort.SerialPort", e.getMessage());
					break;
				}
				CSLOG.e("xyz", "ReadDataThread readddata =" + CSHex.bytesToHexString(buffer));
			}

		}
	}


	/**
	 * Returns false for null data or when no output stream exists. Otherwise it writes and flushes
	 * the whole array and returns true, and an IOException is printed and reported as false.
	 */
	public boolean sendData(byte[] data) {
		if (data == null || outputStream == null) {
			return false;
		}
		try {
			CSLOG.e("xyz", "senddata=" + CSHex.bytesToHexString(data));
			outputStream.write(data);
			outputStream.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
