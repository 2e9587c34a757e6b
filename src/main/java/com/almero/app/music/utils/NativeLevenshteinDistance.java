/*
 * Computes the Levenshtein edit distance between two strings. The static initializer tries to load
 * the levenshteindistance native library, and computeDistance uses the native method when that
 * load succeeded. When it failed, the UnsatisfiedLinkError is printed and the pure Java table
 * version is used instead.
 */
package com.almero.app.music.utils;

public class NativeLevenshteinDistance {

    static boolean loadLibrary = true;
    static {
        try {
            System.loadLibrary("levenshteindistance");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loadLibrary = false;
        }
    }
    public static int computeDistance(String src, String dest) {
        if (loadLibrary)
           return computeLevenshteinDistance(src, dest);
        else
           return computeLevenshteinDistanceJava(src, dest);
    }    
    
    private static int minimum(int a, int b, int c) {
        if(a < b) return (a < c) ? a : c;
        else return (b < c) ? b : c;
     }
    
    /**
     * distance[i][j] holds the edits needed to turn the first i chars of src into the first j of
     * dest; row and column 0 are pure deletes or inserts. Example: "ab" to "b" ends at
     * distance[2][1] = 1, one deletion.
     */
    public static int computeLevenshteinDistanceJava(String src, String dest) {
       int[][] distance = new int[src.length() + 1][dest.length() + 1];
        
       for (int i = 0; i <= src.length(); i++)
           distance[i][0] = i;
       for (int j = 1; j <= dest.length(); j++)
           distance[0][j] = j;
    
       for (int i = 1; i <= src.length(); i++)
           for (int j = 1; j <= dest.length(); j++)
               distance[i][j] = minimum(
                        distance[i - 1][j] + 1,
                        distance[i][j - 1] + 1,
                        distance[i - 1][j - 1] + 
                           ((src.charAt(i - 1) == dest.charAt(j - 1)) ? 0 : 1));
    
       return distance[src.length()][dest.length()];
    }
    
    public native static int computeLevenshteinDistance(String src, String dest);
}
