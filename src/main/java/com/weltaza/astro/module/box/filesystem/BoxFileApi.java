/*
 * A thin HTTP layer over Box's REST API, built on HttpURLConnection. open sets the method and
 * bearer token, read checks the status and returns the body as UTF-8 text, and parse turns that
 * text into a JsonPacket, mapping parser failures to UnpackException. Every call opens its own
 * connection, and read always disconnects it. Uploads of both new empty files and new versions
 * share one multipart writer that streams the body in chunks. Error statuses become IOExceptions
 * that carry the code and URL.
 */
package com.weltaza.astro.module.box.filesystem;

import com.google.common.io.ByteStreams;
import com.weltaza.astro.json.JsonPacket;
import com.weltaza.astro.json.UnpackException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import unnamed.AppLog;
import unnamed.ProgressListener;

/**
 * Calls of the Box content API. The API and upload hosts are read from the system properties
 * "astro.box.api" and "astro.box.upload", the real hosts being the defaults.
 */
public class BoxFileApi {

	public static String apiUrl() {
		return System.getProperty( "astro.box.api", "https://api.box.com/2.0" );
	}

	public static String uploadUrl() {
		return System.getProperty( "astro.box.upload", "https://upload.box.com/api/2.0" );
	}

	/**
	 * A fixed multipart boundary, written both into the Content-Type header and between the parts
	 * by upload.
	 */
	private static final String BOUNDARY = "AstroBoxUploadBoundary";

	private static HttpURLConnection open( String url, String method, String accessToken ) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		connection.setRequestMethod( method );
		connection.setRequestProperty( "Authorization", "Bearer " + accessToken );
		return connection;
	}

	/**
	 * Reads the answer; any code from 400 on fails with an IOException carrying the code.
	 */
	private static String read( HttpURLConnection connection ) throws IOException {
		int code = connection.getResponseCode();
		AppLog.verbose( BoxFileApi.class, connection.getRequestMethod(), " ", connection.getURL(), " -> ", code );
		// Error bodies are not read; the connection is closed before throwing so it is not left
		// open.
		if ( code >= 400 ) {
			connection.disconnect();
			throw new IOException( "Box answered " + code + " for " + connection.getURL() );
		}
		try ( InputStream in = connection.getInputStream() ) {
			// Try-with-resources closes the stream, then finally disconnects, whether the read
			// succeeds or fails.
			return new String( ByteStreams.toByteArray( in ), StandardCharsets.UTF_8 );
		} finally {
			connection.disconnect();
		}
	}

	public static JsonPacket getJson( String url, String accessToken ) throws IOException, UnpackException {
		return parse( read( open( url, "GET", accessToken ) ) );
	}

	private static JsonPacket sendJson( String url, String method, String accessToken, JsonPacket body ) throws IOException, UnpackException {
		HttpURLConnection connection = open( url, method, accessToken );
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", "application/json" );
		// The body is written in full before read asks for the response code, which is what
		// completes the request.
		try ( OutputStream out = connection.getOutputStream() ) {
			out.write( body.toString().getBytes( StandardCharsets.UTF_8 ) );
		}
		return parse( read( connection ) );
	}

	private static JsonPacket parse( String json ) throws UnpackException {
		try {
			return JsonPacket.parse( json );
		} catch ( RuntimeException e ) {
			throw new UnpackException( json );
		}
	}

	private static String itemUrl( String id, boolean folder ) {
		return apiUrl() + ( folder ? "/folders/" : "/files/" ) + id;
	}

	private static JsonPacket parentOf( String parentId ) {
		JsonPacket parent = new JsonPacket();
		parent.putString( "id", parentId );
		return parent;
	}

	public static FileInfoResponse getFolderInfo( String accessToken, String id ) throws IOException, UnpackException {
		return FileInfoResponse.PACKER.unpack( getJson( itemUrl( id, true ), accessToken ) );
	}

	public static FileInfoResponse getFileInfo( String accessToken, String id ) throws IOException, UnpackException {
		return FileInfoResponse.PACKER.unpack( getJson( itemUrl( id, false ), accessToken ) );
	}

	public static ChildInfoResponse getChildren( String accessToken, String folderId ) throws IOException, UnpackException {
		ChildInfoResponse all = null;
		// Pages of up to 1000 entries are fetched and merged into the first page's list, and a
		// page shorter than 1000 ends the loop. For example, 2300 children take offsets 0, 1000
		// and 2000, with the last page holding 300. An exact multiple of 1000 costs one more
		// request, which returns an empty page.
		int offset = 0;
		while ( true ) {
			ChildInfoResponse page = ChildInfoResponse.PACKER.unpack( getJson(
					itemUrl( folderId, true ) + "/items?limit=1000&offset=" + offset
							+ "&fields=id,type,name,size,modified_at", accessToken ) );
			if ( all == null ) {
				all = page;
			} else {
				all.children.addAll( page.children );
			}
			if ( page.children.size() < 1000 ) {
				return all;
			}
			offset += page.children.size();
		}
	}

	public static InputStream download( String accessToken, String fileId ) throws IOException {
		HttpURLConnection connection = open( itemUrl( fileId, false ) + "/content", "GET", accessToken );
		// Redirects are followed, so the stream reads the file bytes from wherever the content
		// request points.
		connection.setInstanceFollowRedirects( true );
		if ( connection.getResponseCode() >= 400 ) {
			throw new IOException( "Box answered " + connection.getResponseCode() + " for " + connection.getURL() );
		}
		// Unlike read, this leaves the connection open; it lives as long as the stream the caller
		// gets.
		return connection.getInputStream();
	}

	public static void delete( String accessToken, String id, boolean folder ) throws IOException {
		// Folders are deleted with recursive=true, so a non-empty folder is removed along with its
		// contents; the answer body is read and dropped.
		read( open( itemUrl( id, folder ) + ( folder ? "?recursive=true" : "" ), "DELETE", accessToken ) );
	}

	public static FileInfoResponse rename( String accessToken, String id, boolean folder, String name ) throws IOException, UnpackException {
		JsonPacket body = new JsonPacket();
		body.putString( "name", name );
		return FileInfoResponse.PACKER.unpack( sendJson( itemUrl( id, folder ), "PUT", accessToken, body ) );
	}

	public static FolderInfoResponse createFolder( String accessToken, String parentId, String name ) throws IOException, UnpackException {
		JsonPacket body = new JsonPacket();
		body.putString( "name", name );
		body.putPacket( "parent", parentOf( parentId ) );
		return FolderInfoResponse.PACKER.unpack( sendJson( apiUrl() + "/folders", "POST", accessToken, body ) );
	}

	/**
	 * Creates an empty file in the folder; its content is written later through uploadFile.
	 */
	public static FileInfoResponse createFile( String accessToken, String parentId, String name ) throws IOException, UnpackException {
		JsonPacket attributes = new JsonPacket();
		attributes.putString( "name", name );
		attributes.putPacket( "parent", parentOf( parentId ) );
		// Posting an empty body to the upload endpoint creates a zero-byte file, whose id comes
		// from the first entry of the answer.
		return firstEntry( upload( uploadUrl() + "/files/content", accessToken, attributes, name,
				new java.io.ByteArrayInputStream( new byte[0] ), null, 0 ) );
	}

	/**
	 * Uploads a new version of the file with the given id from the stream, reporting progress.
	 */
	public static FileInfoResponse uploadFile( String accessToken, String fileId, String fileName, InputStream in,
			ProgressListener listener, long size ) throws IOException, UnpackException {
		// The attributes part is sent as an empty object; the file is named by its id in the path.
		return firstEntry( upload( uploadUrl() + "/files/" + fileId + "/content", accessToken, new JsonPacket(), fileName,
				in, listener, size ) );
	}

	private static FileInfoResponse firstEntry( JsonPacket answer ) throws UnpackException {
		ChildInfoResponse entries = ChildInfoResponse.PACKER.unpack( answer );
		// The upload answer is read with the folder-listing packer, and an empty entry list gives
		// null.
		return entries.children.isEmpty() ? null : entries.children.get( 0 );
	}

	/**
	 * Multipart POST: the "attributes" JSON part, then the file part streamed from in.
	 */
	private static JsonPacket upload( String url, String accessToken, JsonPacket attributes, String fileName,
			InputStream in, ProgressListener listener, long size ) throws IOException, UnpackException {
		HttpURLConnection connection = open( url, "POST", accessToken );
		connection.setDoOutput( true );
		// Chunked streaming sends the body as it is written, so a large file is neither buffered
		// in memory first nor needs its length up front.
		connection.setChunkedStreamingMode( 64 * 1024 );
		connection.setRequestProperty( "Content-Type", "multipart/form-data; boundary=" + BOUNDARY );
		try ( OutputStream out = connection.getOutputStream() ) {
			// The headers go out in one write: the attributes JSON as the first part, then the
			// header of the file part, which the file bytes follow directly.
			out.write( ( "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"attributes\"\r\n\r\n"
					+ attributes + "\r\n--" + BOUNDARY
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
			byte[] buffer = new byte[64 * 1024];
			long done = 0;
			int n;
			while ( ( n = in.read( buffer ) ) != -1 ) {
				out.write( buffer, 0, n );
				done += n;
				if ( listener != null ) {
					// Progress is reported after every buffer. With full reads, a 200 KiB file
					// reports 65536, 131072, 196608 and 204800 against size.
					listener.onProgress( done, size );
				}
			}
			// The closing boundary ends with two dashes, which marks the last part.
			out.write( ( "\r\n--" + BOUNDARY + "--\r\n" ).getBytes( StandardCharsets.UTF_8 ) );
		}
		// The status is requested only after the output stream is closed, so the whole body has
		// been sent.
		return parse( read( connection ) );
	}
}
