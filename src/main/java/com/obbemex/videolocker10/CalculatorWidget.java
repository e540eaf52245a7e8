/*
 * A home-screen calculator widget that keeps each instance's state in the default
 * SharedPreferences, under a key prefix plus the widget id. Each button is a PendingIntent that
 * broadcasts its action and widget id back to this provider. onReceive loads that instance's
 * state, applies the key, writes the state back and then redraws every instance through onUpdate
 * and updateAppWidget. An operator key holds a pending operation and moves the current value into
 * the temp result, and calculate combines the two later. In stealth mode, tapping the display
 * checks the displayed number against the locker password. On a match it opens either VideoLocker
 * or, when an installed photo locker shares that password and locker stealth mode is on,
 * LockersLauncher.
 */
package com.obbemex.videolocker10;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import util.AppConfiguration;
import util.Utils;

public class CalculatorWidget extends AppWidgetProvider {
    /**
     * Key prefixes: the widget id is appended, so widget 7's input is stored under "mLastInput7".
     */
    public static final String LAST_INPUT = "mLastInput";
    public static final String LAST_OP = "mLastOp";
    public static final String MEMORY = "mMemory";
    public static final String LAST_TEMP_RESULT = "mTempResult";
    public static final String DISPLAY = "mDisplay";
    public static final String APP_WIDGET_ID = "WidgetID";

    /**
     * Each button gets one action string; onReceive dispatches by comparing against these
     * constants.
     */
    public static final String ACTION_0 = "ACTION_0";
    public static final String ACTION_1 = "ACTION_1";
    public static final String ACTION_2 = "ACTION_2";
    public static final String ACTION_3 = "ACTION_3";
    public static final String ACTION_4 = "ACTION_4";
    public static final String ACTION_5 = "ACTION_5";
    public static final String ACTION_6 = "ACTION_6";
    public static final String ACTION_7 = "ACTION_7";
    public static final String ACTION_8 = "ACTION_8";
    public static final String ACTION_9 = "ACTION_9";
    public static final String ACTION_PLUS = "ACTION_PLUS";
    public static final String ACTION_MINUS = "ACTION_MINUS";
    public static final String ACTION_MULTIPLY = "ACTION_MULTIPLY";
    public static final String ACTION_DIVIDE = "ACTION_DIVIDE";
    public static final String ACTION_PERCENT = "ACTION_PERCENT";
    public static final String ACTION_MS = "ACTION_MC";
    public static final String ACTION_MR = "ACTION_MR";
    public static final String ACTION_CLEAR = "ACTION_CLEAR";
    public static final String ACTION_DOT = "ACTION_DOT";
    public static final String ACTION_EQUAL = "ACTION_EQUAL";
    public static final String ACTION_VERIFY = "ACTION_VERIFY";
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);

        if (intent != null)
        {
	        String action = intent.getAction();
        	// A broadcast with an action and extras but none of the key actions, such as the
        	// system update already handled by super.onReceive, matches no branch below and only
        	// triggers the redraw. A missing widget-id extra reads as 0.
        	if (action != null && intent.getExtras() != null) {
        		int appWidgetId  = intent.getExtras().getInt(APP_WIDGET_ID);
                String lastInputKey =  LAST_INPUT + appWidgetId;
                String displayKey =  DISPLAY + appWidgetId;
                String lastOpKey =  LAST_OP + appWidgetId;
                String tempResultKey =  LAST_TEMP_RESULT + appWidgetId;
                String memoryKey =  MEMORY + appWidgetId;
                
                // These are the defaults for a fresh widget: input "0", no pending operation, temp
                // "0", and empty display and memory.
                String mLastInput = sp.getString(lastInputKey, "0");
                String mLastOp = sp.getString(lastOpKey, "");
                String mTempResult = sp.getString(tempResultKey, "0");
                String mDisplay = sp.getString(displayKey, "");
                String mMemory = sp.getString(memoryKey, "");
                
                // Each digit branch routes through handleNumber and writes the same value to both
                // input and display.
                if (action.equals(ACTION_0))
                {
                    mLastInput = handleNumber("0", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
	    			LOG(" 0 pressed");
                }
                else if (action.equals(ACTION_1))
                {
                    mLastInput = handleNumber("1", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
	    			LOG(" 1 pressed");
                }
                else if (action.equals(ACTION_2))
                {
                    mLastInput = handleNumber("2", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
	    			LOG(" 2 pressed");
                }
                else if (action.equals(ACTION_3))
                {
                    mLastInput = handleNumber("3", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
	    			LOG(" 3 pressed");
                }
                else if (action.equals(ACTION_4))
                {
                    mLastInput = handleNumber("4", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
	    			LOG(" 4 pressed");
                }
                else if (action.equals(ACTION_5))
                {
                    mLastInput = handleNumber("5", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_6))
                {
                    mLastInput = handleNumber("6", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_7))
                {
                    mLastInput = handleNumber("7", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_8))
                {
                    mLastInput = handleNumber("8", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_9))
                {
                    mLastInput = handleNumber("9", mLastInput);
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_PLUS))
                {
                	// When an operator is pending and a new number has been typed, the chain is
                	// evaluated first. Example: 2 + 3 then x gives handleEqual("+","3","2") = "5",
                	// which becomes both display and temp, then "x" is pending. Otherwise the
                	// current display becomes the left operand.
                	if(!mLastInput.equals("") && !mLastOp.equals(""))
                	{
                		mDisplay = handleEqual(mLastOp, mLastInput, mTempResult);
                		sp.edit().putString(lastInputKey, "").commit();
                		sp.edit().putString(lastOpKey, "").commit();
    					sp.edit().putString(displayKey, mDisplay).commit();
                		sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	else
                	{
        				sp.edit().putString(lastInputKey, "").commit();
        				sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	// This overrides the "" written just above in the chained case, so exactly one
                	// operator is pending afterwards.
                	sp.edit().putString(lastOpKey, "+").commit();
                }
                else if (action.equals(ACTION_MINUS))
                {
                	if(!mLastInput.equals("") && !mLastOp.equals(""))
                	{
                		mDisplay = handleEqual(mLastOp, mLastInput, mTempResult);
                		sp.edit().putString(lastInputKey, "").commit();
                		sp.edit().putString(lastOpKey, "").commit();
    					sp.edit().putString(displayKey, mDisplay).commit();
    					sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	else
                	{
        				sp.edit().putString(lastInputKey, "").commit();
        				sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	sp.edit().putString(lastOpKey, "-").commit();
                }
                else if (action.equals(ACTION_MULTIPLY))
                {
                	if(!mLastInput.equals("") && !mLastOp.equals(""))
                	{
                		mDisplay = handleEqual(mLastOp, mLastInput, mTempResult);
                		sp.edit().putString(lastInputKey, "").commit();
                		sp.edit().putString(lastOpKey, "").commit();
    					sp.edit().putString(displayKey, mDisplay).commit();
    					sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	else
                	{
        				sp.edit().putString(lastInputKey, "").commit();
        				sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	sp.edit().putString(lastOpKey, "x").commit();
                }
                else if (action.equals(ACTION_DIVIDE))
                {
                	if(!mLastInput.equals("") && !mLastOp.equals(""))
                	{
                		mDisplay = handleEqual(mLastOp, mLastInput, mTempResult);
                		sp.edit().putString(lastInputKey, "").commit();
                		sp.edit().putString(lastOpKey, "").commit();
    					sp.edit().putString(displayKey, mDisplay).commit();
    					sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	else
                	{
        				sp.edit().putString(lastInputKey, "").commit();
        				sp.edit().putString(tempResultKey, mDisplay).commit();
                	}
                	sp.edit().putString(lastOpKey, "/").commit();
                }
                else if (action.equals(ACTION_MS)) //Store displayed value in memory
                {
                    // MS copies the display text, which may be "" on a fresh widget; calculate
                    // reads "" as 0.
                    mMemory = mDisplay;
    				sp.edit().putString(memoryKey, mMemory).commit();
                }
                else if (action.equals(ACTION_MR))  //Get value from Memory
                {
    				// Recalled memory becomes the input, so the next operator or = uses it as the
    				// right operand.
    				sp.edit().putString(lastInputKey, mMemory).commit();
    				sp.edit().putString(displayKey, mMemory).commit();
                }
                else if (action.equals(ACTION_CLEAR))
                {
	    				// Clear restores the defaults for everything except memory, which
	    				// survives.
	    				sp.edit().putString(lastInputKey, "0").commit();
	    				sp.edit().putString(tempResultKey, "0").commit();
	    				sp.edit().putString(lastOpKey, "").commit();
	    				sp.edit().putString(displayKey, "0").commit();
                }
                else if (action.equals(ACTION_PERCENT))
                {
                    // Percent gives temp × input × 0.01 and drops any pending operator. Example:
                    // 200 + 15 % shows 30, and the + is discarded.
                    mTempResult = handlePercent(mLastInput, mTempResult);
	    			sp.edit().putString(lastOpKey, "").commit();
	    			sp.edit().putString(lastInputKey, "").commit();
	    			sp.edit().putString(tempResultKey, mTempResult).commit();
	    			sp.edit().putString(displayKey, mTempResult).commit();
                }
                else if (action.equals(ACTION_DOT))
                {
                	// Only one dot is allowed. An empty input, as left by an operator key, becomes
                	// "0.", while "0" becomes "0.".
                	if (!mLastInput.contains("."))
                		mLastInput += mLastInput.equals("") ? "0." : ".";
	    			sp.edit().putString(lastInputKey, mLastInput).commit();
	    			sp.edit().putString(displayKey, mLastInput).commit();
                }
                else if (action.equals(ACTION_EQUAL))
                {
                	// If nothing was typed since the operator, the temp value is reused as the
                	// input, so 4 x = gives 16. Because = clears the operator, a second = does
                	// nothing.
                	if(!mLastOp.equals("")) //stop pressing if no last operation
                	{
                		if(mLastInput.equals(""))
                			mLastInput = mTempResult;
                		sp.edit().putString(lastInputKey, mLastInput).commit();
                		mDisplay = handleEqual(mLastOp, mLastInput, mTempResult);
	    				sp.edit().putString(lastInputKey, "").commit();
	    				sp.edit().putString(lastOpKey, "").commit();
	    				sp.edit().putString(tempResultKey, mDisplay).commit();
	    				sp.edit().putString(displayKey, mDisplay).commit();
                	}
                }
                else if (action.equals(ACTION_VERIFY)) 
                {
                	boolean isInstalledLockerHasSamePassword = false;
                	// Outside stealth mode, tapping the display changes nothing and only redraws.
                	boolean isStealthMode = sp.getBoolean("mStealthMode", false);
                	if (isStealthMode) 
                	{
                		VideoLocker.setupEncryption(context);
                		Login videoLogin = Login.getLoginInstance();
                		// A second Login is pointed at the image configuration path so that the
                		// password stored there can be read.
                		Login imageLogin = new Login();
                		imageLogin.resetConfigPath(AppConfiguration.IMAGE_CONFIG_PATH);
                		
                		if (Utils.AppsManager.isAppInstalled(context, 
                				"com.obbemex.photoLocker10") ) {
                			if (imageLogin.appConfig.isConfigValid()) {
                				// If getPassword throws, pass stays "" and the comparison below
                				// still runs.
                				String pass = "";
                				try {
									pass = imageLogin.getPassword();
								} catch (ResultErrorException e) {
									e.printStackTrace();
								}
                				if (videoLogin.isMatchExWidget(pass)) 
                					isInstalledLockerHasSamePassword = true;
                			}
                		}
                		// this only verify password; the display drops a PIN's leading zeros
                		if (videoLogin.isMatchExWidget(mDisplay)) 
                		{
                			// On a match the state is reset to the defaults, so the code typed in
                			// does not stay on the widget after the redraw.
                			sp.edit().putString(lastInputKey, "0").commit();
                			sp.edit().putString(tempResultKey, "0").commit();
                			sp.edit().putString(lastOpKey, "").commit();
                			sp.edit().putString(displayKey, "0").commit();
                			
                			// Both conditions are needed for the launcher route; otherwise
                			// VideoLocker opens.
                			if (isInstalledLockerHasSamePassword 
                					&& isLockerStealthModeOn(context) ) 
	    					{
                				
	    						Intent i = new Intent(context, LockersLauncher.class);
                				i.putExtra("LOCKER_PASS", mDisplay);
                				// FLAG_ACTIVITY_NEW_TASK is required when a non-activity context
                				// starts an activity, and CLEAR_TASK starts that task fresh.
                				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    						context.startActivity(i);
	    					} 
	    					else
	    					{
	    						((MyApplication)context.getApplicationContext())
	    							.mLastPause = System.currentTimeMillis();
	    						// mLastPause was just set to now, the same stamp
	    						// AlbumContents.onResume measures against, so the elapsed time
	    						// starts near zero.
	    						Intent i = new Intent(context,VideoLocker.class);
	    						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	    								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    						context.startActivity(i);
	    					}
                		}
                	}
                }
                
            	// Every instance of this provider is redrawn, not only the widget that sent the
            	// key.
            	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                		CalculatorWidget.class.getName());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

                // Ask all the widgets to update
                onUpdate(context,appWidgetManager, appWidgetIds);
        	}
        }
    }

	public boolean isLockerStealthModeOn(Context context) 
    {
    	return LockerStealthChecker.isLockerStealthModeOn(context);
	}

	/**
	 * A lone "0" is replaced rather than extended, so 0 then 5 shows "5", not "05". An empty input
	 * or "0." is appended to.
	 */
	public String handleNumber(String num, String mLastInput) {
        if (mLastInput.equals("0"))
            mLastInput = num;
        else
            mLastInput += num;
		return mLastInput;
	}

	public String handlePercent(String mLastInput, String mTempResult) {
		return calculate("%", mLastInput, mTempResult);
	}

	public String handleEqual(String mLastOp, String mLastInput, String mTempResult) {
		return calculate(mLastOp, mLastInput, mTempResult);
	}
	
	/**
	 * Empty operands count as 0. The temp result is the left operand and the input the right, so
	 * "-" gives temp − input and "/" gives temp / input. The first chain handles + and −, and the
	 * second matches none of those. An unknown operator leaves result at temp.
	 */
	public String calculate(String lastOp, String lastInput, String tempResult) {
        double tmpResult = 0, lstInput = 0, result = 0;
        if(!tempResult.equals(""))
            tmpResult = Double.valueOf(tempResult);
        if(!lastInput.equals(""))
            lstInput = Double.valueOf(lastInput);
        result = tmpResult;
        DecimalFormat numFormat= new DecimalFormat();
        // This pattern allows up to 14 decimals and no grouping separator: 10 / 4 gives "2.5", and
        // 1 / 3 gives "0.33333333333333".
        numFormat.applyPattern("0.##############");
        // the result is read back with Double.valueOf: its dot, and its words for 1/0 and 0/0
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setInfinity("Infinity");
        symbols.setNaN("NaN");
        numFormat.setDecimalFormatSymbols(symbols);
   
        if (lastOp.equals("+")) 
            result = lstInput + tmpResult;
        else if (lastOp.equals("-")) 
            result = tmpResult - lstInput;
        
        if (lastOp.equals("x")) 
            result = tmpResult * lstInput;
        else if (lastOp.equals("/")) 
            result = tmpResult / lstInput;
        else if (lastOp.equals("%")) 
            result = tmpResult * lstInput * 0.01d;
        else if (lastOp.equals(""))
        	result = tmpResult;
        
		return numFormat.format(result);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each id in the array is redrawn; an empty array does nothing.
		final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);

		int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {        
            sp.edit().remove(LAST_INPUT + appWidgetIds[i]).commit();
            sp.edit().remove(MEMORY + appWidgetIds[i]).commit();
            sp.edit().remove(LAST_OP + appWidgetIds[i]).commit();
            sp.edit().remove(LAST_TEMP_RESULT + appWidgetIds[i]).commit();
            sp.edit().remove(DISPLAY + appWidgetIds[i]).commit();
        }
	}

	private void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
	    // Get the layout for the App Widget and attach an on-click listener
        // to the buttons
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calculator_widget);

        
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(context);

        String disp = sp.getString(DISPLAY + appWidgetId, "0");
        
        views.setTextViewText(R.id.calDisplay, disp);
        
        views.setOnClickPendingIntent(R.id.btn_0,
        		getPendingIntent(context, ACTION_0, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_1,
        		getPendingIntent(context, ACTION_1, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_2,
        		getPendingIntent(context, ACTION_2, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_3,
        		getPendingIntent(context, ACTION_3, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_4,
        		getPendingIntent(context, ACTION_4, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_5,
        		getPendingIntent(context, ACTION_5, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_6,
        		getPendingIntent(context, ACTION_6, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_7,
        		getPendingIntent(context, ACTION_7, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_8,
        		getPendingIntent(context, ACTION_8, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_9,
        		getPendingIntent(context, ACTION_9, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_plus,
        		getPendingIntent(context, ACTION_PLUS, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_minus,
        		getPendingIntent(context, ACTION_MINUS, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_divide,
        		getPendingIntent(context, ACTION_DIVIDE, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_multiply,
        		getPendingIntent(context, ACTION_MULTIPLY, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_percent,
        		getPendingIntent(context, ACTION_PERCENT, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_mplus,
        		getPendingIntent(context, ACTION_MS, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_mr,
        		getPendingIntent(context, ACTION_MR, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_clearall,
        		getPendingIntent(context, ACTION_CLEAR, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_dot,
        		getPendingIntent(context, ACTION_DOT, appWidgetId));

        views.setOnClickPendingIntent(R.id.btn_equal,
        		getPendingIntent(context, ACTION_EQUAL, appWidgetId));

        // Tapping the display itself, rather than a button, sends the verify action.
        views.setOnClickPendingIntent(R.id.calDisplay,
        		getPendingIntent(context, ACTION_VERIFY, appWidgetId));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	private PendingIntent getPendingIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, CalculatorWidget.class);
        intent.setAction(action);
        intent.putExtra(APP_WIDGET_ID, appWidgetId);
        // PendingIntent matching ignores extras, and flag 0 returns an existing match unchanged.
        // Using the widget id as the request code therefore keeps each widget's own id in its
        // intents, while the different actions keep the buttons apart.
        return PendingIntent.getBroadcast(context, appWidgetId, intent, 0);
	}
	
	// Key presses on the calculator reveal the unlock code, so only log in debug builds
	private void LOG(String s) {
		if(BuildConfig.DEBUG)
			Log.d(".config",s);
	}
}
