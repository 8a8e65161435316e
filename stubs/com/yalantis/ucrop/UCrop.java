package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in of the uCrop image cropper (not served): gathers the source, destination and aspect
 * ratio of a crop and starts UCropActivity for result (REQUEST_CROP); getOutput reads the cropped
 * picture's Uri from that result.
 */
public class UCrop {

	public static final int REQUEST_CROP = 69;

	static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";

	private final Uri uriOrigem;
	private final Uri uriDestino;
	private float fProporcaoX = 0;
	private float fProporcaoY = 0;

	private UCrop(Uri uriOrigem, Uri uriDestino) {
		this.uriOrigem = uriOrigem;
		this.uriDestino = uriDestino;
	}

	public static UCrop of(Uri uriOrigem, Uri uriDestino) {
		return new UCrop(uriOrigem, uriDestino);
	}

	public UCrop withAspectRatio(float fX, float fY) {
		fProporcaoX = fX;
		fProporcaoY = fY;
		return this;
	}

	public void start(Activity activity) {
		Intent intent = new Intent(activity, UCropActivity.class);
		intent.putExtra(EXTRA_INPUT_URI, uriOrigem);
		intent.putExtra(EXTRA_OUTPUT_URI, uriDestino);
		intent.putExtra(EXTRA_ASPECT_RATIO_X, fProporcaoX);
		intent.putExtra(EXTRA_ASPECT_RATIO_Y, fProporcaoY);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent intent) {
		return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
	}
}
