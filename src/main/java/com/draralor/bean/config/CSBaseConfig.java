/*
 * Base configuration type whose initConfig returns true unconditionally.
 */
package com.draralor.bean.config;

public class CSBaseConfig{

    public boolean initConfig() {
		   return true;
    }

}
