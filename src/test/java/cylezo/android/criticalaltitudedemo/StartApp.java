/*
 * Runs the app from its manifest's launcher activity to live play, printing what it shows rather
 * than asserting: the menu's visible text, then the game screen's size and, after play, its high
 * score, crash state and mesh draw count. The accelerometer is registered before Start is clicked;
 * Game is built from the intent the click records, and its render screen is then driven through
 * GLStandIn: surface creation, two frames, a touch, and 300 more frames. The test fails only if
 * something throws.
 */
package cylezo.android.criticalaltitudedemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gles.GLStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as Android does, with no emulator: the launcher activity of the manifest, its
 * Start button, then the game screen driven through the GL stand-in. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is loaded by name, and asSubclass throws a ClassCastException unless
		// it is an Activity.
		Activity menu = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
			.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Main menu (" + menu.getClass().getSimpleName() + "):");
		print(menu.getWindow().getDecorView());

		// The phone's accelerometer, which Game listens to.
		SensorManager sensors = (SensorManager)menu.getSystemService(Context.SENSOR_SERVICE);
		// Added before Game is built, so the sensor manager already offers an accelerometer when
		// Game starts up.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		menu.findViewById(R.id.start_button).performClick();
		Intent start = shadowOf(menu).getNextStartedActivity();
		Game game = Robolectric.buildActivity(Game.class, start).setup().get();
		Game.RenderScreen screen = game._renderScreen;
		System.out.println("Start opens " + start.getComponent().getShortClassName()
			+ ", a game screen of " + screen.getWidth() + "x" + screen.getHeight());

		// The render screen serves as both renderer and view: GLStandIn calls its callbacks and
		// takes the surface size from it.
		GLStandIn driver = new GLStandIn(screen, screen);
		driver.start();
		// The phone held still at the 15 degree position: no tilt to either side, no climb.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
			new float[] { 0, 0, 8 }).build());
		// The touch lands at half the screen's larger side across and 100 pixels down, after two
		// frames have run.
		driver.drawFrames(2);
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
			Math.max(screen.getWidth(), screen.getHeight()) / 2, 100, 0));
		// 300 frames of 33 ms take about 9.9 seconds of real time, since drawFrames sleeps to keep
		// that pace; this is the "10 seconds" printed below.
		driver.drawFrames(300);
		// A crashnum above zero counts as a crash; the glDrawElements count covers every frame,
		// because the driver's log is never cleared.
		System.out.println("After 10 seconds of play: high score shown " + screen.getHighScore()
			+ ", crashed: " + (screen.crashnum > 0 ? "yes" : "no")
			+ ", " + driver.calls("glDrawElements").size() + " meshes drawn");
	}

	/**
	 * Prints the text of each visible TextView depth first, buttons included since they are
	 * TextViews; a view that is not VISIBLE is skipped with all its children.
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView)view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				print(((ViewGroup)view).getChildAt(i));
			}
		}
	}
}
