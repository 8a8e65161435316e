package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in of the uCrop crop screen (not served): crops the picture at once, with no screen of its
 * own: the centred rectangle of the asked aspect ratio is written to the destination file (PNG for a
 * .png name, else JPEG); it finishes with RESULT_OK and the destination in its result, or
 * RESULT_CANCELED when the picture can't be read or written.
 */
public class UCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri uriOrigem = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		Uri uriDestino = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);

		try {
			Bitmap bitmap;
			try (InputStream entrada = getContentResolver().openInputStream(uriOrigem)) {
				bitmap = BitmapFactory.decodeStream(entrada);
			}

			int iLargura = bitmap.getWidth();
			int iAltura = bitmap.getHeight();
			float fProporcaoX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
			float fProporcaoY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);

			if (fProporcaoX > 0 && fProporcaoY > 0) {
				if (iLargura * fProporcaoY > iAltura * fProporcaoX)
					iLargura = Math.max(1, Math.round(iAltura * fProporcaoX / fProporcaoY));
				else
					iAltura = Math.max(1, Math.round(iLargura * fProporcaoY / fProporcaoX));
			}
			// No crop screen: the centred rectangle is cut at once; e.g. 400x300 at ratio 1:1
			// keeps 300x300 starting at x=50, where uCrop lets the user choose.
			Bitmap bitmapRecorte = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - iLargura) / 2, (bitmap.getHeight() - iAltura) / 2, iLargura, iAltura);

			Bitmap.CompressFormat formato = uriDestino.getPath().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			try (OutputStream saida = new FileOutputStream(uriDestino.getPath())) {
				bitmapRecorte.compress(formato, 90, saida);
			}

			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, uriDestino));
		} catch (Exception erro) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
