/*
 * Drives the menu and the game as a player would, checking what each action does to the game's
 * state and to the GL calls the driver records. startGame builds the menu, adds an accelerometer,
 * clicks Start, builds the Game from the started intent and starts a GLStandIn on its render
 * screen; fly then takes plane 0. tilt and touch feed input, while get and set reach private
 * fields by reflection. lineUp and finishStage move rows of the current object table so a chosen
 * event happens on the next drawn frame.
 */
package cylezo.android.criticalaltitudedemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import gles.GLStandIn;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Each job of the menu and the game screen, run as a player does: the launcher activity, Start,
 * then the game's renderer driven through the GL stand-in, with touches and accelerometer events.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	/**
	 * All set by startGame; a test that calls it again replaces every one with a fresh menu and
	 * game.
	 */
	private CriticalAltitude _menu;
	private ActivityController<Game> _controller;
	private Game _game;
	private Game.RenderScreen _screen;
	private GLStandIn _driver;
	private SensorManager _sensors;
	private Sensor _accelerometer;

	/** The phone is held as at 15 degrees, with no tilt either way. */
	private static final float LEVEL = 8;

	private void startGame()
	{
		// setupActivity takes the menu through create, start and resume, so its views exist for
		// performClick.
		_menu = Robolectric.setupActivity(CriticalAltitude.class);
		_sensors = (SensorManager)_menu.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer until one is added; it is added before
		// Start because the game is expected to register its listener on it when created.
		_accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(_sensors).addSensor(_accelerometer);
		_menu.findViewById(R.id.start_button).performClick();
		// Start only records an intent; the Game is built from that same intent and taken through
		// setup here.
		_controller = Robolectric.buildActivity(Game.class, shadowOf(_menu).getNextStartedActivity()).setup();
		_game = _controller.get();
		_screen = _game._renderScreen;
		_driver = new GLStandIn(_screen, _screen);
		// Every later drawFrames and calls lookup goes through this started driver.
		_driver.start();
	}

	/** Starts a game and takes plane 0, held level. */
	private void fly()
	{
		startGame();
		// A level tilt comes first so the first frame does not steer or climb; 235 lies in the
		// middle third (156 to 314), which accepts the plane on show.
		tilt(0, LEVEL);
		_driver.drawFrames(1);
		touch(235);
		_driver.drawFrames(1);
		assertFalse((Boolean)get("_choosePlane"));
	}

	private void tilt(float sideways, float forward)
	{
		// values[1] steers sideways and values[2] sets the climb; values[0] stays 0.
		shadowOf(_sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(_accelerometer,
			new float[] { 0, sideways, forward }).build());
	}

	/** A touch at x on the 470 by 320 screen: thirds end at 156 and 314. */
	private void touch(float x)
	{
		// Only an ACTION_DOWN is sent, at height 100, with down and event times of 0.
		_screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
	}

	private Object get(String name)
	{
		try
		{
			// _paused is declared on Game and every other name on Game.RenderScreen; field below
			// applies the same rule, so the two must stay in step.
			return field(name).get(name.equals("_paused") ? _game : _screen);
		}
		catch (ReflectiveOperationException e)
		{
			// A wrong field name ends the test as an assertion failure.
			throw new AssertionError(e);
		}
	}

	private void set(String name, Object value)
	{
		try
		{
			field(name).set(name.equals("_paused") ? _game : _screen, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException
	{
		Field field = name.equals("_paused") ? Game.class.getDeclaredField(name)
			: Game.RenderScreen.class.getDeclaredField(name);
		// Lets get and set reach private fields.
		field.setAccessible(true);
		return field;
	}

	private ObjectTable table()
	{
		// Read again on each call because the game swaps in a new ObjectTable each stage, as
		// stagesAndLevelsFollowTheScoreTarget checks with assertNotSame.
		return (ObjectTable)get("_objTable");
	}

	/**
	 * Finds an object of the given type whose z offset lets it be put just ahead of the plane,
	 * then puts it there, with the plane lined up on it: {row, slot}.
	 */
	private int[] lineUp(int type)
	{
		for (int i = 0; i < ObjectTable.ROWS; i++)
		{
			ObjectRow row = table().getRow(i);
			for (int j = 0; j < ObjectRow.SLOTS; j++)
			{
				if (row.getRadius(j) > 0 && row.getType(j) == type && row.getOffsetZ(j) >= 0.5f)
				{
					// The plane moves 1.5 to 2.5 forward in the frame.
					row.setTransZ(_screen.planeTrans[2] - 2 - row.getOffsetZ(j));
					// With transZ set as above, the object's world z is transZ + offsetZ = planeZ
					// − 2, so a plane at 27 meets it at 25; x uses getOffsetX, which includes a
					// balloon's current drift.
					_screen.planeTrans[0] = row.getTransX() + row.getOffsetX(j);
					return new int[] { i, j };
				}
			}
		}
		// The layout is seeded by level, stage and row number, so the same stage always finds or
		// misses the same object.
		throw new AssertionError("no such object in this stage");
	}

	/** Retires every row, as when the stage's last rows pass after its score target. */
	private void finishStage()
	{
		set("_score", get("_nextScore"));
		// The plane flies towards negative z, so planeZ + 30 puts every row behind it; with the
		// score already at its target, the next frame retires them all and finishes the table.
		for (int i = 0; i < ObjectTable.ROWS; i++)
		{
			table().getRow(i).setTransZ(_screen.planeTrans[2] + 30);
		}
		_driver.drawFrames(1);
		assertTrue(table().isFinished());
	}

	@Test
	public void mainMenuShowsItsButtonsAndAdAndLoadsTheSettings()
	{
		// Written under the file name and keys the menu reads when created; DrawFPS is an int,
		// with 1 read as true. No vibrate value is written, so isVibrate's true below is its
		// default.
		RuntimeEnvironment.getApplication().getSharedPreferences("CriticalAltitudeDemo", Context.MODE_PRIVATE)
			.edit().putInt("Position", 45).putFloat("DrawDistance", 120).putInt("DrawFPS", 1).commit();
		CriticalAltitude menu = Robolectric.setupActivity(CriticalAltitude.class);
		assertEquals("Start", ((Button)menu.findViewById(R.id.start_button)).getText().toString());
		assertEquals("Options", ((Button)menu.findViewById(R.id.options_button)).getText().toString());
		assertEquals("Exit", ((Button)menu.findViewById(R.id.exit_button)).getText().toString());
		AdView ad = (AdView)menu.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals("Ad", ad.getText().toString());
		assertEquals("onReceiveAd", ShadowLog.getLogsForTag("CriticalAltitude").get(0).msg);
		assertTrue(((TextView)menu.findViewById(R.id.text)).getText().length() > 0);
		assertEquals(45, menu.getPosition());
		assertEquals(120, menu.getDrawDistance(), 0);
		assertTrue(menu.drawFPSEnabled());
		assertTrue(menu.isVibrate());
		// Options and these tests reach the settings through this same instance.
		assertTrue(CriticalAltitude.getInstance() == menu);
	}

	@Test
	public void startOpensTheGameAndExitEndsTheProcess()
	{
		CriticalAltitude menu = Robolectric.setupActivity(CriticalAltitude.class);
		menu.findViewById(R.id.start_button).performClick();
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertEquals(Game.class.getName(), start.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(Game.class, start).setup().get()._renderScreen != null);

		SecurityManager before = System.getSecurityManager();
		// checkExit throws so System.exit becomes an exception the test can catch; checkPermission
		// allows everything else so the runner keeps working.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			menu.findViewById(R.id.exit_button).performClick();
			// Reached only if Exit returned without calling System.exit.
			fail("Exit did not end the process");
		}
		catch (SecurityException exit)
		{
			assertEquals("exit 0", exit.getMessage());
		}
		finally
		{
			// Restores the earlier manager whether or not exit was seen.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void gameLoadBuildsTheScene() throws Exception
	{
		startGame();
		// Three sky boxes of three faces, then the game's own textures.
		assertEquals(4, _driver.calls("glGenTextures").size());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(3, _driver.calls("glGenTextures").get(i)[1]);
		}
		assertEquals(12, _driver.calls("glGenTextures").get(3)[1]);
		assertTrue(shadowOf(_sensors).hasListener(_screen, _accelerometer));
		// Compared exactly with GLut's projection for 90 degrees on the 470 by 320 screen.
		assertArrayEquals(GLut.createPerspectiveFieldOfView(90, 470f / 320f, 0.1f, 1000), (float[])_driver.calls("glLoadMatrixf").get(0)[1], 0);
		// Row numbers run from 0, so the 15th row is numbered 14.
		assertEquals(15, table().getRow(14).getRowNumber() + 1);

		// Below 800 pixels: the low-detail cloud mesh and the ground's smaller texture tiling.
		XOGMLMesh low = XOGMLMesh.load(Game.class, "/res/drawable/cirrus_low.objb");
		XOGMLMesh cirrus = (XOGMLMesh)get("_cirrusMesh");
		// Meshes are told apart by their first vertex float only.
		assertEquals(((FloatBuffer)low.getVertexBuffer()).get(0), ((FloatBuffer)cirrus.getVertexBuffer()).get(0), 0);
		assertEquals(24, ((XOGMLMesh)get("_bomberMesh")).getVertexCount());
		assertEquals(-10, ((FloatBuffer)((XOGMLMesh)get("_groundMesh")).getTexCoordBuffer()).get(0), 0);

		// A wider screen then a fresh game: startGame replaces every field, and the high-detail
		// cloud mesh and a tiling of 15 are expected.
		RuntimeEnvironment.setQualifiers("w900dp-h480dp");
		startGame();
		XOGMLMesh high = XOGMLMesh.load(Game.class, "/res/drawable/cirrus.objb");
		cirrus = (XOGMLMesh)get("_cirrusMesh");
		assertEquals(((FloatBuffer)high.getVertexBuffer()).get(0), ((FloatBuffer)cirrus.getVertexBuffer()).get(0), 0);
		assertEquals(-15, ((FloatBuffer)((XOGMLMesh)get("_groundMesh")).getTexCoordBuffer()).get(0), 0);
	}

	@Test
	public void choosingAPlane()
	{
		startGame();
		// The right third moves to the next plane and the left third to the previous one, wrapping
		// over four: one right gives 1, three more give 0, one left gives 3.
		touch(450);
		assertEquals(1, get("_currentPlane"));
		touch(450);
		touch(450);
		touch(450);
		assertEquals(0, get("_currentPlane"));
		touch(20);
		assertEquals(3, get("_currentPlane"));

		// Plane 1 needs a high score of 2000; the demo never offers planes 2 and 3.
		touch(20);
		touch(20);
		_driver.drawFrames(1);
		touch(235);
		assertTrue((Boolean)get("_choosePlane"));
		// Set directly on Game; 10000 clears plane 1's need of 2000, yet plane 2 is still refused
		// below.
		_game._highScore = 10000;
		touch(450);
		_driver.drawFrames(1);
		touch(235);
		assertTrue((Boolean)get("_choosePlane"));
		touch(20);
		_driver.drawFrames(1);
		touch(235);
		assertFalse((Boolean)get("_choosePlane"));
		assertEquals(1, get("_currentPlane"));
	}

	@Test
	public void tiltSteersAndClimbsWithinTheLimits()
	{
		fly();
		float x = _screen.planeTrans[0];
		float z = _screen.planeTrans[2];
		// values[1] of 5 steers one unit a frame; the camera and the sky follow.
		tilt(5, LEVEL);
		_driver.drawFrames(1);
		assertEquals(x + 1, _screen.planeTrans[0], 1e-4f);
		assertEquals(_screen.planeTrans[0], _screen._eye.x, 1e-4f);
		assertEquals(_screen.planeTrans[0], _screen._lookAt.x, 1e-4f);
		assertEquals(_screen.planeTrans[0], _screen.skyTrans[0], 1e-4f);
		assertTrue(_screen.planeTrans[2] < z);
		assertEquals(_screen.planeTrans[2], _screen.skyTrans[2] + 27, 1e-3f);

		// The position setting sets the climb: 7 is a climb held at 15 degrees, a descent at 45
		// and 90.
		float[] climbs = { 0.3f, -0.1f, -0.4f };
		int[] positions = { 15, 45, 90 };
		for (int i = 0; i < 3; i++)
		{
			// The setting takes effect on the next frame: a forward value of 7 gives +0.3, −0.1
			// and −0.4 a frame at 15, 45 and 90.
			_menu.setPosition(positions[i]);
			tilt(0, 7);
			float y = _screen.planeTrans[1];
			_driver.drawFrames(1);
			assertEquals(y + climbs[i], _screen.planeTrans[1], 1e-4f);
		}

		_menu.setPosition(15);
		// Half a unit inside the limits of 250 sideways and 14 high, two frames of hard tilt must
		// stop exactly at them without a crash, with the camera's heights capped too.
		_screen.planeTrans[0] = 249.5f;
		_screen.planeTrans[1] = 13.9f;
		tilt(20, 0);
		_driver.drawFrames(2);
		assertEquals(250, _screen.planeTrans[0], 0);
		assertEquals(14, _screen.planeTrans[1], 0);
		assertTrue(_screen._eye.y <= 14.7f);
		assertTrue(_screen._lookAt.y <= 11);
		assertEquals(0, _screen.crashnum);

		// Closing the game stops the accelerometer's events.
		_controller.pause().stop().destroy();
		assertFalse(shadowOf(_sensors).hasListener(_screen));
	}

	@Test
	public void drawDistanceAndFpsSettingsAreHonoured()
	{
		fly();
		// Each count covers one frame after clearing the record: FPS on adds exactly one
		// glDrawArrays, and a draw distance of 10 drops some glDrawElements.
		_driver.clearCalls();
		_driver.drawFrames(1);
		int meshes = _driver.calls("glDrawElements").size();
		int quads = _driver.calls("glDrawArrays").size();
		_menu.setDrawFPS(true);
		_driver.clearCalls();
		_driver.drawFrames(1);
		assertEquals(quads + 1, _driver.calls("glDrawArrays").size());
		_menu.setDrawDistance(10);
		_driver.clearCalls();
		_driver.drawFrames(1);
		assertTrue(_driver.calls("glDrawElements").size() < meshes);
	}

	@Test
	public void crashesVibrateAndCostALife()
	{
		fly();
		Vibrator vibrator = (Vibrator)_menu.getSystemService(Context.VIBRATOR_SERVICE);
		// The building is 2 units ahead and the plane moves 1.5 to 2.5 a frame, so one frame
		// reaches it: one crash and a 100 ms vibration.
		lineUp(ObjectRow.TYPE_BUILDING);
		_driver.drawFrames(1);
		assertEquals(1, _screen.crashnum);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		// The explosion plays its frames: quads drawn from vertex 4 on.
		_driver.drawFrames(3);
		boolean exploded = false;
		for (Object[] call : _driver.calls("glDrawArrays"))
		{
			// call[2] is the first vertex index; any value above 0 means a later explosion frame
			// was drawn.
			exploded |= (Integer)call[2] > 0;
		}
		assertTrue(exploded);

		// A touch spends a life and puts the plane back, with the rows spaced anew.
		touch(235);
		assertEquals(2, get("_lives"));
		assertEquals(0, _screen.crashnum);
		assertArrayEquals(new float[] { 0, 7, 27 }, _screen.planeTrans, 0);
		_driver.drawFrames(1);
		assertEquals(-22, table().getRow(0).getTransZ(), 0);

		// The ground crashes too; with vibrate off, silently.
		_menu.setVibrate(false);
		shadowOf(vibrator).reset();
		// 3.5 is the plane's lowest height; at it the plane hits the ground.
		_screen.planeTrans[1] = 3.5f;
		_driver.drawFrames(1);
		assertEquals(1, _screen.crashnum);
		assertFalse(shadowOf(vibrator).isVibrating());

		// Losing the last life starts again at level 1, stage 1, score 0.
		set("_lives", 1);
		set("_level", 2);
		set("_stage", 3);
		set("_score", 500);
		// With one life left the touch starts a new game: 3 lives, level 1, stage 1, score 0 and a
		// target of 1000.
		touch(235);
		assertEquals(3, get("_lives"));
		assertEquals(1, get("_level"));
		assertEquals(1, get("_stage"));
		assertEquals(0, get("_score"));
		assertEquals(1000, get("_nextScore"));
	}

	@Test
	public void passedRowsAndBalloonsScoreAndTheHighScoreIsKept()
	{
		fly();
		ObjectRow row = table().getRow(0);
		// The plane at x 30 keeps clear of row 0's obstacles; passing the row scores 15 and sends
		// it back about 275 units to planeZ + 30 + 2.5 − 275, within the frame's 1.5 spread,
		// centred on the plane's x.
		_screen.planeTrans[0] = 30;
		row.setTransZ(_screen.planeTrans[2] + 30);
		_driver.drawFrames(1);
		assertEquals(15, get("_score"));
		assertEquals(_screen.planeTrans[2] + 30 + 2.5f - 275, row.getTransZ(), 1.5f);
		assertEquals(30, row.getTransX(), 0);

		set("_currentPlane", 2);
		table().getRow(1).setTransZ(_screen.planeTrans[2] + 30);
		_driver.drawFrames(1);
		// With plane 2 the passed row adds 30 instead of 15.
		assertEquals(45, get("_score"));
		set("_currentPlane", 0);

		// Under a balloon: 200 once a row, added to the score after it has risen for 40 frames.
		int[] balloon = lineUp(ObjectRow.TYPE_MOVING);
		ObjectRow balloonRow = table().getRow(balloon[0]);
		// 2.6 below the balloon's centre passes under it: no crash, 200 bonus points held and the
		// row marked.
		_screen.planeTrans[1] = balloonRow.getTransY() + balloonRow.getOffsetY(balloon[1]) - 2.6f;
		_driver.drawFrames(1);
		assertEquals(0, _screen.crashnum);
		assertEquals(200, get("_bonusPoints"));
		assertTrue(balloonRow.hasBonus());
		// lineUp takes the first match, so the same balloon again; its row already gave a bonus,
		// so the points stay at 200.
		lineUp(ObjectRow.TYPE_MOVING);
		_driver.drawFrames(1);
		assertEquals(200, get("_bonusPoints"));
		// Clear of the rows, the balloon's row passes too.
		_screen.planeTrans[0] = 200;
		_driver.drawFrames(40);
		// 45 from the two rows, 15 for the balloon's row and its 200 bonus make 260.
		assertEquals(260, get("_score"));
		assertEquals(260, _screen.getHighScore());

		// Pausing saves the high score, and the next game shows it.
		_controller.pause();
		// Pausing stores the high score under HighScore and finishes the game activity.
		assertEquals(260, _game.getSharedPreferences("CriticalAltitudeDemo", Context.MODE_PRIVATE).getInt("HighScore", 0));
		assertTrue(_game.isFinishing());
		startGame();
		// A fresh game reads back the stored high score.
		assertEquals(260, _screen.getHighScore());
	}

	@Test
	public void stagesAndLevelsFollowTheScoreTarget()
	{
		fly();
		set("_score", 1000);
		ObjectRow row = table().getRow(0);
		row.setTransZ(_screen.planeTrans[2] + 30);
		_driver.drawFrames(1);
		// Reaching the target retires a passed row, but the table finishes only once every row
		// has.
		assertTrue(row.hasFinished());
		assertFalse(table().isFinished());

		ObjectTable first = table();
		finishStage();
		// The stage changes on the 49th frame after the one that finishes the table: 48 leave it
		// at 1, one more gives stage 2, a target of 2000, a new table and the plane back at z 27.
		_driver.drawFrames(48);
		assertEquals(1, get("_stage"));
		_driver.drawFrames(1);
		assertEquals(2, get("_stage"));
		assertEquals(2000, get("_nextScore"));
		assertNotSame(first, table());
		assertFalse(table().isFinished());
		assertEquals(27, _screen.planeTrans[2], 0);

		// After stage 5 the level rises, and the second sky and ground show.
		set("_stage", 5);
		finishStage();
		// From stage 5 the same 49 frames give level 2, stage 1.
		_driver.drawFrames(49);
		assertEquals(2, get("_level"));
		assertEquals(1, get("_stage"));
		// Argument 2 of glGenTextures is the name array, so calls 0 and 1 hold the first two sky
		// boxes; a frame later level 2's sky and texture 6 are bound, and level 1's sky and
		// texture 0 are not.
		int[] sky1 = (int[])_driver.calls("glGenTextures").get(0)[2];
		int[] sky2 = (int[])_driver.calls("glGenTextures").get(1)[2];
		int[] textures = (int[])get("_textures");
		_driver.clearCalls();
		_driver.drawFrames(1);
		Set<Object> bound = new HashSet<Object>();
		for (Object[] call : _driver.calls("glBindTexture"))
		{
			bound.add(call[2]);
		}
		assertTrue(bound.contains(sky2[0]));
		assertTrue(bound.contains(textures[6]));
		assertFalse(bound.contains(textures[0]));
		assertFalse(bound.contains(sky1[0]));
	}

	@Test
	public void theDemoEndsAfterLevelTwo()
	{
		fly();
		set("_level", 2);
		set("_stage", 5);
		finishStage();
		_driver.drawFrames(49);
		// Finishing stage 5 of level 2 pauses with no lives left, and later frames leave the plane
		// where it is.
		assertTrue((Boolean)get("_paused"));
		assertEquals(0, get("_lives"));
		float z = _screen.planeTrans[2];
		_driver.drawFrames(2);
		assertEquals(z, _screen.planeTrans[2], 0);

		// Yes sends the market link.
		touch(235);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work runs once the main looper is idled; it then starts an ACTION_VIEW
		// intent with a market URI.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(_game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());

		// No closes the game.
		touch(235);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button finishes the game activity.
		assertTrue(_game.isFinishing());
	}
}
