/*
 * Mutable record of one web source's login state. The source id is fixed at construction. The
 * login flag, support flag and account name start as false, false and null.
 */
package com.teltario.ephoto.cloud;

public class LoginStatus {

    private boolean mIsLogin;
    private boolean mIsSupport;
    private int mWebSource;
    private String mAccountName;

    public LoginStatus(int webSrc) {
        mWebSource = webSrc;
        mIsLogin = false;
        mIsSupport = false;
        mAccountName = null;
    }

    public int getWebType() {
        return mWebSource;
    }

    public void setLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setIsSupport(boolean isSupport) {
        mIsSupport = isSupport;
    }

    public boolean isSupport() {
        return mIsSupport;
    }
}
