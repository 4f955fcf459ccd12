package cylezo.android.criticalaltitudedemo;

/**
 * The 15 rows of obstacles of one stage. Game moves the rows on as the plane passes them and
 * marks the table finished once every row has retired.
 */
public class ObjectTable
{
	public static final int ROWS = 15;
	
	private ObjectRow[] _rows = new ObjectRow[ROWS];
	private boolean _finished = false;
	
	public ObjectTable(int level, int stage)
	{
		// Row i gets row number i, so it lies i + 1 spacings ahead.
		for (int i = 0; i < ROWS; i++)
		{
			_rows[i] = new ObjectRow(i, level, stage);
		}
	}
	
	public ObjectRow getRow(int row)
	{
		return _rows[row];
	}
	
	public boolean isFinished()
	{
		return _finished;
	}
	
	public void setFinished(boolean finished)
	{
		_finished = finished;
	}
}
