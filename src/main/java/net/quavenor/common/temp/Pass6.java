/*
 * Writes 3000 random six-digit codes, one per line, to a fixed file, replacing any existing file.
 * The codes come from SecureRandom and are zero-padded, e.g. 4217 becomes 004217.
 */
package net.quavenor.common.temp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class Pass6 {

	public static void main(String[] args) throws IOException {

		String m = "";
		Random r = new SecureRandom();
		NumberFormat nf = new DecimalFormat("000000");
		for (int i = 0; i < 3000; i++) {
			m += nf.format(r.nextInt(1000000)) + "\n";
		}

		File file = new File("C:/pwd.txt");
		if (file.exists()) {
			file.delete();
		}
		FileWriter w = new FileWriter("C:/pwd.txt", true);
		w.write(m);
		w.close();
	}

}
