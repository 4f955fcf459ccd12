/*
 * Shows the options screen as a full-screen landscape activity and ties four controls to settings
 * held by the object that CriticalAltitude.getInstance returns. onCreate first sets each control
 * from that object's current getter, then attaches a listener that passes every later change to
 * the matching setter. requestWindowFeature is called before setContentView, which Android
 * requires.
 */
package cylezo.android.criticalaltitudedemo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

/**
 * Options screen. Each control opens on the main activity's current setting and writes a
 * change back through its setter, which saves it.
 */
public class Options extends Activity
{
	private CriticalAltitude _settings;
	private Spinner _vibSpinner;
	private Spinner _positionSpinner;
	private SeekBar _drawDistance;
	private CheckBox _drawFPS;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// No title and full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Horizontal
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.options);
		
		// Settings are read from and written to the instance that getInstance returns, cast to
		// CriticalAltitude, not stored in this activity.
		_settings = (CriticalAltitude)CriticalAltitude.getInstance();
		
		// Entries of @array/onoff: On, Off.
		_vibSpinner = (Spinner)findViewById(R.id.vibSpinner);
		// Entry 0 is On and entry 1 is Off, so true selects 0; the listener below maps back the
		// same way.
		_vibSpinner.setSelection(_settings.isVibrate() ? 0 : 1);
		_vibSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 saves true and any other position saves false.
				_settings.setVibrate(position == 0);
			}
			
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		// Entries of @array/positions: 15, 45, 90.
		_positionSpinner = (Spinner)findViewById(R.id.spinner);
		// The entries are number strings; the one equal to the saved position is selected, so a
		// saved 45 selects index 1. If none matches, the spinner keeps its default selection, and
		// a non-numeric entry makes parseInt throw.
		String[] positions = getResources().getStringArray(R.array.positions);
		for (int i = 0; i < positions.length; i++)
		{
			if (Integer.parseInt(positions[i]) == _settings.getPosition())
			{
				_positionSpinner.setSelection(i);
			}
		}
		_positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The entry's text is parsed back to degrees, so the saved value is the number
				// shown, not the index.
				_settings.setPosition(Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
			
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		_drawDistance = (SeekBar)findViewById(R.id.drawDistance);
		// The float setting is truncated for the bar, so 120.7 shows as 120; SeekBar clamps values
		// outside its range.
		_drawDistance.setProgress((int)_settings.getDrawDistance());
		_drawDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// fromUser is ignored, so a change made in code is saved as well as one made by
				// touch.
				_settings.setDrawDistance(progress);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});
		
		_drawFPS = (CheckBox)findViewById(R.id.checkbox);
		_drawFPS.setChecked(_settings.drawFPSEnabled());
		_drawFPS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Every toggle is saved straight away through setDrawFPS.
				_settings.setDrawFPS(isChecked);
			}
		});
	}
}
