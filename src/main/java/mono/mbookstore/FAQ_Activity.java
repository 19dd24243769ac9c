/*
 * Builds a static FAQ screen of twelve question rows, each of which expands a matching answer
 * panel when tapped, plus an underlined link that jumps to registration. onCreate loads the layout
 * and then initialView, which looks up every view, hooks the rows to this activity as click
 * listener and sizes four screenshot images from the display width once the layout has been
 * posted. Taps go through onClick to ShowHide_Object, which opens the tapped panel and closes the
 * one opened before it. That method keeps the open panel and its question in viewShow and txtShow
 * across calls.
 */
package mono.mbookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mbookstore.font.FontHelper;

import mono.global.InitialParams;

public class FAQ_Activity extends Activity implements View.OnClickListener
{
	/**
	 * Obtained by casting the application context, so the app's Application class must be
	 * InitialParams or onCreate throws ClassCastException.
	 */
	private InitialParams initialParams;
	
	/**
	 * Assigned in initialView and passed to ActionBar in onCreate, so it is only valid after
	 * initialView has run.
	 */
	private View actionbar;
	
	private LinearLayout lnlUseStroage;
	
	private ImageView screenSetting;
	private ImageView screenStroage;
	private ImageView screenSetting2;
	private ImageView screenDevice;
	
	private LinearLayout list1;
	private LinearLayout list2;
	private LinearLayout list3;
	private LinearLayout list4;
	private LinearLayout list5;
	private LinearLayout list6;
	private LinearLayout list7;
	private LinearLayout list8;
	private LinearLayout list9;
	private LinearLayout list10;
	private LinearLayout list11;
	private LinearLayout list12;
	private LinearLayout list1_show;
	private LinearLayout list2_show;
	private LinearLayout list3_show;
	private LinearLayout list4_show;
	private LinearLayout list5_show;
	private LinearLayout list6_show;
	private LinearLayout list7_show;
	private LinearLayout list8_show;
	private LinearLayout list9_show;
	private LinearLayout list10_show;
	private LinearLayout list11_show;
	private LinearLayout list12_show;
	
	/**
	 * Answer panel that ShowHide_Object last left open, or null when none is open; when non-null,
	 * txtShow holds its question.
	 */
	private View viewShow = null;
	/**
	 * Question whose bottom margin was last widened; reset to a zero bottom margin when its panel
	 * closes.
	 */
	private TextView txtShow = null;
	
	private TextView txtQuestion1;
	private TextView txtQuestion2;
	private TextView txtQuestion3;
	private TextView txtQuestion4;
	private TextView txtQuestion5;
	private TextView txtQuestion6;
	private TextView txtQuestion7;
	private TextView txtQuestion8;
	private TextView txtQuestion9;
	private TextView txtQuestion10;
	private TextView txtQuestion11;
	private TextView txtQuestion12;
	private TextView txtAnswer1;
	private TextView txtAnswer2;
	private TextView txtAnswer3;
	private TextView txtAnswer4;
	private TextView txtAnswer5;
	private TextView txtAnswer6;
	private TextView txtAnswer7;
	private TextView txtAnswer8;
	private TextView txtAnswer9;
	private TextView txtAnswer10;
	private TextView txtAnswer11;
	private TextView txtAnswer12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);
		
		// Setup property of device.
		initialParams = (InitialParams)getApplicationContext();
		initialParams.setScreenDensity(this); // Return density of mobile device.
		
		// Must follow setContentView, because every findViewById inside it searches that layout,
		// and must precede the ActionBar call, which reads the actionbar field set here.
		initialView();
		
		// Setup action bar.
		new ActionBar(this, actionbar, false, false, false, false, getResources().getString(R.string.menu_FAQ));
	}
	
	/**
	 * The suppression covers Display lookup through getDefaultDisplay and getSize inside the
	 * posted Runnable.
	 */
	@SuppressWarnings("deprecation")
	private void initialView()
	{
		// Assign font family to object.
		FontHelper.applyFont(this, findViewById(R.id.lnlAll), FontHelper.Normal);
		FontHelper.applyFontSize(this, findViewById(R.id.lnlAll));
		
		actionbar = findViewById(R.id.action_bar);
		
		lnlUseStroage = (LinearLayout)findViewById(R.id.lnlUseStroage);
		
		screenSetting = (ImageView)findViewById(R.id.screen_setting);
		screenStroage = (ImageView)findViewById(R.id.screen_storage);
		screenSetting2 = (ImageView)findViewById(R.id.screen_setting2);
		screenDevice = (ImageView)findViewById(R.id.screen_mydevice);
		
		// Get screen size
		lnlUseStroage.post(new Runnable()
		{
			@Override
			public void run()
			{
				int paddingLeft = (int)getResources().getDimension(R.dimen.margin_layout);
				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x;
				
				// Subtracts the fixed gaps and both side paddings from the full display width,
				// then halves the rest so two screenshots fit side by side; with, say, a 1080 px
				// display, margin_line 10, margin_package 20, padding 10 and margin_layout 20, the
				// width is 1080-10-20-10-40 = 1000, so each image gets 500 px.
				width = width - (int)getResources().getDimension(R.dimen.margin_line); // Width between screen image.
				width = width - (int)getResources().getDimension(R.dimen.margin_package); // Width between screen image with arrow
				width = width - (int)getResources().getDimension(R.dimen.padding); // Width between arrow with left side (image)
				width = width - (paddingLeft*2); // Width between left/right side padding
				width = width/2;
				
				// Set size of overlay image.
				int imgWidth = width;
				// Height keeps a fixed 1.6 ratio to width, so the 500 px example becomes 800 px
				// tall; the cast truncates any fraction.
				int imgHeight = (int)( (double)width * 1.6 );
				// The same size is written to all four images, so they line up whichever pair is
				// shown together.
				screenSetting.getLayoutParams().width = imgWidth;
				screenSetting.getLayoutParams().height = imgHeight;
				screenStroage.getLayoutParams().width = imgWidth;
				screenStroage.getLayoutParams().height = imgHeight;
				screenSetting2.getLayoutParams().width = imgWidth;
				screenSetting2.getLayoutParams().height = imgHeight;
				screenDevice.getLayoutParams().width = imgWidth;
				screenDevice.getLayoutParams().height = imgHeight;
			}
        });
		
		// Link to register
		TextView txtLinkRegister = (TextView)findViewById(R.id.txtLinkRegister);
		String strRegister = "คลิกที่นี่";
		SpannableString content = new SpannableString(strRegister);
		// The underline spans the whole literal, from index 0 to its length, so it looks like a
		// link though it is plain text with a click listener.
		content.setSpan(new UnderlineSpan(), 0, strRegister.length(), 0);
		txtLinkRegister.setText(content);
		txtLinkRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(FAQ_Activity.this, Register_Activity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from registration
				// does not return to the FAQ.
				FAQ_Activity.this.finish(); // Finish current activity.
			}
		});
		
		// Linearlayout view.
		list1 = (LinearLayout)findViewById(R.id.list1);
		list2 = (LinearLayout)findViewById(R.id.list2);
		list3 = (LinearLayout)findViewById(R.id.list3);
		list4 = (LinearLayout)findViewById(R.id.list4);
		list5 = (LinearLayout)findViewById(R.id.list5);
		list6 = (LinearLayout)findViewById(R.id.list6);
		list7 = (LinearLayout)findViewById(R.id.list7);
		list8 = (LinearLayout)findViewById(R.id.list8);
		list9 = (LinearLayout)findViewById(R.id.list9);
		list10 = (LinearLayout)findViewById(R.id.list10);
		list11 = (LinearLayout)findViewById(R.id.list11);
		list12 = (LinearLayout)findViewById(R.id.list12);
		
		list1_show = (LinearLayout)findViewById(R.id.list1_show);
		list2_show = (LinearLayout)findViewById(R.id.list2_show);
		list3_show = (LinearLayout)findViewById(R.id.list3_show);
		list4_show = (LinearLayout)findViewById(R.id.list4_show);
		list5_show = (LinearLayout)findViewById(R.id.list5_show);
		list6_show = (LinearLayout)findViewById(R.id.list6_show);
		list7_show = (LinearLayout)findViewById(R.id.list7_show);
		list8_show = (LinearLayout)findViewById(R.id.list8_show);
		list9_show = (LinearLayout)findViewById(R.id.list9_show);
		list10_show = (LinearLayout)findViewById(R.id.list10_show);
		list11_show = (LinearLayout)findViewById(R.id.list11_show);
		list12_show = (LinearLayout)findViewById(R.id.list12_show);
		
		// Each row shares this activity as listener; onClick tells them apart by view id.
		list1.setOnClickListener(this);
		list2.setOnClickListener(this);
		list3.setOnClickListener(this);
		list4.setOnClickListener(this);
		list5.setOnClickListener(this);
		list6.setOnClickListener(this);
		list7.setOnClickListener(this);
		list8.setOnClickListener(this);
		list9.setOnClickListener(this);
		list10.setOnClickListener(this);
		list11.setOnClickListener(this);
		list12.setOnClickListener(this);
		
		txtQuestion1 = (TextView)findViewById(R.id.txtQuestion1);
		txtQuestion2 = (TextView)findViewById(R.id.txtQuestion2);
		txtQuestion3 = (TextView)findViewById(R.id.txtQuestion3);
		txtQuestion4 = (TextView)findViewById(R.id.txtQuestion4);
		txtQuestion5 = (TextView)findViewById(R.id.txtQuestion5);
		txtQuestion6 = (TextView)findViewById(R.id.txtQuestion6);
		txtQuestion7 = (TextView)findViewById(R.id.txtQuestion7);
		txtQuestion8 = (TextView)findViewById(R.id.txtQuestion8);
		txtQuestion9 = (TextView)findViewById(R.id.txtQuestion9);
		txtQuestion10 = (TextView)findViewById(R.id.txtQuestion10);
		txtQuestion11 = (TextView)findViewById(R.id.txtQuestion11);
		txtQuestion12 = (TextView)findViewById(R.id.txtQuestion12);
		txtAnswer1 = (TextView)findViewById(R.id.txtAnswer1);
		txtAnswer2 = (TextView)findViewById(R.id.txtAnswer2);
		txtAnswer3 = (TextView)findViewById(R.id.txtAnswer3);
		txtAnswer4 = (TextView)findViewById(R.id.txtAnswer4);
		txtAnswer5 = (TextView)findViewById(R.id.txtAnswer5);
		txtAnswer6 = (TextView)findViewById(R.id.txtAnswer6);
		txtAnswer7 = (TextView)findViewById(R.id.txtAnswer7);
		txtAnswer8 = (TextView)findViewById(R.id.txtAnswer8);
		txtAnswer9 = (TextView)findViewById(R.id.txtAnswer9);
		txtAnswer10 = (TextView)findViewById(R.id.txtAnswer10);
		txtAnswer11 = (TextView)findViewById(R.id.txtAnswer11);
		txtAnswer12 = (TextView)findViewById(R.id.txtAnswer12);
		
		// Texts are read back from the inflated layout so they can be rewritten below and set
		// again.
		String strQuestion1 = txtQuestion1.getText().toString();
		String strQuestion2 = txtQuestion2.getText().toString();
		String strQuestion3 = txtQuestion3.getText().toString();
		String strQuestion4 = txtQuestion4.getText().toString();
		String strQuestion5 = txtQuestion5.getText().toString();
		String strQuestion6 = txtQuestion6.getText().toString();
		String strQuestion7 = txtQuestion7.getText().toString();
		String strQuestion8 = txtQuestion8.getText().toString();
		String strQuestion9 = txtQuestion9.getText().toString();
		String strQuestion10 = txtQuestion10.getText().toString();
		String strQuestion11 = txtQuestion11.getText().toString();
		String strQuestion12 = txtQuestion12.getText().toString();
		
		String strAnswer1 = txtAnswer1.getText().toString();
		String strAnswer2 = txtAnswer2.getText().toString();
		String strAnswer3 = txtAnswer3.getText().toString();
		String strAnswer4 = txtAnswer4.getText().toString();
		String strAnswer5 = txtAnswer5.getText().toString();
		String strAnswer6 = txtAnswer6.getText().toString();
		String strAnswer7 = txtAnswer7.getText().toString();
		String strAnswer8 = txtAnswer8.getText().toString();
		String strAnswer9 = txtAnswer9.getText().toString();
		String strAnswer10 = txtAnswer10.getText().toString();
		String strAnswer11 = txtAnswer11.getText().toString();
		String strAnswer12 = txtAnswer12.getText().toString();
		
		// Runs only on API levels above JELLY_BEAN, that is 17 and up; on older levels the layout
		// texts are left untouched.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			// Swaps every occurrence of the single composed vowel character for its two-character
			// sequence, in all twelve questions and answers.
			strQuestion1 = strQuestion1.replace("ำ", "ํา"); // "ำ" != "ํ"+"า"
			strQuestion2 = strQuestion2.replace("ำ", "ํา");
			strQuestion3 = strQuestion3.replace("ำ", "ํา");
			strQuestion4 = strQuestion4.replace("ำ", "ํา");
			strQuestion5 = strQuestion5.replace("ำ", "ํา");
			strQuestion6 = strQuestion6.replace("ำ", "ํา");
			strQuestion7 = strQuestion7.replace("ำ", "ํา");
			strQuestion8 = strQuestion8.replace("ำ", "ํา");
			strQuestion9 = strQuestion9.replace("ำ", "ํา");
			strQuestion10 = strQuestion10.replace("ำ", "ํา");
			strQuestion11 = strQuestion11.replace("ำ", "ํา");
			strQuestion12 = strQuestion12.replace("ำ", "ํา");
			
			strAnswer1 = strAnswer1.replace("ำ", "ํา");
			strAnswer2 = strAnswer2.replace("ำ", "ํา");
			strAnswer3 = strAnswer3.replace("ำ", "ํา");
			strAnswer4 = strAnswer4.replace("ำ", "ํา");
			strAnswer5 = strAnswer5.replace("ำ", "ํา");
			strAnswer6 = strAnswer6.replace("ำ", "ํา");
			strAnswer7 = strAnswer7.replace("ำ", "ํา");
			strAnswer8 = strAnswer8.replace("ำ", "ํา");
			strAnswer9 = strAnswer9.replace("ำ", "ํา");
			strAnswer10 = strAnswer10.replace("ำ", "ํา");
			strAnswer11 = strAnswer11.replace("ำ", "ํา");
			strAnswer12 = strAnswer12.replace("ำ", "ํา");
			
			// setText with a plain String replaces whatever text the layout supplied, so any spans
			// on the inflated text are not kept.
			txtQuestion1.setText(strQuestion1);
			txtQuestion2.setText(strQuestion2);
			txtQuestion3.setText(strQuestion3);
			txtQuestion4.setText(strQuestion4);
			txtQuestion5.setText(strQuestion5);
			txtQuestion6.setText(strQuestion6);
			txtQuestion7.setText(strQuestion7);
			txtQuestion8.setText(strQuestion8);
			txtQuestion9.setText(strQuestion9);
			txtQuestion10.setText(strQuestion10);
			txtQuestion11.setText(strQuestion11);
			txtQuestion12.setText(strQuestion12);
			
			txtAnswer1.setText(strAnswer1);
			txtAnswer2.setText(strAnswer2);
			txtAnswer3.setText(strAnswer3);
			txtAnswer4.setText(strAnswer4);
			txtAnswer5.setText(strAnswer5);
			txtAnswer6.setText(strAnswer6);
			txtAnswer7.setText(strAnswer7);
			txtAnswer8.setText(strAnswer8);
			txtAnswer9.setText(strAnswer9);
			txtAnswer10.setText(strAnswer10);
			txtAnswer11.setText(strAnswer11);
			txtAnswer12.setText(strAnswer12);
		}
	}

	@Override
	public void onClick(View p_v)
	{
		// Ids other than the twelve rows match no case and the click does nothing.
		switch(p_v.getId())
		{
			case R.id.list1:
				ShowHide_Object(list1_show, txtQuestion1);
				break;
			case R.id.list2:
				ShowHide_Object(list2_show, txtQuestion2);
				break;
			case R.id.list3:
				ShowHide_Object(list3_show, txtQuestion3);
				break;
			case R.id.list4:
				ShowHide_Object(list4_show, txtQuestion4);
				break;
			case R.id.list5:
				ShowHide_Object(list5_show, txtQuestion5);
				break;
			case R.id.list6:
				ShowHide_Object(list6_show, txtQuestion6);
				break;
			case R.id.list7:
				ShowHide_Object(list7_show, txtQuestion7);
				break;
			case R.id.list8:
				ShowHide_Object(list8_show, txtQuestion8);
				break;
			case R.id.list9:
				ShowHide_Object(list9_show, txtQuestion9);
				break;
			case R.id.list10:
				ShowHide_Object(list10_show, txtQuestion10);
				break;
			case R.id.list11:
				ShowHide_Object(list11_show, txtQuestion11);
				break;
			case R.id.list12:
				ShowHide_Object(list12_show, txtQuestion12);
				break;
		}
	}
	
	/**
	 * Opens p_show and widens p_question's bottom margin, then closes the panel recorded from the
	 * previous call and resets its question's margin. Tapping a new row: row 3 is open, row 5 is
	 * tapped, so panel 5 opens, panel 3 closes, and panel 5 is recorded. Tapping the open row
	 * again: viewShow equals p_show, so it is shown and at once hidden, its question loses the
	 * bottom margin, and viewShow becomes null, which collapses it. The panel recorded in viewShow
	 * is the only one this method leaves open.
	 */
	private void ShowHide_Object(View p_show, TextView p_question)
	{
		// Showing first matters for the re-tap case, since the block below then hides this same
		// panel.
		p_show.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left margin is padding and bottom margin is margin_line, giving the open question space
		// above its answer.
		layoutParams.setMargins(
				(int)getResources().getDimension(R.dimen.padding),
				0,
				0,
				(int)getResources().getDimension(R.dimen.margin_line));
		p_question.setLayoutParams(layoutParams);
		
		// Hide stored view object.
		if(viewShow != null)
		{
			viewShow.setVisibility(View.GONE);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins(
					(int)getResources().getDimension(R.dimen.padding),
					0,
					0,
					0);
			// The previous question keeps its left padding but drops the bottom gap, matching a
			// closed row.
			txtShow.setLayoutParams(layoutParams2);
		}
		
		txtShow = p_question;
		// Reading visibility back reveals whether the block above just hid this same panel; if so
		// nothing is recorded as open.
		viewShow = (p_show.getVisibility() == View.VISIBLE) ? p_show : null;
	}

}
