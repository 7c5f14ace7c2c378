/*
 * Checks that containsChinese spots Han characters but not Hangul or Latin, and that toPinyin
 * turns 中国 into the toneless, lower-case "zhongguo" while leaving the rest as it is.
 */
package com.norravik.vollago.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TextConverterTest {

    @Test
    public void chineseIsComparedByItsReading() {
        assertTrue(TextConverter.containsChinese("자유 中国"));
        assertFalse(TextConverter.containsChinese("자유게시판 free"));

        assertEquals("zhongguo board", TextConverter.toPinyin("中国 board"));
    }
}
