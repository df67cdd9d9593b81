/*
 * Drives a GPIO value file low and then high, 50 ms apart, by writing echo commands to a su shell.
 * If anything in the su attempt throws, it repeats both writes through a plain sh process.
 */
package com.draralor.connect.serial;

public class SerialPowerUtil {
    /**
     * 开启关闭电源
     */
    public static void toggleGpioPower() {
        String cmd;
        try {
            Process su = Runtime.getRuntime().exec("/system/bin/su");
            cmd = "echo 0 >/sys/class/gpio/gpio91/value\n";
            su.getOutputStream().write(cmd.getBytes());
            su.getOutputStream().flush();
            Thread.sleep(50);
            cmd = "echo 1 >/sys/class/gpio/gpio91/value\n";
            su.getOutputStream().write(cmd.getBytes());
            su.getOutputStream().flush();
        } catch (Exception e) {
            // The fallback starts again from the low write. Both stack traces are printed only if
            // the fallback also fails.
            try {
                Process run = Runtime.getRuntime().exec("sh");
                cmd = "echo 0 >/sys/class/gpio/gpio91/value\n";
                run.getOutputStream().write(cmd.getBytes());
                run.getOutputStream().flush();
                Thread.sleep(50);
                cmd = "echo 1 >/sys/class/gpio/gpio91/value\n";
                run.getOutputStream().write(cmd.getBytes());
                run.getOutputStream().flush();
            } catch (Exception e2) {
                e.printStackTrace();
                e2.printStackTrace();
            }
        }
    }
}
