/*
 * Holds string key constants shared across the app, so that code writing and reading a key uses
 * the same literal.
 */
package com.mitetro.bhealth.bean.constants;

public class Arg {

    public static final String USER_INFO_PERFECT = "UserInfo_Perfect";
    public static final String USER_INFO = "BHealthBridge";

    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String DISCLAIMER = "disclaimer";
    public static final String REGISTER = "register";
}
