/*
 * Holds the settings for a serial-port connection: device path, baud rate, an optional file
 * descriptor, and nBits, nStop and nEvent. It is the serial-port form of the data payload that
 * CSBaseConnectConfig carries. The nested builder gathers values, and build() hands it to the
 * constructor, which copies them unchanged. The descriptor-only constructor sets just mFd.
 */
package com.draralor.bean.connect;

import java.io.FileDescriptor;

public class CSSerialPortConnectConfig extends CSBaseConnectDataConfig {
	private String			devicePath;				// 串口路径
	private int				baudRate;				// 波特率
	/**
	 * Optional descriptor for a port, set by the builder or the descriptor-only constructor; the
	 * builder leaves it null unless setFileDescriptor is called.
	 */
	private FileDescriptor	mFd;

	/**
	 * nBits, nStop and nEvent are stored as given, with no range check; nEvent is a string, unlike
	 * the other two.
	 */
	private int				nBits;
	private int				nStop;
	private String			nEvent;

	/**
	 * Copies path, baud rate, descriptor, nBits, nStop and nEvent as given, with no defaults, so unset ints
	 * are 0 and unset strings null.
	 */
	public CSSerialPortConnectConfig(CSSerialPortConnectConfigBuilder builder) {
		this.devicePath = builder.devicePath;
		this.baudRate = builder.baudRate;
		this.mFd = builder.mFd;

		this.nBits = builder.nBits;
		this.nStop = builder.nStop;
		this.nEvent = builder.nEvent;
	}

	/**
	 * Sets only the descriptor, so devicePath and nEvent stay null, and baudRate, nBits and nStop
	 * stay 0.
	 */
	public CSSerialPortConnectConfig(FileDescriptor fileDescriptor) {
		this.mFd = fileDescriptor;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public FileDescriptor getmFd() {
		return mFd;
	}

	public int getnBits() {
		return nBits;
	}

	public String getnEvent() {
		return nEvent;
	}

	public int getnStop() {
		return nStop;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public void setDevicePath(String devicePath) {
		this.devicePath = devicePath;
	}

	public void setmFd(FileDescriptor mFd) {
		this.mFd = mFd;
	}

	public void setnBits(int nBits) {
		this.nBits = nBits;
	}

	public void setnEvent(String nEvent) {
		this.nEvent = nEvent;
	}

	public void setnStop(int nStop) {
		this.nStop = nStop;
	}

	/**
	 * Prints every field except mFd.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CSSerialPortConnectConfig{");
		sb.append("devicePath='").append(devicePath).append('\'');
		sb.append(", baudRate=").append(baudRate);
		sb.append(", nBits=").append(nBits);
		sb.append(", nStop=").append(nStop);
		sb.append(", nEvent='").append(nEvent).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Gathers the six values, each starting at 0 or null, through chainable setters. build() can
	 * be called repeatedly, each time making a new config from the current values.
	 */
	static public class CSSerialPortConnectConfigBuilder {
		private String			devicePath;	// 串口路径
		private int				baudRate;	// 波特率
		private FileDescriptor	mFd;
		private int				nBits;
		private int				nStop;
		private String			nEvent;

		public CSSerialPortConnectConfig build() {
			return new CSSerialPortConnectConfig(this);
		}

		public CSSerialPortConnectConfigBuilder setBaudRate(int baudRate) {
			this.baudRate = baudRate;
			return this;
		}

		public CSSerialPortConnectConfigBuilder setDevicePath(String devicePath) {
			this.devicePath = devicePath;
			return this;
		}

		/**
		 * Fills the field that the config exposes as getmFd.
		 */
		public CSSerialPortConnectConfigBuilder setFileDescriptor(FileDescriptor fileDescriptor) {
			this.mFd = fileDescriptor;
			return this;
		}

		public CSSerialPortConnectConfigBuilder setNBits(int nBits) {
			this.nBits = nBits;
			return this;
		}

		public CSSerialPortConnectConfigBuilder setNEvent(String nEvent) {
			this.nEvent = nEvent;
			return this;
		}

		public CSSerialPortConnectConfigBuilder setNStop(int nStop) {
			this.nStop = nStop;
			return this;
		}
	}

}
