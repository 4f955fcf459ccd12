/*
 * Runs a landscape, full-screen OpenGL ES 1.x flying game in which an inner GLSurfaceView is both
 * the renderer and the accelerometer listener, and the activity keeps the best score in private
 * shared preferences. onSurfaceCreated loads meshes, textures, skyboxes, fog, lighting and fixed
 * vertex buffers. Each onDrawFrame then turns the latest tilt readings in _xyz (written by
 * onSensorChanged) into plane, camera and sky movement, draws the world, tests the plane against
 * nearby object rows for crashes and bonuses, and overlays a 2D HUD cut from a texture atlas.
 * Touches cycle and confirm the plane choice, restart after a crash and, in the debug flag's mode,
 * skip levels. The activity finishes itself whenever it is paused or stopped, saving the high
 * score first.
 */
package cylezo.android.criticalaltitudedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import cylezo.android.criticalaltitudedemo.util.Matrix4f;
import cylezo.android.criticalaltitudedemo.util.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Hosts the renderer and owns the persisted high score; the inner RenderScreen reads and writes
 * _highScore directly because it is a non-static inner class.
 */
public class Game extends Activity{
	
	/**
	 * Height band for the camera's look-at point. The eye is clamped to this band raised by 3.7
	 * and the plane to this band raised by 3, so all three stay at the same relative heights as
	 * they move.
	 */
	private static float Y_UP_LIMIT = 11;
	private static float Y_DOWN_LIMIT = 0.5f;
	
    /**
     * Created in onCreate; setHighScore does nothing while it is still null.
     */
    private SharedPreferences.Editor _editor;

	ProgressDialog _pd;
	RenderScreen _renderScreen;
	
	private boolean _paused= false;
    /**
     * Shared with RenderScreen, which raises it live during play and shows it in the HUD. It is 0
     * when the view is built and is replaced by the stored value a few lines later in onCreate.
     */
    int _highScore = 0;
    private boolean _running = false;
    private boolean destroy = true;
    private SharedPreferences _prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
     
	    // A fresh activity instance has no view yet, so the renderer is built here. It receives
	    // the current _highScore, which is still the default 0 at this point.
	    if (_renderScreen == null)
	    {
	    	_renderScreen = new RenderScreen(this, _highScore);
	    }
	    setContentView(_renderScreen);
	    // Scores live under the "HighScore" key in this private preferences file.
	    _prefs = getSharedPreferences("CriticalAltitudeDemo", Context.MODE_PRIVATE);
	    _editor = _prefs.edit();
	    // getHighScore falls back to the in-memory value (0 on a first launch) when the key has
	    // never been written.
	    _highScore = getHighScore();
        _running = true;
	}

	@Override
	public void onStart() {
	    super.onStart(); 
	}

    @Override
    public void onStop() {
       super.onStop();
       // Leaving the screen ends the activity, so the next launch starts a new game instead of
       // resuming this one.
       finish();
    }

	@Override
	public void onResume() {
		super.onResume();
		// GLSurfaceView requires its host to forward resume and pause so that it can restart or
		// stop its GL thread.
		_renderScreen.onResume();
	}
	
    @Override
	public void onPause() {
		super.onPause();
		_renderScreen.onPause();
		// The high score is saved before finish() so that a score reached during this session
		// survives the activity closing.
		setHighScore(_highScore);
		finish();
    }
    public void onDestroy() {
    	super.onDestroy();
    	setHighScore(_highScore);
    	// The renderer registered for accelerometer events when its surface was created.
    	if (_renderScreen.myManager != null)
    	{
    		_renderScreen.closeAccelerometerConnection();
    	}
    }
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    /**
     * Writes the score and commits synchronously. This is called from both onPause and onDestroy,
     * so the same value may be written twice.
     */
    private void setHighScore(int highScore)
    {
		if (_editor != null)
		{
			_editor.putInt("HighScore", highScore);
		    _editor.commit();
		}
    }
    
    /**
     * Reads the stored best score, using the current field as the default when nothing is stored.
     */
    private int getHighScore()
    {
		return _prefs.getInt("HighScore", _highScore);
    } 
	
    
    /**
     * Renders the 3D scene and HUD on the GL thread and receives accelerometer events. All game
     * state (position, score, stage, lives, crash and choose-plane modes) lives in its fields and
     * is advanced inside onDrawFrame and onTouchEvent.
     */
    class RenderScreen extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {
    	
   
    	//testing constants
    	private boolean GOD_MODE = false;
    	/**
    	 * When set, only planes 0 and 1 can be picked, and finishing level 2 pauses the game with
    	 * no lives left, which shows the purchase prompt on the next tap. GOD_MODE above stops
    	 * lives from running out and lets a tap skip to the next level.
    	 */
    	private boolean DEMO_MODE = true;
    	
    	private boolean _initialized = false;

    	//collision detection
    	Vector3f buildVector = new Vector3f();
    	/**
    	 * Scratch objects reused by every collision test in each frame so that no vectors or
    	 * matrices are allocated while drawing. bSphereTest overwrites buildVector with the offset
    	 * from the plane to the object.
    	 */
    	Vector3f sphereVector = new Vector3f();
    	Matrix4f sphereTransform = new Matrix4f();
    	Matrix4f sphereRotate = new Matrix4f();
    	/**
    	 * Roll axis. The plane banks about z, so the collision transform rotates about the same
    	 * axis.
    	 */
    	Vector3f axis = new Vector3f(0.0f, 0.0f, 1.0f);
    	/**
    	 * Counts explosion draws between animation frames; drawExplosion advances the frame every
    	 * second call.
    	 */
    	private int _crashAnim = 0;
    	private int _lives = 3;
	
    	//texturing objects
    	int NUM_TEXTURES = 12;
    	/**
    	 * Texture slots: 0, 6 and 8 are the ground per level group; 1 is buildings; 2, 10, 3 and
    	 * 11 are the skins for planes 0 to 3; 4 is the effects atlas. The arrows, shadow,
    	 * explosion and HUD glyphs bind nothing themselves, so they draw with the texture bound
    	 * before the alpha-row pass, which starts by binding slot 4.
    	 */
    	private int _textures[] = new int[NUM_TEXTURES];
    	/**
    	 * Starts in the plane-selection screen; a middle-third tap with a valid pick clears it.
    	 */
    	private boolean _choosePlane = true;
	
    	//left/right arrows
    	float _arrow[] = {  -1.0f,  -1.0f, 1.0f, 
    			1.0f, -1.0f, 1.0f,	 
    			-1.0f,	 1.0f,  1.0f,
    			1.0f,   1.0f, 1.0f    	}; 

    	/**
    	 * UV rectangles inside the effects atlas, in the same vertex order as the _arrow triangle
    	 * strip: left arrow in the lower 0.125 cell, right arrow in the cell above it.
    	 */
    	float _arrowLeft[] = {0.0f, 0.125f, 0.125f, 0.125f, 0.0f,  0.0f,  0.125f, 0.0f};
    	float _arrowRight[] = {0.0f, 0.25f, 0.125f, 0.25f, 0.0f, 0.125f, 0.125f, 0.125f};

    	float smokeCloud[] = { 0.0f, -0.1f, 0.3f, 0.1f, -0.2f, 0.1f, 0.2f, -0.1f, 0.2f, 0.2f, -0.2f, 0.2f,
    			0.0f, -0.1f, 0.2f, 0.1f, -0.1f, 0.1f, 0.2f, -0.1f, 0.2f, 0.2f, -0.2f, 0.2f };

    	//ground
    	float ground[] = { -1000f, 0f, -1000f,
    			-1000f, 0f,  1000f,
    			1000f,  0f, -1000f,
    			1000f,  0f,  1000f };

    	/**
    	 * UVs run well outside 0..1, and the textures use GL_REPEAT, so the map tiles 20 times
    	 * across the 2000-unit ground quad. The larger-screen variant tiles it 30 times.
    	 */
    	float groundUV[] = { -10f, -10f,   
    			-10f,  10f,
    			10f, -10f,   
    			10f,  10f };
    	float groundUVBig[] = { -15f, -15f,   
    			-15f,  15f,
    			15f, -15f,   
    			15f,  15f };
    	/**
    	 * All four ground vertices face straight up, so lighting on the ground is uniform.
    	 */
    	float normals[] = { 0f, 1f, 0f,
    						0f, 1f, 0f,
    						0f, 1f, 0f, 
    						0f, 1f, 0f };
    	
    	/**
    	 * Two triangles that cover the quad through vertices 0-1-3 and 0-3-2.
    	 */
    	short indices[] = { 0, 1, 3, 0, 3, 2};
    	
    	/**
    	 * Unit quad lying flat in the XZ plane. drawShadows scales it by 1.5 and places it just
    	 * above the ground.
    	 */
    	float _shadow[] = { -1.0f, 0.0f, 1.0f,
   			  1.0f, 0.0f, 1.0f,
   			 -1.0f, 0.0f, -1.0f,
   			  1.0f, 0.0f, -1.0f, };
    	
    	/**
    	 * Shadow cell in the effects atlas, from 0.125 to 0.25 in U and 0 to 0.125 in V.
    	 */
    	float _pShadowTex[] = { 0.125f, 0.125f,  0.25f, 0.125f, 
     			 0.125f, 0.0f,  0.25f, 0.0f };
    	
    	//viewports
    	private int _width;
    	/**
    	 * Set once in load with the longer side as width, and used for the viewport, the aspect
    	 * ratio, the HUD's orthographic projection and touch thirds.
    	 */
    	private int _height;
    	
    	/**
    	 * Only its length is used, to size the text buffers below. 12 * 4 * 18 bytes hold 18 glyph
    	 * quads of 12 floats; 12 * 2 * 18 bytes hold 108 UV floats, which is 13 glyphs at 8 floats
    	 * each.
    	 */
    	private float[] text = { 0f, 0f, 0f,
      			  0f, 21f, 0.0f,
      			  10f, 0.0f, 0f,
      			  10f, 21f, 0f  };
    	
      private FloatBuffer _shadowBuffer;
      private FloatBuffer _planeShadowTex;
      private FloatBuffer _hudVertBuffer;
      private FloatBuffer _hudTextureBuffer;
      private FloatBuffer _arrowBuffer;
      private FloatBuffer _arrowLeftTex;
      private FloatBuffer _arrowRightTex;
     
      private BitmapFactory.Options _bitmapOptions;
     
      private SensorManager myManager;
      private List<Sensor> sensors;
      private Sensor accSensor;
      boolean _setDensity = false;
	
      /**
       * Field of view in degrees, aspect ratio, near plane and far plane for the perspective
       * projection.
       */
      private float[] _persp = new float[4];
      /**
       * Written by onSensorChanged and read by onDrawFrame; index 1 drives roll and sideways
       * drift, index 2 drives climb.
       */
      private float[] _xyz = new float[3];
      //matrix variables
      private float[] _projMatrix;

      /**
       * View matrix, rebuilt from _eye, _lookAt and _up on every frame.
       */
      private Matrix4f _modelMatrix;
	
      //skybox
      float skyY = 129f;
      /**
       * Roll angle in degrees for the plane and its shadow; it is the negated scaled y tilt.
       */
      float _rotate;
      float _translate;
      float _translateY;
      /**
       * Sky centre. It follows the plane's x and z, and its height moves in the band from skyY to
       * skyY + 8.
       */
      float skyTrans[] = { 2f, skyY, 0f };
      /**
       * Plane position. It starts 0.7 below and 1.2 in front of the eye at (2, 7.7, 28.2) and
       * moves toward negative z while flying.
       */
      float planeTrans[] = { 2f, 7f, 27f };
      /**
       * 0 while flying and 1 after a crash until the next tap. It never exceeds 1, because
       * drawBuildings only increments it while it is 0.
       */
      int crashnum = 0;
      /**
       * Lateral bound applied separately to the plane, the eye, the look-at point and the sky.
       */
      float FIELD_LIMIT = 250.0f;
      
      //simulator flag
      private boolean _isSimulator;
      
      //gamelogic
      private int _fps;
      /**
       * _fps is the number of frames counted in the last window of just over a second; _frameCount
       * is the running count for the current window.
       */
      private int _frameCount;
      Vector3f _eye = new Vector3f(2.0f, 7.7f, 28.2f);
      Vector3f _lookAt = new Vector3f(2.0f, 4.0f, 0.0f);
      Vector3f _up = new Vector3f(0.0f, 1.0f, 0.0f);
      private Vibrator _vibrator;
	
      //effects
      private FloatBuffer _psGas;
      /**
       * One skybox per environment; drawSky picks one by level number.
       */
      private SkyBox _skyBox;
      private SkyBox _skyBox2;
      private SkyBox _skyBox3;
	
      /**
       * Ground centre. The quad reaches 1000 units either side, and update moves it 250 units
       * further ahead each time the plane passes its centre.
       */
      float groundTrans[] = { 0.0f, 3.0f, -250.0f };
      
      /**
       * Rows of obstacles for the current level and stage, rebuilt on level change and on game
       * over.
       */
      private ObjectTable _objTable;

      double _angle = 1.0;
      float[] sc = { 4f, 2f, 2f };
      
      //state
      private int _score = 0;
      private int _stage = 1;
      private int _level = 1;
      /**
       * Rows are recycled ahead of the plane only while _score is below this; afterwards each row
       * finishes as it is passed, which ends the stage.
       */
      private int _nextScore = 1000;
      /**
       * Set while the level-complete message is shown; changeLevel clears it.
       */
      private boolean _nextStage;
      /**
       * Selected plane from 0 to 3, which sets speed, texture, mesh and points per passed row.
       */
      private int _currentPlane;
      private XOGMLMesh _bomberMesh;
      private XOGMLMesh _cirrusMesh;
      private float[] explosion = { -1.0f, -1.0f, 0.0f, 
				    1.0f, -1.0f,  0.0f, 
				    -1.0f,  1.0f, 0.0f,
				    1.0f,  1.0f, 0.0f };

      private float[] explosionTex = { 0.0f, 0.4f, 0.125f,  0.4f, 0.0f,  0.25f,  0.125f, 0.25f};
      private float[] explosionNormal = { 0.0f  ,   0.0f , 1.0f , 0.0f ,  0.0f ,  1.0f, 0.0f ,  0.0f , 1.0f, 0.0f ,  0.0f , 1.0f };
      /**
       * Four explosion frames stored back to back. The vertex buffer holds four copies of the
       * 12-float quad (192 bytes), the UV buffer holds four 8-float frames, and the normal buffer
       * holds four copies of the normals.
       */
      FloatBuffer _explosionVBuffer = ByteBuffer.allocateDirect(explosion.length * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      FloatBuffer _explosionTBuffer = ByteBuffer.allocateDirect(explosionTex.length * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      FloatBuffer _explosionNBuffer = ByteBuffer.allocateDirect(explosionNormal.length * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
      /**
       * Staging buffers for one HUD string: drawNumeric and drawLabel fill them, and flushText
       * draws and empties them.
       */
      FloatBuffer _textVBuffer = ByteBuffer.allocateDirect(text.length * 4 * 18).order(ByteOrder.nativeOrder()).asFloatBuffer();
      FloatBuffer _textTBuffer = ByteBuffer.allocateDirect(text.length * 2 * 18).order(ByteOrder.nativeOrder()).asFloatBuffer();
      float gasAnim = 0.f;
      
      /**
       * Pending bonus. It is shown rising on screen for 40 frames and then added to _score.
       */
      private int _bonusPoints = 0;
      private int _bonusDrawn = 0;
      /**
       * Whether the currently shown plane is unlocked; recomputed every frame on the choose-plane
       * screen and checked by the confirm tap.
       */
      private boolean _validPick = false;
      
      //ground
      private XOGMLMesh _groundMesh;
      
      //HUD
      String _scoreDraw = "";
        
      //text drawing
      float[] _uvStart = {0.0f,  0.01953125f , 0.0390625f, 0.060546875f, 0.08203125f, 0.10546875f, 0.125f, 0.1484375f, 0.171875f, 0.1953125f, 0.21875f };
      /**
       * Pixel widths of digits 0 to 9. drawNumeric divides them by 512 to get each glyph's U span,
       * starting at the matching _uvStart entry above; for example, digit 1 starts at 10/512 and
       * is 10 pixels wide.
       */
      float[] _xyWidth = {10, 10, 11, 11, 12, 10, 12, 12, 12, 12};
      /**
       * Number of HUD vertices queued since the last flushText.
       */
      int _vertices = 0;
      /**
       * Per-glyph scratch arrays: 4 UV pairs and 4 xyz vertices.
       */
      float[] uvTrans = new float[8];
      float[] xyTrans = new float[12];
      
      //frames the level message has been shown
      private int _levelDrawn;
      
      //explosion animation frame
      int expStart = 0;
      /**
       * Unit step along z used by the tail of bSphereTest.
       */
      Vector3f velocity = new Vector3f(0.0f, 0.0f, 1.0f);
      /**
       * Set by the restart tap after a crash. While it is true, update re-places every row and the
       * ground, and drawBuildings clears it after one full pass over the rows.
       */
      private boolean _reset = false;
      
      private Context _context;
      private Resources _resources;
      /**
       * Start of the current frame-rate counting window.
       */
      private long _lastFrameTime;
    
      /**
       * Called from onCreate. The highScore argument is written into the activity's own
       * _highScore, because this class declares no field of that name.
       */
      RenderScreen(Context context, int highScore)
	{		
		super(context);
	
		_context = context;
		
		// Takes focus and enables touch-mode focus so the view receives touch events.
		requestFocus();
		setFocusableInTouchMode(true);
		
		_highScore = highScore;
		// Installs this object as its own renderer; the GL thread then calls onSurfaceCreated,
		// onSurfaceChanged and onDrawFrame on it.
		setRenderer(this);
		_initialized = false;
		_resources = _context.getResources();
		_lastFrameTime = System.currentTimeMillis();
	}

      /**
       * Builds the three environment skyboxes from north, east and west images. The decode options
       * set here are also used later by loadTexture, so this must run before any texture is
       * loaded.
       */
      private void buildSkyBoxes(GL10 gl)
      {
    	  _bitmapOptions = new BitmapFactory.Options();
	 	  // inScaled exists from API level 4; turning it off keeps resource bitmaps at their
	 	  // stored pixel size instead of scaling them for screen density.
	 	  if (Integer.parseInt(Build.VERSION.SDK) >= 4)
	 	  {
	 		  _bitmapOptions.inScaled = false;
	 		  _setDensity = true;
	 	  }
		  
    	  Bitmap[] skyBitmaps = { load(R.drawable.north1), load(R.drawable.east1), load(R.drawable.west1) };
    	  Bitmap[] skyBitmaps2 = { load(R.drawable.north2), load(R.drawable.east2), load(R.drawable.west2) };
    	  Bitmap[] skyBitmaps3 = { load(R.drawable.north3), load(R.drawable.east3), load(R.drawable.west3) };
    	  
    	  _skyBox = new SkyBox(gl, skyBitmaps, 250.0f);
    	  _skyBox2 = new SkyBox(gl, skyBitmaps2, 250.0f);
    	  _skyBox3 = new SkyBox(gl, skyBitmaps3, 250.0f);
    	  
    	  // The bitmaps are recycled as soon as the skyboxes have been built from them.
    	  recycle(skyBitmaps);
    	  recycle(skyBitmaps2);
    	  recycle(skyBitmaps3);
      }
      
      /**
       * Expects exactly three bitmaps, matching the north, east and west sets above.
       */
      private void recycle(Bitmap[] bitmap)
      {
    	  bitmap[0].recycle();
    	  bitmap[1].recycle();
    	  bitmap[2].recycle();
      }
      
      /**
       * Decodes with _bitmapOptions, which is null until buildSkyBoxes has run, in which case
       * default decoding applies.
       */
      private Bitmap load(int id) {
    	  Bitmap bitmap = BitmapFactory.decodeResource(_resources, id, _bitmapOptions);
    	  return bitmap;
      }
      
      public int getFramesPerSecond()
      {
    	  return _fps;
      }
      
      public long getLastFrameTime()
      {
    	  return _lastFrameTime;
      }

      /**
       * Runs on the GL thread when the surface is first created and again if the GL context is
       * recreated, so all GL objects are rebuilt each time.
       */
      public void onSurfaceCreated(GL10 gl, EGLConfig config)
      {
	    load(gl);
      }
      
      /**
       * Order matters: the screen size must be known before the aspect ratio and the
       * size-dependent assets are chosen, the decode options are set in buildSkyBoxes before the
       * textures load, and texture names must be generated before loadTexture binds them.
       */
      private void load(GL10 gl)
      {
    	 setupExplosion(gl);
    	  
    	  _width = getWidth();
     	_height = getHeight();
     	// The activity is locked to landscape, so the longer side is taken as the width even if
     	// the view still reports portrait size. For example, 480x800 becomes 800x480, giving an
     	// aspect ratio of 1.667.
     	if (_height > _width)
     	{
     		int temp = _width;
     		_width = _height;
     		_height = temp;
     	}
     	_persp[0] = 90.0f;
     	_persp[1] = (float)_width / (float)_height;
     	_persp[2] = 0.1f;
     	_persp[3] = 1000.0f;
   
     	buildSkyBoxes(gl);
     	
     	// Additive blending is the default until flushText or drawShadows switch to alpha
     	// blending, which then stays in effect.
     	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
    	gl.glShadeModel(GL10.GL_SMOOTH);
     	gl.glClearColor(0,0,0, 1);
     	gl.glClearDepthf(1.0f);
     	gl.glEnable(GL10.GL_DEPTH_TEST);
     	gl.glDepthFunc(GL10.GL_LEQUAL);
     	
     	//lighting
     	gl.glEnable(GL10.GL_LIGHTING); 
     	gl.glEnable(GL10.GL_LIGHT0);  
     	
     	float lightAmbient[] = {0.3f, 0.3f, 0.3f, 1.0f};
    	float lightDiffuse[] = {0.9f, 0.9f, 0.9f, 1.0f};
    	float lightSpecular[] = {1.0f, 1.0f, 1.0f, 1.0f};
    	//-- this sets the light directly from above the model
    	float lightPosition[] = {1.0f, 10f, 29f,1.0f};
    	
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbient, 0); 
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lightDiffuse, 0); 
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lightSpecular, 0); 
    	gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0); 
     	
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT ,   GL10.GL_NICEST); 
    	
    	setupFog(gl);
    	
    	XOGMLoader.setModuleName("CriticalAltitude");
    	
    	try {
    		// Screens narrower than 800 pixels get the lighter plane mesh and, below, the smaller
    		// texture set.
    		if (_width < 800)
    		{
    			_cirrusMesh = XOGMLoader.loadMesh(_resources, "/res/drawable/cirrus_low.objb");
    		}
    		else
    		{
    			_cirrusMesh = XOGMLoader.loadMesh(_resources, "/res/drawable/cirrus.objb");
    		}
    		_bomberMesh = XOGMLoader.loadMesh(_resources, "/res/drawable/bomber.objb");
    	} catch (Exception e) {
			// A failure is only printed; the mesh fields then keep whatever they held before.
			System.err.println("Error loading font " + e.getMessage());
    	}
    	
    	gl.glActiveTexture(GL10.GL_TEXTURE0);
    	gl.glEnable(GL10.GL_TEXTURE_2D); 
    
		// Generates NUM_TEXTURES names into _textures. Slots 5, 7 and 9 are generated but never
		// loaded here.
		gl.glGenTextures(NUM_TEXTURES , _textures, 0);
   	
		if (_width < 800)
    		{
    			loadTexture(gl, "map1", 0);
        		loadTexture(gl, "map2", 6);
        		loadTexture(gl, "map3", 8);
        		loadTexture(gl, "buildings", 1);
        		loadTexture(gl, "plane_texture", 2);
        		loadTexture(gl, "plane_texture3", 3); 
        		loadTexture(gl, "plane_texture2", 10);
        		loadTexture(gl, "plane_texture4", 11);
    		}
    		else
    		{
    			loadTexture(gl, "map1", 0);
        		loadTexture(gl, "map2", 6);
        		loadTexture(gl, "map3", 8);
        		loadTexture(gl, "buildings_512", 1);
        		loadTexture(gl, "plane_texture_256", 2);
        		loadTexture(gl, "plane_texture3_256", 3); 
        		loadTexture(gl, "plane_texture2_256", 10);
        		loadTexture(gl, "plane_texture4_256", 11);
    		}
    		loadTexture(gl, "effects", 4);   		
    		
    	
    	
    	setupGround(gl);
    	//end terrain loading
    	_objTable = new ObjectTable(_level, _stage);
    	
    	// Sensor registration happens here on the GL thread. onDestroy later checks myManager to
    	// decide whether to unregister.
    	openAccelerometerConnection();	
    	_vibrator = (Vibrator)CriticalAltitude.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    		
    	// Computed once. onSurfaceChanged and the start of every frame reload it, because
    	// flushText replaces the projection with an orthographic one.
    	_projMatrix = GLut.createPerspectiveFieldOfView(_persp[0], _persp[1], _persp[2], _persp[3]); 
    	
    	_modelMatrix = new Matrix4f();
    	Matrix4f.createLookAt(gl, _eye, _lookAt, _up, _modelMatrix);
             	
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    	// Culling is on, so each draw sets glFrontFace to match its geometry's winding.
    	gl.glEnable(GL10.GL_CULL_FACE);
    	   	
    	setupArrows(gl);
    	setupShadows(gl);
      }
      
      /**
       * 48 bytes hold the four xyz vertices of the arrow quad, and each 32-byte buffer holds four
       * UV pairs. Rewinding makes the GL pointers start at the first element.
       */
      private void setupArrows(GL10 gl)
      {
    	//arrow pointers
      	_arrowBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
    	_arrowBuffer.put(_arrow);
      	_arrowBuffer.rewind();
      	
      	_arrowLeftTex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      	_arrowLeftTex.put(_arrowLeft);
      	_arrowLeftTex.rewind();
      	
      	_arrowRightTex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      	_arrowRightTex.put(_arrowRight);
      	_arrowRightTex.rewind();
      }
      
      /**
       * Same layout as the arrows: four xyz vertices and four UV pairs for the plane's shadow
       * quad.
       */
      private void setupShadows(GL10 gl)
      {
      	//shadows
      	_shadowBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
      	_shadowBuffer.put(_shadow);
      	_shadowBuffer.rewind();
      	
      	_planeShadowTex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
      	_planeShadowTex.put(_pShadowTex);
      	_planeShadowTex.rewind();
      }
      
      /**
       * Builds a 4-vertex, 6-index textured ground quad. Every buffer is rewound after filling so
       * that rendering reads from its start.
       */
      private void setupGround(GL10 gl)
      {
       	//load groundMesh	
    	_groundMesh = new XOGMLMesh(4, 6, GL10.GL_TRIANGLES, XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_NORMALS | XOGMLMesh.FORMAT_UVS);
    	if (_width < 800)
    	{
    		((FloatBuffer) _groundMesh.getTexCoordBuffer()).put(groundUV);
    	}
    	else
    	{
    		((FloatBuffer) _groundMesh.getTexCoordBuffer()).put(groundUVBig);
    	}
    	((FloatBuffer) _groundMesh.getVertexBuffer()).put(ground);
    	((FloatBuffer) _groundMesh.getNormalBuffer()).put(normals);
    	_groundMesh.getIndexBuffer().put(indices);
    	_groundMesh.getTexCoordBuffer().rewind();
    	_groundMesh.getVertexBuffer().rewind();
    	_groundMesh.getNormalBuffer().rewind();
    	_groundMesh.getIndexBuffer().rewind();
    	_groundMesh.addTexCoordBuffer(0);
    	
    	//end groundMesh load
      }
      
      /**
       * Linear fog from 15 to 100 units. In linear mode the density setting has no effect. The sky
       * and ground turn fog off while they draw.
       */
      private void setupFog(GL10 gl)
      {
       	//fog 
    	gl.glEnable(GL10.GL_FOG); 
    	float color[] = {0.5f, 0.5f, 0.5f, 1.0f};
    	gl.glFogfv(GL10.GL_FOG_COLOR, color, 0);
    	gl.glFogf(GL10.GL_FOG_DENSITY, 0.45f);
    	gl.glHint(GL10.GL_FOG_HINT, GL10.GL_NICEST);

    	gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
    	float start = 15;
    	float end = 100;
    	gl.glFogf(GL10.GL_FOG_START, start );
    	gl.glFogf(GL10.GL_FOG_END, end);
      }
      
     
      /**
       * Fills four consecutive explosion frames. Each frame moves the UV window 0.125 to the
       * right, so the frames cover U ranges 0 to 0.125, 0.125 to 0.25, 0.25 to 0.375 and 0.375 to
       * 0.5, all at V 0.25 to 0.4.
       */
      private void setupExplosion(GL10 gl)
      {
    	  //explosion
      	  _explosionVBuffer.put(explosion);
      	  _explosionVBuffer.put(explosion); 
      	  _explosionVBuffer.put(explosion); 
      	  _explosionVBuffer.put(explosion); 
      	  _explosionNBuffer.put(explosionNormal);
      	  _explosionNBuffer.put(explosionNormal);
      	  _explosionNBuffer.put(explosionNormal);
      	  _explosionNBuffer.put(explosionNormal);
      	  _explosionTBuffer.put(explosionTex);
      	  for (int i = 0 ; i < 3 ; i++)
      	  {
      		explosionTex[0] += 0.125f;
         	explosionTex[2] += 0.125f;
         	explosionTex[4] += 0.125f;
         	explosionTex[6] += 0.125f;
         	_explosionTBuffer.put(explosionTex);
      	  }
      	 // The loop moved the source UVs right by 0.375 in total, and this step moves them left by
      	 // 0.5.
      	 explosionTex[0] -= 0.5f;
      	 explosionTex[2] -= 0.5f;
      	 explosionTex[4] -= 0.5f;
      	 explosionTex[6] -= 0.5f;
      	  _explosionVBuffer.rewind();
      	   	  _explosionTBuffer.rewind();
      	  _explosionNBuffer.rewind();
      }
      
      
      /*
       * 
       * ACCELEROMETER FUNCTIONS
       */
      
      private void openAccelerometerConnection()
      {
    	  // Takes the first accelerometer reported; if there is none, accSensor stays null and is
    	  // passed as is.
    	  myManager = (SensorManager)CriticalAltitude.getInstance().getSystemService(Context.SENSOR_SERVICE);
    	  sensors = myManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

    	  if(sensors.size()>0){
    		  accSensor = sensors.get(0);
    	  }
    	  // The game delivery rate gives frequent readings for steering.
    	  myManager.registerListener(this,accSensor, SensorManager.SENSOR_DELAY_GAME);
      }
      
      /**
       * Scales the raw readings: y by 4 and x and z by 6. For example, a y reading of 5 becomes
       * 20, which onDrawFrame turns into a roll of -20 degrees and a sideways step of 1 unit per
       * frame.
       */
      public void onSensorChanged(SensorEvent event) {
  
      
    	  _xyz[ 0 ] = event.values[0] * 6;
    	  _xyz[ 1 ] = event.values[1] * 4;
    	  _xyz[ 2 ] = event.values[2] * 6;

      }
      
      public void onAccuracyChanged(Sensor sensor, int accuracy) {
          
      }
      /**
       * Removes this listener from every sensor it was registered for.
       */
      private void closeAccelerometerConnection()
      {
          myManager.unregisterListener(this);
      }
      
      protected void update() {

      }

      /**
       * Uses the size captured in load (longer side as width) instead of the callback's arguments,
       * and loads the perspective projection.
       */
      public void onSurfaceChanged(GL10 gl, int width, int height)
      {
   
   	  gl.glViewport( 0, 0, _width, _height);
   	  gl.glMatrixMode(GL10.GL_PROJECTION); 
   	  gl.glLoadMatrixf(_projMatrix, 0);
   	  
      }

      /**
       * Runs one game tick and draws it. The order is: steering and forward motion, clamping,
       * camera, world, alpha objects, arrows, shadow, explosion, HUD text, frame-rate count.
       * Collision and row recycling happen inside drawBuildings.
       */
      public void onDrawFrame(GL10 gl)
      {
   	  if (!_initialized){
    	 	_initialized = true;
   	  }

   	  // The clear, viewport and projection are reset every frame because the HUD pass ends with an
   	  // orthographic projection loaded.
   	  gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);   

   	  gl.glViewport( 0, 0, _width, _height);
   	 
   	  gl.glMatrixMode(GL10.GL_PROJECTION); 
   	  gl.glLoadMatrixf(_projMatrix, 0);
   	  // Steering and forward motion apply only while flying; after a crash, while paused or while
   	  // choosing a plane, everything holds still.
   	  if (crashnum < 1 && !_paused && !_choosePlane)
   	  {
   		_rotate = _xyz[1];
   		_rotate = -_rotate;
   		
   		_translate = _xyz[1];
   		_translate = -_translate;
   	  
   		// The neutral pitch is the z reading minus an offset chosen by the setting from
   		// getPosition (15, 45 or 90). For example, with 45 and a reading of 7, _xyz[2] is 42 and
   		// _translateY is 2. For any other setting, the previous frame's value is kept.
   		if (((CriticalAltitude)CriticalAltitude.getInstance()).getPosition() == 15)
   		{
   			_translateY = _xyz[2] - 48f;
   		}
   		else if (((CriticalAltitude)CriticalAltitude.getInstance()).getPosition() == 45)
   		{
   			_translateY = _xyz[2] - 40f;
   		}
   		else if (((CriticalAltitude)CriticalAltitude.getInstance()).getPosition() == 90)
   		{
   			_translateY = _xyz[2] - 33f;
   		}
   			
   		// Clamping limits the drift to at most 45 / 20 = 2.25 units sideways and 8 / 20 = 0.4
   		// units vertically per frame.
   		if(_translate >= 45)
   		{
   			  _translate = 45;
   		}
   		else if(_translate <= -45)
   		{
   			  _translate = -45;
   		}
   		if(_translateY >= 8)
   		{
   			  _translateY = 8;
   		}
   		else if(_translateY <= -8)
   		{
   			  _translateY = -8;
   		}
   	  
   		// Later planes fly faster: 2.5, 2.7, 2.9, then 3.0 for plane 3 and any other value.
   		float speed;
   	  
   		if (_currentPlane == 0)
   		{
   			speed = 2.5f;
   		}
   		else if (_currentPlane == 1)
   		{
   			speed = 2.7f;
   		}
   		else if (_currentPlane == 2)
   		{
   			speed = 2.9f;
   		}
   		else
   		{
   			speed = 3.0f;
   		}
   
		// Forward step per frame is the speed minus fps / 30. For plane 0, 30 fps gives 1.5 units
		// and 60 fps gives 0.5. The eye, look-at point, plane and sky all move by the same step,
		// so the view stays fixed relative to the plane.
		_eye.z -= (speed - getFramesPerSecond() / 30.0f);
		_lookAt.z -= (speed - getFramesPerSecond() / 30.0f);
   	  
   		planeTrans[2] -= (speed - getFramesPerSecond() / 30.0f);
   		skyTrans[2] -= (speed - getFramesPerSecond() / 30.0f);	  
   	  }
   	  else 
   	  {
   		  // Zero drift here, so the camera, plane and sky offsets below stop moving.
   		  _translate = 0;
   		  _translateY = 0;
   	  }
   		
   		
   	// The camera moves by the same drift that drawPlane and drawSky apply to the plane and sky,
   	// and each object is then clamped on its own.
   	_lookAt.x += (-_translate) / 20.0f;
   	_eye.x += (-_translate) / 20.0f;
   	  
   	_lookAt.y += (-_translateY) / 20.0f;
   	_eye.y += (-_translateY) / 20.0f;
   	  
   	  if (_lookAt.x >= FIELD_LIMIT)
   	  {
   		  _lookAt.x = FIELD_LIMIT;
   	  }
   	  else if (_lookAt.x <= -FIELD_LIMIT)
   	  {
   		  _lookAt.x = -FIELD_LIMIT;
   	  }
   	  
   		  
   	  if (_eye.x >= FIELD_LIMIT)
   	  {
   		  _eye.x = FIELD_LIMIT;
   	  }
   	  else if (_eye.x <= -FIELD_LIMIT)
   	  {
   		  _eye.x = -FIELD_LIMIT;
   	  } 
   	  
   	// The eye's band sits 3.7 above the look-at band, the same 3.7 gap as the starting heights of
   	// 7.7 and 4.
   	if (_eye.y >= Y_UP_LIMIT + 3.7f)
   		{
   		  _eye.y = Y_UP_LIMIT+ 3.7f;
   		}
   		else if (_eye.y <= Y_DOWN_LIMIT+ 3.7f)
   		{
   		  _eye.y = Y_DOWN_LIMIT+ 3.7f;
   		}
   		
   	  if (_lookAt.y >= Y_UP_LIMIT)
   	  {
   		  _lookAt.y = Y_UP_LIMIT;
   	  }
   	  else if (_lookAt.y <= Y_DOWN_LIMIT)
   	  {
   		  _lookAt.y = Y_DOWN_LIMIT;
   	  } 
   	
   	 
   	Matrix4f.createLookAt(gl, _eye, _lookAt, _up, _modelMatrix);  
   	  
   	 
   
   	  gl.glMatrixMode(GL10.GL_MODELVIEW); 
   	  gl.glLoadMatrixf(_modelMatrix.getArray(), 0);    
   	  gl.glEnable(GL10.GL_DEPTH_TEST);  
   	 
   	  drawSky(gl);
   	  drawGround(gl);
   	  // The plane stays visible until the explosion reaches its last frame (expStart 3).
   	  if (expStart <= 2)
   	  {
   		  drawPlane(gl);
   	  }
   	  drawBuildings(gl);
   
   	  gasAnim += 0.05F;
   	  if (gasAnim >= 0.5f)
   	  {
   		  gasAnim = 0.f;
   	  }
     	
   	  // alpha-blended row objects within draw distance
   	  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[4]);
   	  // Rows are walked from the last index to the first, and only rows no further than the draw
   	  // distance ahead of the plane draw their blended parts.
   	  for (int i  = ObjectTable.ROWS - 1; i >= 0 ; i--)
   	  {
   		  ObjectRow objRow = _objTable.getRow(i);
   		  if (objRow.getTransZ() >= planeTrans[2] - ((CriticalAltitude)CriticalAltitude.getInstance()).getDrawDistance())
   		  {
   			  objRow.drawAlpha(gl);
   		  }
   	  }
		gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
     
   	
		// During plane selection the two selector arrows flank the plane, 3 units ahead of it, at
		// x -3 and x 7.
		if (_choosePlane)
		{
				drawRightArrow(gl, -3.f, planeTrans[2] - 3);
				drawLeftArrow(gl, 7.f, planeTrans[2] - 3);
		}
   	
		// Within 25 units of the ±250 field edge, a large arrow is drawn beyond the edge, 20 units
		// ahead.
		if( planeTrans[0] >= 225)
		{
			drawRightArrow(gl, 260.0f, planeTrans[2] - 20);
		}
		else if (planeTrans[0] <= -225)
		{
			drawLeftArrow(gl, -260.0f, planeTrans[2] - 20);
		}

		if (expStart <= 2)
   	  {
   		  drawShadows(gl);
   	  }		
		// The explosion runs only while crashed; drawExplosion also advances expStart, which hides
		// the plane and shadow once it reaches 3.
		if (crashnum == 1)
		{
			drawExplosion(gl);
		}
		
		// Resets the state the 3D pass left on so the HUD quads draw flat and untextured by
		// normals or colours.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glFrontFace(GL10.GL_CW);
		gl.glDisable(GLES10.GL_COLOR_ARRAY);
		gl.glDisable(GLES10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_COORD_ARRAY);
	
		gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// Shown once every row has finished. The level number on screen is stage + (level - 1) *
		// 5, so this message shows the next one; for example, level 1 stage 5 shows 6.
		if (_objTable.isFinished())
		{
			if (_stage == 5)
			{
   				drawText("L", _width / 2 - 40, _height / 2 - 21, gl);
				flushText(gl);
   				drawText(""+((_level*5) + 1), _width / 2 + 20, _height / 2 - 21, gl);
				flushText(gl);
			}
			else 
			{
   				//draw level Message
   				drawText("L", _width / 2 - 40, _height / 2 - 21, gl);
				flushText(gl);
				drawText(""+(_stage + ((_level - 1)*5) + 1), _width / 2 + 20, _height / 2 - 21, gl);
				flushText(gl);
			}
			_nextStage = true;
			_levelDrawn++;
			// After the message has been shown for 50 frames, the next stage is loaded and the
			// counter resets.
			if (_nextStage && _levelDrawn == 50)
			{
				changeLevel();
				_levelDrawn = 0;
			}
		}
	
		// The HUD uses pixel coordinates with y = 0 at the top (see flushText): score at the top
		// right, level at the top left, high score at the bottom left.
		drawText(""+_score, _width - 100, 0, gl);
   		flushText(gl);
   		
		drawText("S", _width - 160, 0, gl);
		flushText(gl);
		
		drawText("L", 0, 0, gl);
		flushText(gl);
		
		drawText(""+(_stage + ((_level - 1)*5)), 60, 0, gl);
		flushText(gl);
		
		drawText("H", 0, _height - 21, gl);
   		flushText(gl);
   		
   		drawText(""+_highScore, 120, _height - 21, gl);
		flushText(gl);
		
		if (((CriticalAltitude)CriticalAltitude.getInstance()).drawFPSEnabled())
		{			
			drawText(""+_fps, 400, _height - 21, gl);
			flushText(gl);
		}
		    		
		// A bonus rises one pixel per frame for 40 frames; on the next frame it is added to the
		// score and cleared. With no bonus pending, the else branch adds 0.
		if ( _bonusPoints > 0 && _bonusDrawn < 40)
		{
			drawText("B", _width /2 - 56, 120 - _bonusDrawn, gl);
			flushText(gl);
   		
			drawText(""+_bonusPoints, _width /2 + 24, 117 - _bonusDrawn, gl);
			flushText(gl);
			
			_bonusDrawn += 1;
		}
		else
		{
			_score += _bonusPoints; 
			_bonusDrawn = 0;
			_bonusPoints = 0;
		}
		
	    //lives 
		for (int i = 0 ; i < _lives ; i++)
		{
		// One life icon per remaining life, 25 pixels apart starting at x 160.
		drawText("P", i* 25 + 160, 0, gl);
		flushText(gl);
		}
		
		// The high score follows the score live, so it is saved even if the game ends mid-run.
		if (_score >= _highScore)
		{
			_highScore = _score;
		}
		
		if (crashnum >= 1 || _paused)
		{
			// At one life left, a crash shows the game-over text, because the next tap takes the
			// last life.
			if (_lives <= 1)
			{
				drawText("G", _width / 2 - 55, _height / 2 - 42, gl);
				flushText(gl);
				
				// _highScore was just raised to at least _score, so this holds whenever the
				// current score equals the best score.
				if (_score >= _highScore)
				{
					drawText("N", _width / 2 - 70, _height / 2 - 21, gl);
					flushText(gl);
					drawText("H", _width / 2 - 28, _height / 2 - 24, gl);
					flushText(gl);
				}
				
				drawText("C", _width / 2 - 85, _height / 2, gl);
				flushText(gl);
				
			}
			else 
			{
				drawText("C", _width / 2 - 85, _height / 2, gl);
				flushText(gl);
			}
			
		}
			
		//choose plane screen
		if (_choosePlane)
		{
			drawText("A", _width / 2 - 70, 120, gl);
			flushText(gl);
			
			// Plane n unlocks at a high score of n * 2000; in demo mode only planes 0 and 1 can be
			// picked. For example, a best of 3500 unlocks planes 0 and 1, and plane 2 needs 4000.
			if (_highScore  >= _currentPlane * 2000 && (_currentPlane < 2 || !DEMO_MODE))
			{
				drawText("C", _width / 2 - 85, _height - 60, gl);
				flushText(gl);
				_validPick = true;
			}
			else
			{
				drawText("O", _width / 2 - 30, 260, gl);
				flushText(gl);
				_validPick = false;
				
			}
		}
   		
   		
   	//get fps	
   	_frameCount++;
   	// Counts frames until more than a second has passed, then publishes the count as _fps and
   	// starts a new window.
   	if (System.currentTimeMillis() - _lastFrameTime > 1000)
   	{
   		_fps = _frameCount;
   		_frameCount = 0;
   		_lastFrameTime = System.currentTimeMillis();
   	}     
	
	// flushText turned lighting off, so it is restored for the next frame's 3D pass.
	gl.glEnable(GL10.GL_LIGHTING); 
	gl.glEnable(GL10.GL_LIGHT0);   
	
      }
      
      /**
       * Strings starting with a digit are drawn as numbers; any other string is a one-letter code
       * for a fixed label in the atlas. Callers always pass a non-empty string, since charAt(0)
       * throws on an empty one.
       */
      private void drawText(String data, float x, float y, GL10 gl)
      {
    	  if (Character.isDigit(data.charAt(0)))
    	  {
    		  drawNumeric(data, x, y, gl);
    	  }
    	  else 
    	  {
    		  drawLabel(data, x, y, gl);
    	  }
      }
      
      /**
       * Queues one quad per digit into the text buffers, placed left to right by each digit's
       * width. Vertices 0 and 1 form the left edge and 2 and 3 the right edge, so when flushText
       * draws the whole run as one triangle strip, the joining triangles between glyphs have zero
       * width. For example, "12" gives quads over x to x+10 and x+10 to x+21.
       */
      private void drawNumeric(String data, float x, float y, GL10 gl)
      {
    	 float[] texty = {  x, y,  0.0f, 
    			  x, 21f+ y, 0.0f,
    			  x, y, 0.0f,
    			  x, 21f + y, 0.0f };
    	 
    	 float[] textyTex = { 0, 0.39f, 0, 0.43f, 0, 0.39f, 0, 0.43f };
    	 
    	 _textVBuffer.rewind();
         _textTBuffer.rewind();
    	 for (int i = 0 ; i <  data.length() ;i++)
    	 {
    		 // Converts the character to its digit value by subtracting the code of '0'.
    		 int number = data.charAt(i) - 48;
    		 for (int k = 0 ;  k < texty.length ; k+=3)
    		 {
    			 
    			 xyTrans[k+1] = texty[k+1];
    			 // Offsets 6 and 9 belong to the right-edge vertices, which are moved right by the
    			 // digit's width.
    			 if (k >= 6)
    			 {
    				 xyTrans[k] = texty[k] + _xyWidth[number];
    			 }
    			 else 
    			 {
    				 xyTrans[k] = texty[k];
    			 }
    		     			   
    			 
    		 }
    		// Advances the pen position so the next digit starts where this one ends.
    		texty[0] += _xyWidth[number];
    		texty[3] += _xyWidth[number];
    		texty[6] += _xyWidth[number];
    		texty[9] += _xyWidth[number];

    		_textVBuffer.put(xyTrans);

    		for (int j = 0 ; j < textyTex.length ; j+=2)
    		{

    			if  ( j < 4)
    			{
    				uvTrans[j] = _uvStart[number]; 
    			}
    			else
    			{
    				// The right-edge U is the digit's start plus its pixel width over the
    				// 512-pixel atlas width; the width array is float, so this is not integer
    				// division.
    				uvTrans[j] = _uvStart[number] + (_xyWidth[number] / 512);
    			}
    			
    			uvTrans[j+1] = textyTex[j+1];    			

    			}
    		_textTBuffer.put(uvTrans);
    		_vertices += 4;
    	 }

      }
      
      /**
       * Maps a one-letter code to a fixed rectangle of the atlas (U range, V row and pixel width)
       * and queues one 21-pixel-high quad for it. A letter not listed leaves the width at 0, which
       * gives a zero-width quad.
       */
      private void drawLabel(String data, float x, float y, GL10 gl)
      {
    	  float width = 0;
    	  float startX = 0f;
    	  float texStart = 0;
    	  float texEnd = 0;
    	  float ySize2 = 0.39f;
    	  float ySize = 0.43f;
    	  if (data.charAt(0) == 'L')
    	  {
    		  startX = 0f;
    		  width = 50f;
    		  texStart = 0.578f;
    		  texEnd = 0.676f;
    	  }
    	  else if (data.charAt(0) == 'S')
    	  {
    		  startX = 0f;
    		  width = 55f;
    		  texStart = 0.283f;
    		  texEnd = 0.391f;
    	  }
    	  else if (data.charAt(0) == 'H')
    	  {
    		  startX = 0f;
    		  width = 110f;
    		  texStart = 0.391f;
    		  texEnd = 0.576f;
    	  }
    	  else if (data.charAt(0) == 'C')
    	  {
    		  startX = 0f;
    		  width = 170f;
    		  texStart = 0.674f;
    		  texEnd = 0.986f;
    	  }
    	  else if (data.charAt(0) == 'N')
    	  {
    		  startX = 0f;
    		  width = 38f;
    		  texStart = 0.0f;
    		  texEnd = 0.074f;
    		  ySize2 = 0.473f;
    		  ySize = 0.512f;
    	  }
    	  else if (data.charAt(0) == 'G')
    	  {
    		  startX = 0f;
    		  width = 97f;
    		  texStart = 0.078f;
    		  texEnd = 0.268f;
    		  ySize2 = 0.473f;
    		  ySize = 0.512f;
    	  }
    	  else if (data.charAt(0) == 'O')
    	  {
    		  startX = 0f;
    		  width = 63f;
    		  texStart = 0.268f;
    		  texEnd = 0.39f;
    		  ySize2 = 0.473f;
    		  ySize = 0.512f;
    	  }
    	  else if (data.charAt(0) == 'A')
    	  {
    		  startX = 0f;
    		  width = 135f;
    		  texStart = 0.39f;
    		  texEnd = 0.654f;
    		  ySize2 = 0.473f;
    		  ySize = 0.512f;
    	  }
    	  else if (data.charAt(0) == 'B')
    	  {
    		  startX = 0f;
    		  width = 80f;
    		  texStart = 0.654f;
    		  texEnd = 0.811f;
    		  ySize2 = 0.473f;
    		  ySize = 0.512f;
    	  }
    	  else if (data.charAt(0) == 'P')
    	  {
    		  startX = 0f;
    		  width = 34f;
    		  texStart = 0.5f;
    		  texEnd = 0.566f;
    		  ySize2 = 0.258f;
    		  ySize = 0.285f;
    	  }
    	  float texty[]  = {  x + startX, y,  0.0f, 
    			  x + startX, 21f+ y, 0.0f,
    			  x + width, y, 0.0f, 
    			  x + width, 21f + y, 0.0f };
    	  float uvs[] = { texStart, ySize2, texStart, ySize, texEnd, ySize2, texEnd, ySize};
    	  // Rewinding before writing means a label replaces anything queued earlier, which is why
    	  // every drawText call is followed by flushText.
    	  _textVBuffer.rewind();
          _textTBuffer.rewind();
    	  _textTBuffer.put(uvs);
    	  _textVBuffer.put(texty);
    	  _vertices += 4;

      }
      
      /**
       * Draws the queued text in pixel coordinates. The orthographic projection has top = 0, so y
       * grows downward. It leaves lighting off, alpha blending selected, REPLACE texture mode and
       * identity matrices, which the next frame resets before drawing the world.
       */
      private void flushText(GL10 gl)
      {
    	  gl.glDisable(GL10.GL_LIGHTING);
    	  gl.glDisable(GL10.GL_DEPTH_TEST);
    	  gl.glEnable(GL10.GL_BLEND);	
    	  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    	  gl.glMatrixMode(GL10.GL_PROJECTION);
    	  gl.glLoadIdentity();
    	  gl.glOrthof(0, _width, _height, 0, -100, 100);

    	  gl.glMatrixMode(GL10.GL_MODELVIEW);
    	  gl.glLoadIdentity();
    	  _textVBuffer.rewind();
          _textTBuffer.rewind();
    	  
    	  gl.glEnable(GL10.GL_TEXTURE_2D);
    	  gl.glTexEnvf (GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    	  gl.glEnableClientState (GLES10.GL_VERTEX_ARRAY);  
    	  gl.glVertexPointer (3, GLES10.GL_FLOAT, 0, _textVBuffer);
    	  gl.glEnableClientState (GLES10.GL_TEXTURE_COORD_ARRAY);

    	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textTBuffer);
    	  gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, _vertices);
    	  // Resets the queue so the next string starts at vertex 0.
    	  _vertices = 0;
    	  
    	  gl.glEnable(GL10.GL_DEPTH_TEST);
    	  gl.glDisable(GL10.GL_BLEND);
      }
      
      /**
       * Moves the sky with the plane's drift, clamps it to its height band and the field limit,
       * and draws it without fog. Level 6 uses the third box because the %3 test comes first,
       * level 4 uses the second and level 5 the first.
       */
      private void drawSky(GL10 gl)
      {
    	gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
   
    	skyTrans[0] += (-_translate) / 20.0f; 
    	skyTrans[1] += (-_translateY) / 20.0f; 
    	
    	  if (skyTrans[1] >= skyY + 8.0f)
    	  {
    		  skyTrans[1] = skyY + 8.0f;
    	  }
    	  else if (skyTrans[1] <= skyY)
    	  {
    		  skyTrans[1] = skyY;
    	  }
    	  
    	  if (skyTrans[0] >= FIELD_LIMIT)
    	  {
    		  skyTrans[0] = FIELD_LIMIT;
    	  }
    	  else if (skyTrans[0] <= -FIELD_LIMIT)
    	  {
    		  skyTrans[0] = -FIELD_LIMIT;
    	  }
    		
    	  gl.glDisable(GL10.GL_FOG);
    	  gl.glPushMatrix(); 
    	  gl.glTranslatef(skyTrans[0], skyTrans[1], skyTrans[2]);
				
    	  if ((_level % 3) == 0)
    	  {
    		  _skyBox3.render();
    	  }
    	  else if ((_level % 2) == 0)
    	  {
    		  _skyBox2.render();
    	  }  
    	  else
    	  {	 
    		  _skyBox.render(); 
   		  }
    	  gl.glPopMatrix();
    	  gl.glEnable(GL10.GL_FOG);
      }
      
      
      
      /**
       * Chooses the ground texture with the same level rule as the sky (slots 8, 6 or 0). It draws
       * in REPLACE mode without fog, so the texture shows unlit, then restores MODULATE for later
       * objects.
       */
      private void drawGround(GL10 gl)
      {
    	 gl.glPushMatrix();

    	 if ((_level % 3) == 0)
    	 {
    		 gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[8]);
    	 }
    	 else if ((_level % 2) == 0)
    	 {
    	 	 gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[6]);
    	 } 
    	 else 
    	 {
    		 gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[0]);
    	 }
    	 gl.glFrontFace(GL10.GL_CW);
    	 gl.glTranslatef(groundTrans[0], groundTrans[1], groundTrans[2]);
    	 gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    	 gl.glDisable(GL10.GL_FOG);
    	 _groundMesh.render(gl);
    	 gl.glEnable(GL10.GL_FOG);
    	 gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    	 gl.glPopMatrix();
    	 
      }
      
      /**
       * Planes 0 and 1 use the bomber mesh and planes 2 and 3 the cirrus mesh, each with its own
       * texture. The height band is from 3.5 to 14, which is the Y limits plus 3.
       */
      private void drawPlane(GL10 gl)
      {
    	  if (_currentPlane == 0)
    	  {
    		  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[2]);
    	  }
    	  else if (_currentPlane == 1)
    	  {
    		  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[10]);
    	  }
    	  else if (_currentPlane == 2)
    	  {
    		  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[3]); 
    	  }
    	  else
    	  {
    		  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[11]);
    	  }
    	 gl.glFrontFace(GL10.GL_CCW);
    	  planeTrans[0] += (-_translate) / 20.0f;
    	  planeTrans[1] += (-_translateY) / 20.0f; 	
  
    	  if ((planeTrans[1] >= Y_UP_LIMIT + 3.f))
    	  {
    		  planeTrans[1] = Y_UP_LIMIT + 3.f;
    	  }
    	  else if (planeTrans[1] <= Y_DOWN_LIMIT + 3.f)
    	  {
    		  planeTrans[1] = Y_DOWN_LIMIT + 3.0f;
    	  }
    	  
    	  if (planeTrans[0] >= FIELD_LIMIT)
    	  {
    		  planeTrans[0] = FIELD_LIMIT;
    	  }
    	  else if (planeTrans[0] <= -FIELD_LIMIT)
    	  {
    		  planeTrans[0] = -FIELD_LIMIT;
    	  }

    	gl.glPushMatrix();
    	// In selection mode the plane is turned 180 degrees about y to face the camera. In flight
    	// it rolls about z by _rotate.
    	if (_choosePlane)
    	{
        	  gl.glTranslatef(planeTrans[0], planeTrans[1], planeTrans[2] + 0.15f);
        	  gl.glRotatef(_rotate + 180.f, 0.0f, 1.0f, 0.0f); 
        	  
        	  if (_currentPlane == 0 || _currentPlane == 1)
        	  {
        		  _bomberMesh.render(gl);
        	  }
        	  else
        	  {
        		  _cirrusMesh.render(gl);
        	  }

    	}
    	else
    	{
    	  gl.glTranslatef(planeTrans[0], planeTrans[1], planeTrans[2]);
    	  gl.glRotatef(_rotate, 0.0f, 0.0f, 1.0f); 
    	  if (_currentPlane == 0 || _currentPlane == 1)
    	  {
    		  _bomberMesh.render(gl);
    	  }
    	  else
    	  {
    		  _cirrusMesh.render(gl);
    	  }
    	}
    	gl.glPopMatrix();
    	  
      }
      
      /**
       * Draws rows that lie between the plane and the draw distance ahead of it, and
       * collision-tests their slots while flying. Every row, near or far, then goes through
       * update, and the table is marked finished only when all rows report finished.
       */
      private void drawBuildings(GL10 gl)
      {
    	  gl.glFrontFace(GL10.GL_CW);
    	  gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	  gl.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
    	  gl.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
    	  
    	  boolean finished = true;
    	  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[1]);
    	  for (int i = ObjectTable.ROWS - 1; i >= 0 ; i--)
    	  {   	
				ObjectRow objRow = _objTable.getRow(i);
				if (objRow.getTransZ() < planeTrans[2] && objRow.getTransZ() >= planeTrans[2] - ((CriticalAltitude)CriticalAltitude.getInstance()).getDrawDistance() )
				{
					if (!objRow.hasFinished())
					{
						objRow.draw(gl);
						for (int j = 0 ; j < ObjectRow.SLOTS ; j++)
						{
							if (objRow.getRadius(j) > 0 && crashnum == 0 && !_paused)
							{
								//collision detection
        						sphereTransform.setIdentity();
        						// Rotating after the translation leaves the translation part
        						// unchanged, so the sphere centre taken from the matrix is the
        						// plane position.
        						sphereTransform.translate(planeTrans[0], planeTrans[1], planeTrans[2]);
        						sphereRotate.setIdentity();
        						sphereRotate.rotate(axis, (_rotate * (float)Math.PI) / 180);
        						sphereTransform.multiply(sphereRotate);
								sphereVector.set( sphereTransform.get(12), sphereTransform.get(13), sphereTransform.get(14));
							
								boolean checkOverUnder = false;
								
								// Buildings are tested at the plane's own height, so only
								// horizontal distance counts and a building acts as an endless
								// column. Other objects use their full 3D position and can give an
								// over-or-under bonus until the row has paid one.
								if (objRow.getType(j) == ObjectRow.TYPE_BUILDING)
								{
									buildVector.set(objRow.getTransX() + objRow.getOffsetX(j), sphereVector.y, objRow.getTransZ() + objRow.getOffsetZ(j));
								}
								else
								{
									buildVector.set(objRow.getTransX() + objRow.getOffsetX(j), objRow.getTransY() + objRow.getOffsetY(j), objRow.getTransZ() + objRow.getOffsetZ(j));	
									 
									
									if (!objRow.hasBonus())  
									{
										checkOverUnder = true;
									}
								}		
								
								// The plane's radius of 0.75 is added to the object's radius.
								// Reaching the bottom of the height band (3.5, where drawPlane
								// clamps it) also counts as a crash.
								if (bSphereTest(sphereVector, buildVector, 0.75f + objRow.getRadius(j), checkOverUnder, objRow, (objRow.getType(j) == ObjectRow.TYPE_MOVING))
										|| planeTrans[1] <= Y_DOWN_LIMIT + 3.0f)
								{
									crashnum += 1;
									if (((CriticalAltitude)CriticalAltitude.getInstance()).isVibrate())
									{
										_vibrator.vibrate(100);
									}
									// Stops testing this row. Other rows are skipped too, because
									// crashnum is no longer 0.
									break;
								}  
							}

						}
					}
				}
				// Called for every row, even when drawing was skipped, so recycling and resets
				// still happen off screen.
				if (!update(objRow))
				{
					finished = false;
				}
    	  }
    	  if (finished)
   		  {
   			  _objTable.setFinished(finished);
   		  }
    	  _reset = false;
	  		
      }
      
      /**
       * Moves rows the plane has passed, adds points for them, moves the ground ahead, and on a
       * restart places the rows back at their start positions. Returns whether the row is
       * finished.
       */
      private boolean update(ObjectRow objRow)
      {
    	  //move passed rows back ahead of the plane
    	  if (planeTrans[2] + 25 <= objRow.getTransZ() && !objRow.hasFinished())
	  		{
    		  if (_score < _nextScore)
    		  {
    			  // A passed row is moved 275 units ahead and centred on the plane's x.
    			  objRow.setTransZ(objRow.getTransZ() - 275);
    			  objRow.setTransX(planeTrans[0]); 
    			  objRow.setHasBonus(false);
   			
    			  // A partner row is also centred on the plane. Rows 0 to 6 pick row + 7, and row
    			  // 7 and above pick row - 2; for example, row 3 picks row 10 and row 8 picks row
    			  // 6.
    			  int shift = objRow.getRowNumber();
    			  if (shift + 7 >= 14)
    			  {
    				  shift = (shift + 7) - 15 - 1;
    			  }
    			  shift += 7;
    			  _objTable.getRow(shift).setTransX(planeTrans[0]);
    		  }
    		  else
    		  {
    			  objRow.setHasFinished(true);
    		  }
   			  // Integer division gives 15 points per passed row for planes 0 and 1 and 30 for
   			  // planes 2 and 3.
   			  _score += (((_currentPlane + 2) / 2) * 15);
    	  }
    			  
    	  // Once the plane passes the ground's centre, the ground moves 250 units ahead; its
    	  // 1000-unit half-size keeps the plane covered.
    	  if (planeTrans[2] <= groundTrans[2])
    	  {
   			  groundTrans[2] -= 250.0f; 
    	  }
   		
    	  if (_reset)
    	  {
   			  // Rows are re-spaced further apart on higher levels and stages. For example, at
   			  // level 1 stage 1, row 0 goes to -22 and row 4 to -110.
   			  objRow.setTransZ(((objRow.getRowNumber() + 1)* (-20.0f - _level - _stage)));
   			  groundTrans[2] = -250.0f;
   			  objRow.setTransX(0.0f);
    		  objRow.setHasFinished(false);
    		  objRow.setHasBonus(false);
    	  }

    	  return objRow.hasFinished();
      }
      
      /**
       * Draws vertexCount points at an offset as additive point sprites. Depth writes are off so
       * the sprites do not hide each other, and fog, blending, sprite mode and the depth mask are
       * restored afterwards.
       */
      private void drawPointSprites(GL10 gl, float x, float y, float z, FloatBuffer _vertexPointer, int vertexCount, float pointSize)
	  {
		  gl.glDisable(GL10.GL_FOG);
		  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[3]);
		  gl.glEnable(GL10.GL_BLEND);
		  gl.glDepthMask(false);
		  gl.glTexEnvx(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GLES10.GL_TRUE);
		  gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GLES10.GL_ONE);
		  gl.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		  gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
		  gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		  gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, _vertexPointer);
		  gl.glPointSize(pointSize);
		  
		  gl.glPushMatrix();
		  gl.glTranslatef(x, y, z);
		  gl.glDrawArrays(GLES10.GL_POINTS, 0, vertexCount);
		  gl.glPopMatrix();

		  gl.glDepthMask(true);
		  gl.glDisable(GL10.GL_BLEND);
		  gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		  gl.glEnable(GL10.GL_FOG);
	  }
      
      /**
       * Draws the arrow quad with the right-arrow UVs at height 6. It is three times larger in
       * flight than during plane selection.
       */
      private void drawRightArrow(GL10 gl, float x, float z)
      {
    	  gl.glFrontFace(GL10.GL_CW); 
    	  gl.glEnable(GL10.GL_BLEND);
    	  gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, _arrowBuffer);
    	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _arrowRightTex);
    	  gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    	  gl.glPushMatrix();
    	  gl.glTranslatef(x, 6f, z);
    	  
    	  if (!_choosePlane)
    	  { 
    		  gl.glScalef(3.0f, 3.0f,3.0f);
    	  }
    	  
    	  gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	  gl.glPopMatrix();
    	  gl.glDisable(GL10.GL_BLEND);
    	  gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    	  
      }
      
      private void drawLeftArrow(GL10 gl, float x, float z)
      {
    	  gl.glFrontFace(GL10.GL_CW); 
    	  gl.glEnable(GL10.GL_BLEND);
    	  gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, _arrowBuffer);
    	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _arrowLeftTex);
    	  gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    	  gl.glPushMatrix();
    	  gl.glTranslatef(x, 6f, z);
    	  
    	  if (!_choosePlane)
    	  {
    		  gl.glScalef(3.f, 3.0f, 3.0f);
    	  }
    	  
    	  gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	  gl.glPopMatrix();
    	  gl.glDisable(GL10.GL_BLEND);
    	  gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    	  
      }
      
      /**
       * Places the shadow quad under the plane at a fixed height and rolls it with the plane,
       * using alpha blending.
       */
      private void drawShadows(GL10 gl)
      {
    	  gl.glFrontFace(GL10.GL_CW); 
    	  gl.glEnable(GL10.GL_BLEND);
    	  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	  gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, _shadowBuffer);
    	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _planeShadowTex);
    	  
    	  gl.glPushMatrix();
    	  gl.glScalef(1.5f, 1.5f, 1.5f);
    	  if (_choosePlane)
    	  {
    		  // Translations are divided by 1.5 because the scale is applied first, so the
    		  // shadow's final position still matches planeTrans. Its height is fixed near the
    		  // ground and does not follow the plane.
    		  gl.glTranslatef((planeTrans[0] - 0.6f) / 1.5f, (groundTrans[1] + 0.8f) / 1.5f, (planeTrans[2] - 4.5f) / 1.5f);
        	  gl.glRotatef(_rotate + 180.f, 0.0f, 1.0f, 0.0f); 
    	  }
    	  else
    	  {
    		  gl.glTranslatef((planeTrans[0] - 0.6f) / 1.5f, (groundTrans[1] + 0.8f) / 1.5f, (planeTrans[2] - 5.0f) / 1.5f);
        	  gl.glRotatef(_rotate, 0.0f, 0.0f, 1.0f); 
    	  }   	  
    	  	  
    	  gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    	  gl.glPopMatrix();
    	  gl.glDisable(GL10.GL_BLEND);
      }

      /**
       * Advances the explosion one frame every two calls and holds on frame 3. Each call draws one
       * quad starting at vertex expStart * 4, at the plane position, with depth testing off so it
       * stays on top. The first call shows frame 0, the second frame 1, and so on.
       */
      private void drawExplosion(GL10 gl)
      {
    	  gl.glFrontFace(GL10.GL_CW);
    	  gl.glEnable(GL10.GL_BLEND);
    	  gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      	  gl.glVertexPointer(3, GLES10.GL_FLOAT, 0, _explosionVBuffer);
      	  gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _explosionTBuffer);
      	  gl.glNormalPointer(GL10.GL_FLOAT, 0, _explosionNBuffer);
      	  gl.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
      	  _crashAnim++;
      	  
      	  if (_crashAnim >= 2)
      	  {	  
      		  expStart += 1;
      		  _crashAnim = 0;
      	  }
      	  if (expStart >= 3)
      	  {
      		  expStart = 3; 
      	  }
      	  
      	  gl.glDisable(GL10.GL_DEPTH_TEST);
      	  
      	  gl.glPushMatrix();
      	  gl.glTranslatef(planeTrans[0], planeTrans[1] , planeTrans[2]);  
      	  gl.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, expStart * 4, 4);
      	  gl.glPopMatrix();
      	  
      	  gl.glDisableClientState(GLES10.GL_NORMAL_ARRAY);
      	  gl.glDisable(GL10.GL_BLEND);
      }

      
      private void drawHUD(GL10 gl)
      {

      }
     
     /**
      * Subtracts the plane position from the object position in place, then compares the squared
      * distance with r squared; a negative result means they overlap. When check is set, a
      * horizontal overlap means passing over or under, which pays 200 for a moving object or 50 if
      * the plane is no higher than 13, and marks the row so the bonus is paid only once.
      */
     private boolean bSphereTest(Vector3f sphere, Vector3f building, float r, boolean check, ObjectRow objRow, boolean balloon)
     { 
          building.subtract(sphere); 
          float dist = building.x*building.x + building.y*building.y + building.z*building.z - r*r;
         
          if( dist < 0 )
          {
               return true; 
          }

          if (check)
          {
       	   //passing over or under the object awards a bonus
       	   if (building.x*building.x + building.z*building.z - r*r < 0)
       	   {
       		   if (balloon)
       		   {
       			   _bonusPoints += 200;
       			   objRow.setHasBonus(true);
       		   }
       		   else 
       		   {
       			   if (sphere.y <= Y_UP_LIMIT + 2)
       			   {
       				   _bonusPoints += 50;
       				   objRow.setHasBonus(true);
       			   }
       		   }


       		 
       	   }
          
          }      
          float lengthSq = building.x*building.x + building.y*building.y + building.z*building.z;
         
          if( lengthSq >= 0 )
          {
               return false;
          }
         
          float a = velocity.x*velocity.x + velocity.y*velocity.y + velocity.z*velocity.z;
         
          if( a + lengthSq <= 0 && 2 * lengthSq + a + dist >= 0 )
          {
               return false;
          }
         
          float t = -lengthSq/a;
          return a*t + dist > 0;
     }
     
     /**
      * Binds the slot with linear filtering and repeat wrapping. It copies bytes 54 up to 1078 as
      * 256 four-byte palette entries with the first and third bytes swapped, copies the rest
      * unchanged, and uploads the result as a PALETTE8_RGBA8 compressed image.
      */
     public void loadCompressedTexture(GL10 gl, byte[] data, int texID, boolean compress, int sizeX, int sizeY)
     {
    	 	  gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[texID]);
 		    
 		      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
 		      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
 		      
 		      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
 		      GL10.GL_REPEAT);
 		      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
 		      GL10.GL_REPEAT);
 		      
 		     int i = 54;
 		     ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(data.length);
 		     //copy the palette with red and blue swapped
 		     for( i = 54 ; i < 1078 ; i += 4 )
 		     {
 		    	 bitmapBuffer.put(data[i + 2]);
 		    	 bitmapBuffer.put(data[i + 1]);
 		    	 bitmapBuffer.put(data[i]);
 		    	 bitmapBuffer.put(data[i + 3]);
 		     }
 		     i = 1078;
 		     
 		     bitmapBuffer.put(data, i, data.length - i);
 		     	 
 		     bitmapBuffer.rewind();
 		    gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_PALETTE8_RGBA8_OES, sizeX, sizeY, 0,
 		    		      bitmapBuffer.remaining(), bitmapBuffer);
     }
     
 	 /**
 	  * Looks up a drawable by name in this package, decodes it with the shared options and uploads
 	  * it to the given slot. Repeat wrapping is needed for the ground UVs beyond 1, and the bitmap
 	  * is recycled once GLUtils has copied it to GL.
 	  */
 	 public void loadTexture(GL10 gl, String file, int texID)
	    {
		    int id = _resources.getIdentifier("cylezo.android.criticalaltitudedemo:drawable/" + file, null, null);
		    Bitmap bitmap = load(id);
		    
		    gl.glBindTexture(GL10.GL_TEXTURE_2D, _textures[texID]);
		    
		      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		      gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		      
		      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
		      GL10.GL_REPEAT);
		      gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
		      GL10.GL_REPEAT);
		     
		      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		     
		      bitmap.recycle();
	    }
	    
	    //Input functions
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event)
		{
			final int eventCode = event.getAction();

	        // Only ACTION_DOWN does anything; it falls through into the empty default case.
	        switch (eventCode)
	        {
	            case MotionEvent.ACTION_DOWN:
	            {
                    int x = (int) event.getX();

                    if (_paused)
                    {
                    	// After the demo ends (paused with no lives), a tap offers the purchase
                    	// prompt.
                    	showPurchaseDialog();
                    }
                    if (_choosePlane)
                    {
                    	// The right third of the screen moves to the next plane and the left third
                    	// to the previous one, wrapping between 0 and 3. The middle third confirms
                    	// the pick, but only when it is unlocked.
                    	if (x >= _width - (_width / 3))
                    	{
                    		_currentPlane += 1;
                    		if (_currentPlane > 3)
                    		{
                    			_currentPlane = 0;
                    		}
                    	}
                    	else if (x <= (_width / 3))
                    	{
                    		_currentPlane -= 1;
                    		if (_currentPlane < 0)
                    		{
                    			_currentPlane = 3; 
                    		}
                    	}
                    	else if (_validPick)
                    	{
                        	_choosePlane = false;
                    	}
                    }
                    // A tap after a crash costs a life. At zero lives, unless GOD_MODE is on, the
                    // score, level, stage, lives and row table all start over.
                    if (crashnum >= 1)
                    {
                   	 expStart = 0;
                   	 _crashAnim = 0;
                   	 crashnum = 0;
                   	 _lives -= 1;
                   	 
                   	 if (_lives == 0 && !GOD_MODE)
                   	 {
                   		 _stage = 1;
                   		 _level = 1;
                   		 _score = 0;
                   		 _nextScore = 1000;
                   		 _lives = 3;
                   		 _objTable = new ObjectTable(_level, _stage);
                   	 }
                   	 
                   	 // Makes the next drawBuildings pass move every row and the ground back to
                   	 // their start positions.
                   	 _reset = true;
               	 
                   	 // Puts the plane, camera and sky back at their starting positions on the z, x
                   	 // and y axes.
                   	 planeTrans[2] = 27.f;
                   	 _eye.z = 28.2f;
                   	 _lookAt.z = 0f;
                   	 skyTrans[2] = 0f;
                   	 
                   	 planeTrans[0] = 0f;
                   	 _eye.x = 0f;
                   	 _lookAt.x = 0f;
                   	 skyTrans[0] = 0f;
                   	 
                   	 planeTrans[1] = 7f;
                   	 skyTrans[1] = skyY;
                   	 _eye.y = 7.7f;
                   	 _lookAt.y = 4.f;
                    }
                    else if (GOD_MODE)
                    {
                   	 
                   	 _nextStage = true;
                   	 changeLevel();
                    }
                    
	            }
	            default:
	            {
	            	
	            }
	        }
			return true;
	    }
	    
	    /**
	     * Advances one stage and raises the score target by level * 1000; the score itself carries
	     * over. At level 1, for example, the targets go 1000, 2000, 3000. After stage 5, the level
	     * goes up and the stage returns to 1.
	     */
	    private void changeLevel()
	    {
	    	_stage++;
	    	_nextStage = false;
			_nextScore += _level*1000;
	   		planeTrans[2] = 27.f;
	   	 	_eye.z = 28.2f;
	   	 	_lookAt.z = 0f;
	   	 	skyTrans[2] = 0f;
	   	 
	   	 	groundTrans[2] = -250.0f;
	   	 
	   	 	planeTrans[0] = 0f;
	   	 	_eye.x = 0f;
	   	 	_lookAt.x = 0f;
	   	 	skyTrans[0] = 0f;
	   	 
	   		//level designs 
	   		if (_stage >= 6)
	   		{
	   			// In demo mode, finishing level 2 pauses the game with no lives, which shows the
	   			// game-over overlay and, on a tap, the purchase prompt.
	   			if (DEMO_MODE && _level == 2)
	   			{
	   				_paused = true;
	   				_lives = 0;
	   			}
	   			
	   			_level++;
	   			_stage = 1;
	   		}
	   	 
	   		// Builds the rows for the new level and stage; update places them on the next restart
	   		// pass.
	   		_objTable = new ObjectTable(_level, _stage);
	    }
   	
	    /**
	     * Returns the activity's high score field, the same value the HUD shows.
	     */
	    public int getHighScore()
	    {
	    	return _highScore;
	    }
	    
		private void showPurchaseDialog( ) {
			// Only when the demo has ended. Yes opens a store search with an ACTION_VIEW intent,
			// and No closes the dialog and finishes the activity. The dialog cannot be dismissed
			// without a choice.
			if (DEMO_MODE && _paused)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				builder.setMessage("You have completed the demo of Critical Altitude 3D!\n\nPurchase the game from Android Market to have access to all 3 environments, endless levels, 4 planes and more!")
					.setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Uri marketUri = Uri.parse("market://search?q=ExampleStudio");
							Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
							startActivity(marketIntent);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
				builder.show();}
		}
	}
}
