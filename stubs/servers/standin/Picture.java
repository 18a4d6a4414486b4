/*
 * Part of the stand-in servers (see StandIns): draws a row of digits as a small grey-scale PNG,
 * for the booking server's captcha and the ticket code image. Plain placeholder drawing, no fonts.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Picture {

	/** 3x5 digit glyphs, one row of three bits per entry. */
	private static final int[][] GLYPHS = {
		{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
		{7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

	/** Digits drawn dark on light, scale pixels per glyph dot; noise adds random grey dots. */
	static byte[] digits(String text, int scale, Random noise) {
		int w = (text.length() * 4 + 1) * scale, h = 7 * scale;
		byte[][] px = new byte[h][w];
		for (byte[] row : px)
			java.util.Arrays.fill(row, (byte) 0xF0);
		if (noise != null)
			for (int i = 0; i < w * h / 6; i++)
				px[noise.nextInt(h)][noise.nextInt(w)] = (byte) (0x80 + noise.nextInt(0x60));
		for (int k = 0; k < text.length(); k++) {
			int[] g = GLYPHS[text.charAt(k) - '0'];
			int dy = noise == null ? 0 : noise.nextInt(scale / 2 + 1);
			for (int r = 0; r < 5; r++)
				for (int c = 0; c < 3; c++)
					if ((g[r] >> (2 - c) & 1) != 0)
						for (int y = 0; y < scale; y++)
							for (int x = 0; x < scale; x++)
								px[(r + 1) * scale + y + dy][(k * 4 + 1 + c) * scale + x] = 0x20;
		}
		return png(px, w, h);
	}

	private static byte[] png(byte[][] px, int w, int h) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (byte[] row : px) {
				z.write(0);
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 0, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
