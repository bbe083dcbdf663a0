/*
 * Serializable pair of a role name and a server name, both set by the constructor and changeable
 * through setters.
 */
package com.britemex.sdk.entity;

import java.io.Serializable;

public class PkRoleInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * The empty-string initializers are always overwritten by the constructor, so passing null
     * leaves the fields null.
     */
    private String mRoleName = "";
    private String mServerName = "";

    public PkRoleInfo(String mRoleName, String mServerName) {
        this.mRoleName = mRoleName;
        this.mServerName = mServerName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        this.mServerName = serverName;
    }

}
