/*
 * Library marks duplicates with kFileDuplicate; CacheManager.copy sets kNotFound for a missing
 * file.
 */
package ss.model;

/** Per-track state flags. */
public enum CacheFlags
{
	kCopyInProgress, kCopyError, kCopySkipped, kCopySuccess, kNotFound, kInTrash, kNewUpload, kFileDuplicate
}
