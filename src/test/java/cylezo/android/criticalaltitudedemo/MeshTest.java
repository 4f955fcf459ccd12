/*
 * Tests mesh loading through XOGMLoader and XOGMLMesh from the classpath, the SD card and raw
 * bytes, the text and binary parsers, drawing through GLStandIn, and SkyBox. onClasspath writes
 * files where the module loader finds them, binary builds an OBJB file, inTwoParts splits data
 * over two streams, and assertFails checks an IOException's message. resetLoader clears the
 * loader's static module name and SD path after each test, so no test sees another's settings.
 */
package cylezo.android.criticalaltitudedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

import gles.GLStandIn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loading, parsing and drawing meshes, loading bitmaps, and the sky box. */
@RunWith(RobolectricTestRunner.class)
public class MeshTest
{
	/**
	 * Two faces over the same three corners in opposite orders; each corner is v/vt/vn with
	 * 1-based indices.
	 */
	private static final String TRIANGLES = "# two faces on one triangle\n"
		+ "v 0 0 1\nv 1 0 1\nv 0 1 1\n"
		+ "vt 0 0\nvt 1 0\nvt 0 1\n"
		+ "vn 0 0 1\n"
		+ "f 1/1/1 2/2/1 3/3/1\n"
		+ "f 1/1/1 3/3/1 2/2/1\n";

	private final Resources _resources = RuntimeEnvironment.getApplication().getResources();
	private final GLStandIn _driver = new GLStandIn(null, null);
	/**
	 * Only the GL10 and the calls the driver records are used here.
	 */
	private final GL10 _gl = _driver.getGL();

	@After
	public void resetLoader()
	{
		// Both settings are static, so they are cleared after every test.
		XOGMLoader.setModuleName(null);
		XOGMLoader.setSDCardPath(null);
	}

	/** Puts a file on the classpath, where the module loader looks. */
	private static String onClasspath(String name, byte[] data) throws Exception
	{
		// The directory holding robolectric.properties on the test classpath; a file under
		// meshtest/ there loads as /meshtest/name.
		Path dir = Paths.get(MeshTest.class.getResource("/robolectric.properties").toURI()).getParent();
		Files.createDirectories(dir.resolve("meshtest"));
		Files.write(dir.resolve("meshtest").resolve(name), data);
		return "/meshtest/" + name;
	}

	/** An OBJB file: three vertices with texture coordinates and no indices. */
	private static byte[] binary(String id, int uvFloats) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Big-endian as DataOutputStream writes: 4-byte id, ints 3 and 0, five header bytes, then
		// 9 vertex floats and the texture floats.
		out.writeBytes(id);
		out.writeInt(3);
		out.writeInt(0);
		out.write(new byte[] { 0, 0, 0, 1, 0 });
		float[] vertices = { 0, 0, 0, 1, 0, 0, 0, 1, 0 };
		for (float f : vertices)
		{
			out.writeFloat(f);
		}
		// 6 gives two floats for each of the 3 vertices; 5 leaves the file one float short.
		for (int i = 0; i < uvFloats; i++)
		{
			out.writeFloat(0.5f);
		}
		return bytes.toByteArray();
	}

	/** A stream that hands its data over in two parts, as a streamed source does. */
	private static InputStream inTwoParts(byte[] data)
	{
		// Splits at the midpoint, so 10 bytes come as 0 to 4 then 5 to 9 and the loader must keep
		// reading after the first stream ends.
		int half = data.length / 2;
		return new SequenceInputStream(new ByteArrayInputStream(data, 0, half),
			new ByteArrayInputStream(data, half, data.length - half));
	}

	private static void assertFails(String message, byte[] data, String type)
	{
		try
		{
			// Both a load that succeeds and an error with the wrong message fail the test.
			XOGMLMesh.load(data, type);
			fail("loaded: " + message);
		}
		catch (IOException expected)
		{
			assertTrue(expected.getMessage(), expected.getMessage().contains(message));
		}
	}

	@Test
	public void loadMeshPicksTheFormatAndTheSource() throws Exception
	{
		String text = onClasspath("triangle.OBJ", TRIANGLES.getBytes(StandardCharsets.US_ASCII));
		try
		{
			// With neither a module name nor an SD path set, loading fails.
			XOGMLoader.loadMesh(_resources, text);
			fail("loaded with no media configured");
		}
		catch (IOException expected)
		{
		}

		XOGMLoader.setModuleName("CriticalAltitude");
		// Corners are not shared here, so two faces give 6 vertices; the upper-case .OBJ suffix
		// still picks the text parser.
		assertEquals(6, XOGMLoader.loadMesh(_resources, text).getVertexCount());
		XOGMLMesh bomber = XOGMLoader.loadMesh(_resources, "/res/drawable/bomber.objb");
		assertEquals(24, bomber.getVertexCount());
		assertEquals(XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_NORMALS | XOGMLMesh.FORMAT_UVS, bomber.getVertexFormat());
		// An unsupported suffix and a missing file both throw IOException.
		for (String name : new String[] { "/res/drawable/bomber.3ds", "/res/drawable/missing.objb" })
		{
			try
			{
				XOGMLoader.loadMesh(_resources, name);
				fail("loaded " + name);
			}
			catch (IOException expected)
			{
			}
		}

		// Files under the SD card path come first; one that is missing falls back to the module,
		// unless none is set.
		Path sd = Environment.getExternalStorageDirectory().toPath().resolve("meshes/sd");
		Files.createDirectories(sd);
		Files.write(sd.resolve("triangle.obj"), TRIANGLES.getBytes(StandardCharsets.US_ASCII));
		// /meshes is taken under the external storage directory, so /sd/triangle.obj is read from
		// meshes/sd.
		XOGMLoader.setSDCardPath("/meshes");
		assertEquals(6, XOGMLoader.loadMesh(_resources, "/sd/triangle.obj").getVertexCount());
		// bomber.objb is not on the SD card, so it comes from the module.
		assertEquals(24, XOGMLoader.loadMesh(_resources, "/res/drawable/bomber.objb").getVertexCount());
		XOGMLoader.setModuleName(null);
		try
		{
			// Without a module name there is nothing to fall back to.
			XOGMLoader.loadMesh(_resources, "/res/drawable/bomber.objb");
			fail("loaded a missing file");
		}
		catch (IOException expected)
		{
		}

		// XOGMLMesh's own loaders: the classpath, or the SD card for file:///sdcard/ paths.
		assertEquals(6, XOGMLMesh.load(_resources, "file:///sdcard/meshes/sd/triangle.obj").getVertexCount());
		assertEquals(24, XOGMLMesh.load(_resources, "/res/drawable/cirrus.objb").getVertexCount());
		assertEquals(24, XOGMLMesh.load(Game.class, "/res/drawable/cirrus_low.objb").getVertexCount());
		try
		{
			// A missing SD card file throws rather than returning null.
			XOGMLMesh.load(_resources, "file:///sdcard/missing.objb");
			fail("loaded a missing file");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void loadBitmapDecodesAnImage() throws Exception
	{
		String icon = onClasspath("icon.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		XOGMLoader.setModuleName("CriticalAltitude");
		Bitmap bitmap = XOGMLoader.loadBitmap(_resources, icon);
		assertEquals(16, bitmap.getWidth());
		assertEquals(16, bitmap.getHeight());
	}

	@Test
	public void textFacesBecomeAnIndexedMeshWithZFlipped() throws Exception
	{
		XOGMLMesh mesh = XOGMLMesh.load(TRIANGLES.getBytes(StandardCharsets.US_ASCII), "obj");
		assertEquals(6, mesh.getVertexCount());
		assertEquals(2, mesh.getTriangleCount());
		FloatBuffer vertices = (FloatBuffer)mesh.getVertexBuffer();
		FloatBuffer normals = (FloatBuffer)mesh.getNormalBuffer();
		// z is negated for positions and normals, so a file value of 1 becomes −1.
		assertEquals(-1, vertices.get(2), 0);
		assertEquals(-1, normals.get(2), 0);
		// Unshared corners keep file order: corner 4 is the second face's second corner, vt 3 =
		// (0, 1), so float 9, its v, is 1 and index 4 is 4.
		assertEquals(1, ((FloatBuffer)mesh.getTexCoordBuffer()).get(9), 0);
		assertEquals(4, mesh.getIndexBuffer().get(4));
		// Split input and an upper-case type give the same result.
		assertEquals(6, XOGMLMesh.load(inTwoParts(TRIANGLES.getBytes(StandardCharsets.US_ASCII)), "OBJ").getVertexCount());

		// With optimizing on, equal corners share one vertex.
		XOGMLMesh shared = XOGMLObj.loadText(new ByteArrayInputStream(TRIANGLES.getBytes(StandardCharsets.US_ASCII)), true);
		assertEquals(3, shared.getVertexCount());
		assertEquals(1, shared.getIndexBuffer().get(5));
	}

	@Test
	public void textRejectsQuadsAndPartialAttributes()
	{
		// Four corners in a face, or vt or vn on some faces only, throw with the quoted message.
		assertFails("not triangulated", "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\n".getBytes(), "OBJ");
		assertFails("Inconsistent uvs", "v 0 0 0\nv 1 0 0\nv 1 1 0\nvt 0 0\nf 1/1 2/1 3/1\nf 1 3 2\n".getBytes(), "OBJ");
		assertFails("Inconsistent normals", "v 0 0 0\nv 1 0 0\nv 1 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\nf 1 3 2\n".getBytes(), "OBJ");
	}

	@Test
	public void binaryLayout() throws Exception
	{
		// Float 3 is the second vertex's x, 1; with no normals written the format holds vertices
		// and UVs only.
		XOGMLMesh mesh = XOGMLMesh.load(binary("OBJB", 6), "objb");
		assertEquals(3, mesh.getVertexCount());
		assertEquals(XOGMLMesh.FORMAT_VERTICES | XOGMLMesh.FORMAT_UVS, mesh.getVertexFormat());
		assertEquals(GL10.GL_TRIANGLES, mesh.getMode());
		assertEquals(1, ((FloatBuffer)mesh.getVertexBuffer()).get(3), 0);
		assertEquals(0.5f, ((FloatBuffer)mesh.getTexCoordBuffer()).get(5), 0);
		assertEquals(3, XOGMLMesh.load(inTwoParts(binary("OBJB", 6)), "OBJB").getVertexCount());

		// A wrong id and a short texture section each throw with their own message.
		assertFails("Invalid OBJ binary file id", binary("OBJX", 6), "OBJB");
		assertFails("Failed to read all texture coordinates", binary("OBJB", 5), "OBJB");
	}

	@Test
	public void renderingHandsTheBuffersToGL() throws Exception
	{
		XOGMLMesh bomber = XOGMLMesh.load(Game.class, "/res/drawable/bomber.objb");
		// The bomber draws as indexed triangles, 36 indices, and GL receives the mesh's own
		// buffers, not copies.
		bomber.render(_gl);
		Object[] draw = _driver.calls("glDrawElements").get(0);
		assertEquals(GL10.GL_TRIANGLES, draw[1]);
		assertEquals(36, draw[2]);
		assertSame(bomber.getIndexBuffer(), draw[4]);
		assertSame(bomber.getVertexBuffer(), _driver.calls("glVertexPointer").get(0)[4]);
		assertSame(bomber.getNormalBuffer(), _driver.calls("glNormalPointer").get(0)[3]);

		_driver.clearCalls();
		XOGMLMesh strip = new XOGMLMesh(4, GL10.GL_TRIANGLE_STRIP, XOGMLMesh.FORMAT_VERTICES);
		// Between beginInstances and endInstances the vertex pointer is set once and each
		// renderInstance issues one glDrawArrays of 4 strip vertices.
		strip.beginInstances(_gl);
		strip.renderInstance(_gl);
		strip.renderInstance(_gl);
		strip.endInstances(_gl);
		assertEquals(1, _driver.calls("glVertexPointer").size());
		List<Object[]> draws = _driver.calls("glDrawArrays");
		assertEquals(2, draws.size());
		assertEquals(GL10.GL_TRIANGLE_STRIP, draws.get(1)[1]);
		assertEquals(4, draws.get(1)[3]);
	}

	@Test
	public void skyBox()
	{
		Bitmap[] faces = new Bitmap[3];
		for (int i = 0; i < 3; i++)
		{
			faces[i] = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		}
		try
		{
			// Fewer than three face bitmaps throw IllegalArgumentException.
			new SkyBox(_gl, new Bitmap[] { faces[0], faces[1] }, 250);
			fail("built from two bitmaps");
		}
		catch (IllegalArgumentException expected)
		{
		}

		SkyBox sky = new SkyBox(_gl, faces, 250);
		int[] textures = (int[])_driver.calls("glGenTextures").get(0)[2];
		// Building the box uploads the faces and recycles the bitmaps.
		assertTrue(faces[0].isRecycled());
		sky.render();
		assertEquals(3, _driver.calls("glDrawArrays").size());
		FloatBuffer north = (FloatBuffer)_driver.calls("glVertexPointer").get(0)[4];
		// The first vertex lies at minus half the size, −125 for 250; after setSize(100) the next
		// render uses −50.
		assertEquals(-125, north.get(0), 0);

		_driver.clearCalls();
		sky.setSize(100);
		sky.render();
		north = (FloatBuffer)_driver.calls("glVertexPointer").get(0)[4];
		assertEquals(-50, north.get(0), 0);
		assertEquals(100, sky.getSize(), 0);

		sky.destroy();
		Object[] delete = _driver.calls("glDeleteTextures").get(0);
		// destroy deletes the 3 names in the same array glGenTextures filled.
		assertEquals(3, delete[1]);
		assertSame(textures, delete[2]);
		assertNotNull(textures);
	}
}
