/*
 * Tree node for a scanned file or folder: it wraps a FileInfo with its own size, file count and
 * modified time, a child list and a parent link. Children are attached with setParent plus
 * addChild, and getPath, findChild and computeTotals walk those links.
 */
package unnamed;

import com.weltaza.astro.filesystem.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileNode implements Serializable {
	private FileInfo fileInfo;
	private long fileCount;
	private long size;
	private long lastModified;

	private List<FileNode> children;

	private FileNode parent;

	public FileNode() {
		fileInfo = null;
		fileCount = 0L;
		size = 0L;
		lastModified = 0L;
		children = new ArrayList<>();
		parent = null;
	}

	public FileNode(FileNode source) {
		fileInfo = source.fileInfo;
		fileCount = source.fileCount;
		size = source.size;
		lastModified = source.lastModified;
		// Shallow copy: a new list that holds the same child nodes.
		children = new ArrayList<>(source.children);
		parent = source.parent;
	}

	public FileNode(FileInfo fileNameInfo) {
		fileInfo = fileNameInfo;
		fileCount = 0L;
		// Folders start at zero so their totals can be built up from their children.
		size = fileNameInfo.isDir ? 0 : fileNameInfo.size;
		lastModified = fileNameInfo.lastModified;
		children = new ArrayList<>();
		parent = null;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public long getFileCount() {
		return fileCount;
	}

	public void setFileCount(long fileCount) {
		this.fileCount = fileCount;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public FileNode getParent() {
		return parent;
	}

	public void setParent(FileNode parent) {
		this.parent = parent;
	}

	public List<FileNode> getChildren() {
		return children;
	}

	public void addChild(FileNode node) {
		children.add(node);
	}

	/*
	 * Resets size and fileCount and recomputes them from all files in this
	 * node and its subfolders
	 */
	public void computeTotals() {
		size = 0;
		fileCount = 0;

		// A file keeps zero totals. Example: a folder with 10- and 20-byte files and a subfolder
		// holding one 5-byte file ends at size 35 and fileCount 3.
		if (fileInfo.isFile)
			return;

		for (FileNode child : children) {
			if (child.fileInfo.isFile) {
				size += child.fileInfo.size;
				fileCount++;
			}
			if (child.fileInfo.isDir) {
				child.computeTotals();

				size += child.size;
				fileCount += child.fileCount;
			}
		}
	}

	public String getPath() {
		StringBuilder sb = new StringBuilder();
		FileNode n = this;

		// Prepends each name and a slash up to the root, so DCIM under a root named storage gives
		// "storage/DCIM/".
		while (n != null) {
			sb.insert(0, "/");
			sb.insert(0, n.fileInfo.name);
			n = n.parent;
		}

		return sb.toString();
	}

	public FileNode findChild(String id) {

		if (id == null || children == null)
			return null;

		for (FileNode node : children) {
			if (id.equals(node.fileInfo.name))
				return node;
		}

		return null;
	}

    public void removeChildren(List<FileNode> items) {
	    // removeAll matches by equals, which FileNode doesn't override, so only these same node
	    // objects are removed.
	    children.removeAll(items);
    }
}
