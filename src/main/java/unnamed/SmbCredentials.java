/*
 * Holds an SMB username, workgroup or domain and password. It converts them to and from a
 * three-element JSON array in that order, and to a SparseArray keyed by their string resource ids.
 */
package unnamed;

import android.util.SparseArray;

import com.weltaza.astro.R;

import org.json.JSONArray;
import org.json.JSONException;

public class SmbCredentials {
	private String username = "";
	private String workgroupDomain = "";
	private String password = "";

	SmbCredentials( String username, String workgroupDomain, String password ) {
		this.username = username;
		this.workgroupDomain = workgroupDomain;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	
	/**
	 * All three positions are required, and a shorter array or malformed text throws
	 * JSONException.
	 */
	static SmbCredentials fromJson( String s ) throws JSONException {
		final JSONArray jsonArray = new JSONArray( s );
		return new SmbCredentials( jsonArray.getString( 0 ), jsonArray
				.getString( 1 ), jsonArray.getString( 2 ) );
	}

	JSONArray toJsonArray() {
		return new JSONArray().put( username ).put( workgroupDomain ).put(
				password );
	}

	SparseArray<String> toSparseArray() {
		final SparseArray<String> map = new SparseArray<String>();
		map.append( R.string.username, username );
		map.append( R.string.workgroup_domain, workgroupDomain );
		map.append( R.string.password, password );
		return map;
	}
}
