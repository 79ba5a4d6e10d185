/*
 * Spells amounts as Chinese uppercase currency text and cuts or replaces text between delimiters.
 * cc works in fen, splits yuan from jiao and fen, and walks the yuan digits in groups of four to
 * add 拾/佰/仟 and 万/亿. substr and replace share one search: find start from an index, then the first
 * end after it.
 */
package net.quavenor.common.util;

public class StringUtil {

    //人民币大小写转换
    public static String cc(Object v) {
        if (v == null) return "零元";

        double value = 0.00;
        try {
            // Any value whose toString is not numeric returns the error text instead of throwing.
            value = Double.parseDouble(v.toString());
        } catch (Exception e) {
            return "数据错误";
        }

        char[] hunit = { '拾', '佰', '仟' };
        char[] vunit = { '万', '亿' };
        char[] digit = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
        // Rounds to the nearest fen; negative input leaves a '-' that the digit lookup cannot map.
        long midVal = Math.round(value * 100);//扩大100倍的值
        String valStr = String.valueOf(midVal);//转化成字符串
        // Padding to three digits keeps at least one integer digit, e.g. 5 becomes "005", which
        // gives head "0" and tail "05".
        while (valStr.length() < 3) {//不足三位时补零，保证能拆出整数和小数部分
            valStr = "0" + valStr;
        }
        String head = valStr.substring(0, valStr.length() - 2);//取整数部分
        String tail = valStr.substring(valStr.length() - 2);//取小数部分
        String prefix = "";
        String suffix = "";

        //小数部分转化
        if (tail.equals("00")) {//如果小数部分为0
            suffix = "整";
        } else {
            // Both digits are always spelt out, zero included, e.g. tail "50" gives 伍角零分.
            suffix = digit[tail.charAt(0) - '0'] + "角" + digit[tail.charAt(1) - '0'] + "分";
        }
        char[] chDig = head.toCharArray();//整数部分数字
        boolean preZero = false;//整数部分当前面出现过0时，置为true
        byte zeroSerNum = 0;//连续出现0的次数
        for (int i = 0; i < chDig.length; i++) {//循环处理每个数字
            // Position within a group of four and the index of the group, counted from the right.
            // For example, "10005" gives 壹万, then three zeros, then 零伍, so the result is 壹万零伍元整.
            int idx = (chDig.length - i - 1) % 4;//取段内位置
            int vidx = (chDig.length - i - 1) / 4;//取段位置
            if (chDig[i] == '0') {//如果当前字符是0
                preZero = true;//标记当前面出现过0
                zeroSerNum++;//连续0次数递增
                // A group that ends in 0 still gets its 万/亿 unless four zeros ran together, e.g.
                // "100000" gives 壹拾万. vunit has two entries, so the integer part is handled up to
                // 12 digits.
                if (idx == 0 && vidx > 0 && zeroSerNum < 4) {//段尾为0且该段不全为0时，补上万或亿单位
                    prefix += vunit[vidx - 1];
                    preZero = false;
                }
            } else {//如果当前字符不是0
                zeroSerNum = 0;//连续0次数清零
                if (preZero) {//如果10位、100位或1000位出现非0数字，在前面补零
                    prefix += digit[0];
                    preZero = false;
                }
                prefix += digit[chDig[i] - '0'];//转化该数字表示
                if (idx > 0) prefix += hunit[idx - 1]; //取段内表示单位
                if (idx == 0 && vidx > 0) {
                    prefix += vunit[vidx - 1]; //段结尾显示单位
                }
            }
        }
        // Amounts below one yuan leave the prefix empty, e.g. 0.05 gives 零角伍分 with no 元.
        if (prefix.length() > 0) {
            prefix += '元'; //整数部分存在。以元为单位
        }
        return prefix + suffix; //返回正确表示
    }

    //截取字符串
    public static String substr(String source, String start, String end) {
        return substr(source, 0, start, end);
    }

    //截取字符串
    public static String substr(String source, int index, String start, String end) {
        // Returns the text strictly between start and end, e.g. "a[b]c" with "[" and "]" gives
        // "b". It returns null if start is missing and the rest of the string if end is missing.
        int i = source.indexOf(start, index);
        if (i == -1) {
            return null;
        }
        i += start.length();
        int i2 = source.indexOf(end, i);
        if (i2 == -1) {
            return source.substring(i);
        }
        return source.substring(i, i2);
    }

    //替换字符串
    public static String replace(String source, String replace, String start, String end) {
        return replace(source, 0, replace, start, end);
    }
    
    //替换字符串
    public static String replace(String source, int index, String replace, String start, String end) {
        // Delimiters are kept and only the text between them is swapped; a missing start returns
        // source unchanged.
        int i = source.indexOf(start, index);
        if (i == -1) {
            return source;
        }
        i += start.length();
        int i2 = source.indexOf(end, i);
        if (i2 == -1) {
            // With no end, everything after start is replaced, e.g. main's "a?1234b" with start
            // and end both "?" gives "a?0000".
            return source.substring(0, i) + replace;
        }
        return source.substring(0, i) + replace + source.substring(i2);
    }
    
    public static void main(String[] args) {
        String s = "a?1234b";
        System.out.println(replace(s, "0000", "?", "?"));
    }
}
