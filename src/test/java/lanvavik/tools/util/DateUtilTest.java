/*
 * Pins DateUtil's arithmetic on yyyyMMdd and yyyyMM strings: day and month steps across month,
 * year and leap-day ends, differences, and week-of-year labels. The class sets the US locale and
 * the UTC zone once for all its tests. It restores the saved defaults afterwards so later test
 * classes run under their own.
 */
package lanvavik.tools.util;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DateUtilTest {
	private static Locale locale;
	private static TimeZone zone;

	// week numbers follow the default locale, day counts the default zone: fix both
	@BeforeClass public static void fix() {
		locale = Locale.getDefault();
		zone = TimeZone.getDefault();
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@AfterClass public static void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test public void daysCrossMonthAndYearEndsAndLeapDays() throws Exception {
		assertEquals("20240229", DateUtil.getLastdayOfTheDay("20240301"));
		assertEquals("20230228", DateUtil.getLastdayOfTheDay("20230301"));
		assertEquals("20231231", DateUtil.getLastdayOfTheDay("20240101"));
		assertEquals("20240101", DateUtil.getNextdayOfTheDay("20231231"));
		assertEquals("20240229", DateUtil.getNextdayOfTheDay("20240228"));
		assertEquals("20240204", DateUtil.getSomeDayOfTheDay("20240130", 5));
		assertEquals("20231227", DateUtil.getSomeDayOfTheDay("20240105", -9));
		assertEquals("20240229", DateUtil.getFinalDayOfTheMoth("20240215"));
		assertEquals("20230228", DateUtil.getFinalDayOfTheMoth("20230201"));
		assertEquals("20241231", DateUtil.getFinalDayOfTheMoth("20241231"));
	}

	@Test public void monthsClampOrOverflowAsEachMethodSays() throws Exception {
		// Only the month is returned, so 31 January steps to February without caring that February
		// is shorter.
		assertEquals("202402", DateUtil.getNextMonthOfTheDay("20240131"));
		assertEquals("202501", DateUtil.getNextMonthOfTheDay("20241215"));
		assertEquals("202402", DateUtil.getLastMonthOfTheDay("20240331"));
		assertEquals("202312", DateUtil.getLastMonthOfTheDay("20240115"));
		// This one keeps the day and lets it overflow. 31 January plus one month is "31 February",
		// which is 29 February plus two days, giving 2 March 2024.
		assertEquals("20240302", DateUtil.getSomeMonthAfterTheDay("20240131", 1));
		assertEquals("20250215", DateUtil.getSomeMonthAfterTheDay("20241115", 3));
	}

	@Test public void differences() throws Exception {
		assertEquals(5, DateUtil.calcTwoMonthsDiff("202403", "202311"));
		// The count is inclusive: November 2023 through March 2024 is five months, and a month
		// against itself gives 1.
		assertEquals(1, DateUtil.calcTwoMonthsDiff("202403", "202403"));
		// The result is the first date minus the second: 28 February to 1 March 2024 spans the
		// leap day, so 2.
		assertEquals(2, DateUtil.calcTwoDaysDiff("20240301", "20240228"));
		// It goes negative when the first date is earlier; 2024 has 366 days.
		assertEquals(-366, DateUtil.calcTwoDaysDiff("20240101", "20250101"));
		// Times differ in milliseconds: one minute gives 60000.
		assertEquals(60000, DateUtil.calcTwoTimesDiff("20240229235959", "20240229235859"));
	}

	@Test public void weekNumbersCountFromSundayOrMondayAndDecemberMayBelongToNextYear() throws Exception {
		// 7 January 2024 is a Sunday. The Standard method starts weeks on Sunday, so this day
		// opens week 2. The China method starts weeks on Monday, so it still counts it in week 1.
		assertEquals("202402", DateUtil.getTheYearWeekOfTheDayStandard("20240107"));
		assertEquals("202401", DateUtil.getTheYearWeekOfTheDayChina("20240107"));
		// Tuesday 31 December 2024 falls in a week that belongs to week 1 of 2025 under both
		// rules.
		assertEquals("202501", DateUtil.getTheYearWeekOfTheDayStandard("20241231"));
		assertEquals("202501", DateUtil.getTheYearWeekOfTheDayChina("20241231"));
		// The result joins yyyy and the week number, then the week's first and last day. Here that
		// is 202401, Sunday 20231231 and Saturday 20240106.
		assertEquals("2024012023123120240106", DateUtil.getTheYearWeekAndStartEndOfDayStandard("20240103"));
		assertEquals("2024012024010120240107", DateUtil.getTheYearWeekAndStartEndOfDayChina("20240107"));
		// The Monday-first week from 20241230 to 20250105 is labelled week 1 of 2025.
		assertEquals("2025012024123020250105", DateUtil.getTheYearWeekAndStartEndOfDayChina("20241231"));
	}
}
