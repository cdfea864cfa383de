/*
 * matches requires the whole string to fit, so "12345678901" passes while null, 10 digits or a
 * leading + fail.
 */
package com.ralvonia.calnora.calnora;

/**
 * 输入校验
 */
public class ValidityUtil {

    /**
     * 手机号：11 位数字，以 1 开头
     */
    public static boolean isMobileNum(String mobiles) {
        return mobiles != null && mobiles.matches("1\\d{10}");
    }
}
