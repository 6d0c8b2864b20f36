package ibi.ngxxj;

import java.util.Arrays;
import java.util.LinkedList;

public class NGUtil {


    /**
     * Appends the specified string to the end of list.
     *
     * @param array existing array, can be null
     * @param addition  addition to the string
     * @return array with the item
     */
    public static String[] append(String[] array,String addition) {

        if (array==null) {
            String[] n = new String[1];
            n[0]=addition;
            return n;
        }
        String[] newarray = new String[array.length+1];
        for(int i=0;i<array.length;i++)
            newarray[i]=array[i];
        newarray[array.length]=addition;
        return newarray;
    }

    /**
     * Appends the specified string to the end of list unless it is already there.
     *
     * @param array existing array, can be null
     * @param addition  addition to the string
     * @return array with the item
     */
    public static String[] smartappend(String[] array,String addition) {
        if (exists(array,addition)) return array;
        return append(array,addition);
    }

    /**
     * Returns true if value exists in the list
     *
     * @param array existing array
     * @param value  value to check
     * @return true if value is in the array
     */
    public static boolean exists(String[] array,String value) {
        if (array==null) return false;
        for(int i=0;i<array.length;i++) {
            if (array[i].equals(value)) return true;
        }
        return false;
    }

    /**
     * Removes the string from array
     *
     * @param array existing array
     * @param deletion  string to remove
     * @return array without the item
     */
    public static String[] remove(String[] array,String deletion) {

        // Nothing to remove;
        if (array==null) return null;

        // Just one and it's deleted
        if (array.length==1 && array[0].equals(deletion)) return null;

        // Not present, keep as is
        if (!exists(array,deletion)) return array;

        String[] newarray = new String[array.length-1];
        int n = 0;
        for(int i=0;i<array.length;i++) {
            if (array[i].equals(deletion)) continue; // Just skip
            newarray[n++]=array[i];
        }
        // every copy is skipped: as many slots as are left, none left as for just one
        return n==0 ? null : Arrays.copyOf(newarray, n);
    }

    public static String join(String[] arr,String separator) {
        if (arr==null) return "null";
        String joined = arr[0];
        for(int i=1;i<arr.length;i++)
            joined = (joined +separator+ arr[i]);
        return joined;
    }


    public static String[] split(String str, String delim)
    {
        LinkedList parts = new LinkedList();
        int i1;
        String[] result = null;
        while( (i1=str.indexOf(delim)) != -1) {
            String part = str.substring(0, i1);
            str  = str.substring(i1+delim.length(), str.length());
            parts.add(part);
        }
        parts.add(str);
        if(parts.size()==0) return null;
        result = new String[parts.size()];
        for(int i=0; i<parts.size(); i++)
            result[i] = (String)parts.get(i);
        return result;
    }

}
