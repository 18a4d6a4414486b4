/*
 * Public fields pairing a captcha identifier with the value entered for it.
 */
package ecom.common;

public class CaptchaRecInfo {
    public String captchaID;
    public String captchaInputValue;
}
