/*
 * Shows database totals for time, distance and calories as a row of histogram columns with value
 * labels, and the average-speed column as a line chart. There are three period modes, held in
 * dateSi: the six months of a half year (0), the seven days of a Sunday-started week (1), or the
 * Sunday-to-Saturday weeks of a month (2). onCreate binds the views and loads the half year around
 * today. The mode, previous/next and series buttons then call reMonthdata, reDaydata, reWeekdata
 * or redata again. Each reload fills the shared arrays val02, val03, val04 and ntext, the query
 * keys and the labels from per-column cursors, then hands them to redata, which scales the
 * histograms and draws each column. The Calendar c is the anchor every reload reads and the
 * navigation moves, and tapping a column opens ADPageInfo02 with that column's keys and the
 * current dateSi.
 */
package ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovia.irunningplus.ADiRunningPlusRecordActivity;
import com.cynovia.irunningplus.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Activity holding up to seven columns. Columns five to seven can be hidden depending on the mode,
 * while the arrays behind them keep a fixed length of seven.
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" }) @TargetApi(11)
public class ADCPage02 extends FragmentActivity  {

	// Bar views for columns one to seven. Each one is drawn by the matching setchartNN and opens
	// ADPageInfo02 for its column when tapped.
	private HistogramView HistogramViewchart01;
	private HistogramView HistogramViewchart02;
	private HistogramView HistogramViewchart03;
	private HistogramView HistogramViewchart04;
	private HistogramView HistogramViewchart05;
	private HistogramView HistogramViewchart06;
	private HistogramView HistogramViewchart07;
	// Public static value passed as the first argument of HistogramView.start. setchartNN sets it
	// to 2 just before each start call and to 3 just after, so code outside this class sees 3 once
	// a column has been drawn.
	public static int flag1 = 2;
	// Passed to chartView.start on every reload. It is not assigned anywhere in this class.
	public static int flag2 = 1;
	public static int flag3 = 1;

	// Line chart of the per-column average speed. It is looked up again with findViewById at each
	// reload, and its maxvalues field is written here before start is called.
	private LineChartView chartView;

	// Mode button. Each press moves dateSi one step through 0, 1, 2 and back to 0, and its text is
	// set to the label of the next mode.
	Button buttondatechamge;
	Button buttonboo01;
	Button buttonboo02;
	Button buttonboo03;
	Button buttonboo04;
	Button buttonboo05;
	// Buttons over columns one to seven. They open ADPageInfo02 with the same extras as the
	// matching HistogramView.
	Button Buttonbbb01;
	Button Buttonbbb02;
	Button Buttonbbb03;
	Button Buttonbbb04;
	Button Buttonbbb05;
	Button Buttonbbb06;
	Button Buttonbbb07;

	// Containers of the buttons for columns five to seven. Their visibility is switched together
	// with the LLRLayout containers by each reload.
	RelativeLayout RButtonbbbd05;
	RelativeLayout RButtonbbbd06;
	RelativeLayout RButtonbbbd07;

	// Navigation buttons. They call redataDB with -6 and 6; only the sign matters outside month
	// mode.
	Button buttonprevious;
	Button buttonnext;

	ImageButton activities_btn_delete;

	// Period labels under columns one to seven, set from columnLabels by setchartNN.
	TextView TextViewdate1;
	TextView TextViewdate2;
	TextView TextViewdate3;
	TextView TextViewdate4;
	TextView TextViewdate5;
	TextView TextViewdate6;
	TextView TextViewdate7;

	// Value labels above columns one to seven, filled with coloured HTML by setchartNN.
	TextView TextViewtitlenc01;
	TextView TextViewtitlenc02;
	TextView TextViewtitlenc03;
	TextView TextViewtitlenc04;
	TextView TextViewtitlenc05;
	TextView TextViewtitlenc06;
	TextView TextViewtitlenc07;

	// Containers of the bar views for columns five to seven. Week mode shows them only when the
	// month has enough weeks.
	LinearLayout LLRLayoutHistogramViewchart05;
	LinearLayout LLRLayoutHistogramViewchart06;
	LinearLayout LLRLayoutHistogramViewchart07;

	// Average speed per column, as integers. Each reload replaces it with a new array sized to its
	// column count (6 months, 7 days, or weekCount weeks). It is then turned in place into max
	// minus value for LineChartView.text.
	int[] ntext = {0,67,88,9,10,30,0};

	// Per-column sums shared by all modes. val02 is the time sum divided by 60, val03 the distance
	// sum and val04 the calorie sum. Reloads overwrite their leading entries, and a cursor with no
	// rows leaves that column's previous number in place.
	double[] val02 = { 2000, 8899, 2345, 6677, 7000, 5000, 5000 };
	double[] val03 = { 6000, 3899, 6345, 5577, 9000, 1000, 5000 };
	double[] val04 = { 1000, 1899, 1345, 6677, 5000, 3000, 5000 };

	// Bottom labels, one per column. Month reloads need it already filled with month names.
	// reWeekdata writes into it in place, so it relies on an earlier reload having left at least
	// six entries.
	String[] columnLabels = null;

	// Three drawable resource ids that select a series. The id passed to setchartNN picks the
	// label colour in single-series mode: index 0 green, 1 red, 2 brown.
	int[] sbg = { com.baidu.navisdk.R.drawable.nsdk_drawable_common_line_horizontal,
			com.baidu.navisdk.R.drawable.nsdk_drawable_common_line_horizontal_night,
			com.baidu.navisdk.R.drawable.nsdk_drawable_common_loading };

	TextView textViewdatetitle3;

	// Scratch date string. The reloads reuse it for the formatted anchor date and as the current
	// column's start key.
	String nowdata = "";
	// Series mode handed to redata and setchartNN. 1 shows a single series and 3 shows all three.
	int seriesCount = 3;

	// Per-column query keys sent to ADPageInfo02. In month mode start holds the year and end holds
	// the two-digit month. In day mode both hold the same yyyy/MM/dd date. In week mode they hold
	// the Sunday and the Saturday.
	String[] datearraystatr = { "", "", "", "", "", "", "" };
	String[] datearrayend = { "", "", "", "", "", "", "" };

	// Anchor date for every reload. redataDB moves it, and the reloads copy it into their own
	// calendars instead of changing it.
	Calendar c;

	// Current mode: 0 for months, 1 for days, 2 for weeks. redataDB and redata branch on it, and
	// it is sent to ADPageInfo02.
	int dateSi = 0;

	// Returns the Sunday on or before date, keeping its time of day. Setting DAY_OF_WEEK to the
	// first day of a Sunday-started week moves backwards within that week, so a Wednesday gives
	// the Sunday three days earlier and a Sunday gives itself.
	public static Date getFirstDayOfWeek(Date date) {
	    Calendar cc = new GregorianCalendar();
	    cc.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
	    cc.setTime(date);
	    cc.set(java.util.Calendar.DAY_OF_WEEK, cc.getFirstDayOfWeek()); // Sunday
	    return cc.getTime();
	}




	// Takes a View so it fits the signature Android uses for layout onClick handlers. It sends the
	// press through onBackPressed.
	public void backButtonPressed(View v) {
		this.onBackPressed();
	}

	// Back ends this activity with finish().
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Inflates the layout before any findViewById below. Every lookup returns null until this
        // call has run.
        setContentView(com.baidu.navisdk.R.layout.nsdk_layout_rg_more_horizontal_list_item);
        activities_btn_delete = (ImageButton) findViewById(R.id.activities_btn_delete);
        // The delete image button opens ADiRunningPlusRecordActivity without a transition
        // animation and then finishes this activity, so Back does not return here.
        activities_btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ADCPage02.this, ADiRunningPlusRecordActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		         startActivity(intent);
		         ADCPage02.this.finish();
			}
		} );
        RButtonbbbd05 = (RelativeLayout) findViewById(R.id.RButtonbbbd05);
		RButtonbbbd06 = (RelativeLayout) findViewById(R.id.RButtonbbbd06);
		RButtonbbbd07 = (RelativeLayout) findViewById(R.id.RButtonbbbd07);
		// The seventh column is hidden in the month view shown first.
		RButtonbbbd07.setVisibility(View.GONE);

		Buttonbbb01 = (Button) findViewById(R.id.Buttonbbbd01);
		Buttonbbb02 = (Button) findViewById(R.id.Buttonbbbd02);
		Buttonbbb03 = (Button) findViewById(R.id.Buttonbbbd03);
		Buttonbbb04 = (Button) findViewById(R.id.Buttonbbbd04);
		Buttonbbb05 = (Button) findViewById(R.id.Buttonbbbd05);
		Buttonbbb06 = (Button) findViewById(R.id.Buttonbbbd06);
		Buttonbbb07 = (Button) findViewById(R.id.Buttonbbbd07);

		buttonprevious = (Button) findViewById(R.id.buttonprevious);
		buttonnext = (Button) findViewById(R.id.buttonnext);
		buttondatechamge = (Button) findViewById(R.id.buttondatechamge);

		buttonboo01 = (Button) findViewById(R.id.buttonboo01);
		buttonboo02 = (Button) findViewById(R.id.buttonboo02);
		buttonboo03 = (Button) findViewById(R.id.buttonboo03);
		buttonboo04 = (Button) findViewById(R.id.buttonboo04);
		buttonboo05 = (Button) findViewById(R.id.buttonboo05);

		TextViewtitlenc01 = (TextView) findViewById(R.id.TextViewtitlenc01);
		TextViewtitlenc02 = (TextView) findViewById(R.id.TextViewtitlenc02);
		TextViewtitlenc03 = (TextView) findViewById(R.id.TextViewtitlenc03);
		TextViewtitlenc04 = (TextView) findViewById(R.id.TextViewtitlenc04);
		TextViewtitlenc05 = (TextView) findViewById(R.id.TextViewtitlenc05);
		TextViewtitlenc06 = (TextView) findViewById(R.id.TextViewtitlenc06);
		TextViewtitlenc07 = (TextView) findViewById(R.id.TextViewtitlenc07);

		textViewdatetitle3 = (TextView) findViewById(R.id.textViewdatetitle3);

		HistogramViewchart01 = (HistogramView) findViewById(R.id.HistogramViewchart01);
		HistogramViewchart02 = (HistogramView) findViewById(R.id.HistogramViewchart02);
		HistogramViewchart03 = (HistogramView) findViewById(R.id.HistogramViewchart03);
		HistogramViewchart04 = (HistogramView) findViewById(R.id.HistogramViewchart04);
		HistogramViewchart05 = (HistogramView) findViewById(R.id.HistogramViewchart05);
		HistogramViewchart06 = (HistogramView) findViewById(R.id.HistogramViewchart06);
		HistogramViewchart07 = (HistogramView) findViewById(R.id.HistogramViewchart07);

		TextViewdate1 = (TextView) findViewById(R.id.TextViewdate1);
		TextViewdate2 = (TextView) findViewById(R.id.TextViewdate2);
		TextViewdate3 = (TextView) findViewById(R.id.TextViewdate3);
		TextViewdate4 = (TextView) findViewById(R.id.TextViewdate4);
		TextViewdate5 = (TextView) findViewById(R.id.TextViewdate5);
		TextViewdate6 = (TextView) findViewById(R.id.TextViewdate6);
		TextViewdate7 = (TextView) findViewById(R.id.TextViewdate7);

		LLRLayoutHistogramViewchart05 = (LinearLayout) findViewById(R.id.LLRLayoutHistogramViewchart05);
		LLRLayoutHistogramViewchart06 = (LinearLayout) findViewById(R.id.LLRLayoutHistogramViewchart06);
		LLRLayoutHistogramViewchart07 = (LinearLayout) findViewById(R.id.LLRLayoutHistogramViewchart07);

		// Column seven's bar container starts hidden to match the six-month view loaded below.
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);

		// Default labels for the second half year. The half-year check below replaces them with
		// the right set either way.
		columnLabels = new String[] {
				ADCPage02.this.getString(R.string.jul),
				ADCPage02.this.getString(R.string.aug),
				ADCPage02.this.getString(R.string.sep),
				ADCPage02.this.getString(R.string.oct),
				ADCPage02.this.getString(R.string.nov),
		        ADCPage02.this.getString(R.string.dec)};

		// Sets the static database name before any ADDatabaseAdapter is constructed in this class;
		// reMonthdata below creates the first one.
		ADDatabaseAdapter.DATABASE_NAME = "database";
		
		// Anchors c at the current moment. All later reloads and navigation start from here.
		c = Calendar.getInstance();
		Date date = new Date();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String[] dataM = {"07","08","09","10","11","12"};
		nowdata = sdf.format(c.getTime());

		 // Calendar.MONTH counts from 0, so values above 5 are July to December. For example MONTH
		 // 3 (April) takes the else branch and loads months "01" to "06" with January to June
		 // labels. The else-if covers every remaining value.
		 if (c.get(Calendar.MONTH) > 5) {
		 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thesecondhalf));
		 dataM[0] = "07";
		 dataM[1] = "08";
		 dataM[2] = "09";
		 dataM[3] = "10";
		 dataM[4] = "11";
		 dataM[5] = "12";
		 
		 columnLabels = new String[] {
					ADCPage02.this.getString(R.string.jul),
					ADCPage02.this.getString(R.string.aug),
					ADCPage02.this.getString(R.string.sep),
					ADCPage02.this.getString(R.string.oct),
					ADCPage02.this.getString(R.string.nov),
			        ADCPage02.this.getString(R.string.dec)};
		 
		 } else if (c.get(Calendar.MONTH) < 6) {
		 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thefirsthalf));
		 dataM[0] = "01";
		 dataM[1] = "02";
		 dataM[2] = "03";
		 dataM[3] = "04";
		 dataM[4] = "05";
		 dataM[5] = "06";
		 
		 columnLabels = new String[] {
					ADCPage02.this.getString(R.string.jan),
					ADCPage02.this.getString(R.string.feb),
					ADCPage02.this.getString(R.string.mar),
					ADCPage02.this.getString(R.string.apr),
					ADCPage02.this.getString(R.string.may),
			        ADCPage02.this.getString(R.string.jun)};
		 }
		 // The year as a decimal string, used as the year key of each month query.
		 String yearstr = c.get(Calendar.YEAR)+"";
		 
		 // First load, run in month mode with dateSi at 0.
		 reMonthdata(yearstr,dataM);

		// Series button one: single-series view of val02 with the first drawable.
		buttonboo01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Picks the drawable that setchartNN later compares against sbg to colour the
				// single value.
				int sbgi = sbg[0];
				
				chartView = (LineChartView) findViewById(R.id.chart);
				
				// Only raises chartView.maxvalues, so it ends at the larger of its current value
				// and the biggest ntext entry. ntext here holds what the last reload left, already
				// converted to max minus value.
				for (int ii = 0; ii < ntext.length; ii++) {
					
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
					
				}
				
				LineChartView.text = ntext;
				
				// seriesCount 1 shows a single series. Button 5 sets it back to 3, which shows all
				// three, and later reloads keep whichever value was set last.
				seriesCount = 1;
				
				// The first array passed becomes the value each column shows in single-series
				// mode. Here it is val02.
				redata(seriesCount, val02, val03, val04, columnLabels,sbgi);
				
				// Restarts the line chart with the updated static text and maxvalues.
				chartView.start(flag2);
				
			}

		});

		// Series button two: single-series view of val03 with the second drawable, so the labels
		// turn red.
		buttonboo02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int sbgi = sbg[1];
				
				chartView = (LineChartView) findViewById(R.id.chart);
				
				for (int ii = 0; ii < ntext.length; ii++) {
					
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
					
				}
				
				LineChartView.text = ntext;
				
				seriesCount = 1;
				
				// val03 goes in the first slot, so setchartNN shows the distance sum as the single
				// value. val04 fills the other two slots.
				redata(seriesCount, val03, val04, val04, columnLabels,sbgi);
				chartView.start(flag2);
				
			}

		});

		// Series button three: single-series view of val04 with the third drawable.
		buttonboo03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int sbgi = sbg[2];
				
				chartView = (LineChartView) findViewById(R.id.chart);
				
				for (int ii = 0; ii < ntext.length; ii++) {
					
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
					
				}
				
				LineChartView.text = ntext;
				
				seriesCount = 1;
				
				// val04 fills all three slots, so the calorie sum is the single value shown.
				redata(seriesCount, val04, val04, val04, columnLabels,sbgi);
				chartView.start(flag2);
				
			}

		});

		buttonboo04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								
			}

		});

		// Series button five returns to the three-series view with the first drawable.
		buttonboo05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int sbgi = sbg[0];
				
				chartView = (LineChartView) findViewById(R.id.chart);
				
				for (int ii = 0; ii < ntext.length; ii++) {
					
					if (ntext[ii] > chartView.maxvalues) {
						chartView.maxvalues = ntext[ii];
					}
					
				}
				
				LineChartView.text = ntext;
				
				// Setting 3 here also makes later reloads draw all three series, since they pass
				// seriesCount through.
				seriesCount = 3;
				
				redata(seriesCount, val02, val03, val04, columnLabels,sbgi);
				chartView.start(flag2);
			}

		});

		// Cycles month, day, week, month. The button text shows the mode being entered.
		buttondatechamge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Month to day: loads the Sunday-to-Saturday week that contains c.
				if (dateSi == 0) {
					
					buttondatechamge.setText(ADCPage02.this.getString(R.string.days));
					dateSi = dateSi+1;
					reDaydata();
					
					
				} else if (dateSi == 1) {
					
					// Day to week: loads the weeks of the month that contains c.
					buttondatechamge.setText(ADCPage02.this.getString(R.string.weeks));
					dateSi = dateSi+1;
					Log.e("getFirstDayOfWeek", nowdata);
					reWeekdata();
					
				} else if (dateSi == 2) {
					
					// Week back to month: rebuilds the half year around c where navigation left
					// it, not around today. The same first-half/second-half choice as in onCreate
					// decides months and labels.
					buttondatechamge.setText(ADCPage02.this.getString(R.string.months));
					dateSi = 0;
					
					String[] dataM = {"07","08","09","10","11","12"};
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					nowdata = sdf.format(c.getTime());

					 if (c.get(Calendar.MONTH) > 5) {
					 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thesecondhalf));
					 dataM[0] = "07";
					 dataM[1] = "08";
					 dataM[2] = "09";
					 dataM[3] = "10";
					 dataM[4] = "11";
					 dataM[5] = "12";
					 
					 columnLabels = new String[] {
								ADCPage02.this.getString(R.string.jul),
								ADCPage02.this.getString(R.string.aug),
								ADCPage02.this.getString(R.string.sep),
								ADCPage02.this.getString(R.string.oct),
								ADCPage02.this.getString(R.string.nov),
						        ADCPage02.this.getString(R.string.dec)};
					 
					 } else if (c.get(Calendar.MONTH) < 6) {
					 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thefirsthalf));
					 dataM[0] = "01";
					 dataM[1] = "02";
					 dataM[2] = "03";
					 dataM[3] = "04";
					 dataM[4] = "05";
					 dataM[5] = "06";
					 
					 columnLabels = new String[] {
								ADCPage02.this.getString(R.string.jan),
								ADCPage02.this.getString(R.string.feb),
								ADCPage02.this.getString(R.string.mar),
								ADCPage02.this.getString(R.string.apr),
								ADCPage02.this.getString(R.string.may),
						        ADCPage02.this.getString(R.string.jun)};
					 }
					 String yearstr = c.get(Calendar.YEAR)+"";
					 
					 reMonthdata(yearstr,dataM);
					
				}
				
			}

		});
		
		// Steps back one period of the current mode; see redataDB.
		buttonprevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				redataDB(-6);
				
			}

		});
		
		// Steps forward one period of the current mode.
		buttonnext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				redataDB(6);
				
			}

		});
		
		
		// Each bar opens ADPageInfo02 with its own column's start and end keys and the current
		// mode. Column N reads index N-1 of datearraystatr and datearrayend as they stand at tap
		// time.
		HistogramViewchart01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[0]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[0]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[1]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[1]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[2]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[2]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[3]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[3]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[4]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[4]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart06.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[5]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[5]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		HistogramViewchart07.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[6]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[6]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		
		
		// The buttons over the columns send the same extras as the bars above, index by index.
		Buttonbbb01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[0]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[0]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[1]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[1]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[2]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[2]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[3]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[3]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[4]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[4]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb06.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[5]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[5]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
		Buttonbbb07.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ADCPage02.this, ADPageInfo02.class);
		          Bundle bundle = new Bundle();
		          bundle.putString("datearraystatr",ADCPage02.this.datearraystatr[6]);
		          bundle.putString("datearrayend",ADCPage02.this.datearrayend[6]);
		          bundle.putInt("dateSi",ADCPage02.this.dateSi);
		          intent.putExtras(bundle);
		          ADCPage02.this.startActivity(intent);
				
			}

		});
	}
	
// Moves c by one period of the current mode and reloads. In month mode values is added as months,
// so -6 and 6 jump a half year. In day mode only the sign is used and c moves 7 days. In week mode
// the sign moves c one month.
public void redataDB(int values){
		
		
		// Month mode: shifts c, then picks the half year that c lands in.
		if (dateSi == 0) {
			
			Log.e("c.get(Calendar.MONTH)", c.get(Calendar.MONTH)+" ");

			String[] dataM = {"07","08","09","10","11","12"};
			
			// Example: from MONTH 7 (August), -6 gives MONTH 1 (February) of the same year, the
			// first half. From MONTH 2 (March), -6 wraps to MONTH 8 of the previous year, and the
			// year key follows.
			c.add(Calendar.MONTH, values);
			
			Log.e("c.get(Calendar.MONTH)AA", c.get(Calendar.MONTH)+" ");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			nowdata = sdf.format(c.getTime());

			 if (c.get(Calendar.MONTH) > 5) {
			 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thesecondhalf));
			 dataM[0] = "07";
			 dataM[1] = "08";
			 dataM[2] = "09";
			 dataM[3] = "10";
			 dataM[4] = "11";
			 dataM[5] = "12";
			 
			 columnLabels = new String[] {
						ADCPage02.this.getString(R.string.jul),
						ADCPage02.this.getString(R.string.aug),
						ADCPage02.this.getString(R.string.sep),
						ADCPage02.this.getString(R.string.oct),
						ADCPage02.this.getString(R.string.nov),
				        ADCPage02.this.getString(R.string.dec)};
			 
			 } else if (c.get(Calendar.MONTH) < 6) {
			 textViewdatetitle3.setText(c.get(Calendar.YEAR)+" "+ADCPage02.this.getString(R.string.thefirsthalf));
			 dataM[0] = "01";
			 dataM[1] = "02";
			 dataM[2] = "03";
			 dataM[3] = "04";
			 dataM[4] = "05";
			 dataM[5] = "06";
			 
			 columnLabels = new String[] {
						ADCPage02.this.getString(R.string.jan),
						ADCPage02.this.getString(R.string.feb),
						ADCPage02.this.getString(R.string.mar),
						ADCPage02.this.getString(R.string.apr),
						ADCPage02.this.getString(R.string.may),
				        ADCPage02.this.getString(R.string.jun)};
			 }
			 String dateYear = c.get(Calendar.YEAR)+"";
			 
			 // Runs with the labels chosen just above. reMonthdata only reads columnLabels, so
			 // they must already match dataM.
			 reMonthdata(dateYear,dataM);
			
		} else if (dateSi == 1) {
			// Day mode: a 7-day step keeps c on the same weekday, and reDaydata rebuilds the week
			// containing it.
			if (values > 0) {
				c.add(Calendar.DAY_OF_MONTH, 7);
				reDaydata();
			} else if (values < 0) {
				c.add(Calendar.DAY_OF_MONTH, -7);
				reDaydata();
			}
			
		} else if (dateSi == 2) {
			
			// Week mode: c moves one calendar month, and reWeekdata rebuilds that month's weeks.
			if (values > 0) {
				c.add(Calendar.MONTH, 1);
				reWeekdata();
			} else if (values < 0) {
				c.add(Calendar.MONTH, -1);
				reWeekdata();
			}
			
		}
		
		
	}
	
	// Week mode. It counts the Sunday-started weeks touching c's month, then fills the first four
	// columns and, by weekCount, a fifth and sixth. Each column covers the Sunday on or before a
	// day through the Saturday six days later, with the first week containing the 1st. Columns
	// five and six are hidden first and shown again only when weekCount reaches 5 or 6.
	public void reWeekdata() {
		LLRLayoutHistogramViewchart05.setVisibility(View.GONE);
		LLRLayoutHistogramViewchart06.setVisibility(View.GONE);
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);

		RButtonbbbd05.setVisibility(View.GONE);
		RButtonbbbd06.setVisibility(View.GONE);
		RButtonbbbd07.setVisibility(View.GONE);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf01 = new SimpleDateFormat("MM/dd");
		ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(
				ADCPage02.this);
		mADDatabaseAdapter.open();

		// Walking calendar for the columns. It starts as a copy of c so that c itself is not
		// moved.
		Calendar aaa = new GregorianCalendar();
		aaa.setTime(c.getTime());
		
		// Separate calendar used only to count weeks. Its Sunday start and seven-day first week
		// set how WEEK_OF_YEAR is numbered for the count below.
		Calendar aLastDate = new GregorianCalendar();
		aLastDate.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
		
		// With seven days needed for the first week, days before the year's first Sunday fall in
		// the last week of the previous year. For example a January whose 1st is a Wednesday
		// starts in a week numbered 52 or 53.
		aLastDate.setMinimalDaysInFirstWeek(7);
	    aLastDate.setTime(c.getTime());
	    Log.e("lastdata01", sdf.format(aLastDate.getTime()));
	  //设置为1号,当前日期既为本月第一天 
	    aLastDate.set(Calendar.DAY_OF_MONTH,1);
	    Log.e("lastdata02", sdf.format(aLastDate.getTime()));
	    String lastdata = sdf.format(aLastDate.getTime());
	    // Week number of the month's 1st under the rules above; the weekCount branch compares it
	    // against 1.
	    int firstWeekOfYear = aLastDate.get(Calendar.WEEK_OF_YEAR);
	  //加一个月，变为下月的1号 
	    aLastDate.add(Calendar.MONTH,1);
	    Log.e("lastdata03", sdf.format(aLastDate.getTime()));
	    //减去一天，变为当月最后一天 
	    aLastDate.add(Calendar.DATE,-1);
	    Log.e("lastdata04", sdf.format(aLastDate.getTime()));
	    lastdata = sdf.format(aLastDate.getTime());
	    int lastWeekOfYear = aLastDate.get(Calendar.WEEK_OF_YEAR);
	    // number of weeks shown for this month
	    int weekCount = 0;
	    // Derives how many week columns the month gets. If the month's last day is in week 1 to 5
	    // of the year, the month is January: the last day's week number, plus one for the week
	    // begun in December when the 1st is not a Sunday. Otherwise the count is last
	    // minus first plus one, for example weeks 14 to 18 give 5. If the difference is zero or
	    // negative, as in a December whose last days fall in week 1, its absolute value is used.
	    if (lastWeekOfYear < 6) {
	    	weekCount = firstWeekOfYear > 1 ? lastWeekOfYear + 1 : lastWeekOfYear;
		} else {
			weekCount = lastWeekOfYear - firstWeekOfYear;
			if (weekCount > 0) {
				weekCount = weekCount+1;
			} else {
				weekCount = Math.abs(weekCount);
			}
		}
	    
	    
	    Log.e("lastdata", lastdata+" ");
		Log.e("firstWeekOfYear", firstWeekOfYear+" ");
		Log.e("lastWeekOfYear", lastWeekOfYear+" ");
		Log.e("weekCount", weekCount+" ");
	     // ntext is sized to the week count, and redata's week loop reads that length. The zero
	     // fill is repeated so empty weeks stay at 0.
	     ntext = new int[weekCount];
		 for (int ii = 0; ii < ntext.length; ii++) {
     		ntext[ii] = 0;
 		}
		 // Column one starts from the week holding the month's 1st.
		 aaa.set(Calendar.DAY_OF_MONTH, 1);
		 // The printed week number comes from aaa, which keeps the default locale week rules, not
		 // the settings made on aLastDate.
		 int weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
		 // Start of week one: the Sunday on or before the 1st, which can fall in the previous
		 // month. It is formatted twice, as yyyy/MM/dd for the query and MM/dd for the label.
		 Date labw = getFirstDayOfWeek(aaa.getTime());
		 Log.e("EEE", sdf.format(labw));
		 String nowdataog = sdf01.format(labw);
		 nowdata = sdf.format(labw);
		 aaa.setTime(labw);
		 // Saturday of the same week, the end key of the query.
		 aaa.add(Calendar.DAY_OF_MONTH, 6);
		 String nowdata2 = sdf.format(aaa.getTime());
		 String nowdata2OG = sdf01.format(aaa.getTime());
		 // Title range begins with week one's Sunday. The week-five or week-six block appends the
		 // last shown Saturday.
		 String titleRange = nowdata;
		 
		 datearraystatr[0] = nowdata;
		 datearrayend[0] = nowdata2;
		 
		 // Label shows the week number, then the Sunday and Saturday as MM/dd on separate lines.
		 columnLabels[0] = "Week"+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
		 
		 // One cursor per week, read through the SUM and AVG column names built from the adapter
		 // keys.
		 Cursor mListCursor = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
			
	     mListCursor.moveToFirst();
	     while( !mListCursor.isAfterLast() ) {
	    	 val02[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[0] = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 // The time sum is divided by 60, so 150 becomes 2.5. Distance and calories are kept
	    	 // as summed.
	    	 val02[0] = val02[0] / 60;
	    	 LineChartView.avgSpeeds[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val03[0] = (val03[0]*10)/10;
	    	 // Week mode truncates the average speed, so 7.9 becomes 7. Day and month modes round
	    	 // it instead.
	    	 ntext[0] = (int) LineChartView.avgSpeeds[0];
	     mListCursor.moveToNext();
	  }
	     
	  Log.e("DEBUG", val02[0]+" "+val03[0]+" "+val04[0]+" "+ntext[0]);
		 
		 // aaa stands on the previous Saturday, so one day on is the next Sunday.
		 // getFirstDayOfWeek then returns that same day, and the weeks follow back to back.
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
		 labw = getFirstDayOfWeek(aaa.getTime());
		 nowdata = sdf.format(labw);
		 nowdataog = sdf01.format(labw);
		 aaa.setTime(labw);
		 aaa.add(Calendar.DAY_OF_MONTH, 6);
		 nowdata2 = sdf.format(aaa.getTime());
		 nowdata2OG = sdf01.format(aaa.getTime());
		 
		 datearraystatr[1] = nowdata;
		 datearrayend[1] = nowdata2;
		 
		 columnLabels[1] = "Week "+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
		 
		 Cursor mListCursor0 = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
			
	     mListCursor0.moveToFirst();
	     while( !mListCursor0.isAfterLast() ) {
	    	 val02[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[1] = mListCursor0.getInt(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[1] = val02[1] / 60;
	    	 LineChartView.avgSpeeds[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 ntext[1] = (int) LineChartView.avgSpeeds[1];
	    	 val03[1] = (val03[1]*10)/10;
	     mListCursor0.moveToNext();
	  }
		 
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
		 labw = getFirstDayOfWeek(aaa.getTime());
		 nowdata = sdf.format(labw);
		 nowdataog = sdf01.format(labw);
		 aaa.setTime(labw);
		 aaa.add(Calendar.DAY_OF_MONTH, 6);
		 nowdata2 = sdf.format(aaa.getTime());
		 datearraystatr[2] = nowdata;
		 nowdata2OG = sdf01.format(aaa.getTime());
		 datearrayend[2] = nowdata2;
		 
		 columnLabels[2] = "Week "+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
		 
		 Cursor mListCursor2 = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
			
	     mListCursor2.moveToFirst();
	     while( !mListCursor2.isAfterLast() ) {
	    	 val02[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[2] = mListCursor2.getInt(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[2] = val02[2] / 60;
	    	 LineChartView.avgSpeeds[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val03[2] = (val03[2]*10)/10;
	    	 ntext[2] = (int) LineChartView.avgSpeeds[2];
	     mListCursor2.moveToNext();
	  }
		 
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
		 labw = getFirstDayOfWeek(aaa.getTime());
		 nowdata = sdf.format(labw);
		 nowdataog = sdf01.format(labw);
		 aaa.setTime(labw);
		 aaa.add(Calendar.DAY_OF_MONTH, 6);
		 nowdata2 = sdf.format(aaa.getTime());
		 nowdata2OG = sdf01.format(aaa.getTime());
		 datearraystatr[3] = nowdata;
		 datearrayend[3] = nowdata2;
		 
		 columnLabels[3] = "Week "+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
		 
		 Cursor mListCursor3 = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
			
		 
	     mListCursor3.moveToFirst();
	     while( !mListCursor3.isAfterLast() ) {
	    	 val02[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[3] = mListCursor3.getInt(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[3] = val02[3] / 60;
	    	 LineChartView.avgSpeeds[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val03[3] = (val03[3]*10)/10;
	    	 ntext[3] = (int) LineChartView.avgSpeeds[3];
	    	 mListCursor3.moveToNext();
	  }
		 
		 // A fifth week column is loaded and its views shown only when the count reaches 5.
		 if (weekCount >= 5) {

			    LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);

				RButtonbbbd05.setVisibility(View.VISIBLE);

			   aaa.add(Calendar.DAY_OF_MONTH, 1);
			   weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
				 labw = getFirstDayOfWeek(aaa.getTime());
				 nowdata = sdf.format(labw);
				 nowdataog = sdf01.format(labw);
				 Log.e("EEElabw", nowdata);
				 aaa.setTime(labw);
				 aaa.add(Calendar.DAY_OF_MONTH, 6);
				 nowdata2 = sdf.format(aaa.getTime()); 
				 nowdata2OG = sdf01.format(aaa.getTime());
				 datearraystatr[4] = nowdata;
				 datearrayend[4] = nowdata2;
				 
				 columnLabels[4] = "Week "+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
				 
				 Cursor mListCursor4 = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
					
				     mListCursor4.moveToFirst();
				     while( !mListCursor4.isAfterLast() ) {
				    	 val02[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
				    	 val03[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
				    	 val04[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
				    	 ntext[4] = mListCursor4.getInt(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
				    	 val02[4] = val02[4] / 60;
				    	 LineChartView.avgSpeeds[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
				    	 val03[4] = (val03[4]*10)/10;
				    	 ntext[4] = (int) LineChartView.avgSpeeds[4];
				     mListCursor4.moveToNext();
				  }

				// With exactly five weeks the title ends at week five's Saturday. With six, the
				// next block extends it to week six.
				if (weekCount == 5) {
					titleRange = titleRange+"-"+nowdata2;
				}
				
			}
		 
		 // Sixth week column, for months that touch six Sunday-started weeks.
		 if (weekCount >= 6) {

			    LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);

				RButtonbbbd06.setVisibility(View.VISIBLE);

				   aaa.add(Calendar.DAY_OF_MONTH, 1);
				   weekOfYear = aaa.get(Calendar.WEEK_OF_YEAR);
				   Log.e("EEEaaa", sdf.format(aaa.getTime()));
					 labw = getFirstDayOfWeek(aaa.getTime());
					 nowdata = sdf.format(labw);
					 nowdataog = sdf01.format(labw); 
					 Log.e("EEElabw", nowdata);
					 aaa.setTime(labw);
					 aaa.add(Calendar.DAY_OF_MONTH, 6);
					 nowdata2 = sdf.format(aaa.getTime());
					 nowdata2OG = sdf01.format(aaa.getTime());
					 titleRange = titleRange+"-"+nowdata2;
					 datearraystatr[5] = nowdata;
					 datearrayend[5] = nowdata2;
					 
					 columnLabels[5] = "Week "+weekOfYear+"\n"+nowdataog+"\n-\n"+nowdata2OG;
					 
					 Cursor mListCursor5 = mADDatabaseAdapter.getWeekData(nowdata,nowdata2);
						
					     mListCursor5.moveToFirst();
					     while( !mListCursor5.isAfterLast() ) {
					    	 val02[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
					    	 val03[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
					    	 val04[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
					    	 ntext[5] = mListCursor5.getInt(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
					    	 val02[5] = val02[5] / 60;
					    	 LineChartView.avgSpeeds[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
					    	 val03[5] = (val03[5]*10)/10;
					    	 ntext[5] = (int) LineChartView.avgSpeeds[5];
					     mListCursor5.moveToNext();
					  }
					     
					     Log.e("DEBUG", val02[5]+" "+val03[5]+" "+val04[5]+" "+ntext[5]);
				
			}
		 
		 
		
		
		
		// Every cursor has been read by this point, so the adapter can be closed.
		mADDatabaseAdapter.close();
		
		textViewdatetitle3.setText(titleRange);

		int sbgi = sbg[0];
		
		chartView = (LineChartView) findViewById(R.id.chart);
		
		// Reset before the scan so the line scale reflects only this month's weeks.
		chartView.maxvalues = 0;
		
		// LineChartView.text now refers to the same array as ntext, so the conversion below
		// changes both.
		LineChartView.text = ntext;
		
		 for (int ii = 0; ii < ntext.length; ii++) {
				
				if (ntext[ii] > chartView.maxvalues) {
					chartView.maxvalues = ntext[ii];
				}
				
				Log.e("ntext", ntext[ii]+" ");
				
			}
		
		 // Stores max minus value. Speeds 3, 8 and 5 give maxvalues 8 and entries 5, 0 and 3.
		 for (int ii = 0; ii < ntext.length; ii++) {
		 LineChartView.text[ii] = chartView.maxvalues-LineChartView.text[ii];
			
		}
			
			// Draws columns one to six. The week count in ntext.length bounds redata's scan for
			// the histogram maxima.
			redata(seriesCount, val02, val03, val04, columnLabels,sbgi);
			
			chartView.start(flag2);
		
		
	}
	
	
	// Day mode. It shows seven columns, Sunday to Saturday of the week containing c, each queried
	// for a single date. Each column takes one step: advance aaa one day, format the date for key
	// and label, pick the weekday name, then read that day's cursor into index 0 to 6.
	public void reDaydata() {
		
		// Day mode uses all seven columns, including column seven, which the other modes hide.
		LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart07.setVisibility(View.VISIBLE);

		RButtonbbbd05.setVisibility(View.VISIBLE);
		RButtonbbbd06.setVisibility(View.VISIBLE);
		RButtonbbbd07.setVisibility(View.VISIBLE);
		
		String[] weeks = new String[] {
				ADCPage02.this.getString(R.string.sun),
				ADCPage02.this.getString(R.string.mon),
				ADCPage02.this.getString(R.string.tue),
				ADCPage02.this.getString(R.string.wed),
				ADCPage02.this.getString(R.string.thu),
		        ADCPage02.this.getString(R.string.fri),
				ADCPage02.this.getString(R.string.sat)};
		
		// Fresh arrays of seven. columnLabels is replaced, which is why reWeekdata later finds at
		// least six entries to write into.
		ntext = new int[7];
		columnLabels = new String[] {"", "", "", "", "", "", ""};
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(
				ADCPage02.this);
		mADDatabaseAdapter.open();

		Calendar aaa = new GregorianCalendar();
		aaa.setTime(c.getTime());
		Log.e("EEE", sdf.format(c.getTime()));
		
		// move back to the Sunday of the current week
        aaa.add(Calendar.DATE, 1 - aaa.get(Calendar.DAY_OF_WEEK));
        // The Sunday of the week, yyyy/MM/dd. It is both the start and end key of column one and
        // the start of the title range.
        nowdata = sdf.format(aaa.getTime());
        SimpleDateFormat sdf01 = new SimpleDateFormat("MM/dd");
		String nowdataog = sdf01.format(aaa.getTime());
        String nowdata2 = sdf.format(aaa.getTime());
        
        String titleRange = nowdata;
        
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so minus one indexes weeks, which
        // starts at Sunday. The negative check clamps the index at 0.
        int week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
        if (week_index < 0) {
            week_index = 0;
        }
        
        datearraystatr[0] = nowdata;
        datearrayend[0] = nowdata2;
        
        columnLabels[0] = ""+nowdataog+"\n"+weeks[week_index];
		
		 // Start and end are the same date, so each cursor covers one day.
		 Cursor mListCursor = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
			
	     mListCursor.moveToFirst();
	     while( !mListCursor.isAfterLast() ) {
	    	 val02[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[0] = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[0] = val02[0] / 60;
	    	 LineChartView.avgSpeeds[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val03[0] = (val03[0]*10)/10;
	    	 // Adding 0.5 before the int cast rounds to nearest for non-negative speeds: 7.5 gives
	    	 // 8 and 7.4 gives 7.
	    	 ntext[0] = (int) (LineChartView.avgSpeeds[0]+0.5);
	     mListCursor.moveToNext();
	  }
	     
	  Log.e("DEBUG", val02[0]+" "+val03[0]+" "+val04[0]+" "+ntext[0]);
	  
		 // Next day of the week. The same steps repeat through Saturday at index 6.
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 aaa.get(Calendar.WEEK_OF_MONTH);
		 nowdata = sdf.format(aaa.getTime());
		 nowdataog = sdf01.format(aaa.getTime()); 
		 nowdata2 = sdf.format(aaa.getTime());
		 
	        week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
		        if (week_index < 0) {
		            week_index = 0;
		        }
		        
		        datearraystatr[1] = nowdata;
		        datearrayend[1] = nowdata2;
		        
		        columnLabels[1] = ""+nowdataog+"\n"+weeks[week_index];
	  
		 Cursor mListCursor0 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
			
	     mListCursor0.moveToFirst();
	     while( !mListCursor0.isAfterLast() ) {
	    	 val02[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[1] = mListCursor0.getInt(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[1] = val02[1] / 60;
	    	 LineChartView.avgSpeeds[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 Log.e("redayy",LineChartView.avgSpeeds[1]+"");
	    	 val03[1] = (val03[1]*10)/10;
	    	 ntext[1] = (int) (LineChartView.avgSpeeds[1]+0.5);
	    	 Log.e("redayy",ntext[1]+"");
	     mListCursor0.moveToNext();
	  }
		 
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 aaa.get(Calendar.WEEK_OF_MONTH);
		 nowdata = sdf.format(aaa.getTime());
		 nowdataog = sdf01.format(aaa.getTime());  
		 nowdata2 = sdf.format(aaa.getTime());
		 week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
	        if (week_index < 0) {
	            week_index = 0;
	        }
	        
	        datearraystatr[2] = nowdata;
	        datearrayend[2] = nowdata2;
	        
	        columnLabels[2] = ""+nowdataog+"\n"+weeks[week_index];
		 
		 Cursor mListCursor2 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
			
	     mListCursor2.moveToFirst();
	     while( !mListCursor2.isAfterLast() ) {
	    	 val02[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[2] = mListCursor2.getInt(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 LineChartView.avgSpeeds[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[2] = val02[2] / 60;
	    	 val03[2] = (val03[2]*10)/10;
	    	 ntext[2] = (int) (LineChartView.avgSpeeds[2]+0.5);
	     mListCursor2.moveToNext();
	  }
		 
		 aaa.add(Calendar.DAY_OF_MONTH, 1);
		 aaa.get(Calendar.WEEK_OF_MONTH);
		 nowdata = sdf.format(aaa.getTime());
		 nowdataog = sdf01.format(aaa.getTime());  
		 nowdata2 = sdf.format(aaa.getTime());
		 
		 week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
	        if (week_index < 0) {
	            week_index = 0;
	        }
	        
	        datearraystatr[3] = nowdata;
	        datearrayend[3] = nowdata2;
	        
	        columnLabels[3] = ""+nowdataog+"\n"+weeks[week_index];
		 
		 Cursor mListCursor3 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
			
	     mListCursor3.moveToFirst();
	     while( !mListCursor3.isAfterLast() ) {
	    	 val02[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[3] = mListCursor3.getInt(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val02[3] = val02[3] / 60;
	    	 val03[3] = (val03[3]*10)/10;
	    	 LineChartView.avgSpeeds[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 ntext[3] = (int) (LineChartView.avgSpeeds[3]+0.5);
	     mListCursor3.moveToNext();
	  }
	     
	     Log.e("EEEaaa", sdf.format(aaa.getTime()));
	        
	        
			 aaa.add(Calendar.DAY_OF_MONTH, 1);
			 aaa.get(Calendar.WEEK_OF_MONTH);
			 nowdata = sdf.format(aaa.getTime());
			 nowdataog = sdf01.format(aaa.getTime());  
			 nowdata2 = sdf.format(aaa.getTime());
			 week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
		        if (week_index < 0) {
		            week_index = 0;
		        }
		        
		        datearraystatr[4] = nowdata;
		        datearrayend[4] = nowdata2;
		        
		        columnLabels[4] = ""+nowdataog+"\n"+weeks[week_index];
		        
		        Cursor mListCursor4 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
					
			     mListCursor4.moveToFirst();
			     while( !mListCursor4.isAfterLast() ) {
			    	 val02[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
			    	 val03[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
			    	 val04[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
			    	 ntext[4] = mListCursor4.getInt(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
			    	 val02[4] = val02[4] / 60;
			    	 LineChartView.avgSpeeds[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
			    	 val03[4] = (val03[4]*10)/10;
			    	 ntext[4] = (int) (LineChartView.avgSpeeds[4]+0.5);
			    	 mListCursor4.moveToNext();
			  }
				 aaa.add(Calendar.DAY_OF_MONTH, 1);
				 Log.e("EEEaaa", sdf.format(aaa.getTime()));
				 aaa.get(Calendar.WEEK_OF_MONTH);
				 nowdata = sdf.format(aaa.getTime());
				 nowdata2 = sdf.format(aaa.getTime());
				 nowdataog = sdf01.format(aaa.getTime());
				 week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
			        if (week_index < 0) {
			            week_index = 0;
			        }
			        
			        datearraystatr[5] = nowdata;
			        datearrayend[5] = nowdata2;
			        
			        columnLabels[5] = ""+nowdataog+"\n"+weeks[week_index];
			        
			        Cursor mListCursor5 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
						
				     mListCursor5.moveToFirst();
				     while( !mListCursor5.isAfterLast() ) {
				    	 val02[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
				    	 val03[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
				    	 val04[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
				    	 ntext[5] = mListCursor5.getInt(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
				    	 val02[5] = val02[5] / 60;
				    	 val03[5] = (val03[5]*10)/10;
				    	 LineChartView.avgSpeeds[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
				    	 ntext[5] = (int) (LineChartView.avgSpeeds[5]+0.5);
				     mListCursor5.moveToNext();
				  }
				     
				     Log.e("DEBUG", val02[5]+" "+val03[5]+" "+val04[5]+" "+ntext[5]);
				     
				     aaa.add(Calendar.DAY_OF_MONTH, 1);
					 Log.e("EEEaaa", sdf.format(aaa.getTime()));
					 aaa.get(Calendar.WEEK_OF_MONTH);
					 nowdata = sdf.format(aaa.getTime());
					 nowdataog = sdf01.format(aaa.getTime());  
					 nowdata2 = sdf.format(aaa.getTime());
					 // Saturday closes the title, giving "Sunday-Saturday" in yyyy/MM/dd.
					 titleRange = titleRange+"-"+nowdata;
					 week_index = aaa.get(Calendar.DAY_OF_WEEK)-1;
				        if (week_index < 0) {
				            week_index = 0;
				        }
				        
				        datearraystatr[6] = nowdata;
				        datearrayend[6] = nowdata2;
				        
				        columnLabels[6] = ""+nowdataog+"\n"+weeks[week_index];
				        
				        Cursor mListCursor6 = mADDatabaseAdapter.getDayData(nowdata,nowdata2);
							
					     mListCursor6.moveToFirst();
					     while( !mListCursor6.isAfterLast() ) {
					    	 val02[6] = mListCursor6.getDouble(mListCursor6.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
					    	 val03[6] = mListCursor6.getDouble(mListCursor6.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
					    	 val04[6] = mListCursor6.getDouble(mListCursor6.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
					    	 ntext[6] = mListCursor6.getInt(mListCursor6.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
					    	 val02[6] = val02[6] / 60;
					    	 val03[6] = (val03[6]*10)/10;
					    	 LineChartView.avgSpeeds[6] = mListCursor6.getDouble(mListCursor6.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
					    	 ntext[6] = (int) (LineChartView.avgSpeeds[6]+0.5);
					     mListCursor6.moveToNext();
					  }
					     
					     Log.e("DEBUG", val02[6]+" "+val03[6]+" "+val04[6]+" "+ntext[6]);
		
		
		
		// All seven day cursors are read before the adapter is closed.
		mADDatabaseAdapter.close();
		
		textViewdatetitle3.setText(titleRange);
		
		int sbgi = sbg[0];
		
		chartView = (LineChartView) findViewById(R.id.chart);

		// Reset so the scale comes from this week's seven speeds only.
		chartView.maxvalues = 0;

		for (int ii = 0; ii < ntext.length; ii++) {

			if (ntext[ii] > chartView.maxvalues) {
				chartView.maxvalues = ntext[ii];
			}
			
			Log.e("reday", ntext[ii]+" ntext[ii]");

		}
		
		Log.e("reday", chartView.maxvalues+" ");
		
		// Same conversion as in week mode, spelled out for indices 0 to 6. The first line makes
		// ntext and LineChartView.text the same array.
		LineChartView.text = ntext;
		LineChartView.text[0] = chartView.maxvalues-LineChartView.text[0];
		LineChartView.text[1] = chartView.maxvalues-LineChartView.text[1];
		LineChartView.text[2] = chartView.maxvalues-LineChartView.text[2];
		LineChartView.text[3] = chartView.maxvalues-LineChartView.text[3];
		LineChartView.text[4] = chartView.maxvalues-LineChartView.text[4];
		LineChartView.text[5] = chartView.maxvalues-LineChartView.text[5];
		LineChartView.text[6] = chartView.maxvalues-LineChartView.text[6];

		// dateSi is 1 here, so redata scans all seven columns and also draws column seven.
		redata(seriesCount, val02, val03, val04, columnLabels,sbgi);

		chartView.start(flag2);
	
	}
	
	
	// Loads six month columns for yearstr. dataM supplies the two-digit months, and columnLabels must
	// already hold the matching names. The seventh column is hidden.
	public void reMonthdata(String yearstr,String[] dataM) {
		
		// Six month columns are shown and column seven is hidden in both containers.
		LLRLayoutHistogramViewchart05.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart06.setVisibility(View.VISIBLE);
		LLRLayoutHistogramViewchart07.setVisibility(View.GONE);

		RButtonbbbd05.setVisibility(View.VISIBLE);
		RButtonbbbd06.setVisibility(View.VISIBLE);
		RButtonbbbd07.setVisibility(View.GONE);
		
		// Six entries, one per month. redata's month scan and the loop below both stop at index 5.
		ntext = new int[6];
		
        ADDatabaseAdapter mADDatabaseAdapter = new ADDatabaseAdapter(
				ADCPage02.this);
		mADDatabaseAdapter.open();

		// Month keys: the year in start and the two-digit month from dataM in end. These are the
		// values ADPageInfo02 receives for this column.
		datearraystatr[0] = yearstr;
		datearrayend[0] = dataM[0];
		
		// One cursor per month, read with the same SUM/AVG columns as the other modes.
		Cursor mListCursor = mADDatabaseAdapter.getMonthData(datearraystatr[0],datearrayend[0]);
		
	     mListCursor.moveToFirst();
	     while( !mListCursor.isAfterLast() ) {
	    	 val02[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
	    	 val03[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
	    	 val04[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
	    	 ntext[0] = mListCursor.getInt(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 // Time sum divided by 60, as in the other modes.
	    	 val02[0] = val02[0] / 60;
	    	 LineChartView.avgSpeeds[0] = mListCursor.getDouble(mListCursor.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
	    	 val03[0] = (val03[0]*10)/10;
	    	 // Rounded to nearest by adding 0.5 before the cast, as in day mode.
	    	 ntext[0] = (int) (LineChartView.avgSpeeds[0]+0.5);
	     mListCursor.moveToNext();
	  }
		 
		 datearraystatr[1] = yearstr;
			datearrayend[1] = dataM[1];
			
			Cursor mListCursor0 = mADDatabaseAdapter.getMonthData(datearraystatr[1],datearrayend[1]);
			
		     mListCursor0.moveToFirst();
		     while( !mListCursor0.isAfterLast() ) {
		    	 val02[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
		    	 val03[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
		    	 val04[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
		    	 ntext[1] = mListCursor0.getInt(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val02[1] = val02[1] / 60;
		    	 LineChartView.avgSpeeds[1] = mListCursor0.getDouble(mListCursor0.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val03[1] = (val03[1]*10)/10;
		    	 ntext[1] = (int) (LineChartView.avgSpeeds[1]+0.5);
		     mListCursor0.moveToNext();
		  }
		 
		 datearraystatr[2] = yearstr;
			datearrayend[2] = dataM[2];
			
			Cursor mListCursor2 = mADDatabaseAdapter.getMonthData(datearraystatr[2],datearrayend[2]);
			
		     mListCursor2.moveToFirst();
		     while( !mListCursor2.isAfterLast() ) {
		    	 val02[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
		    	 val03[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
		    	 val04[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
		    	 ntext[2] = mListCursor2.getInt(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val02[2] = val02[2] / 60;
		    	 LineChartView.avgSpeeds[2] = mListCursor2.getDouble(mListCursor2.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val03[2] = (val03[2]*10)/10;
		    	 ntext[2] = (int) (LineChartView.avgSpeeds[2]+0.5);
		     mListCursor2.moveToNext();
		  }
		 
		 datearraystatr[3] = yearstr;
			datearrayend[3] = dataM[3];
			
			Cursor mListCursor3 = mADDatabaseAdapter.getMonthData(datearraystatr[3],datearrayend[3]);
			
		     mListCursor3.moveToFirst();
		     while( !mListCursor3.isAfterLast() ) {
		    	 val02[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
		    	 val03[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
		    	 val04[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
		    	 ntext[3] = mListCursor3.getInt(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val02[3] = val02[3] / 60;
		    	 LineChartView.avgSpeeds[3] = mListCursor3.getDouble(mListCursor3.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val03[3] = (val03[3]*10)/10;
		    	 ntext[3] = (int) (LineChartView.avgSpeeds[3]+0.5);
		     mListCursor3.moveToNext();
		  }
		 
		 datearraystatr[4] = yearstr;
			datearrayend[4] = dataM[4];
			
			Cursor mListCursor4 = mADDatabaseAdapter.getMonthData(datearraystatr[4],datearrayend[4]);
			
		     mListCursor4.moveToFirst();
		     while( !mListCursor4.isAfterLast() ) {
		    	 val02[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
		    	 val03[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
		    	 val04[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
		    	 ntext[4] = mListCursor4.getInt(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val02[4] = val02[4] / 60;
		    	 LineChartView.avgSpeeds[4] = mListCursor4.getDouble(mListCursor4.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val03[4] = (val03[4]*10)/10;
		    	 ntext[4] = (int) (LineChartView.avgSpeeds[4]+0.5);
		     mListCursor4.moveToNext();
		  }
		 
		 datearraystatr[5] = yearstr;
			datearrayend[5] = dataM[5];
			
			Cursor mListCursor5 = mADDatabaseAdapter.getMonthData(datearraystatr[5],datearrayend[5]);
			
		     mListCursor5.moveToFirst();
		     while( !mListCursor5.isAfterLast() ) {
		    	 val02[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_TIME_MINUTE+")"));
		    	 val03[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_DISTANCE+")"));
		    	 val04[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("SUM("+ADDatabaseAdapter.KEY_CALORIES+")"));
		    	 ntext[5] = mListCursor5.getInt(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 val02[5] = val02[5] / 60;
		    	 val03[5] = (val03[5]*10)/10;
		    	 LineChartView.avgSpeeds[5] = mListCursor5.getDouble(mListCursor5.getColumnIndexOrThrow("AVG("+ADDatabaseAdapter.KEY_AVG_SPEED+")"));
		    	 ntext[5] = (int) (LineChartView.avgSpeeds[5]+0.5);
		     mListCursor5.moveToNext();
		  }
		 
		    // Adapter closed once all six month cursors are read.
		    mADDatabaseAdapter.close();
		    
		    int sbgi = sbg[0];
			
			chartView = (LineChartView) findViewById(R.id.chart);
			
			// Reset, then raised to the largest of the six month speeds.
			chartView.maxvalues = 0;
			
			for (int ii = 0; ii < 6; ii++) {
				
				if (ntext[ii] > chartView.maxvalues) {
					chartView.maxvalues = ntext[ii];
				}
				
			}
			
			// Same aliasing and max-minus-value conversion as the other reloads, here for indices
			// 0 to 5.
			LineChartView.text = ntext;
			
			LineChartView.text[0] = chartView.maxvalues-LineChartView.text[0];
			LineChartView.text[1] = chartView.maxvalues-LineChartView.text[1];
			LineChartView.text[2] = chartView.maxvalues-LineChartView.text[2];
			LineChartView.text[3] = chartView.maxvalues-LineChartView.text[3];
			LineChartView.text[4] = chartView.maxvalues-LineChartView.text[4];
			LineChartView.text[5] = chartView.maxvalues-LineChartView.text[5];
			
			// Draws columns one to six with the month labels prepared by the caller.
			redata(seriesCount, val02, val03, val04, columnLabels,sbgi);
			
			chartView.start(flag2);
		
	}
	

	// Sets the histogram scale from the largest shown value of each series, then fills the
	// columns. val01 is the series mode and sbi the chosen drawable.
	public void redata(int val01, double[] val02, double[] val03,
			double[] val04, String[] S01, int sbi) {

		// The three static maxima are zeroed so each reload scales bars only from its own visible
		// columns. Index 0 follows val02, 1 val03 and 2 val04.
		HistogramView.maxvalues[0] = 0;
		HistogramView.maxvalues[1] = 0;
		HistogramView.maxvalues[2] = 0;

		// The shown columns set the histogram maxima: seven in day mode, the week count in week
		// mode, else six.
		for (int ii = 0; ii < (dateSi == 1 ? 7 : dateSi == 2 ? ntext.length : 6); ii++) {

			if (val02[ii] > HistogramView.maxvalues[0]) {
				HistogramView.maxvalues[0] = val02[ii];
			}

			if (val03[ii] > HistogramView.maxvalues[1]) {
				HistogramView.maxvalues[1] = val03[ii];
			}

			if (val04[ii] > HistogramView.maxvalues[2]) {
				HistogramView.maxvalues[2] = val04[ii];
			}

		}
		
		// Column seven is drawn only in day mode. In the other modes its container is hidden and
		// keeps its last content.
		if (dateSi == 1) {
			Log.e("日日日日日日日日", "日日日日日日日日");
			setchart07(val01, val02[6], val03[6], val04[6], S01[6],sbi);
		}
		
		// Columns one to six are drawn in every mode. Each receives the N-th entry of the three
		// series and of the labels.
		setchart01(val01, val02[0], val03[0], val04[0], S01[0],sbi);
		setchart02(val01, val02[1], val03[1], val04[1], S01[1],sbi);
		setchart03(val01, val02[2], val03[2], val04[2], S01[2],sbi);
		setchart04(val01, val02[3], val03[3], val04[3], S01[3],sbi);
		setchart05(val01, val02[4], val03[4], val04[4], S01[4],sbi);
		setchart06(val01, val02[5], val03[5], val04[5], S01[5],sbi);
		

	}

	// Draws column one. It rounds the first two values to one decimal, builds the coloured HTML
	// label, starts the bar view, and sets the date label. setchart02 to setchart07 repeat these
	// steps for their own column's views.
	public void setchart01(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		// new BigDecimal(double) keeps the exact binary value, so setScale rounds that value half
		// up. 12.25 gives 12.3 and 7.04 gives 7.0.
		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		// Three-series label: the rounded first value in green, the rounded second in red, and the
		// third unrounded in brown, on separate lines.
		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		// sd == 1 is single-series mode, set through seriesCount by the buttons. The label then shows
		// only f01, coloured by whichever sbg drawable was chosen.
		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		// Html.fromHtml turns the font tags into coloured text.
		TextViewtitlenc01.setText(Html.fromHtml(sss));

		// The public static flag1 is 2 during the start call and 3 afterwards.
		flag1 = 2;

		// Starts the bar with the mode, the two rounded values, the raw third value, three fixed
		// 5000 arguments and the drawable id. The bar scale comes from the static
		// HistogramView.maxvalues that redata set first.
		HistogramViewchart01.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		// The period label from columnLabels goes under the bar.
		TextViewdate1.setText(dtime);

	}

	// Column two, same steps as setchart01, writing TextViewtitlenc02, HistogramViewchart02 and
	// TextViewdate2.
	public void setchart02(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		// One decimal, half up, as in setchart01.
		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		// Single-series mode shows only the first value, coloured by whichever sbg drawable was
		// passed.
		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		TextViewtitlenc02.setText(Html.fromHtml(sss));

		flag1 = 2;

		// flag1 reads 2 for this start call and returns to 3 just after.
		HistogramViewchart02.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		TextViewdate2.setText(dtime);

	}

	// Column three, same steps as setchart01, writing TextViewtitlenc03, HistogramViewchart03 and
	// TextViewdate3.
	public void setchart03(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		// In single-series mode a drawable id that matches none of sbg leaves the three-line label
		// in place.
		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		TextViewtitlenc03.setText(Html.fromHtml(sss));

		flag1 = 2;

		// The bar is scaled by the maxima redata set before any column was drawn.
		HistogramViewchart03.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		TextViewdate3.setText(dtime);

	}

	// Column four, same steps as setchart01, writing the fourth label, bar and date views.
	public void setchart04(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		// Label text set before the bar starts, as in every setchartNN.
		TextViewtitlenc04.setText(Html.fromHtml(sss));

		flag1 = 2;

		HistogramViewchart04.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		TextViewdate4.setText(dtime);

	}

	// Column five, same steps as setchart01. In week mode it is visible only when the month has
	// five or more weeks.
	public void setchart05(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		TextViewtitlenc05.setText(Html.fromHtml(sss));

		flag1 = 2;

		// Drawn even when its container is hidden, so its content is ready when the container is
		// shown again.
		HistogramViewchart05.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		TextViewdate5.setText(dtime);

	}

	// Column six, same steps as setchart01. It shows in day and month modes, and in week mode for
	// six-week months.
	public void setchart06(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		TextViewtitlenc06.setText(Html.fromHtml(sss));

		flag1 = 2;

		// Same start arguments as the other columns; only the view differs.
		HistogramViewchart06.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		TextViewdate6.setText(dtime);

	}
	
	// Column seven, same steps as setchart01. redata calls it only in day mode, for Saturday.
	public void setchart07(int sd, double val01, double val02, double val03,
			String dtime, int sbi) {

		BigDecimal b01 = new BigDecimal(val01);
		BigDecimal b02 = new BigDecimal(val02);

		double f01 = b01.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		double f02 = b02.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		String sss = "<font color=\"#00a000\">" + f01
				+ "</font><br/><font color=\"#f55d4f\">" + f02
				+ "</font><br/><font color=\"#776b5f\">" + val03 + "</font>";

		if (sd == 1) {
			if (sbi == sbg[0]) {
				sss = "<font color=\"#00a000\">" + f01 + "</font>";
			} else if (sbi == sbg[1]) {
				sss = "<font color=\"#f55d4f\">" + f01 + "</font>";
			} else if (sbi == sbg[2]) {
				sss = "<font color=\"#776b5f\">" + f01 + "</font>";
			}
		}

		TextViewtitlenc07.setText(Html.fromHtml(sss));

		flag1 = 2;

		// Draws the Saturday bar against the day-mode maxima, which cover all seven columns.
		HistogramViewchart07.start(flag1, sd, f01, f02, val03, 5000, 5000,5000, sbi);

		flag1 = 3;

		// Saturday's MM/dd and weekday label from reDaydata.
		TextViewdate7.setText(dtime);

	}

}
