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

    public static String join(String[] arr,String add) {
        if (arr==null) return "null";
        String glue = arr[0];
        for(int i=1;i<arr.length;i++)
            glue = (glue +add+ arr[i]);
        return glue;
    }


    public static String[] split(String str, String delim)
    {
        LinkedList h = new LinkedList();
        int i1;
        String[] comm2 = null;
        while( (i1=str.indexOf(delim)) != -1) {
            String _str1 = str.substring(0, i1);
            str  = str.substring(i1+delim.length(), str.length());
            h.add(_str1);
        }
        h.add(str);
        if(h.size()==0) return null;
        comm2 = new String[h.size()];
        for(int ww=0; ww<h.size(); ww++)
            comm2[ww] = (String)h.get(ww);
        return comm2;
    }

}
