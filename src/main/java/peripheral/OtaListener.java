/*
 * Errors arrive only as text strings; there is no numeric error code.
 */
package peripheral;

/**
 * Hears a firmware update: progress in percent, then success or an error; a file that cannot be
 * read ends it with onFileError.
 */
public interface OtaListener {
    void onFileError(String error);

    void onSuccess();

    void onProgress(int progress);

    void onError(String error);
}
