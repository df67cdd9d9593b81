/*
 * Receives the outcome of one upload, with its id, index and count.
 */
package com.draralor.network.callback;

public interface UploadCallback{
	void onUploadResult(int fid,Object result,int index,int count);
}
