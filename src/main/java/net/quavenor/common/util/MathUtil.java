/*
 * Converts non-negative longs to and from digit strings in radix 36, 62 or 64, all sharing one
 * digit table, ALPHABET, and its reverse lookup, ALPHABET_INDEX. Radix 36 and 62 go through the
 * generic decToAry/aryToDec pair. Radix 64 uses its own bit-shifting encoder and a multiply-by-64
 * decoder.
 */
package net.quavenor.common.util;

public class MathUtil {
	/**
	 * Digit symbols indexed by digit value: radix 36 uses the first 36 entries, radix 62 the first
	 * 62 and radix 64 all 64.
	 */
	private final static byte[] ALPHABET = {48, 49,50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70, 71, 72, 73,
		74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98,
		99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116,
		117, 118, 119, 120, 121, 122, 45, 95};
	// reverse lookup: character code -> digit value
	private final static int[] ALPHABET_INDEX = new int[123];
	static {
	    // Each assignment stores, at a byte of ALPHABET, that byte's position in ALPHABET. The
	    // byte at ALPHABET[0] is left unset because the array default of 0 is already its
	    // position. Bytes not in ALPHABET also read as 0, so decoding treats them as a zero digit.
	    // Bytes outside 0..122 throw ArrayIndexOutOfBoundsException.
	    ALPHABET_INDEX[45] = 62;
	    ALPHABET_INDEX[49] = 1;
	    ALPHABET_INDEX[50] = 2;
	    ALPHABET_INDEX[51] = 3;
	    ALPHABET_INDEX[52] = 4;
	    ALPHABET_INDEX[53] = 5;
	    ALPHABET_INDEX[54] = 6;
	    ALPHABET_INDEX[55] = 7;
	    ALPHABET_INDEX[56] = 8;
	    ALPHABET_INDEX[57] = 9;
	    ALPHABET_INDEX[65] = 10;
	    ALPHABET_INDEX[66] = 11;
	    ALPHABET_INDEX[67] = 12;
	    ALPHABET_INDEX[68] = 13;
	    ALPHABET_INDEX[69] = 14;
	    ALPHABET_INDEX[70] = 15;
	    ALPHABET_INDEX[71] = 16;
	    ALPHABET_INDEX[72] = 17;
	    ALPHABET_INDEX[73] = 18;
	    ALPHABET_INDEX[74] = 19;
	    ALPHABET_INDEX[75] = 20;
	    ALPHABET_INDEX[76] = 21;
	    ALPHABET_INDEX[77] = 22;
	    ALPHABET_INDEX[78] = 23;
	    ALPHABET_INDEX[79] = 24;
	    ALPHABET_INDEX[80] = 25;
	    ALPHABET_INDEX[81] = 26;
	    ALPHABET_INDEX[82] = 27;
	    ALPHABET_INDEX[83] = 28;
	    ALPHABET_INDEX[84] = 29;
	    ALPHABET_INDEX[85] = 30;
	    ALPHABET_INDEX[86] = 31;
	    ALPHABET_INDEX[87] = 32;
	    ALPHABET_INDEX[88] = 33;
	    ALPHABET_INDEX[89] = 34;
	    ALPHABET_INDEX[90] = 35;
	    ALPHABET_INDEX[95] = 63;
	    ALPHABET_INDEX[97] = 36;
	    ALPHABET_INDEX[98] = 37;
	    ALPHABET_INDEX[99] = 38;
	    ALPHABET_INDEX[100] = 39;
	    ALPHABET_INDEX[101] = 40;
	    ALPHABET_INDEX[102] = 41;
	    ALPHABET_INDEX[103] = 42;
	    ALPHABET_INDEX[104] = 43;
	    ALPHABET_INDEX[105] = 44;
	    ALPHABET_INDEX[106] = 45;
	    ALPHABET_INDEX[107] = 46;
	    ALPHABET_INDEX[108] = 47;
	    ALPHABET_INDEX[109] = 48;
	    ALPHABET_INDEX[110] = 49;
	    ALPHABET_INDEX[111] = 50;
	    ALPHABET_INDEX[112] = 51;
	    ALPHABET_INDEX[113] = 52;
	    ALPHABET_INDEX[114] = 53;
	    ALPHABET_INDEX[115] = 54;
	    ALPHABET_INDEX[116] = 55;
	    ALPHABET_INDEX[117] = 56;
	    ALPHABET_INDEX[118] = 57;
	    ALPHABET_INDEX[119] = 58;
	    ALPHABET_INDEX[120] = 59;
	    ALPHABET_INDEX[121] = 60;
	    ALPHABET_INDEX[122] = 61;
	}
	public static String decToA36(long dec) {
	    return decToAry(dec,36);
	}
	public static long a36ToDec(String str) {
	    return aryToDec(str,36);
	}
	public static String decToA62(long dec) {
	    return decToAry(dec,62);
	}
	public static long a62ToDec(String str) {
	    return aryToDec(str,62);
	}
	/**
	 * Takes 6 bits at a time from the low end and fills buf from the right, so no reversal is
	 * needed. Because >>> shifts in zeros, a negative input ends after 11 digits. The do-while
	 * gives zero one digit. Example: 100 yields digit 36, then 1, read as 1,36 (1*64+36=100).
	 */
	public static String decToA64(long dec) {
	    byte[] buf = new byte[32];
    	int charPos = 32;
	    int radix = 64;
	    int mask = radix - 1;
	    do {
	        buf[--charPos] = ALPHABET[(int)(dec & mask)];
	        dec >>>= 6;
	    } while (dec != 0);
	    return new String(buf, charPos, 32 - charPos);
	}
	/**
	 * Reads the bytes left to right (t rises while i only counts down the remaining length),
	 * multiplying by 64 per digit. A value past 64 bits wraps silently.
	 */
	public static long a64ToDec(String str) {
		byte[] buf = str.getBytes();
		long dec = 0;
		for(int i=buf.length,t=0;i>=1;i--,t++) {
			dec = dec * 64 + ALPHABET_INDEX[buf[t]];
		}
		return dec;
	}
	/**
	 * Collects remainders least significant first in buf, then copies them reversed into buf2.
	 * Zero is returned up front because the loop would emit nothing. A negative input also skips
	 * the loop and returns an empty string. Example: 100 in radix 36 gives remainders 28 then 2,
	 * reversed to 2,28 (2*36+28=100).
	 */
	public static String decToAry(long dec, int radix) {
		if(dec==0) {
			return "0";
		}
		byte[] buf=new byte[32];
	    int idx=0;
	    while(dec>0) {
	        buf[idx++]=ALPHABET[(int)(dec%radix)];
	        dec/=radix;
	    }
	    byte[] buf2=new byte[idx];
	    for(int i=0;i<idx;i++) {
	        buf2[i]=buf[idx-i-1];
	    }
	    return new String(buf2);
	}
	/**
	 * Horner's rule over the string's bytes in the platform default charset. Each byte goes
	 * through ALPHABET_INDEX, so unknown and out-of-range bytes behave as described for that
	 * table. Overflow wraps silently.
	 */
	public static long aryToDec(String src, int radix) {
		byte[] buf=src.getBytes();
		long dec=0;
		for(int i=0,len=buf.length;i<len;i++)
		{
			dec=dec*radix+ALPHABET_INDEX[buf[i]];
		}
		return dec;
	}
	public static void main(String[] args) {
	    // Prints one radix-62 conversion as a manual check.
	    System.out.println(decToA62(100000008));
	}

}
