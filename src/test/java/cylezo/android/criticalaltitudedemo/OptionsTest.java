/*
 * Opens the options screen through the main menu's button, changes all four settings, then checks
 * that they land in the "CriticalAltitudeDemo" shared preferences and are read back both by a new
 * main menu and by a new options screen. Robolectric runs the activities inside the JVM.
 */
package cylezo.android.criticalaltitudedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest
{
	/**
	 * Under Robolectric the click only records an intent; getNextStartedActivity fetches it, the
	 * class name check confirms it targets Options, and the activity is then built from that
	 * intent and taken through setup.
	 */
	private static Options openFromMenu()
	{
		CriticalAltitude menu = Robolectric.setupActivity(CriticalAltitude.class);
		menu.findViewById(R.id.options_button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Options.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Options.class, intent).setup().get();
	}

	@Test
	public void changedSettingsAreSavedAndReadBack()
	{
		Options options = openFromMenu();
		Spinner vibrate = (Spinner)options.findViewById(R.id.vibSpinner);
		Spinner position = (Spinner)options.findViewById(R.id.spinner);
		SeekBar drawDistance = (SeekBar)options.findViewById(R.id.drawDistance);
		CheckBox fps = (CheckBox)options.findViewById(R.id.checkbox);
		// The defaults before any change: vibration On, position 15, draw distance 80 of a maximum
		// of 250, FPS box unchecked.
		assertEquals("On", vibrate.getSelectedItem());
		assertEquals("15", position.getSelectedItem());
		assertEquals(80, drawDistance.getProgress());
		assertEquals(250, drawDistance.getMax());
		assertFalse(fps.isChecked());

		// Index 1 of the vibration spinner reads "Off" and index 2 of the position spinner reads
		// "90", as the reopened screen shows; the stored position is that item's value, 90, not
		// the index.
		vibrate.setSelection(1);
		position.setSelection(2);
		drawDistance.setProgress(150);
		fps.performClick();
		// Runs the work queued on the main looper, so the listeners posted by the spinner
		// selections have fired before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = options.getSharedPreferences("CriticalAltitudeDemo", Context.MODE_PRIVATE);
		// Each default is set opposite to the expected value, so a missing key fails; the FPS flag
		// is stored as the int 1 and the draw distance as a float.
		assertFalse(prefs.getBoolean("Vibrate", true));
		assertEquals(90, prefs.getInt("Position", 0));
		assertEquals(150, prefs.getFloat("DrawDistance", 0), 0);
		assertEquals(1, prefs.getInt("DrawFPS", 0));

		// A new main menu must take all four values from the same preferences.
		CriticalAltitude again = Robolectric.setupActivity(CriticalAltitude.class);
		assertFalse(again.isVibrate());
		assertEquals(90, again.getPosition());
		assertEquals(150, again.getDrawDistance(), 0);
		assertTrue(again.drawFPSEnabled());

		// Started directly with no intent, the options screen must show the saved values.
		Options reopened = Robolectric.setupActivity(Options.class);
		assertEquals("Off", ((Spinner)reopened.findViewById(R.id.vibSpinner)).getSelectedItem());
		assertEquals("90", ((Spinner)reopened.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals(150, ((SeekBar)reopened.findViewById(R.id.drawDistance)).getProgress());
		assertTrue(((CheckBox)reopened.findViewById(R.id.checkbox)).isChecked());
	}
}
