/*
 * Adds a set of root URIs to BaseSearch's criteria. The targets live in a field rather than in the
 * extras, so normalize copies them into the "targets" extra and the Bundle constructor reads them
 * back. The targets decide the intent data, the search token, and whether the search spans several
 * URI schemes. They also carry per-target recursion through a query parameter that withRecursive
 * writes and isRecursive(Uri) reads.
 */
package com.weltaza.astro.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astro.json.JsonPacking;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.UnpackException;
import com.weltaza.astro.json.UriSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AppLog;
import unnamed.LogTag;

public class TargetedSearch extends BaseSearch implements SearchRoots {

	/**
	 * Returns the first URI in the set's iteration order, which is not fixed when there are
	 * several targets; when the set is empty it logs an error and returns null.
	 */
	public Uri getUri() {
		if (targets.size() > 0) {
			return (Uri) targets.toArray()[0];
		}
		AppLog.error(this, "getUri no targets found");
		return null;
	}

	public UriSet targets = new UriSet();

	public TargetedSearch() {
		super();
	}

	public TargetedSearch(Bundle params) {
		super(params);
		setTargetStrings(getStringArrayListExtra("targets"));
	}

	/**
	 * Hashing and equality both derive from toString, so two searches compare equal whenever their
	 * toString hashes match.
	 */
	@Override
	public int hashCode() {
		final int code = toString().hashCode();
		AppLog.debug(LogTag.class, "hashCode mine:", code);
		return code;

	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TargetedSearch)) {
			return false;
		}

		return obj.hashCode() == hashCode();
	}

	@Override
	public HashSet<Uri> getTargets() {
		return getTargetSet();
	}

	public UriSet getTargetSet() {
		return targets;
	}

	public Uri getPrimaryUri() {
		return getUri();
	}

	/**
	 * A null list clears the targets, while a non-null list is added to the existing targets
	 * without clearing them; use setTargets to replace the targets.
	 */
	public void setTargetStrings(ArrayList<String> targets) {
		if (targets == null) {
			this.targets.clear();
		} else {

			for (final String i : targets) {
				final Uri uri = Uri.parse(i);
				this.targets.add(uri);
			}
		}
	}

	public void setTargets(List<Uri> targets) {
		this.targets.clear();
		this.targets.addAll(targets);
	}

	public void replaceTargets(UriSet targets) {
		this.targets.clear();
		this.targets.addAll(targets);
	}

	public void addTarget(String target) {
		targets.add(Uri.parse(target));
	}

	public void addTargetUri(Uri target) {
		targets.add(target);
	}

	public void addTargetUris(List<Uri> uris) {
		targets.addAll(uris);
	}

	public void addTargetSet(UriSet uris) {
		targets.addAll(uris);
	}

	public void clearTargets() {
		targets.clear();
	}

	public JsonPacket getTargetsJson() {
		return JsonPacking.pack(targets);
	}

	public void setTargetsFromJson(String json) throws UnpackException {

		targets = (UriSet) JsonPacking.unpackString(json);
	}

	public boolean hasSingleTarget() {
		return targets != null && targets.size() == 1;
	}

	// true when the targets span more than one URI scheme
	public boolean isMultiLocationSearch() {
		AppLog.info(this, "isMultiLocaitonSearch");

		final HashSet<Uri> targets = getTargetSet();
		AppLog.debug(this, "isMultiLocaitonSearch targets:", targets.size());

		if (targets != null && targets.size() > 1) {

			String scheme = null;
			for (final Uri target : targets) {
				if (scheme != null) {

					AppLog.debug(this, "isMultiLocaitonSearch scheme:", scheme);
					AppLog.debug(this, "isMultiLocaitonSearch vs Scheme:", target.getScheme());

					if (!scheme.equals(target.getScheme())) {
						AppLog.info(this, "isMultiLocaitonSearch DING DING DING! WINNER!");
						return true;
					}
				} else {
					scheme = target.getScheme();
				}
			}
		}

		AppLog.info(this, "isMultiLocaitonSearch NOPE YOU LOOSE");

		return false;
	}

	@Override
	public void normalize() {
		super.normalize();
		putStringArrayListExtra("targets", getTargetSet().asList());
	}

	@Override
	public Intent toIntent() {
		final Intent intent = super.toIntent();
		if (hasSingleTarget()) {
			intent.setDataAndType(getPrimaryUri(), getType());
		}
		return intent;
	}

	/**
	 * A single target's token depends only on the target set, so two one-location searches with
	 * different criteria share a token; for other target counts, the params hash is added to the
	 * target hash.
	 */
	public String getToken() {

		final int targetCode = getTargetSet().hashCode();

		if (hasSingleTarget()) {
			return String.valueOf(targetCode);
		}

		final int paramsCode = paramsHashCode();

		final int ret = paramsCode + targetCode;

		return String.valueOf(ret);
	}

	public static Uri withRecursive(Uri target, boolean recursive) {

		final Uri result = target.buildUpon().appendQueryParameter("recursive", recursive ? "true" : "false").build();
		return result;
	}

	/**
	 * A null target, or one without a recursive query parameter, falls back to the stored flag.
	 * Following Boolean.valueOf, any value other than "true" (ignoring case) reads as false.
	 */
	@Override
	public boolean isRecursive(Uri target) {
		if (target == null) {
			return isRecursive();
		}
		final String val = target.getQueryParameter("recursive");
		return val == null ? isRecursive() : Boolean.valueOf(val);
	}
}
