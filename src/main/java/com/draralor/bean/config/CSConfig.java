/*
 * Bundles a top-level configuration: an int type, a CSBaseConfig of any subclass (a connect
 * config, for one) and a CSLOG.LogConfig. Builder gathers the three through chainable setters, and
 * build() passes the builder to the constructor, which copies the three values into the new
 * object. The constructor does not keep the builder itself, so getBuilder returns null until
 * setBuilder is called. Fields left unset on the builder arrive as type 0 and null references.
 */
package com.draralor.bean.config;

import com.draralor.utils.CSLOG;

public class CSConfig {
	int					type;
	CSBaseConfig		config;
	CSLOG.LogConfig		logConfig;
	private Builder		builder;

	public CSConfig(Builder builder) {
		this.type = builder.type;
		this.config = builder.config;
		this.logConfig = builder.logConfig;
	}

	public Builder getBuilder() {
		return this.builder;
	}

	public CSBaseConfig getConfig() {
		return this.config;
	}

	public CSLOG.LogConfig getLogConfig() {
		return this.logConfig;
	}

	public int getType() {
		return this.type;
	}

	public void setBuilder(Builder builder) {
		this.builder = builder;
	}

	public void setConfig(CSBaseConfig config) {
		this.config = config;
	}

	public void setLogConfig(CSLOG.LogConfig logConfig) {
		this.logConfig = logConfig;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static class Builder {
		int					type;
		CSBaseConfig		config;
		CSLOG.LogConfig		logConfig;

		public CSConfig build() {
			CSConfig csConfig = new CSConfig(this);
			return csConfig;
		}

		public Builder setConfig(CSBaseConfig config) {
			this.config = config;
			return this;
		}

		public Builder setLog(CSLOG.LogConfig logConfig) {
			this.logConfig = logConfig;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}
	}

}
