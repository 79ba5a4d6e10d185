/*
 * Appends a check digit to a decimal string: from the right, alternate digits are doubled
 * (two-digit results summed), all are added, and the digit lifting the total to a multiple of 10
 * follows.
 */
package net.quavenor.common.crypto;

public class CheckBit {

	public static String generate(String onum) {
		String nnum = onum;
		if ((nnum.length() % 2) > 0) {
			nnum = "0" + nnum;
		}
		int length = nnum.length();
		int oulength = length / 2;
		int[] ouArr = new int[oulength];
		int[] jiArr = new int[length - oulength];
		for (int i = 0; i < length; i++) {
			if (i % 2 == 0) {
				jiArr[i / 2] = Integer.valueOf("" + nnum.charAt(length - 1 - i)) * 2;
			} else {
				ouArr[i / 2] = Integer.valueOf("" + nnum.charAt(length - 1 - i));
			}
		}
		int num = 0;
		for (int i = 0; i < jiArr.length; i++) {
			num += ((jiArr[i]) < 10 ? (jiArr[i]) : (jiArr[i] / 10 + jiArr[i] % 10));
		}
		for (int i = 0; i < ouArr.length; i++) {
			num += (ouArr[i]);
		}

		// E.g. "1000000" pads to "01000000"; its 1 sits at an even offset from the right and is
		// doubled to 2, so "10000008" results.
		return onum + ((num % 10 == 0) ? 0 : (10 - (num % 10)));
	}

	public static void main(String[] args) {
		System.out.println(generate("1000000"));
	}

}
