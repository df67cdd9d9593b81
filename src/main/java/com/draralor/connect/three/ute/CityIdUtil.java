/*
 * Finds a city code by matching a district string, then a city name, against a JSON city table
 * read from one of two raw resources, a Chinese one or an English one. Both sides are lowercased
 * and stripped of spaces before they are compared, and a non-empty country code limits matches to
 * entries with the same code. The district pass runs first, and the city-name pass runs only if it
 * found nothing. getLanguageCode maps the default locale to a short language code, and readStream
 * turns the resource stream into text.
 */
package com.draralor.connect.three.ute;

import android.content.Context;
import android.text.TextUtils;

import com.draralor.R;
import com.yc.utesdk.log.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityIdUtil {

    private Context context;

    public CityIdUtil(Context context) {
        this.context = context;
    }

    /***
     * 如果地址districtName以cityEn开头或包含cityZh,且和countryCode一样，即算匹配上
     * 中文时，如果cityName包含leaderZh也算匹配上
     *
     * @param cityName 城市名
     * @param district 地址
     * @param isCh 是否使用中文城市表
     * @param countryCode 国家代码，为空时不校验
     * @return ""-表示获取失败
     */
    public static String getCityCode(Context context, String cityName, String district, boolean isCh, String countryCode) {
        LogUtils.i("getCityCode cityName=" + cityName + ",district=" + district + ",isCh=" + isCh + ",countryCode="+countryCode);
        try {
            String cityCode = "";        //匹配上的城市代号
            String realCityName = "";    //匹配上的实际cityZh名称，仅用于日志

            // A null country code becomes "", so the TextUtils.isEmpty checks in both passes
            // accept every entry's country.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "";
            }

            InputStream is;
            // isCh picks the table and also changes the rules: in Chinese mode a district hit also
            // needs cityName to contain leaderZh, and the city-name pass compares against leaderZh
            // instead of cityZh.
            if (isCh) {
                is = context.getResources().openRawResource(R.raw.citycode_charge_zh_20181213);                 //城市代号中文表
            } else {
                is = context.getResources().openRawResource(R.raw.citycode_charge_en_20180821);                 //城市代号英文表
                // If either input is exactly "N'Djamena", cityName is replaced with the spelling
                // that uses a prime character instead of an apostrophe, so the city-name pass can
                // match that entry.
                if (cityName != null && cityName.equals("N'Djamena")) {
                    cityName = "N′Djamena";
                }
                if (district != null && district.equals("N'Djamena")) {
                    cityName = "N′Djamena";
                }
            }
            String content = readStream(is);

            JSONObject jsonObject = new JSONObject(content);
            // The table must be an object with a "ret" array whose entries hold cityEn, cityZh,
            // countryCode and id, plus leaderZh in Chinese mode. A missing key throws, which ends
            // in the catch and returns "".
            JSONArray cityArray = jsonObject.getJSONArray("ret");

            //去除空格并置为小写后匹配
            int length = cityArray.length();
            String tempCityZh, tempCityEn, tempCountryCode;
            // The first entry that matches wins, so the order of the table decides between entries
            // that could both match.
            for (int i = 0; i < length; i++) {
                JSONObject cityObject = cityArray.getJSONObject(i);
                tempCityEn = cityObject.getString("cityEn");
                tempCityZh = cityObject.getString("cityZh");
                tempCountryCode = cityObject.getString("countryCode");
                if (tempCityEn != null) {
                    tempCityEn = tempCityEn.toLowerCase().replace(" ", "");
                }

                if (!TextUtils.isEmpty(district)) {
                    // The normalization gives the same result on every pass. For example, "New
                    // York City" becomes "newyorkcity", which startsWith an entry whose cityEn is
                    // "New York" (normalized to "newyork").
                    district = district.toLowerCase().replace(" ", "");
                    if (TextUtils.isEmpty(countryCode) ? true : tempCountryCode.equals(countryCode)) {
                        // The district is tried against the start of cityEn first, then against
                        // cityZh anywhere inside it. cityZh is not normalized, so it is compared
                        // as stored.
                        if (district.startsWith(tempCityEn)) {        //中英文
                            if (!isCh) {         //国际化，判断地址
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            }
                            //中文模式，cityName还需包含leaderZh
                            cityName = cityName.toLowerCase().replace(" ", "");
                            if (cityName.contains(cityObject.getString("leaderZh"))) {
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            }
                        } else if (district.contains(tempCityZh)) {     //中文
                            if (!isCh) {         //国际化，判断地址
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            }
                            //中文模式，cityName还需包含leaderZh
                            cityName = cityName.toLowerCase().replace(" ", "");
                            if (cityName.contains(cityObject.getString("leaderZh"))) {
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            }
                        }
                    }
                }
            }

            // This fallback pass runs only when the district pass set no code, including when the
            // district was empty.
            if (cityCode.length() < 1) {
                for (int i = 0; i < length; i++) {
                    JSONObject cityObject = cityArray.getJSONObject(i);
                    tempCityEn = cityObject.getString("cityEn");
                    tempCityZh = cityObject.getString("cityZh");
                    tempCountryCode = cityObject.getString("countryCode");
                    if (isCh) {
                        // In Chinese mode the contains test below uses the entry's leaderZh in
                        // place of cityZh.
                        tempCityZh = cityObject.getString("leaderZh");
                    }
                    if (tempCityEn != null) {
                        tempCityEn = tempCityEn.toLowerCase().replace(" ", "");
                    }

                    if (!TextUtils.isEmpty(cityName)) {
                        cityName = cityName.toLowerCase().replace(" ", "");
                        if (TextUtils.isEmpty(countryCode) ? true : tempCountryCode.equals(countryCode)) {
                            if (cityName.startsWith(tempCityEn)) {        //中英文
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            } else if (cityName.contains(tempCityZh)) {        //中文
                                cityCode = cityObject.getString("id");
                                realCityName = cityObject.getString("cityZh");
                                break;
                            }
                        }
                    }
                }
            }
            LogUtils.i("cityName=" + realCityName + ",cityCode=" + cityCode + ",countryCode="+countryCode);
            return cityCode;

        } catch (Exception e) {
            LogUtils.i("获取cityCode  Exception=" + e);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取app手机端当前语言码
     * UTE手表中，中文简体返回zh，繁体（台湾、澳门、香港）返回hk
     *
     * @return 语言码
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        // Builds a language_country tag such as "en_US" or "zh_CN". Each test below checks whether
        // that whole tag contains a code, and the first hit wins.
        String language = locale.getLanguage() + "_" + locale.getCountry();  //美国语言返回的是"en_US"
        // "zh_CN" gives "zh". The traditional regions TW, MO and HK give "hk". Other Chinese tags
        // such as "zh_SG" match nothing below and fall back to "en".
        if (language.contains("zh_CN")) {
            language = "zh";     //中国
        } else if (language.contains("zh_TW") || language.contains("zh_MO") || language.contains("zh_HK")) {
            language = "hk";    //中国台湾,中国澳门,中国香港
        } else if (language.contains("ar")) {
            language = "ar";    //阿拉伯语言
        } else if (language.contains("cs")) {
            language = "cs";    //捷克
        } else if (language.contains("de")) {
            language = "de";    //德国
        } else if (language.contains("el")) {
            language = "el";    //希腊语言
        } else if (language.contains("es")) {
            language = "es";    //西班牙语言
        } else if (language.contains("fr")) {
            language = "fr";    //法国语言
        } else if (language.contains("hi")) {
            language = "hi";    //印地语言
        } else if (language.contains("in")) {
            language = "id";    //印度尼西亚语言
        } else if (language.contains("it")) {
            language = "it";    //意大利
        } else if (language.contains("ja")) {
            language = "ja"; //日本
        } else if (language.contains("ko")) {
            language = "ko";    //韩国
        } else if (language.contains("ms")) {
            language = "ms";    //马来西亚
        } else if (language.contains("pl")) {
            language = "pl";    //波兰
        } else if (language.contains("pt")) {
            language = "pt"; //葡萄牙语言
        } else if (language.contains("ru")) {
            language = "ru";    //俄罗斯语言
        } else if (language.contains("th")) {
            language = "th";    //泰国语言
        } else if (language.contains("tr")) {
            language = "tr";     //土耳其
        } else if (language.contains("vi")) {
            language = "vi";    //越南语言
        } else {
            language = "en";
        }
        return language;
    }


    /**
     * 读取JSON文件
     *
     * @param inputStream 输入流
     * @return 文件内容
     * @throws Exception
     */
    public static String readStream(InputStream inputStream) throws Exception {
        // The bytes are decoded with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;

        while ((line = reader.readLine()) != null) {
            // Each line is rejoined with "\n", so the text always ends with a newline and any
            // "\r\n" endings become "\n".
            sb.append(line);
            sb.append("\n");
        }
        return sb.toString();
    }

}
