package com.draralor.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

// Forwards possible result points found by the decoder to the viewfinder.
public final class ViewfinderCallback implements ResultPointCallback {
	
	private final ViewfinderView viewfinder;
	
	public ViewfinderCallback(ViewfinderView viewfinder) {
	    this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint dataPoint) {
		// Each point is queued on the viewfinder and appears on its next animation frame.
		viewfinder.addPossibleResult(dataPoint);
	}

}
