/*
 * Orders FileOptions for the explorer list by the sort type held in SessionState, which is read
 * again on every comparison.
 */
package com.pelvomex.officemessenger.ui.main.fileexplorer;

import com.pelvomex.officemessenger.projectlib.SessionState;
import com.pelvomex.officemessenger.projectlib.fileinfo.FileOptions;

import java.util.Comparator;
import com.pelvomex.officemessenger.projectlib.TextUtil;

class FileComparator implements Comparator<FileOptions> {
	final FileExplorerAdapter adapter;
	FileComparator(FileExplorerAdapter inTarget) {
		adapter = inTarget;
	}

	// Sort type: 0/1 order by name, 2/3 order by modification time
	@Override
	public int compare(FileOptions lhs, FileOptions rhs) {
		// Types 0 and 1 compare names with TextUtil.compareSortKeys, 1 by swapping the arguments;
		// 2 and 3 compare getSize, which the adapter fills with lastModified, 2 putting larger
		// values first. Type 3 with equal values, and any unknown type, fall through to 0.
		if(SessionState.getFileSortType() == 0)
			return TextUtil.compareSortKeys(lhs.getName(), rhs.getName());
		else if(SessionState.getFileSortType() == 1)
			return TextUtil.compareSortKeys(rhs.getName(), lhs.getName());
		else if(SessionState.getFileSortType() == 2) {
			if(rhs.getSize() > lhs.getSize())
				return 1;
			else if(lhs.getSize() > rhs.getSize())
				return -1;
			else
				return 0;
		}
		else if(SessionState.getFileSortType() == 3) {
			if(rhs.getSize() > lhs.getSize())
				return -1;
			else if(lhs.getSize() > rhs.getSize())
				return 1;
		}
		return 0;
	}
}
