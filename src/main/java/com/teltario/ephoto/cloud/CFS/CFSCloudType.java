// A cloud the account service offers on this device: its name and account type.
package com.teltario.ephoto.cloud.CFS;

public class CFSCloudType {
    private final String mName;
    private final String mAccountType;

    public CFSCloudType(String name, String accountType) {
        mName = name;
        mAccountType = accountType;
    }

    public String getName() {
        return mName;
    }

    public String getAccountType() {
        return mAccountType;
    }
}
