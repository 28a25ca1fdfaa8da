package lanvavik.tools.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期处理工具
 */
public class DateUtil
{
	/**
	 * 功能：获取规定的格式的当前系统时间
	 * @param format
	 * @return 规定的格式的当前系统时间
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getSystemDateTime(String format) throws Exception
	{
		// The SimpleDateFormat constructor throws IllegalArgumentException on an invalid pattern.
		// A new instance per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Calendar c = Calendar.getInstance();
		return sdf.format(c.getTime());
	}

	/**
	 * 功能：获取指定日期的前一天
	 * @param date yyyyMMdd类型的日期
	 * @return 前一天的日期（yyyyMMdd类型）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getLastdayOfTheDay(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		// The date is padded with midnight time so it fits the 14-digit pattern, and
		// substring(0,8) then keeps yyyyMMdd.
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// The lenient Calendar normalizes day 0 into the previous month, so 20240301 gives
		// 20240229 and 20240101 gives 20231231.
		cld.set(Calendar.DAY_OF_MONTH, cld.get(Calendar.DAY_OF_MONTH) - 1);
		return sdf.format(cld.getTime()).substring(0,8);
	}
	/**
	 * 功能：获取指定日期的后一天
	 * @param date yyyyMMdd类型的日期
	 * @return 后一天的日期（yyyyMMdd类型）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getNextdayOfTheDay(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		cld.set(Calendar.DAY_OF_MONTH, cld.get(Calendar.DAY_OF_MONTH) + 1);
		return sdf.format(cld.getTime()).substring(0,8);
	}
	/**
	 * 功能：获取指定日期加上一定天数后的日期
	 * @param date yyyyMMdd类型的日期
	 * @param amount 整数，如果为正的，则代表在原日期上加，为负的，则代表在原日期上减
	 * @return 加上一定天数后的日期
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getSomeDayOfTheDay(String date,int amount) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// Any amount goes through the same normalization, so 20240130 with amount 5 gives 20240204
		// and a negative amount crosses back the same way.
		cld.set(Calendar.DAY_OF_MONTH, cld.get(Calendar.DAY_OF_MONTH) + amount);
		return sdf.format(cld.getTime()).substring(0,8);
	}
	/**
	 * 功能：获取指定日期所在月的最后一天
	 * @param date yyyyMMdd类型的日期
	 * @return 最后一天的日期(yyyyMMdd类型)
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getFinalDayOfTheMoth(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		cld.set(Calendar.DAY_OF_MONTH, 1);
		// roll changes only the day field and never the month, so rolling day 1 back by one wraps
		// to that month's last day: 20240215 gives 20240229.
		cld.roll(Calendar.DAY_OF_MONTH, -1);
		return sdf.format(cld.getTime()).substring(0,8);
	}
	/**
	 * 功能：两个月份日期间的相差月份 ,结束日期列在前，开始日期列在后
	 * @param endMonth yyyyMM
	 * @param startMonth yyyyMM
	 * @return 相差的月份（1代表同月）
	 */
	public static int calcTwoMonthsDiff(String endMonth ,String startMonth) throws Exception {		
		// The count includes both months: end 202403 and start 202311 give (2024-2023)*12 +
		// (3-11+1) = 5. Only the first six characters of each string are read.
		return (Integer.parseInt(endMonth.substring(0, 4)) - Integer.parseInt(startMonth.substring(0, 4))) * 12 +
				(Integer.parseInt(endMonth.substring(4, 6)) - Integer.parseInt(startMonth.substring(4, 6)) + 1);
	}
	
	/**
	 * 功能;两个日期之间相差天数，结束日期放在前，开始日期放在后，0代表同一天，负数代表结束日期比开始日期小，正数代表结束日期比开始日期大
	 * @param endDate yyyyMMdd
	 * @param startDate yyyyMMdd
	 * @return 天数
	 */
	public static long calcTwoDaysDiff(String endDate, String startDate) throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date end = dateFormat.parse(endDate);
		Date start = dateFormat.parse(startDate);
		// Read in UTC, every day is 24 hours long, also across a daylight-saving change.
		// Integer division of the millisecond difference truncates toward zero, so 20240301 and
		// 20240228 give 2.
		return (end.getTime() - start.getTime())/(1000 * 3600 * 24) ;		
	}
	
	/**
	 * 功能;两个时间之间相差毫秒数， 0代表同一时间，负数代表结束时间比开始时间小，正数代表结束时间比开始时间大
	 * @param endTime yyyyMMddHHmmss
	 * @param startTime yyyyMMddHHmmss
	 * @return 毫秒数
	 */
	public static long calcTwoTimesDiff(String endTime, String startTime) throws Exception {
		// Both strings must match the full 14-digit pattern. Times one minute apart give 60000.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date end = dateFormat.parse(endTime);
		Date start = dateFormat.parse(startTime);
		return (end.getTime() - start.getTime());		
	}
	
	/**
	 * 功能：获取指定日期的下一个月
	 * @param date yyyyMMdd类型的日期
	 * @return 下一个月的日期（yyyyMM类型）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getNextMonthOfTheDay(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// add 会把日期限制在目标月份内，避免月末日期溢出到下下个月
		cld.add(Calendar.MONTH, 1);
		// Only yyyyMM is returned, so the clamped day does not matter: 20240131 gives 202402.
		return sdf.format(cld.getTime()).substring(0,6);
	}
	/**
	 * 功能：获取指定日期的前一个月
	 * @param date yyyyMMdd类型的日期
	 * @return 前一个月的日期（yyyyMM类型）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getLastMonthOfTheDay(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// add 会把日期限制在目标月份内，避免月末日期溢出回本月
		cld.add(Calendar.MONTH, -1);
		return sdf.format(cld.getTime()).substring(0,6);
	}
	/**
	 * 功能：从输入的日期的某一天开始，开始计算之后some个月的日期
	 * @param date yyyyMMdd类型的日期
	 * @param some 几个月
	 * @return 计算结果
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getSomeMonthAfterTheDay(String date,int some) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// Unlike add, setting MONTH lets the day overflow, so 20240131 with some = 1 becomes
		// February 31, normalized to 20240302. Months past 11 carry into the year.
		cld.set(Calendar.MONTH, cld.get(Calendar.MONTH) + some);
		return sdf.format(cld.getTime()).substring(0,8);
	}
	/**
	 * 功能：获取指定日期的所在年份的星期数（标准版本：星期日是每一星期的第一天）
	 * 注意：可能会出现某年12月31号是处于下一年的第一个星期，直接返回的值是01，此时应该返回的是次年01，方法将做处理
	 * @param date yyyyMMdd类型的日期
	 * @return string 年份+星期数(yyyyWW)
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getTheYearWeekOfTheDayStandard(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		// Week numbering follows the default locale's first day of week and minimal days in the
		// first week, since only getInstance() sets them here.
		int week = cld.get(Calendar.WEEK_OF_YEAR);//每一年的第几周（标准版本：星期日是每一星期的第一天）
		// A December date counted as week 1 belongs to the next year's first week, so the year
		// prefix is raised by one.
		if(date.substring(4, 6).equals("12") && week == 1){
			return String.valueOf(Integer.parseInt(date.substring(0, 4)) + 1) + StringUtil.addLeftZero(String.valueOf(week),2);
		}
		return String.valueOf(date.substring(0, 4)) + StringUtil.addLeftZero(String.valueOf(week),2);
	}
	/**
	 * 功能：获取指定日期的所在年份的星期数以及该星期数对应的开始日期和结束日期(标准版：星期日是每一星期的第一天)
	 * 说明：返回22个长度的字符串，前四个是年份，接着两个是第几个星期数，中间8个是对应的星期数的开始日期，后面八个是结束日期
	 * 			相较于上面，这里星期六作为星期的最大值，而不是星期日，所以一年的最后一般可能会多出几天
	 * 注意：可能会出现某年12月31号是处于下一年的第一个星期，直接返回的值是01，此时应该返回的是次年01，方法将做处理
	 * @param date yyyyMMdd类型的日期
	 * @return string 年份+星期数(yyyyWW)+开始日期+结束日期（yyyyMMdd）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getTheYearWeekAndStartEndOfDayStandard(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		cld.setTime(sdf.parse(newdate));
		int index = cld.get(Calendar.DAY_OF_WEEK); //这一天是星期几，星期日是1-星期六是7
		int week = cld.get(Calendar.WEEK_OF_YEAR);//每一年的第几周（标准版本：星期日是每一星期的第一天）
		String yearWeek ; //检索出来的年份周数
		String startDay ; //开始日期 20120101
		String endDay ; //结束日期 20181231
		if(date.substring(4, 6).equals("12") && week == 1){
			yearWeek = String.valueOf(Integer.parseInt(date.substring(0, 4)) + 1) + StringUtil.addLeftZero(String.valueOf(week),2) ;
		}else{
			yearWeek =  String.valueOf(date.substring(0, 4)) + StringUtil.addLeftZero(String.valueOf(week),2);
		}
		//找到这天所在星期的开始日期和结束日期
		Calendar startCld = (Calendar) cld.clone();
		// DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so 1 - index steps back to Sunday and
		// 7 - index steps forward to Saturday; a Wednesday (4) moves -3 and +3. The clones leave
		// cld untouched, and the dates may fall in another month or year than the prefix.
		startCld.add(Calendar.DATE, cld.getActualMinimum(Calendar.DAY_OF_WEEK) - index);
		startDay = sdf.format(startCld.getTime()).substring(0,8);
		Calendar endCld = (Calendar) cld.clone();
		endCld.add(Calendar.DATE, cld.getActualMaximum(Calendar.DAY_OF_WEEK) - index);
		endDay = sdf.format(endCld.getTime()).substring(0,8);
		return yearWeek+startDay+endDay;
	}
	/**
	 * 功能：获取指定日期的所在年份的星期数（中国版本：星期一是每一星期的第一天）
	 * 注意：可能会出现某年12月31号是处于下一年的第一个星期，直接返回的值是01，此时应该返回的是次年01，方法将做处理
	 * @param date yyyyMMdd类型的日期
	 * @return string 年份+星期数(yyyyWW)
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getTheYearWeekOfTheDayChina(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		Date d = sdf.parse(newdate);
		// This is set before WEEK_OF_YEAR is read so weeks count from Monday. The minimal days in
		// the first week still come from the default locale.
		cld.setFirstDayOfWeek(Calendar.MONDAY);
		cld.setTime(d);
		int week = cld.get(Calendar.WEEK_OF_YEAR);//每一年的第几周（中国版本：星期一是每一星期的第一天）
		String yearWeek ; //检索出来的年份周数
		if(date.substring(4, 6).equals("12") && week == 1){
			yearWeek = String.valueOf(Integer.parseInt(date.substring(0, 4)) + 1) + StringUtil.addLeftZero(String.valueOf(week),2) ;
		}else{
			yearWeek = String.valueOf(date.substring(0, 4)) + StringUtil.addLeftZero(String.valueOf(week),2);
		}
		return yearWeek;
	}
	/**
	 * 功能：获取指定日期的所在年份的星期数以及该星期数对应的开始日期和结束日期（中国版：星期一是每一星期的第一天，星期日是最大一天）
	 * 说明：返回22个长度的字符串，前四个是年份，接着两个是第几个星期数，中间8个是对应的星期数的开始日期，后面八个是结束日期
	 * 			相较于上面，这里星期日作为星期的最大值，而不是星期六，所以一年的最后一般可能会多出几天
	 * 注意：可能会出现某年12月31号是处于下一年的第一个星期，直接返回的值是01，此时应该返回的是次年01，方法将做处理
	 * @param date yyyyMMdd类型的日期
	 * @return string 年份+星期数(yyyyWW)+开始日期+结束日期（yyyyMMdd）
	 * @throws Exception 如果规定格式不正确，则抛出异常
	 */
	public static String getTheYearWeekAndStartEndOfDayChina(String date) throws Exception{
		Calendar cld = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
		String newdate = date + "000000";
		Date d = sdf.parse(newdate);
		cld.setFirstDayOfWeek(Calendar.MONDAY);
		cld.setTime(d);
		int index = cld.get(Calendar.DAY_OF_WEEK); //这一天是星期几，星期日是1-星期六是7
		// DAY_OF_WEEK keeps Sunday as 1 even when Monday is the first day, hence the remap to 8.
		if(index == 1){
			//若是1说明这天是星期日，而此时在中国版的设定中应该排在最后面，所以变为第八天
			index = 8;
		}
		int week = cld.get(Calendar.WEEK_OF_YEAR);//每一年的第几周（中国版本：星期一是每一星期的第一天）
		String yearWeek ; //检索出来的年份周数
		String startDay ; //开始日期 20120101
		String endDay ; //结束日期 20181231
		if(date.substring(4, 6).equals("12") && week == 1){
			yearWeek = String.valueOf(Integer.parseInt(date.substring(0, 4)) + 1) + StringUtil.addLeftZero(String.valueOf(week),2) ;
		}else{
			yearWeek =  String.valueOf(date.substring(0, 4)) + StringUtil.addLeftZero(String.valueOf(week),2);
		}
		//找到这天所在星期的开始日期和结束日期
		Calendar startCld = (Calendar) cld.clone();
		startCld.setFirstDayOfWeek(Calendar.MONDAY);
		// The offsets are 2 - index back to Monday and 8 - index forward to Sunday: a Monday (2)
		// gives 0 and +6, and a Sunday (8) gives -6 and 0.
		startCld.add(Calendar.DATE, cld.getActualMinimum(Calendar.DAY_OF_WEEK) - index + 1);
		startDay = sdf.format(startCld.getTime()).substring(0,8);
		Calendar endCld = (Calendar) cld.clone();
		endCld.setFirstDayOfWeek(Calendar.MONDAY);
		endCld.add(Calendar.DATE, cld.getActualMaximum(Calendar.DAY_OF_WEEK) - index + 1);
		endDay = sdf.format(endCld.getTime()).substring(0,8);
		return yearWeek+startDay+endDay;
	}
	public static void main(String[] args) throws Exception {
	}
}
