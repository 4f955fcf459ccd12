/*
 * Finds a named resource's bytes and turns them into a Bitmap or an XOGMLMesh. Two static settings
 * choose the sources: an SD-card base path and a module name. load tries the file under external
 * storage first when a path is set, falls back to a class-path lookup only when a module name is
 * also set, and fails when neither is configured. loadMesh picks the format from the file
 * extension, and resizeArray grows byte or short arrays by copying, both for the readers here and
 * for the OBJ importer's index list.
 */
package cylezo.android.criticalaltitudedemo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XOGMLoader {
	/**
	 * Both settings are static and shared by every caller, so they must be set before any load.
	 */
	private static String RESOURCES_MODULE_NAME = null;
	private static String SD_CARD_PATH = null;

	public static void setModuleName(String moduleName) {
		RESOURCES_MODULE_NAME = moduleName;
	}

	/**
	 * Sets the base path for resources on the SD card. A leading
	 * forward-slash is removed and a trailing one is added if missing.
	 */
	public static void setSDCardPath(String path) {
		SD_CARD_PATH = path;
		if (SD_CARD_PATH != null) {
			if (SD_CARD_PATH.startsWith("/")) {
				SD_CARD_PATH = SD_CARD_PATH.substring(1);
			}
			if (!SD_CARD_PATH.endsWith("/")) {
				SD_CARD_PATH += "/";
			}
		}
	}

	public static byte[] load(Resources resources, String name)
			throws IOException {
		// With a module name set, an SD failure is swallowed and the module lookup is tried;
		// without one, the SD error reaches the caller.
		if (SD_CARD_PATH != null) {
			if (RESOURCES_MODULE_NAME == null) {
				return loadFromSD(resources, name);
			}
			try {
				return loadFromSD(resources, name);
			} catch (IOException e) {
			}
		}

		if (RESOURCES_MODULE_NAME == null) {
			throw new IOException("No media configured: " + name);
		}
		return loadFromModule(name);
	}

	/**
	 * Follows the same order as load, but the module lookup resolves names relative to this
	 * instance's class.
	 */
	public byte[] loadInstance(Resources resources, String name)
			throws IOException {
		if (SD_CARD_PATH != null) {
			if (RESOURCES_MODULE_NAME == null) {
				return loadFromSD(resources, name);
			}
			try {
				return loadFromSD(resources, name);
			} catch (IOException e) {
			}
		}

		if (RESOURCES_MODULE_NAME == null) {
			throw new IOException("No media configured: " + name);
		}
		return loadInstanceFromModule(name);
	}

	public static Bitmap loadBitmap(Resources resources, String name)
			throws IOException {
		byte[] data = load(resources, name);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static XOGMLMesh loadMesh(Resources resources, String name)
			throws IOException {
		XOGMLMesh m;
		// The extension test ignores case: "Ship.OBJB" is loaded as OBJB and "ship.Obj" as OBJ.
		String filename = name.toLowerCase();
		if (filename.endsWith(".objb")) {
			m = XOGMLMesh.load(load(resources, name), "OBJB");
		} else if (filename.endsWith(".obj")) {
			m = XOGMLMesh.load(load(resources, name), "OBJ");
		} else {
			throw new IOException("Unsupported mesh format: " + name);
		}
		return m;
	}

	/**
	 * Resizes 'oldArray' to be 'newSize' long, copying over all the elements
	 * of 'oldArray' and returning the result.
	 */
	public static byte[] resizeArray(byte[] oldArray, int newSize) {
		// newSize must be at least oldArray.length, or arraycopy throws IndexOutOfBoundsException;
		// extra slots start as zero.
		int oldSize = oldArray.length;
		byte[] newArray = new byte[newSize];
		System.arraycopy(oldArray, 0, newArray, 0, oldSize);
		return newArray;
	}

	public static short[] resizeArray(short[] oldArray, int newSize) {
		int oldSize = oldArray.length;
		short[] newArray = new short[newSize];
		System.arraycopy(oldArray, 0, newArray, 0, oldSize);
		return newArray;
	}

	private byte[] loadInstanceFromModule(String name) throws IOException {
		byte[] result = null;
		InputStream stream = null;
		try {
			stream = this.getClass().getResourceAsStream(name);
			int size;
			byte[] buff = new byte[1024];
			result = new byte[] {};

			// Each chunk grows the result by exactly the bytes read, copying everything gathered
			// so far.
			while ((size = stream.read(buff)) != -1) {
				int len = result.length;
				result = resizeArray(result, len + size);
				System.arraycopy(buff, 0, result, len, size);
			}
		} catch (Exception e) {
			throw new IOException("Unable to locate resource '" + name
					+ "' in module " + RESOURCES_MODULE_NAME + ".");
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		if (result == null) {
			throw new IOException("Unable to locate resource '" + name
					+ "' in module " + RESOURCES_MODULE_NAME + ".");
		}
		return result;
	}

	private static byte[] loadFromModule(String name) throws IOException {
		byte[] result = null;
		InputStream stream = null;
		try {
			// Resources are looked up relative to the named class; if that class cannot be loaded
			// an IOException is raised.
			Class<?> clazz = Class
					.forName("cylezo.android.criticalaltitudedemo.Game$RenderScreen");
			stream = clazz.getResourceAsStream(name);
			if (stream == null) {
				throw new IOException("Unable to locate resource '" + name
						+ "' in module " + RESOURCES_MODULE_NAME + ".");
			}
			int size;
			byte[] buff = new byte[1024];
			result = new byte[] {};

			while ((size = stream.read(buff)) != -1) {
				int len = result.length;
				result = resizeArray(result, len + size);
				System.arraycopy(buff, 0, result, len, size);
			}
		} catch (ClassNotFoundException e) {
			throw new IOException("Unable to locate resource '" + name
					+ "' in module " + RESOURCES_MODULE_NAME + ".");
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		if (result == null) {
			throw new IOException("Unable to locate resource '" + name
					+ "' in module " + RESOURCES_MODULE_NAME + ".");
		}
		return result;
	}

	private static byte[] loadFromSD(Resources resources, String name)
			throws IOException {
		byte[] result = null;
		// the file lies under the SD card path on external storage
		InputStream stream = new FileInputStream(new File(
				Environment.getExternalStorageDirectory(), SD_CARD_PATH + name));
		try {
			int size;
			byte[] buff = new byte[1024];
			result = new byte[] {};

			while ((size = stream.read(buff)) != -1) {
				int len = result.length;
				result = resizeArray(result, len + size);
				System.arraycopy(buff, 0, result, len, size);
			}
		} finally {
			// The file is closed whether or not reading succeeds.
			stream.close();
		}
		return result;
	}

}
