/*
 * Help screen that switches between a menu of buttons and a web view panel. onCreate builds the
 * custom title bar, turns on JavaScript and zoom in the WebView, and registers this activity as
 * the click listener for the menu buttons and the title's right button. In onClick, each menu
 * button hides the menu, shows the web panel and loads its page; the right title button brings the
 * menu back. onResume always returns to the menu view, so reopening the screen never lands on the
 * last page shown.
 */
package com.lorrotix.smartnudge.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

// Support Activity
public class Support extends Activity implements View.OnClickListener {


	private RelativeLayout menuLayout;
	private LinearLayout faqLayout;	
	private Button manualKorButton;
	private Button manualEngButton;
	private Button homepageKorButton;
	private Button homepageEngButton;
	private Button buyerButton;
	
	WebView web;

	@Override
	public void onClick(View v) {
		// Every page button hides the menu and shows the web panel before loading, so the page
		// appears in place of the menu.
		switch (v.getId()){
			case R.id.manual_kor_btn :
				menuLayout.setVisibility(View.INVISIBLE);
				faqLayout.setVisibility(View.VISIBLE);
				web.loadUrl("http://www.maker.example/guide_k.html");
				break;
			case R.id.manual_eng_btn :
				menuLayout.setVisibility(View.INVISIBLE);
				faqLayout.setVisibility(View.VISIBLE);
				web.loadUrl("http://www.maker.example/guide.html");
				break;
			case R.id.homepage_kor_btn :
				menuLayout.setVisibility(View.INVISIBLE);
				faqLayout.setVisibility(View.VISIBLE);
				web.loadUrl("http://www.distributor.example");
				break;
			case R.id.homepage_eng_btn :
				menuLayout.setVisibility(View.INVISIBLE);
				faqLayout.setVisibility(View.VISIBLE);
				web.loadUrl("http://www.reseller.example");
				break;				
			case R.id.buyer_btn :
				menuLayout.setVisibility(View.INVISIBLE);
				faqLayout.setVisibility(View.VISIBLE);
				web.loadUrl("");
				break;					
			// Only switches the panels back; the WebView keeps its current page.
			case R.id.title_right_btn :
				menuLayout.setVisibility(View.VISIBLE);
				faqLayout.setVisibility(View.INVISIBLE);
				break;
		}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d( "Support", "onCreate()" );
        // The custom title must be requested before setContentView and its layout set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.support);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

        // Making Title Bar 
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_bar);
        titleLayout.setBackgroundResource(R.drawable.titlebar_help);
        
        ImageButton btn = (ImageButton)findViewById(R.id.title_left_btn);
        btn.setImageResource(R.drawable.support);
        // The left button is hidden even though it gets a listener, so it cannot be tapped while
        // invisible.
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new SupportBackClickListener(this));
        btn = (ImageButton)findViewById(R.id.title_setting);
        btn.setVisibility(View.INVISIBLE);
        // The right title button serves as the way back to the menu, handled in onClick.
        btn = (ImageButton)findViewById(R.id.title_right_btn);
        btn.setImageResource(R.drawable.titlebar_help_button);
        btn.setOnClickListener(this);
        
        menuLayout = (RelativeLayout)findViewById(R.id.layout_menu);
        faqLayout = (LinearLayout)findViewById(R.id.layout_faq);
        
        web = (WebView)findViewById(R.id.web);
        web.setWebViewClient(new SupportLinkWebViewClient(this));
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true); // WebView에서 자바스크립트 실행을 가능하도록 한다.
        web.setVerticalScrollbarOverlay(true); // 스크롤 사용
        webSettings.setBuiltInZoomControls(true);
        web.setWebViewClient(new SupportWebViewClient(this));
        
        manualKorButton = (Button)findViewById(R.id.manual_kor_btn);
        manualKorButton.setOnClickListener(this);
        manualEngButton = (Button)findViewById(R.id.manual_eng_btn);
        manualEngButton.setOnClickListener(this);
        homepageKorButton = (Button)findViewById(R.id.homepage_kor_btn);
        homepageKorButton.setOnClickListener(this);
        homepageEngButton = (Button)findViewById(R.id.homepage_eng_btn);
        homepageEngButton.setOnClickListener(this);
        buyerButton = (Button)findViewById(R.id.buyer_btn);
        buyerButton.setOnClickListener(this);
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        Log.d( "Support", "onDestroy()" );
    }

    /**
     * onResume 
     **/
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d( "Support", "onResume()" );        
        // Whenever the screen comes back, the menu is shown and the web panel hidden.
        menuLayout.setVisibility(View.VISIBLE);
		faqLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     *  onStart 
     **/
    @Override
    protected void onStart() {
        super.onStart();
        Log.d( "Support", "onStart()" );
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d( "Support", "onStop()" );
    }


}
