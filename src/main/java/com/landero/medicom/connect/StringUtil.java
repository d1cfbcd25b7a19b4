/*
 * Converts between byte arrays and uppercase hexadecimal text, and parses small numeric strings.
 * These cover zero-stripped integers, dashed dates packed as year*10000+month*100+day, and
 * two-digit time parts. The hex helpers share getString(int) for digits A–F and getValue for
 * reading digits back. All methods are static and keep no state.
 */
package com.landero.medicom.connect;

public class StringUtil {

	/**
	 * Two hex digits per byte, high nibble first, after masking to 0–255: {0x5A, (byte)0xFF} gives
	 * "5AFF". An empty array gives "".
	 */
	public static String getString(byte[] bytes){
		String hex="";
		int i=0;
		for (byte b : bytes) {
			i=b & 0xff;
			if(i/16<=9) hex +=""+i/16;
			else hex +=getString(i/16);
			
			if(i%16<=9)hex +=""+i%16;
			else hex +=getString(i%16);
		}
		return hex;
	}
	/**
	 * Same digits, taken from each char's code. A char of 300 gives only "C", because 300/16 = 18
	 * has no digit in getString(int).
	 */
	public static String getString(char[] chars) {
		String hex="";
		int i=0;
		for (char b : chars) {
			i=b;
			if(i/16<=9) hex +=""+i/16;
			else hex +=getString(i/16);
			
			if(i%16<=9)hex +=""+i%16;
			else hex +=getString(i%16);
		}
		return hex;
	}
	/**
	 * Returns null for null, empty or odd-length text. Otherwise it reads pairs, so "5AFF" gives
	 * {0x5A, (byte)0xFF}; characters that are not hex digits count as 0.
	 */
	public static byte[] getBytes(String string) {
		if(string!=null && string.length()>0 && (string.length()%2==0)){
			byte[] bs=new byte[string.length()/2];
			String firstChar="";
			String secondChar="";
			for(int i=0;i<string.length();i++){
				firstChar=string.substring(i,i+1);
				secondChar=string.substring(i+1,i+2);
				
				bs[i/2]=getByte(firstChar, secondChar);
				// This second increment skips the low digit just read, so i steps by two.
				i++;
			}
			return bs;
		}
		return null;
	}
	private static byte getByte(String firstChar, String secondChar) {
		return (byte) (getValue(firstChar)*16+getValue(secondChar));
	}
	
	/**
	 * Returns 0 for null, empty text, more than one character or a non-hex character, so "0" and
	 * invalid input look the same.
	 */
	public static int getValue(String s) {
		
		  if(s==null || s.length()>1)return 0;
		  if(s.equals(""))return 0;
		  if(s.equals("0"))return 0;
		  if(s.equals("1"))return 1;
		  if(s.equals("2"))return 2;
		  if(s.equals("3"))return 3;
		  if(s.equals("4"))return 4;
		  if(s.equals("5"))return 5;
		  if(s.equals("6"))return 6;
		  if(s.equals("7"))return 7;
		  if(s.equals("8"))return 8;
		  if(s.equals("9"))return 9;
		  if(s.equals("a") || s.equals("A"))return 10;
		  if(s.equals("b") || s.equals("B"))return 11;
		  if(s.equals("c") || s.equals("C"))return 12;
		  if(s.equals("d") || s.equals("D"))return 13;
		  if(s.equals("e") || s.equals("E"))return 14;
		  if(s.equals("f") || s.equals("F"))return 15;
		  return 0;
	}
	public static int StringToInt(String str)
    {
        return StringToInt(str, 0);
    }
 
    /**
     * Needs more than five characters with the first dash at index 4. It returns 0 otherwise, or
     * when no second dash follows. Year Y, month M and day D give Y*10000+M*100+D.
     */
    public static int dateToInt(String date) {
    	if(date!=null && date.length()>5){
    		int dash=date.indexOf("-");
    		if(dash!=4)return 0;
    		String year=date.substring(0,dash);
    		date=date.substring(dash+1);
    		dash=date.indexOf("-");
    		if(dash>0){
    			return StringToInt(year) * 10000 + StringToInt(date.substring(0,dash)) * 100
    					+ StringToInt(date.substring(dash+1));
    		}else{
    			return 0;
    		}
    	}
    	return 0;
    }
    /**
     * Strips leading zeros but keeps the last character, so "007" gives 7 and "000" gives 0.
     * Non-numeric text makes Integer.parseInt throw NumberFormatException, and a null str throws
     * at str.length().
     */
    public static int StringToInt(String str, int dv)
    {
        while (str.length() > 1 && str.indexOf("0") == 0)
        {
            try
            {
                str = str.substring(1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return dv;
            }
        }
        return Integer.parseInt(str);
    }

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", 12 gives "12".
     */
    public static String getTime(int i){
        if(i < 10){
            return "0" + i;
        }else{
            return String.valueOf(i);
        }
    }
	/**
	 * Maps 10–15 to A–F and returns "" for anything else; callers handle 0–9 themselves.
	 */
	public static String getString(int i) {
		switch (i) {
		case 10:
			return "A";
		case 11:
			return "B";
		case 12:
			return "C";
		case 13:
			return "D";
		case 14:
			return "E";
		case 15:
			return "F";
		default:
			return "";
		} 
	}
	
	
}
