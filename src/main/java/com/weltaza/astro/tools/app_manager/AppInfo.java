/*
 * Holds one app's description, whether an installed package or a backed-up APK file, as plain
 * mutable fields with getters and setters. toBytes writes the fields in a fixed order through an
 * ObjectOutputStream, and fromBytes reads them back in that same order, so a new field must be
 * added at the same position in both. Instances compare by size with the largest first. Every
 * field starts as an empty string, zero or false.
 */
package com.weltaza.astro.tools.app_manager;

import com.weltaza.astro.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class AppInfo implements Serializable, Comparable {

	private String label = "";
	private String version = "";
	private String tag = "";
	private String mPackageName = "";
	private String sourceUri = "";
	private String fileName = "";
	private String path = "";
	private String sizeText = "";
	private String dataSizeText = "";
	private long size = 0;
	private long lastModified = 0;
	private long lastUsed = 0;

	private boolean selected = false;
	private boolean errors = false;
	private boolean isPrivateApp = false;
	private boolean installed = false;

	private boolean unused = false;

	public void setLabel(String label) {
		this.label = label;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setErrors(boolean errors) {
		this.errors = errors;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPrivateApp(boolean isPrivateApp) {
		this.isPrivateApp = isPrivateApp;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public void setDataSizeText(String dataSizeText) {
		this.dataSizeText = dataSizeText;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}

	public void setUnused(boolean unused) {
		this.unused = unused;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Formats lastModified with DateUtils in the device's default locale.
	 */
	public String getLastModifiedText() {
		return DateUtils.formatDate(lastModified, Locale.getDefault());
	}

	public long getLastModified() {
		return lastModified;
	}

	public String getDataSizeText() {
		return dataSizeText;
	}

	public String getSizeText() {
		return sizeText;
	}

	/**
	 * Appends .apk to the package name, so com.example.app gives com.example.app.apk; the restore
	 * job names the copied installed APK this way.
	 */
	public String getApkFileName() {
		StringBuilder sb = new StringBuilder(getPackageName());
		sb.append(".apk");
		return sb.toString();
	}

	public boolean isPrivate() {
		return isPrivateApp;
	}

	public String getPath() {
		return path;
	}

	public String getLabel() {
		return label;
	}

	public String getVersion() {
		return version;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getTag() {
		return tag;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isInstalled() {
		return installed;
	}

	public boolean hasErrors() {
		return errors;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public String getFileName() {
		return fileName;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public boolean isUnused() {
		return unused;
	}

	/**
	 * The field order here is the byte format that fromBytes mirrors. The flush moves
	 * ObjectOutputStream's internal buffer into baos before toByteArray reads it. An IOException
	 * is caught silently and whatever reached baos is returned.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			ObjectOutputStream outputStream = new ObjectOutputStream(baos);
			outputStream.writeUTF(getPath());
			outputStream.writeUTF(getLabel());
			outputStream.writeUTF(getVersion());
			outputStream.writeUTF(getPackageName());
			outputStream.writeUTF(getTag());
			outputStream.writeUTF(getSourceUri());
			outputStream.writeUTF(getFileName());
			outputStream.writeUTF(getSizeText());
			outputStream.writeUTF(getDataSizeText());
			outputStream.writeBoolean(isSelected());
			outputStream.writeBoolean(hasErrors());
			outputStream.writeBoolean(isPrivate());
			outputStream.writeLong(getLastUsed());
			outputStream.writeBoolean(isInstalled());
			outputStream.writeLong(getLastModified());
			outputStream.writeLong(getSize());
			outputStream.writeBoolean(isUnused());
			outputStream.flush();
		} catch (IOException e) {

		}

		return baos.toByteArray();
	}

	/**
	 * The fourteen leading fields (nine strings, then selected, errors, private, lastUsed and
	 * installed) must be present, or IOException propagates. The trailing lastModified, size and
	 * unused are optional.
	 */
	public static AppInfo fromBytes(byte[] bytes) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		ObjectInputStream inputStream = new ObjectInputStream(bais);

		AppInfo app = new AppInfo();
		app.setPath(inputStream.readUTF());
		app.setLabel(inputStream.readUTF());
		app.setVersion(inputStream.readUTF());
		app.setPackageName(inputStream.readUTF());
		app.setTag(inputStream.readUTF());
		app.setSourceUri(inputStream.readUTF());
		app.setFileName(inputStream.readUTF());
		app.setSizeText(inputStream.readUTF());
		app.setDataSizeText(inputStream.readUTF());
		app.setSelected(inputStream.readBoolean());
		app.setErrors(inputStream.readBoolean());
		app.setPrivateApp(inputStream.readBoolean());
		app.setLastUsed(inputStream.readLong());
		app.setInstalled(inputStream.readBoolean());

		try {
			app.setLastModified(inputStream.readLong());
			app.setSize(inputStream.readLong());
			// Read in the same order as toBytes writes the fields
			app.setUnused(inputStream.readBoolean());
		} catch (Exception e) {
			// If any trailing read fails, size and lastModified are reset to 0 even if they were
			// already read, and unused keeps its default false.
			app.setSize(0);
			app.setLastModified(0);
		}

		return app;
	}

	@Override
	public int compareTo(Object other) {
		return compareBySize((AppInfo) other);
	}

	/**
	 * Sorts by size, largest first: a 10-byte app compared with a 30-byte one gives 30 - 10 = 20,
	 * which is positive, so the larger app comes first. The long difference is narrowed to int.
	 */
	public int compareBySize(AppInfo other) {
		long size1 = getSize();
		long size2 = other.getSize();

		return (int) (size2 - size1);
	}

}
