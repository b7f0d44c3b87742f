package com.brarovia.love99.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brarovia.love99.AppTest;

import org.junit.Test;

import java.util.Calendar;

/** The rules the profile screens rest on: the privacy flag digits, star signs and ages. */
public class ProfileRulesTest extends AppTest {

	/** u_flag holds WeChat's privacy in the tens digit and QQ's in the ones digit. */
	@Test
	public void flagDigits() {
		assertEquals(0, Helper.getDigit(0, 0));
		assertEquals(1, Helper.getDigit(1, 0));
		assertEquals(0, Helper.getDigit(1, 1));
		assertEquals(0, Helper.getDigit(10, 0));
		assertEquals(1, Helper.getDigit(10, 1));
		assertEquals(1, Helper.getDigit(11, 1));
		assertEquals(0, Helper.getDigit(11, 2));
	}

	/** Each sign from its first day; the day before belongs to the sign before. */
	@Test
	public void constellationOfADate() {
		String[] firstDays = {"1-20 水瓶座", "2-19 双鱼座", "3-21 白羊座", "4-20 金牛座", "5-21 双子座", "6-22 巨蟹座",
				"7-23 狮子座", "8-23 处女座", "9-23 天秤座", "10-24 天蝎座", "11-23 射手座", "12-22 摩羯座"};
		String before = "摩羯座";
		for (String f : firstDays) {
			String[] p = f.split("[- ]");
			int day = Integer.parseInt(p[1]);
			assertEquals(f, p[2], Helper.getConstellation("1990-" + p[0] + "-" + day));
			assertEquals(f, before, Helper.getConstellation("1990-" + p[0] + "-" + (day - 1)));
			before = p[2];
		}
		assertEquals("摩羯座", Helper.getConstellation("1990-12-31"));
		assertEquals("摩羯座", Helper.getConstellation("1990-1-1"));
		assertEquals("白羊座", Helper.getConstellation("白羊座")); // a name stays as it is
		assertNull(Helper.getConstellation(null));
	}

	@Test
	public void ageCountsWholeYears() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		assertEquals(30, TimeUtils.getAge(c.getTime())); // birthday today
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, TimeUtils.getAge(c.getTime())); // birthday tomorrow
	}
}
