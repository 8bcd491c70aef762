package melmeren.database.action.reader;

import com.aspose.cells.Cells;
import com.aspose.cells.Row;

import melmeren.database.Tree;
import melmeren.database.TreeNode;
import melmeren.main.MelmeRenMain;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.logging.Logger;

/**
 * See interface documentation
 */
public class AnesthesiaMapReader extends ExcelMapReader
{
	/**
	 * Indexes 0..7 map to columns 2k+1 (B..P). Beyond lastNormalColumn the labels sit in the
	 * adjacent columns R, S, T, chosen by the offset mm.
	 */
	String[] assessColumnLabels =
	{ "B", "D", "F", "H", "J", "L", "N", "P", "R", "S", "T"
	};

	// there are special columns to process and different number of
	// A columns.
	int lastNormalColumn = 7;
	protected String rootNodeGenericId;

	/**
	 * Creates the reader and sets up its column layout
	 * @param aFrame
	 */
	public AnesthesiaMapReader(MelmeRenMain aFrame)
	{
		super(aFrame);
		init();
	}

	public AnesthesiaMapReader(MelmeRenMain aFrame, String workSheetName)
	{
		this(aFrame);
		// The sheet name is set after init() has run through this(aFrame).
		sheetName = workSheetName;
	}

	/**
	 * See interface documentation
	 */
	public Tree processFile(File aFile, List<String> rejected) throws Exception
	{
		cells = parseXlsFile(aFile);
		if(cells == null)
			return null;
		createVendorLookup();
		StringBuffer warnings = new StringBuffer();
		return (createTree(cells, cells.getMaxColumn(), warnings));
	}

	protected String createBranch(Stack<TreeNode> activeNodes)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < activeNodes.size(); i++)
		{
			sb.append(new StringBuilder(" \b ").append(activeNodes.get(i).getLabel()).toString());
		}

		return (sb.toString());
	}

	protected Tree createTree(Cells cells, int maxCol, StringBuffer warnings)
			throws Exception
	{
		Stack<TreeNode> activeNodes = new Stack<TreeNode>();
		int i;
		String rootNodeType = cells.get(1,typeColumn).getDisplayStringValue();
		
		TreeNode rootNode = new TreeNode(rootNodeType, -1, rootNodeGenericId);
		nodes.add(rootNode);
		Tree theTree = new Tree();
		theTree.setRoot(rootNode);
		activeNodes.push(rootNode);

		// Row 1 holds the root type, so data starts at row 2. The first blank generic id ends the
		// sheet.
		for (i = 2; i <= cells.getMaxRow(); i++)
		{
			String genericStr = getGenericIdFromCell(cells, i);
			if (genericStr.length() == 0)
			{
				break;
			}
			String typeColumnString = cells.get(i,typeColumn).getDisplayStringValue().trim();
			// A blank type is allowed. Any other type aborts the whole read.
			if((!typeColumnString.equals(rootNodeType)) && (!typeColumnString.equals("")))
				throw new Exception("Row " + (i + 1) + " has type of "
					+ cells.get(i,typeColumn).getDisplayStringValue() + " which differs from the original " + rootNodeType);

			Row xlsLine = getRow(i);
			TreeNode tn = null;
			// The generic id's length fixes the tree depth. For example, an id of length 9 gives
			// (9-5)/2 = 2, which reads column 2*2+1 = 5 (F).
			int leafNodeIndex = (genericStr.length() - 5)/2;
			int mm = 0;
			if(leafNodeIndex > lastNormalColumn) // here we are in the collected columns
			{
				// we search R, S, T looking for an entry
				boolean hadData = false;
				// The first non-blank of R, S, T wins. Its offset mm also deepens the stack
				// position.
				for(int m = 0; m < 3; m++)
				{
					String label = cells.get(i, (2*leafNodeIndex + m + 1)).getDisplayStringValue().trim();
					if(label.length() > 0)
					{
						mm = m;
						hadData = true;
						break;
					}
				}
				if(!hadData) // fall back to the previous non-blank column
				{
					System.out.println("All blanks found in R,S,T unexpectedly in row " 
							+ (i+1));
					mm = 0;
					leafNodeIndex = findPreviousNonBlankColumn(cells, i, leafNodeIndex, mm);
				}
			}
			
			int colNum = (2*leafNodeIndex + mm + 1); 
			String label = null;
			try
			{
				label = cells.get(i, colNum).getDisplayStringValue().trim();
			} catch (Exception e)
			{
				throw new Exception(e + " ColumnNumber = " + colNum);
			}
			if (label.length() == 0) // if blank, search backward for a label
			{
				Logger.getLogger(getClass().getName()).warning("Blank value found at row " + (i + 1) + " and column "
						+ assessColumnLabels[leafNodeIndex]);
				leafNodeIndex = findPreviousNonBlankColumn(cells, i, leafNodeIndex, mm);
				colNum = (2*leafNodeIndex + mm + 1); 

				label = null;
				try
				{
					label = cells.get(i, colNum).getDisplayStringValue().trim();
				} catch (Exception e)
				{
					throw new Exception(e + " ColumnNumber = " + colNum);
				}
			}
			int idLength = genericStr.length();
			// The last two characters of the generic id must be digits, otherwise parseInt throws.
			int levelId = Integer.parseInt(genericStr.substring(idLength - 2));
			tn = new TreeNode(label, levelId, genericStr);

			nodes.add(tn);
			String branch;
			// this sequence assures that the same row added twice generates the same branch
			// so the latter add are a duplicate of the former ones,
			while(activeNodes.size() > (leafNodeIndex + mm + 1)) // we are backing off
			{
				if(getBranches().containsKey(branch = createBranch(activeNodes))) // can only happen on an insertion...
				{
					setDuplicatesFound(true);
					// The \b separator is shown as | in the log only.
					String row = branch.replace('\b', '|');
					Logger.getLogger(getClass().getName()).warning("Row " + getBranches().get(branch) + " is duplicated in row " + i
							+ ", row is: " + row);
				} else
					getBranches().put(branch, i);
				activeNodes.pop();
			}
			// here we are adding
			activeNodes.peek().addChild(tn);
			activeNodes.peek().setChildrenLoaded(true);
			tn.setParent(activeNodes.peek());
			tn.setFolded(true);
			activeNodes.push(tn);
			for (int k = 0; k < vendorColumns.size(); k++)
			{
				String str = xlsLine.get(vendorColumns.get(k)).getDisplayStringValue().trim();
				// A vendor name equal to the node's own label adds no vendor node.
				if (str.length() > 0 && !label.equals(str)) // if vendor not equal to
				// normal name
				{
					// The vendor's id is read from the column right after the vendor name.
					TreeNode vn = new TreeNode(str, tn.getLevelId(), removeEmbeddedSpaces(xlsLine.get(vendorColumns.get(k) + 1).getDisplayStringValue().trim()));
					vn.setVendorId(getVendorId(k));
					vendorNodes.add(vn);
					if (!usedVendorNames.contains(vendorNames.get(k)))
						usedVendorNames.add(vendorNames.get(k));
				}
			}
			for (int j = 0; j < rfcColumns.size(); j++)
			{
				String rfcValue = xlsLine.get(rfcColumns.get(j)).getDisplayStringValue().trim();
				if (!rfcValue.equals(""))
					tn.addCr(new StringBuilder(String.valueOf(rfcColumnHeadings.get(j))).append(":").append(rfcValue).toString());
			}
		}
		return theTree;
	}

	/**
	 * Steps back from column index k until a non-blank label is found in row i.
	 * @return the index of the first non-blank column before k
	 */
	protected int findPreviousNonBlankColumn(Cells cells, int i, int k, int mm)
	{
		String label;
		do
		{
			k--;
			label = cells.get(i, (2*(k) + mm + 1)).getDisplayStringValue().trim();
		}
		while(!((label.length() > 0)));
		return k;
	}

	protected String getGenericIdFromCell(Cells cells, int i)
	{
		return removeEmbeddedSpaces(cells.get(i, genericIdColumn).getDisplayStringValue().trim());
	}
	
	protected void init()
	{
		typeColumn = 0;
		setDuplicatesFound(false);
		getBranches().clear();
		vendorColumns.clear();
		// vendorColumns, vendorIds and vendorNames are parallel lists indexed by the same k.
		vendorColumns.add(getColumnNumber("X")); // vendor picis parent
		vendorColumns.add(getColumnNumber("Z")); // vendor Philips...
		vendorColumns.add(getColumnNumber("AB")); // vendor Draeger
		vendorIds.clear();
		vendorIds.add(1); // everything is either X or Z or AB
		vendorIds.add(2);
		vendorIds.add(4);
		vendorNames.clear();
		vendorNames.add("Picis");
		vendorNames.add("Philips");
		vendorNames.add("Draeger");
		usedVendorNames.clear();
		assessColumnLabels = new String[]
		{ "B", "D", "F", "H", "J", "L", "N", "P", "R", "S", "T"};
		lastNormalColumn = 7;
		genericIdColumn = getColumnNumber("V");
		rootNodeGenericId = "AN.";
	}
}
