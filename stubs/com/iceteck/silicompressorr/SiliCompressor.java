package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in of the SiliCompressor video compressor (not served; a real compressor would outgrow its
 * callers): writes the video, as it is, to a new file in the destination folder and gives its path.
 */
public class SiliCompressor {

	private SiliCompressor() {
	}

	public static SiliCompressor with(Context context) {
		return new SiliCompressor();
	}

	public String compressVideo(String sCaminhoVideo, String sPastaDestino) throws Exception {
		File fileDestino = new File(sPastaDestino, "VIDEO_" + System.currentTimeMillis() + ".mp4");
		// The bytes are copied unchanged; nothing is compressed or re-encoded, unlike
		// SiliCompressor.
		try (InputStream entrada = new FileInputStream(sCaminhoVideo); OutputStream saida = new FileOutputStream(fileDestino)) {
			byte[] arrBuffer = new byte[8192];
			int iLidos;
			while ((iLidos = entrada.read(arrBuffer)) > 0)
				saida.write(arrBuffer, 0, iLidos);
		}
		return fileDestino.getPath();
	}
}
