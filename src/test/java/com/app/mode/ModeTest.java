/*
 * Checks two model rules with plain JUnit. JsonBaseInfo.isSuccessful is false for null, empty and
 * the failure texts, and true for "success". JsonResult.isLock needs both login status "Lock" and
 * UserLockState "1", while isLogin is true for "Lock" and null but false for "LOGIN".
 */
package com.app.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The server's result and account states as the app's models read them. */
public class ModeTest {
    @Test
    public void onlyFailureTextsAreUnsuccessful() {
        JsonBaseInfo info = new JsonBaseInfo();
        for (String failed : new String[]{null, "", "FAILURE", "Single_Login_Fail"}) {
            info.Result = failed;
            assertFalse(failed, info.isSuccessful());
        }
        info.Result = "success";
        assertTrue(info.isSuccessful());
    }

    @Test
    public void lockNeedsALockStateAndLoginIsTheLoginStatus() {
        JsonResult result = new JsonResult();
        result.APPLoginStatus = "Lock";
        assertFalse(result.isLock());
        assertTrue(result.isLogin());
        // With status Lock, setting the lock state to "1" makes isLock true; changing the status
        // to LOGIN clears it again.
        result.UserLockState = "1";
        assertTrue(result.isLock());
        result.APPLoginStatus = "LOGIN";
        assertFalse(result.isLock());
        assertFalse(result.isLogin());
        result.APPLoginStatus = null;
        assertTrue(result.isLogin());
        assertFalse(result.isLock());
    }
}
