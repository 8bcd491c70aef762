package melmeren.database.action.reader;

import melmeren.database.ChangeRequest;
import melmeren.database.DataBaseReader;
import melmeren.database.action.CRReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to read comma separated files
 *
 * <p>
 * This could be generalized - just a few definitions are configuration
 * dependant
 */

public class CsvCRReader extends CRReader
{

	/**
	 * Defined in interface documentation
	 */
	public List<ChangeRequest> processFile(File csvFile, List<String> rejected,
			List<String> existingCrs) throws Exception
	{
        FileReader fr = new FileReader(csvFile);
		BufferedReader br = new BufferedReader(fr);
		String s = "";
		int lineCount = 0;
		List<ChangeRequest> newCRs = new ArrayList<ChangeRequest>();
		while((s = br.readLine()) != null)
		{
			// lineCount also counts the header and skipped lines, so the total logged below
			// includes them.
			if(lineCount++ == 0)
				continue;
			String newId = "-1";
			if (s.startsWith("--") || s.startsWith("/*")) // this is an Oracle comment
			{
				LOGGER.warning("The CR # " + newId
						+ " is a duplicate and was not added or updated");
				continue;
			}
			boolean bad = false;
			try
			{
				newId = getCrNumberStr(s);
			}
			catch (Exception e1)
			{
				rejected.add(e1.getMessage());
				bad = true;
			}
			// A line with no comma yields null, so it is neither added nor counted as a duplicate.
			if ((newId != null) && (!existingCrs.contains(newId)) && !bad)
			{
				ChangeRequest cr = null;
				try
				{
					cr = new ChangeRequest(s, DataBaseReader.getProjectId());
					newCRs.add(cr);
				}
				catch (Exception e)
				{
					rejected.add(e.getMessage());
				}
			}
			else if ((newId != null) && !bad)
			{
				duplicates++;
			}
		}
		br.close();
		LOGGER.info(lineCount + " read from "
			+ csvFile.getAbsolutePath() + ", " + newCRs.size()
			+ " crs to be added");
		return (newCRs);
	}

	private String getCrNumberStr(String s) throws Exception
	{
		int loc = s.indexOf(",");
		if (loc == -1)
		{
			return (null);
		}
		// Parsing normalises the number, e.g. "007,x" gives "7"; a non-numeric prefix throws, and
		// the caller records it as rejected.
		return "" + Integer.parseInt(s.substring(0, loc));
	}
}
