/*
 * Runs the landscape, full-screen title menu: its buttons open the game screen, open the options
 * screen or end the process, and a banner ad fades in. Game settings live in a private preferences
 * file. Position, draw distance and the FPS flag are loaded into fields once in onCreate, while
 * each setter updates its field and commits at once. The static getInstance returns the last
 * created activity as a Context, so it is null until onCreate has run.
 */
package cylezo.android.criticalaltitudedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

/**
 * Main activity.
 */
public class CriticalAltitude extends Activity implements AdListener
{
	/**
	 * Assigned on each onCreate, so it refers to the most recently created instance.
	 */
	private static Context _context;
	private boolean _vibrate = true;
	private int _position = 15;
	private float _drawDistance = 80.0f;
	private boolean _drawFPS = false;
	private Button _exitButton;
	private Button _optionsButton;
	private Button _startButton;
	private Button _resumeButton;
	private Intent _game;
	private Intent _options;
	private SharedPreferences _prefs;
	private SharedPreferences.Editor _editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_context = this;
		
		// No title and full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window settings come before setContentView, which requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		// Horizontal
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		// Content.
		setContentView(R.layout.main);
		
		_options = new Intent(this, Options.class);
		
		_startButton = (Button)findViewById(R.id.start_button);
		_startButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A fresh Intent is built on each click, while the options Intent built above is
				// reused.
				_game = new Intent(CriticalAltitude.this, Game.class);
				CriticalAltitude.this.startActivity(_game);
			}
		});
		
		_optionsButton = (Button)findViewById(R.id.options_button);
		_optionsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				CriticalAltitude.this.startActivity(_options);
			}
		});
		
		_exitButton = (Button)findViewById(R.id.exit_button);
		_exitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				System.exit(0);
			}
		});
		
		
		// Ads.
		AdManager.setPublisherId("YOUR_ADMOB_PUBLISHER_ID");
		AdView ad = (AdView)findViewById(R.id.ad);
		
		ad.setAdListener(this);
		ad.setVisibility(View.VISIBLE);
		
		// Fades the banner from transparent to opaque over 400 ms; fill-after keeps it opaque when
		// the animation ends instead of snapping back.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(400);
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		
		ad.startAnimation(anim);
		
		_prefs = getSharedPreferences("CriticalAltitudeDemo", Context.MODE_PRIVATE);
		
		_editor = _prefs.edit();
		// Stored values win, and the field initialisers act as first-run defaults, e.g. position
		// 15 and draw distance 80.
		_position = _prefs.getInt("Position", _position);
		_drawDistance = _prefs.getFloat("DrawDistance", _drawDistance);
		// The FPS flag is stored as an int, 1 for on and 0 for off, matching setDrawFPS.
		_drawFPS = _prefs.getInt("DrawFPS", 0) == 1;
	}
	
	
	public static Context getInstance()
	{
		return _context;
	}
	
	public boolean isVibrate()
	{
		// Reads the preference on each call instead of caching it, and falls back to _vibrate when
		// nothing is stored.
		return _prefs.getBoolean("Vibrate", _vibrate);
	}
	
	/**
	 * Like the other setters, this needs onCreate to have created _editor, and it commits on every
	 * call.
	 */
	public void setVibrate(boolean vibrate)
	{
		_vibrate = vibrate;
		
		_editor.putBoolean("Vibrate", _vibrate);
		_editor.commit();
	}
	
	public int getPosition()
	{
		return _position;
	}
	
	public void setPosition(int pos)
	{
		_position = pos;
		
		_editor.putInt("Position", _position);
		_editor.commit();
	}
	
	/**
	 * The int argument is widened to float for storage, so 120 is stored as 120.0.
	 */
	public void setDrawDistance(int drawDistance)
	{
		_drawDistance = drawDistance;
		
		_editor.putFloat("DrawDistance", _drawDistance);
		_editor.commit();
	}
	
	public float getDrawDistance()
	{
		return _drawDistance;
	}
	
	public void setDrawFPS(boolean drawFPS)
	{
		_drawFPS = drawFPS;
		
		_editor.putInt("DrawFPS", _drawFPS ? 1 : 0);
		_editor.commit();
	}
	
	
	public boolean drawFPSEnabled()
	{
		return _drawFPS;
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	
	public void onFailedToReceiveAd(AdView adView)
	{
	}


	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
	}


	public void onReceiveAd(AdView adView)
	{
		Log.d("CriticalAltitude", "onReceiveAd");
	}
	
	
	public void onReceiveRefreshedAd(AdView adView)
	{
	}
}
