/*
 * Joins the values with colons before hashing, so ("a", "b", "c") hashes "a:b:c".
 */
package unnamed;

/**
 * Authorization value of the consent request: a SHA-256 over the device id, the API app id and the
 * API package name.
 */
public class SignatureHasher {
    public String createSignature(String did, String appId, String packageName) {
        return HashUtils.sha256(did + ":" + appId + ":" + packageName);
    }
}
