/*
 * Translates an integer condition code into another integer code through one fixed switch table,
 * where several input codes can share one output. It keeps no state, and the weather service calls
 * it once for each of the seven forecast days it builds.
 */
package com.draralor.weather.api;

/**
 * Maps third-party weather condition codes to internal draralor icon codes.
 */
public class WeatherCodeMapper {
    /**
     * Maps a UTE weather code (from UTE SDK WeatherInfoResult) to
     * the draralor icon code set. Unknown codes map to 1.
     */
    public static int toWeatherIconCode(int uteCode) {
        // Grouped case labels fall through to a single return, so 202 and 204 both give 26.
        // Outputs are not in input order: 400 gives 16 while 404 gives 14. Before adding a code,
        // check that it is not already a label in another group, because Java rejects duplicate
        // case labels at compile time.
        switch (uteCode) {
            case 101:
            case 102:
            case 103:
                return 2;
            case 104:
                return 3;
            case 200:
            case 202:
            case 203:
            case 204:
                return 26;
            case 205:
            case 206:
            case 207:
            case 208:
                return 27;
            case 209:
            case 210:
            case 213:
                return 29;
            case 211:
                return 28;
            case 212:
                return 30;
            case 300:
            case 301:
                return 4;
            case 302:
            case 303:
                return 5;
            case 304:
                return 6;
            case 305:
            case 309:
                return 7;
            case 306:
                return 8;
            case 307:
                return 9;
            case 308:
            case 312:
                return 12;
            case 310:
                return 10;
            case 311:
                return 11;
            case 313:
                return 13;
            case 404:
            case 405:
            case 406:
                return 14;
            case 407:
                return 15;
            case 400:
                return 16;
            case 401:
                return 17;
            case 402:
                return 18;
            case 403:
                return 19;
            case 500:
            case 501:
                return 24;
            case 502:
                return 25;
            case 503:
                return 21;
            case 504:
                return 20;
            case 507:
                return 22;
            case 508:
                return 23;
            // Any code outside the listed groups lands here, for example 100, 506 or a negative
            // value.
            default:
                return 1;
        }
    }
}
