/*
 * Checks the obstacle table built from a level and a stage: how far apart its rows sit, how the
 * obstacle count grows, that one level and stage always give the same layout with no two live
 * objects sharing an x offset in a row, that moving objects stay inside the plane's flight band
 * and drift when drawn, and that draw and drawAlpha split the GL draw calls between buildings and
 * moving objects. A slot counts as an obstacle only while its radius is above zero. Drawing goes
 * through GLStandIn's logging GL10, so draw calls are counted rather than seen.
 */
package cylezo.android.criticalaltitudedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gles.GLStandIn;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The obstacle table's rules; Game's own use of it is tested in GameTest. */
public class ObjectTableTest
{
	/**
	 * Counts live obstacles over all ROWS rows and SLOTS slots; a slot whose radius is zero or
	 * below is left out.
	 */
	private static int obstacles(ObjectTable table)
	{
		int count = 0;
		for (int i = 0; i < ObjectTable.ROWS; i++)
		{
			for (int j = 0; j < ObjectRow.SLOTS; j++)
			{
				if (table.getRow(i).getRadius(j) > 0)
				{
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void rowsAreSpacedByLevelAndStage()
	{
		ObjectTable first = new ObjectTable(1, 1);
		// Row 0 at -22 and row 14 at -330 fit 22 units per row counted from one step out (22 × 15
		// = 330); level 2, stage 3 puts row 4 at -125, which is 25 per row.
		assertEquals(-22, first.getRow(0).getTransZ(), 0);
		assertEquals(-330, first.getRow(14).getTransZ(), 0);
		assertEquals(-125, new ObjectTable(2, 3).getRow(4).getTransZ(), 0);
		for (int i = 0; i < ObjectTable.ROWS; i++)
		{
			assertEquals(i, first.getRow(i).getRowNumber());
			assertEquals(0, first.getRow(i).getTransX(), 0);
		}
	}

	@Test
	public void laterStagesAndLevelsHoldMoreObstacles()
	{
		int stage1 = obstacles(new ObjectTable(1, 1));
		int stage2 = obstacles(new ObjectTable(1, 2));
		int level2 = obstacles(new ObjectTable(2, 1));
		// Both orderings are strict: stage 2 of level 1 must beat stage 1, and stage 1 of level 2
		// must beat stage 2 of level 1.
		assertTrue(stage1 + " < " + stage2, stage1 < stage2);
		assertTrue(stage2 + " < " + level2, stage2 < level2);
	}

	@Test
	public void aStageAlwaysLooksTheSameAndNeverStacksObjects()
	{
		ObjectTable a = new ObjectTable(2, 3);
		ObjectTable b = new ObjectTable(2, 3);
		// The next stage must differ in at least one radius, so the layout does depend on the
		// stage.
		ObjectTable other = new ObjectTable(2, 4);
		boolean differs = false;
		for (int i = 0; i < ObjectTable.ROWS; i++)
		{
			// One set of x offsets per row: HashSet.add returns false on a repeat, which catches
			// two live objects at one x; empty slots are not added, so they may share.
			Set<Float> places = new HashSet<Float>();
			for (int j = 0; j < ObjectRow.SLOTS; j++)
			{
				assertEquals(a.getRow(i).getType(j), b.getRow(i).getType(j));
				assertEquals(a.getRow(i).getRadius(j), b.getRow(i).getRadius(j), 0);
				assertEquals(a.getRow(i).getOffsetX(j), b.getRow(i).getOffsetX(j), 0);
				assertEquals(a.getRow(i).getOffsetY(j), b.getRow(i).getOffsetY(j), 0);
				assertEquals(a.getRow(i).getOffsetZ(j), b.getRow(i).getOffsetZ(j), 0);
				differs |= a.getRow(i).getRadius(j) != other.getRow(i).getRadius(j);
				if (a.getRow(i).getRadius(j) > 0)
				{
					assertTrue("two objects in one place", places.add(a.getRow(i).getOffsetX(j)));
				}
			}
		}
		assertTrue(differs);
	}

	/** Game's plane flies between 3.5 and 14 and is 0.75 round. */
	@Test
	public void balloonsFloatInsideTheFlightBandAndDrift()
	{
		// A null renderer and view do no harm here because only getGL is used, never start or
		// drawFrames.
		GLStandIn driver = new GLStandIn(null, null);
		int balloons = 0;
		for (int level = 1; level <= 2; level++)
		{
			for (int stage = 1; stage <= 5; stage++)
			{
				ObjectTable table = new ObjectTable(level, stage);
				for (int i = 0; i < ObjectTable.ROWS; i++)
				{
					ObjectRow row = table.getRow(i);
					for (int j = 0; j < ObjectRow.SLOTS; j++)
					{
						if (row.getRadius(j) > 0 && row.getType(j) == ObjectRow.TYPE_MOVING)
						{
							balloons++;
							// The object's height is the row's y plus the slot's offset, and reach
							// adds the plane's 0.75 to the object's radius, so the plane must fit
							// both below and above it.
							float y = row.getTransY() + row.getOffsetY(j);
							float reach = row.getRadius(j) + 0.75f;
							assertTrue("no room under " + y, y - reach > 3.5f);
							assertTrue("no room over " + y, y + reach < 14);
							float x = row.getOffsetX(j);
							// A single drawAlpha must move the x offset, but by less than 0.1.
							row.drawAlpha(driver.getGL());
							assertNotEquals(x, row.getOffsetX(j), 0);
							assertEquals(x, row.getOffsetX(j), 0.1f);
						}
					}
				}
			}
		}
		assertTrue(balloons > 0);
	}

	@Test
	public void drawShowsBuildingsAndDrawAlphaBalloons()
	{
		GLStandIn driver = new GLStandIn(null, null);
		ObjectRow row = null;
		int buildings = 0;
		int balloons = 0;
		// Scans rows of level 2, stage 5 until one holds at least one moving object and one other;
		// the counters are reset per row, so they describe only the row found.
		for (int i = 0; balloons == 0 || buildings == 0; i++)
		{
			row = new ObjectTable(2, 5).getRow(i);
			buildings = 0;
			balloons = 0;
			for (int j = 0; j < ObjectRow.SLOTS; j++)
			{
				if (row.getRadius(j) > 0)
				{
					if (row.getType(j) == ObjectRow.TYPE_MOVING)
					{
						balloons++;
					}
					else
					{
						buildings++;
					}
				}
			}
		}
		// The driver's log is never cleared, so the counts are running totals: draw adds one
		// glDrawElements per building and no glDrawArrays, then drawAlpha adds one glDrawArrays
		// per moving object.
		row.draw(driver.getGL());
		assertEquals(buildings, driver.calls("glDrawElements").size());
		assertEquals(0, driver.calls("glDrawArrays").size());
		row.drawAlpha(driver.getGL());
		assertEquals(balloons, driver.calls("glDrawArrays").size());

		// A retired row shows no balloons.
		row.setHasFinished(true);
		// The glDrawArrays total must not change, so a finished row's drawAlpha adds no draw call.
		row.drawAlpha(driver.getGL());
		assertEquals(balloons, driver.calls("glDrawArrays").size());
	}
}
