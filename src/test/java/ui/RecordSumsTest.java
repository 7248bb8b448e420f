/*
 * Checks ADDatabaseAdapter's summing queries on four known rows and ADCPage02's chart. The week
 * test steps back 24 months with buttonprevious and, for each month, rebuilds the expected
 * seven-day ranges from chart.c to compare with datearraystatr and datearrayend.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.cynovia.irunningplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The sums the charts show, by month, week and day, and the ranges of the chart's columns. */
@RunWith(RobolectricTestRunner.class)
public class RecordSumsTest {

	@After
	public void forgetDatabase() throws Exception {
		// Clears the static field helper of the nested DatabaseHelper, so what one test opened is
		// not carried into the next.
		Field helper = Class.forName("ui.ADDatabaseAdapter$DatabaseHelper").getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Test
	public void monthWeekAndDaySumTheirOwnDatesOnly() {
		ADDatabaseAdapter db = new ADDatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		db.createSportData("Treadmill", "2024/02/29", "07:00", "07:30", "30", "0", 5.0f, 300, 10.0f);
		db.createSportData("Treadmill", "2024/03/02", "07:00", "07:45", "45", "0", 6.0f, 400, 8.0f);
		db.createSportData("Treadmill", "2024/03/03", "07:00", "07:15", "15", "0", 2.0f, 100, 8.0f);
		db.createSportData("Treadmill", "2024/03/31", "21:00", "22:00", "60", "0", 10.0f, 700, 10.0f);

		// March holds the 03/02, 03/03 and 03/31 rows: 45+15+60 minutes, 6+2+10 distance,
		// 400+100+700 calories, and speed (8+8+10)/3 = 8.666..., which sums cuts to 8.666; the
		// 02/29 row stays out.
		assertEquals("120 18.0 1200 8.666", sums(db.getMonthData("2024", "03")));
		// Both ends count: 02/29 and 03/02 give 30+45 = 75, 5+6 = 11.0, 300+400 = 700 and (10+8)/2
		// = 9.0.
		assertEquals("75 11.0 700 9.0", sums(db.getWeekData("2024/02/25", "2024/03/02")));
		assertEquals("15 2.0 100 8.0", sums(db.getDayData("2024/03/03", "2024/03/03")));
		assertEquals("0 0.0 0 0.0", sums(db.getDayData("2024/03/04", "2024/03/04")));
		db.close();
	}

	@Test
	public void weekColumnsCoverEachMonthFromItsFirstToItsLastDay() throws Exception {
		ADCPage02 chart = Robolectric.buildActivity(ADCPage02.class).setup().get();
		chart.findViewById(R.id.buttondatechamge).performClick();
		chart.findViewById(R.id.buttondatechamge).performClick();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		for (int month = 0; month < 24; month++) {
			Calendar first = (Calendar) chart.c.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			Calendar last = (Calendar) first.clone();
			last.set(Calendar.DAY_OF_MONTH, first.getActualMaximum(Calendar.DAY_OF_MONTH));
			// Four columns always, plus one each for charts 05 and 06 when visible, so 4 to 6
			// weeks.
			int columns = 4 + (chart.findViewById(R.id.LLRLayoutHistogramViewchart05).getVisibility() == View.VISIBLE ? 1 : 0)
					+ (chart.findViewById(R.id.LLRLayoutHistogramViewchart06).getVisibility() == View.VISIBLE ? 1 : 0);
			Calendar week = Calendar.getInstance();
			week.setTime(sdf.parse(chart.datearraystatr[0]));
			String range = sdf.format(first.getTime()) + " in " + chart.datearraystatr[0];
			// The first column must start on or before the 1st, and less than seven days before
			// it.
			assertTrue(range, first.getTimeInMillis() - week.getTimeInMillis() < 7 * 86400000L && !week.after(first));
			for (int i = 0; i < columns; i++) {
				assertEquals(range, sdf.format(week.getTime()), chart.datearraystatr[i]);
				// Each column spans seven days and the next starts the day after; a start of
				// 2024/02/26 gives 02/26-03/03, 03/04-03/10 and so on to 03/25-03/31.
				week.add(Calendar.DAY_OF_MONTH, 6);
				assertEquals(range, sdf.format(week.getTime()), chart.datearrayend[i]);
				week.add(Calendar.DAY_OF_MONTH, 1);
			}
			// week is now the day after the last column, so it lies past the month's last day only
			// if the columns reached it, as 04/01 does past 03/31 above.
			assertTrue(sdf.format(last.getTime()) + " after " + chart.datearrayend[columns - 1], week.after(last));
			chart.findViewById(R.id.buttonprevious).performClick();
		}
	}

	@Test
	public void seriesButtonsKeepTheMonthsOfTheHalfYear() {
		ADCPage02 chart = Robolectric.buildActivity(ADCPage02.class).setup().get();
		// Calendar months count from 0, so this branch runs for July to December.
		if (chart.c.get(Calendar.MONTH) > 5) {
			chart.findViewById(R.id.buttonprevious).performClick();
		}
		chart.findViewById(R.id.buttonboo01).performClick();
		chart.findViewById(R.id.buttonboo05).performClick();
		assertEquals(chart.getString(R.string.jan), ((TextView) chart.findViewById(R.id.TextViewdate1)).getText().toString());
	}

	private static String sums(Cursor c) {
		c.moveToFirst();
		// Only the first five characters are kept, so 8.6666... compares as 8.666 while 9.0 stays
		// whole.
		String avg = String.valueOf(c.getDouble(c.getColumnIndexOrThrow("AVG(avg_speed)")));
		String sums = c.getInt(c.getColumnIndexOrThrow("SUM(time_minute)")) + " " + c.getDouble(c.getColumnIndexOrThrow("SUM(distance)")) + " "
				+ c.getInt(c.getColumnIndexOrThrow("SUM(calories)")) + " " + avg.substring(0, Math.min(avg.length(), 5));
		c.close();
		return sums;
	}
}
