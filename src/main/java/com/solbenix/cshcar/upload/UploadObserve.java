package com.solbenix.cshcar.upload;

/**
 * Told the server's answer to an upload, on the main thread.
 */
public interface UploadObserve {

	/**
	 * @param returnstr the JSON text of the answer; its "result" is "0" on failure, or else the
	 *                  ids of the uploaded images
	 * @param event     0 for an answer of the server, 1 when no answer came
	 */
	void handleEvent(String returnstr, int event);
}
