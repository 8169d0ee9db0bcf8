/*
 * Extends the base reply with two counts, a send flag, a cause and two account-state strings, from
 * which it derives lock and login answers; Result and isSuccessful still come from JsonBaseInfo.
 */
package com.app.mode;

import com.app.util.StringUtils;

public class JsonResult extends JsonBaseInfo {

    public int AgreeNumber;
    public int RefuseNumber;
    public boolean SendFlag;
    public String UserLockState;
    /**
     * Lock = 封号 Login = 登陆状态  其他= 非登陆状态
     */
    public String APPLoginStatus;

    public String Cause;
    /**
     * 是否封号
     * @return
     */
    public boolean isLock(){
        if (StringUtils.isEmpty(UserLockState))
            return false;
        if ("lock".equalsIgnoreCase(APPLoginStatus))
            return true;
        return false;
    }

    public boolean isLogin(){
        if (APPLoginStatus==null)
            return true;

        if (APPLoginStatus.equalsIgnoreCase("login"))
            return false;
        return true;
    }
}
