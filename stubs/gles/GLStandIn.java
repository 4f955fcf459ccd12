/*
 * Stand-in for the device's OpenGL ES driver and GL thread, which these machines lack (under
 * Robolectric a GLSurfaceView never calls its Renderer). Its GL10 accepts every call, hands out
 * texture names from glGenTextures and keeps a log of the calls, so that a caller can see what
 * it was asked to draw. Its GL thread part calls onSurfaceCreated, onSurfaceChanged with the
 * view's size, then onDrawFrame once a frame. Nothing is rendered. See README.md.
 */
package gles;

import android.opengl.GLSurfaceView;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn implements InvocationHandler
{
	/** A device's frame: 30 frames a second. */
	public static final long FRAME_MILLIS = 33;

	private final List<Object[]> _calls = new ArrayList<Object[]>();
	private final GL10 _gl;
	private final GLSurfaceView.Renderer _renderer;
	private final View _view;
	private int _nextTexture = 1;
	private long _lastFrame;

	public GLStandIn(GLSurfaceView.Renderer renderer, View view)
	{
		_renderer = renderer;
		_view = view;
		_gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	}

	public GL10 getGL()
	{
		return _gl;
	}

	/** The GL thread's start: the surface is created, then sized as the view is. */
	public void start()
	{
		_renderer.onSurfaceCreated(_gl, null);
		_renderer.onSurfaceChanged(_gl, _view.getWidth(), _view.getHeight());
	}

	/** Draws the given number of frames, each once its frame time has come. */
	public void drawFrames(int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			long wait = _lastFrame + FRAME_MILLIS - System.currentTimeMillis();
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
			}
			_lastFrame = System.currentTimeMillis();
			_renderer.onDrawFrame(_gl);
		}
	}

	/** The arguments of each call of the named GL method so far, oldest first. */
	public List<Object[]> calls(String method)
	{
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : _calls)
		{
			if (call[0].equals(method))
			{
				found.add(call);
			}
		}
		return found;
	}

	public void clearCalls()
	{
		_calls.clear();
	}

	public Object invoke(Object proxy, Method method, Object[] args)
	{
		if (method.getDeclaringClass() == Object.class)
		{
			return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GLStandIn";
		}
		Object[] call = new Object[(args == null ? 0 : args.length) + 1];
		call[0] = method.getName();
		if (args != null)
		{
			System.arraycopy(args, 0, call, 1, args.length);
		}
		_calls.add(call);
		if (method.getName().equals("glGenTextures"))
		{
			int[] names = (int[])args[1];
			for (int i = 0; i < (Integer)args[0]; i++)
			{
				names[(Integer)args[2] + i] = _nextTexture++;
			}
		}
		// glGetString gives null and every int call gives 0 here, whereas a real GL10 returns the
		// driver's strings and values.
		return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
	}
}
