/*
 * Holds the single static table from class tag to JsonPacker that JsonPacking consults for each
 * pack and unpack. The static block fills it once, when the class is first used. Most types are
 * registered twice, under a short name and under their fully qualified class name, so a packet
 * tagged either way finds the same packer. A tag stored in _CLASSTAG must match a key here
 * exactly, or unpacking fails with UnpackException.
 */
package com.weltaza.astro.json;

import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.Sort;
import com.weltaza.astro.gui.anim.Animateable;
import com.weltaza.astro.gui.anim.AnimateableSet;
import com.weltaza.astro.gui.filepanel.DirOptions;
import com.weltaza.astro.module.box.auth.BoxTokenResponse;
import com.weltaza.astro.module.box.filesystem.FolderInfoResponse;
import com.weltaza.astro.module.one_drive.api.ChildInfoResponse;
import com.weltaza.astro.module.one_drive.api.FileInfoResponse;
import com.weltaza.astro.module.one_drive.api.MeResponse;
import com.weltaza.astro.module.one_drive.oauth.AuthorizeResponse;
import com.weltaza.astro.module.one_drive.oauth.TokenRequest;
import com.weltaza.astro.module.one_drive.oauth.TokenResponse;
import com.weltaza.astro.search.DatePair;
import com.weltaza.astro.search.FileInfoFilter;
import com.weltaza.astro.search.LongPair;
import com.weltaza.astro.search.Search;
import com.weltaza.astro.search.SearchParams;
import com.weltaza.astro.tools.image.ImageViewerActivity;

import java.util.HashMap;
import java.util.Map;

public class PackerRegistry
{
    /**
     * A plain HashMap, so a second put with an existing key replaces the earlier packer. Each tag
     * must therefore be unique across modules.
     */
    public static final Map<String, JsonPacker<?>> packers = new HashMap<String, JsonPacker<?>>();
    static {
        // Only the short tags are registered for these two animation types, so a packet tagged
        // with their full class names finds no packer.
        packers.put("Animateable", Animateable.PACKER );
        packers.put("AnimateableSet", AnimateableSet.PACKER );

        packers.put("FileInfo", FileInfo.PACKER );
        // The same packer under the full name "com.weltaza.astro.filesystem.FileInfo". Tags
        // returned by getTag, such as UriSet's, use the short form.
        packers.put(FileInfo.class.getName(), FileInfo.PACKER );

        packers.put("Sort", Sort.PACKER );
        packers.put(Sort.class.getName(), Sort.PACKER );

        packers.put("DirOptions", DirOptions.PACKER );
        packers.put(DirOptions.class.getName(), DirOptions.PACKER );
        
        packers.put("UriSet", UriSet.PACKER );
        packers.put(UriSet.class.getName(), UriSet.PACKER );
        
        packers.put("Search", Search.PACKER);
        packers.put(Search.class.getName(), Search.PACKER);
        
        packers.put("SearchParams", SearchParams.PACKER);
        packers.put(SearchParams.class.getName(), SearchParams.PACKER);
        
        packers.put("FileInfoFilter", FileInfoFilter.PACKER);
        packers.put(FileInfoFilter.class.getName(), FileInfoFilter.PACKER);
        
        packers.put("LongPair", LongPair.PACKER);
        packers.put(LongPair.class.getName(), LongPair.PACKER);        
        
        packers.put("DatePair", DatePair.PACKER);
        packers.put(DatePair.class.getName(), DatePair.PACKER);

        // For a nested class, getName gives the binary name with a $ separator, ending in
        // "ImageViewerActivity$ImageFileOptions". That is the exact string a full-name tag must
        // use.
        packers.put("ImageFileOptions", ImageViewerActivity.ImageFileOptions.PACKER );
        packers.put(ImageViewerActivity.ImageFileOptions.class.getName(), ImageViewerActivity.ImageFileOptions.PACKER );

        packers.put("ChildInfoResponse", ChildInfoResponse.PACKER );
        packers.put(ChildInfoResponse.class.getName(), ChildInfoResponse.PACKER );
        
        packers.put("FileInfoResponse", FileInfoResponse.PACKER );
        packers.put(FileInfoResponse.class.getName(), FileInfoResponse.PACKER );

        packers.put("MeResponse", MeResponse.PACKER );
        packers.put(MeResponse.class.getName(), MeResponse.PACKER );

        packers.put("AuthorizeResponse", AuthorizeResponse.PACKER );
        packers.put(AuthorizeResponse.class.getName(), AuthorizeResponse.PACKER );
        
        packers.put("TokenRequest", TokenRequest.PACKER );
        packers.put(TokenRequest.class.getName(), TokenRequest.PACKER );

        packers.put("TokenResponse", TokenResponse.PACKER );
        packers.put(TokenResponse.class.getName(), TokenResponse.PACKER );

        // Registered under its short name only.
        packers.put("BoxTokenResponse", BoxTokenResponse.PACKER );

        // The "box." prefix keeps these classes apart from the one_drive classes that share their
        // simple names (MeResponse, FileInfoResponse and ChildInfoResponse). Without it, their
        // plain keys would replace the ones registered above.
        packers.put("box.MeResponse", com.weltaza.astro.module.box.auth.MeResponse.PACKER );
        packers.put("box.FileInfoResponse", com.weltaza.astro.module.box.filesystem.FileInfoResponse.PACKER );
        packers.put("box.FolderInfoResponse", FolderInfoResponse.PACKER );
        packers.put("box.ChildInfoResponse", com.weltaza.astro.module.box.filesystem.ChildInfoResponse.PACKER );

	}
}
