/*
 * checkPassword returns "0" for an accepted password and otherwise the message of the rule that is
 * broken; each case below breaks one rule.
 */
package cn.evledex.maillauncher.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckAccountFormatTest {

    @Test
    public void checkPasswordNamesTheRuleThatFails() {
        assertEquals("0", CheckAccountFormat.checkPassword("abc12345", "user01"));
        assertEquals("密码必须为6-30位", CheckAccountFormat.checkPassword("ab12", "user01"));
        assertEquals("密码不支持_~@#$^以外的特殊符号", CheckAccountFormat.checkPassword("abc 12345", "user01"));
        assertEquals("密码不能为字符串联块", CheckAccountFormat.checkPassword("654321", "user01"));
        assertEquals("密码不能有太多字符串联", CheckAccountFormat.checkPassword("aaaa1234", "user01"));
        // The account check ignores case.
        assertEquals("密码不能为用户帐号", CheckAccountFormat.checkPassword("User0123", "user0123"));
        // Six digits pass the general length rule but not the 8 to 30 rule for digit-only
        // passwords.
        assertEquals("纯数字密码必须为8-30位", CheckAccountFormat.checkPassword("135792", "user01"));
    }
}
